/*
 * The feature gates the feature asks about.
 */
package com.vellazo.data.repository.feature_flag.impl

enum class Gate { SPREADS_ENABLED }
