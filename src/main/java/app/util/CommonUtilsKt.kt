/*
 * Gathers standalone helpers used by the payment UI and its coroutine plumbing. The coroutine
 * functions build start and context-switch paths from kotlinx internals: runWithContext picks one
 * of three start paths and hands the block to startCancellable or startUndispatchedOrReturn, which
 * drive a scope coroutine either to a value or to COROUTINE_SUSPENDED. The file-level suppressions
 * and opt-in are what make those internal types reachable. The remaining functions are independent
 * extensions for views, fragments, JSON, system properties and card numbers, and they share no
 * state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)
@file:JvmName("CommonUtilsKt")

package app.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.EdgeEffect
import android.widget.TextView

import androidx.core.view.children
import androidx.core.widget.EdgeEffectCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope

import app.net.StringResolver
import app.payment.request.XmlBuilder

import ch.datatrans.payment.R
import ch.datatrans.payment.paymentmethods.PaymentMethodType

import com.google.gson.JsonObject

import io.card.payment.CardType

import java.io.Closeable
import java.io.IOException
import java.util.Arrays

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CompletedWithCancellation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DefaultDelay
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DispatchedCoroutine
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.UndispatchedCoroutine
import kotlinx.coroutines.internal.handleUncaughtCoroutineException
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.internal.systemProp
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.withCoroutineContext

import org.json.JSONObject

/**
 * Converts a Result into the state form a cancellable continuation stores: a failure becomes
 * CompletedExceptionally, and a success is wrapped with the cancellation callback only when one is
 * given, so a plain value is stored when onCancellation is null.
 */
fun <T> toCancellableResult(result: Result<T>, onCancellation: ((cause: Throwable) -> Unit)?): Any? {
    val exception = result.exceptionOrNull()
    return if (exception == null) {
        val value = result.getOrNull()
        if (onCancellation != null) CompletedWithCancellation(
            value,
            onCancellation
        ) else value
    } else {
        CompletedExceptionally(exception)
    }
}

/**
 * Keeps only characters for which isDigit is true, in order, so "4111-1111 11" becomes
 * "4111111111"; Char.isDigit also accepts non-ASCII Unicode digits.
 */
fun extractDigits(s: String): String {
    val buffer = StringBuilder()
    s.toCharArray().forEach { c ->  if (c.isDigit()) { buffer.append(c) }}
    return buffer.toString()
}

fun <E> nullifyElement(arr: Array<E?>, i: Int) {
    arr[i] = null
}

/**
 * toIndex is exclusive, so (arr, 2, 5) clears indices 2, 3 and 4; indices outside the array throw.
 */
fun <E> nullifyRange(arr: Array<E?>, fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        nullifyElement(arr, index)
    }
}

/**
 * Uses the identity hash, so an overridden hashCode does not affect the printed value.
 */
fun identityHashHex(obj: Any?) = Integer.toHexString(System.identityHashCode(obj))

fun Continuation<*>.coroutineToString(): String = when (this) {
    is DispatchedContinuation<*> -> toString() // DispatchedContinuation has its own toString
    else -> runCatching { "$this@${identityHashHex(this)}" }.getOrElse { "${this::class.java.name}@${identityHashHex(this)}" }
}

/**
 * Takes the task's state once and turns it into a Result; in the dispatched case the
 * continuation's thread-context elements are installed around the resume and restored afterwards.
 */
internal fun <T> resumeWithMode(task: DispatchedTask<T>, that: Continuation<T>, dispatched: Boolean) {
    val state = task.takeState()
    val exception = task.getExceptionalResult(state)
    val result = if (exception != null) Result.failure(exception) else Result.success(task.getSuccessfulResult<T>(state))
    if (dispatched) (that as DispatchedContinuation<T>).run {
        withCoroutineContext(context, countOrElement) {
            continuation.resumeWith(result)
        }
    } else {
        that.resumeWith(result)
    }
}

