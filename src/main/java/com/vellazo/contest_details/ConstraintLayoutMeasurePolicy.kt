/*
 * Measure policy that hands sizing to the measurer, then returns a layout whose placement step
 * reuses the same measurer, children and placeable map. It reads two states during measuring so
 * that a change to either one reruns the pass.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.vellazo.contest_details

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

class ConstraintLayoutMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // A fresh map is created for each pass. performMeasure fills it and ConstraintLayoutPlacer
        // reads it later, so placeables from an earlier pass never carry over.
        val placeableMap: MutableMap<Measurable, Placeable> = mutableMapOf()

        // Reading the states subscribes the measure pass to their changes
        contentTracker.value
        val layoutSize: IntSize =
            measurer.performMeasure(
                constraints,
                layoutDirection,
                constraintSet,
                measurables,
                placeableMap,
                optimizationLevel
            )

        // RemeasureTrigger flips this flag, so reading it here reruns measuring each time the
        // trigger fires.
        remeasureRequesterState.value

        return layout(
            layoutSize.width,
            layoutSize.height,
            placementBlock = ConstraintLayoutPlacer(measurer, measurables, placeableMap)
        )
    }
}
