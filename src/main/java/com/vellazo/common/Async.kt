/*
 * The result of a load or a call that may still be running: Loading, Success or Fail, with the
 * helpers that the view models use to read it and to wait for it.
 */
package com.vellazo.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import java.math.BigDecimal
import java.math.RoundingMode

sealed class Async<out T>(private val value: T?) {
    /** The value held, or null when there is none yet or the call failed. */
    open operator fun invoke(): T? = value

    companion object {
        fun <T> Async<T>.asSuccess(): Success<T>? = this as? Success<T>
        fun <T> Async<T>.asFail(): Fail<T>? = this as? Fail<T>
        fun Async<*>.isSuccessful(): Boolean = this is Success
        fun Async<*>.isFailOrNullValue(): Boolean = this is Fail || invoke() == null

        @JvmName("asSuccessOf")
        fun <T> asSuccess(async: Async<T>): Success<T>? = async.asSuccess()

        @JvmName("asFailOf")
        fun <T> asFail(async: Async<T>): Fail<T>? = async.asFail()

        @JvmName("isSuccessfulOf")
        fun isSuccessful(async: Async<*>): Boolean = async.isSuccessful()
    }
}

class Success<out T>(private val value: T) : Async<T>(value) {
    override operator fun invoke(): T = value
    override fun equals(other: Any?) = other is Success<*> && other.value == value
    override fun hashCode() = value.hashCode()
}

class Fail<out T>(val error: Throwable, val errorEntity: ErrorEntity) : Async<T>(null)

class Loading<out T>(value: T? = null) : Async<T>(value)

/** What went wrong, in words that the screen can show. */
sealed class ErrorEntity {
    abstract val message: String

    data class Generic(override val message: String, val throwable: Throwable?) : ErrorEntity()
}

/** A hot flow for one-off events: emitting never suspends, and nothing is replayed. */
fun <T> StateEmitterFlow(): MutableSharedFlow<T> = MutableSharedFlow(extraBufferCapacity = 1)

/** Drops the Loading values, so only finished results pass. */
fun <T> Flow<Async<T>>.filterForCompletion(): Flow<Async<T>> = filter { it !is Loading }

/** Waits for the first finished result. */
suspend fun <T> Flow<Async<T>>.firstCompletion(): Async<T> = filterForCompletion().first()

/** 21.0 gives "21", 2.456 gives "2.46". */
fun wholeNumberOrRoundTwoDecimalString(value: Double): String =
    BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

/** A spread with its sign: 3.0 gives "+3", -3.5 gives "-3.5". */
fun formattedSpreadValue(spread: Double): String =
    (if (spread > 0) "+" else "") + wholeNumberOrRoundTwoDecimalString(spread)