/**
 * On API 31 and above this returns the platform's consumed distance; below that it applies the
 * pull through EdgeEffectCompat and reports the whole v1 as consumed.
 */
fun EdgeEffect.onPullEdgeDistance(v1: Float, v2: Float): Float {
    return if (Build.VERSION.SDK_INT >= 31) {
        onPullDistance(v1, v2)
    } else {
        EdgeEffectCompat.onPull(this, v1, v2)
        v1
    }
}

/**
 * Returns zero below API 31, so callers there see no stretch to release.
 */
fun EdgeEffect.getEdgeEffectDistance(): Float {
    return if (Build.VERSION.SDK_INT >= 31) {
        distance
    } else {
        0f
    }
}

/**
 * Applies the flag depth-first to the view and every descendant.
 */
fun setEnabledRecursive(view: View, isEnabled: Boolean) {
    view.isEnabled = isEnabled
    if (view is ViewGroup && view.childCount > 0) {
        view.children.forEach { setEnabledRecursive(it, isEnabled) }
    }
}

/**
 * A null resolver sets the text to null, which clears the view.
 */
fun TextView.setUiText(value: StringResolver?) {
    text = value?.resolve(context)
}

fun Context.resolveUiString(uiString: StringResolver): String = uiString.resolve(this)

val ViewModel.viewModelScope: CoroutineScope
    // The lifecycle library keeps one scope per view model under its tag, so every caller shares
    // a single scope. SupervisorJob keeps one failing child from cancelling its siblings.
    get() = lifecycleViewModelScope

/**
 * Registers a completion handler rather than starting work. With onCancelling false, the handler
 * runs only on final completion. With invokeImmediately true, it runs at once if the job has
 * already completed. Disposing the returned handle removes the registration.
 */
fun Job.launchWithDefaults(
    onCancelling: Boolean = false,
    invokeImmediately: Boolean = true,
    handler: (cause: Throwable?) -> Unit
): DisposableHandle =
    invokeOnCompletion(onCancelling, invokeImmediately, handler)

fun CoroutineScope.startAsyncWithDefaults(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job =
    launch(context, start, block)

/**
 * Exactly one report is made: either the context's handler, or the uncaught-exception path when no
 * handler exists or the handler itself throws.
 */
fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    try {
        // Invoke an exception handler from the context if one is present
        context[CoroutineExceptionHandler]?.let {
            it.handleException(context, exception)
            return
        }
    } catch (t: Throwable) {
        // Rare case -- handler threw an exception, report both this exception
        // and the original one.
        handleUncaughtCoroutineException(context, handlerException(exception, t))
        return
    }
    // No handler is present in the context, fall back to the default handling
    handleUncaughtCoroutineException(context, exception)
}

/**
 * When the handler rethrows the same exception, that exception is reported unchanged instead of
 * being wrapped around itself.
 */
private fun handlerException(originalException: Throwable, thrownException: Throwable): Throwable {
    if (originalException === thrownException) return originalException
    return RuntimeException("Exception while trying to handle coroutine exception", thrownException).apply {
        addSuppressed(originalException)
    }
}

/**
 * Shifts a negative remainder into range, so (-7, 3) gives -1 + 3 = 2; for a positive divisor the
 * result lies in 0 until divisor, and a zero divisor throws ArithmeticException.
 */
fun floorModulo(value: Int, divisor: Int): Int {
    val remainder = value % divisor
    return if (remainder < 0) remainder + divisor else remainder
}

@Suppress("UNCHECKED_CAST")
fun <T> recoverResult(state: Any?, uCont: Continuation<T>): Result<T> =
    if (state is CompletedExceptionally) Result.failure(state.cause) else Result.success(state as T)

// Wraps the exception into the internal failure representation of Result
fun failureOf(exception: Throwable): Any = Result.Failure(exception)

/**
 * Throws the wrapped exception when value is the internal failure form of Result; any other value
 * passes through silently.
 */
fun throwIfFailure(value: Any?) {
    if (value is Result.Failure) throw value.exception
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.getJavaClass(): Class<T> = (this as ClassBasedDeclarationContainer).jClass as Class<T>

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.getJavaObjectType(): Class<T> {
    val jClass = (this as ClassBasedDeclarationContainer).jClass
    if (!jClass.isPrimitive) {
        return jClass as Class<T>
    }
    // Map primitive classes to their boxed counterparts
    return when (jClass.name) {
        "double" -> Double::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "void" -> Void::class.javaObjectType
        "boolean" -> Boolean::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "short" -> Short::class.javaObjectType
        else -> jClass
    } as Class<T>
}

fun <VM : ViewModel> Fragment.viewModelLazy(
    viewModelClass: KClass<VM>,
    storeProducer: () -> ViewModelStore,
    factoryProducer: () -> ViewModelProvider.Factory
): Lazy<VM> {
    // ViewModelLazy calls the producers only on first access to value, then returns the same
    // instance on every later access.
    return ViewModelLazy(viewModelClass, storeProducer, factoryProducer)
}

@TargetApi(11)
fun applyTheme(activity: Activity, useApplicationTheme: Boolean) {
    // A theme id of 0 means the application declares no theme, so the Holo Light fallback is used
    // then as well.
    if (useApplicationTheme && activity.applicationInfo.theme != 0) {
        activity.setTheme(activity.applicationInfo.theme)
    } else {
        activity.setTheme(android.R.style.Theme_Holo_Light)
    }
}

fun <R, T> startCancellable(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // The coroutine is created without dispatching, then intercepted so that its first step
        // runs through the context's dispatcher; any throw while creating or starting it is
        // delivered to completion as a failure instead of propagating.
        block.createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

internal fun <T, R> startUndispatchedOrReturn(
    coroutine: ScopeCoroutine<T>,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    // The coroutine's constructor has already attached it to its parent job.
    val result = try {
        // Runs the block on the current thread up to its first suspension, with the scope
        // coroutine as its completion.
        block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // A returned value still has to complete the scope coroutine; if children are still running,
    // the caller is told to suspend, and the coroutine resumes it later.
    val state = coroutine.makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    // An exceptional completion is rethrown to the caller rather than returned as a state.
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}

suspend fun <T> runWithContext(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> T
): T = suspendCoroutineUninterceptedOrReturn sc@{ uCont ->
    val oldContext = uCont.context
    val newContext = oldContext + context
    val job = newContext[Job]
    // Fails fast when the combined context's job is already cancelled, before any block code runs.
    if (job != null && !job.isActive) {
        throw job.getCancellationException()
    }
    // With an identical context there is nothing to switch, so the block runs in place under a
    // plain scope coroutine.
    if (newContext === oldContext) {
        val coroutine = ScopeCoroutine(newContext, uCont)
        return@sc startUndispatchedOrReturn(coroutine, coroutine, block)
    }
    if (newContext[ContinuationInterceptor] != oldContext[ContinuationInterceptor]) {
        // Different dispatcher: start dispatched and wait for the result
        val coroutine = DispatchedCoroutine(newContext, uCont)
        // The coroutine's constructor has already attached it to its parent job.
        startCancellable(block, coroutine, coroutine)
        // getResult either returns a value that is already available or COROUTINE_SUSPENDED, in
        // which case the caller resumes later through the dispatcher.
        return@sc coroutine.getResult()
    }
    // Same dispatcher: run undispatched with the new context installed
    val coroutine = UndispatchedCoroutine(newContext, uCont)
    // Installs the new context's thread-context elements for the undispatched run and restores
    // them when it returns or suspends.
    withCoroutineContext(newContext, null) {
        startUndispatchedOrReturn(coroutine, coroutine, block)
    }
}

suspend fun delayMillis(timeMillis: Long) {
    // Non-positive durations return without suspending, so they never yield to the dispatcher or
    // check for cancellation.
    if (timeMillis <= 0) return
    return suspendCancellableCoroutine { cont ->
        if (timeMillis < Long.MAX_VALUE) {
            // Uses the dispatcher's own scheduler when it implements Delay, and otherwise falls
            // back to DefaultDelay.
            val delay = cont.context[ContinuationInterceptor] as? Delay ?: DefaultDelay
            delay.scheduleResumeAfterDelay(timeMillis, cont)
        }
    }
}

// Resume modes 1 and 2 are the cancellable ones
fun isCancellableMode(mode: Int): Boolean = mode == 1 || mode == 2

fun systemPropAsLong(
    propertyName: String,
    defaultValue: Long,
    minValue: Long = 1,
    maxValue: Long = Long.MAX_VALUE
): Long {
    // A missing property yields the default without a range check; a value that does not parse or
    // falls outside minValue..maxValue throws IllegalStateException, so "0" with the default
    // minimum of 1 fails.
    val value = systemProp(propertyName) ?: return defaultValue
    val parsed = value.toLongOrNull() ?:
    error("System property '$propertyName' has unrecognized value '$value'")
    if (parsed !in minValue..maxValue) {
        error("System property '$propertyName' should be in range $minValue..$maxValue, but is '$parsed'")
    }
    return parsed
}

fun systemPropAsInt(
  propertyName: String,
  defaultValue: Int,
  minValue: Int = 1,
  maxValue: Int = Int.MAX_VALUE
): Int = systemPropAsLong(
    propertyName,
    defaultValue.toLong(),
    minValue.toLong(),
    maxValue.toLong()
).toInt()

/**
 * A larger newSize pads the copy with nulls, and a smaller one truncates it.
 */
fun <T> copyArrayOf(arr: Array<T>, newSize: Int): Array<T> = Arrays.copyOf(arr, newSize)

@Throws(IOException::class)
fun closeWithCause(closeable: Closeable, cause: Throwable?) {
    // Without a cause, a close failure propagates; with a cause, the failure is attached as
    // suppressed so that the original exception stays primary.
    if (cause == null) {
        closeable.close()
    } else {
        try {
            closeable.close()
        } catch (t: Throwable) {
            cause.addSuppressed(t)
        }
    }
}

val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * A configured override for the type takes precedence over the type's own title.
 */
fun getPaymentMethodTitle(value: PaymentMethodType): StringResolver = AppServices.paymentMethodTitleOverrides[value] ?:
    value.title

fun Uri.isHttpUri(): Boolean {
    val scheme = scheme
    // The scheme match ignores case, so "HTTPS" matches; a relative URI has no scheme and yields
    // false.
    return scheme != null && (scheme.equals("http", true) || scheme.equals("https", true))
}

/**
 * These return null only when the key is absent; a present value of an unsuitable type still
 * throws from the getter.
 */
fun JSONObject.optIntField(name: String) = if(has(name)) getInt(name) else null

fun JSONObject.optBooleanField(name: String) = if(has(name)) getBoolean(name) else null

fun JSONObject.optStringField(name: String) = if(has(name)) getString(name) else null

fun JsonObject.optStringField(name: String) = if(has(name)) get(name).asString else null

/**
 * Runs the caller's block against a fresh XmlBuilder and returns whatever its buffer holds
 * afterwards.
 */
inline fun buildJsonString(elements: XmlBuilder.() -> Unit): String {
    val xmlBuilder = XmlBuilder()
    xmlBuilder.elements()
    return xmlBuilder.buffer.toString()
}

/**
 * A limit of -1 disables truncation, so ("id", "name") lists both, separated by ", ".
 */
fun missingFieldMessage(vararg fieldNames: String) = "JSON string does not contain required field: ${fieldNames.joinToString(separator = ", ", prefix = "", postfix = "", limit = -1, truncated = "...")}"

// A quoted expected value only has to be contained in the actual value
fun equalsIgnoringQuotes(obj: String?, another: String?): Boolean {
    // A null or empty expected value accepts any actual value, including null.
    if (another.isNullOrEmpty()) {
        return true
    } else if (another.first() == '"' && another.last() == '"') {
        // Every quote becomes a space before trimming, so the expected "\"abc\"" looks for abc
        // inside obj, and a null obj never matches.
        return obj?.contains(another.replace('"', ' ').trim()) ?: false
    }
    return obj == another
}

fun <E> createArray(capacity: Int): Array<E?> {
    // A negative capacity throws IllegalArgumentException; otherwise every slot starts out null.
    require(capacity >= 0) { "capacity must be non-negative." }
    @Suppress("UNCHECKED_CAST")
    return arrayOfNulls<Any?>(capacity) as Array<E?>
}

fun formatCardNumber(number: String, filterDigits: Boolean, type: CardType?): String {
    val digits = if (filterDigits) extractDigits(number) else number
    // An explicit type wins; otherwise the type is detected from the digits, and its expected
    // length decides which grouping applies.
    val numberLength = (type ?: CardType.fromCardNumber(digits)).numberLength()
    if (digits.length == numberLength) {
        // Sixteen digits print as 4111 1111 1111 1111; fifteen print in 4-6-5 groups such as 3782
        // 822463 10005.
        if (numberLength == 16) {
            // Groups of four digits
            val builder = StringBuilder()
            for (i in 0 until 16) {
                if (i != 0 && i % 4 == 0) {
                    builder.append(' ')
                }
                builder.append(digits[i])
            }
            return builder.toString()
        }
        if (numberLength == 15) {
            // 4-6-5 grouping
            val builder = StringBuilder()
            for (i in 0 until 15) {
                if (i == 4 || i == 10) {
                    builder.append(' ')
                }
                builder.append(digits[i])
            }
            return builder.toString()
        }
    }
    // On a length mismatch the unfiltered input is returned, not the extracted digits.
    return number
}

val Any.simpleName
    get() = javaClass.simpleName

fun FragmentManager.replaceFragmentWithAnimation(
    fragment: Fragment,
    fragmentTag: String?
) {
    // The first fragment is neither animated nor added to the back stack, so pressing back from it
    // does not return to an empty container; every later replacement is animated and recorded
    // under "bottom_sheet" so popBackStack can undo it.
    val isEmpty = fragments.isEmpty()
    val transaction = beginTransaction()
    if (!isEmpty) {
        // animate only when another fragment is already shown
        transaction.setCustomAnimations(
            R.anim.dtpl_slide_left_in,
            R.anim.dtpl_slide_left_out,
            R.anim.dtpl_slide_right_in,
            R.anim.dtpl_slide_right_out,
        )
        transaction.addToBackStack("bottom_sheet")
    }
    transaction.replace(R.id.container, fragment, fragmentTag)
    transaction.commit()
}

fun sendAccessibilityFocusEvent(view: View) {
    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
}

/**
 * Posts through the view's handler, so the focus event fires after delay milliseconds on the UI
 * thread.
 */
fun View.sendFocusedAccessibilityEventDelayed(delay: Long) {
    postDelayed({ sendAccessibilityFocusEvent(this) }, delay)
}

/**
 * A null value leaves any existing entry for the key untouched.
 */
fun <T> MutableMap<String, T>.putIfNotNull(key: String, value: T?){
    if(value != null) put(key, value)
}

/**
 * Pops the deepest level first by recursing into the last fragment's child manager with a no-op
 * finish, so nested back stacks unwind before this one. When nothing can be popped, finish runs
 * and false is still returned. With no fragments at all, neither happens.
 */
fun FragmentManager.popBackStackOrFinish(finish: () -> Unit): Boolean {
    if (fragments.isNotEmpty()) {
        if (fragments.last().childFragmentManager.popBackStackOrFinish { }) {
            return true
        }
        if (backStackEntryCount > 0) {
            popBackStack()
            return true
        }
        finish()
    }
    return false
}
