package com.jetbrains.rd.platform.util

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.CancellationException

inline fun <reified T> getLogger() = Logger.getInstance(T::class.java)

@ApiStatus.ScheduledForRemoval
@Deprecated("Use platform API", ReplaceWith("debug", "com.intellij.openapi.diagnostic.debug"))
fun Logger.debug(printer: () -> String) {
  if (!isDebugEnabled) return
  debug(printer(), null)
}

@ApiStatus.ScheduledForRemoval
@Deprecated("Use platform API", ReplaceWith("trace", "com.intellij.openapi.diagnostic.trace"))
fun Logger.trace(printer: () -> String) {
  if (!isTraceEnabled) return
  return trace(printer())
}

@ApiStatus.ScheduledForRemoval
@Deprecated("Use platform API", ReplaceWith("runAndLogException(runnable)", "com.intellij.openapi.diagnostic.runAndLogException"))
fun <T> Logger.catchAndLog(runnable: () -> T): T? =
  runCatching(runnable).getOrLogException(this)

fun Logger.infoBracket(lifetime: Lifetime, start: String, end: String) {
  lifetime.bracket({ info(start) }, { info(end) })
}

fun Logger.debugBracket(lifetime: Lifetime, start: String, end: String) {
  if (!isDebugEnabled) return
  lifetime.bracket({ debug(start) }, { debug(end) })
}

@Deprecated("Use overload with lazy parameters")
fun Logger.traceBracket(lifetime: Lifetime, start: String, end: String) {
  if (!isTraceEnabled) return
  lifetime.bracket({ trace(start) }, { trace(end) })
}

fun Logger.traceBracket(lifetime: Lifetime, lazyStart: () -> String, lazyEnd: () -> String) {
  if (!isTraceEnabled) return
  lifetime.bracket({ trace(lazyStart()) }, { trace(lazyEnd()) })
}

/**
 * Executes given [action] and catches [Throwable] and logs with [Logger.warn].
 *
 * [message] is passed to [Logger.warn].
 *
 * Such analog of [runCatching] but with better handling of cancellation exceptions.
 *
 * Note:
 * - Should not be used for [ProcessCanceledException] and [CancellationException],
 * as they should be rethrown to support cooperative cancellation.
 */
inline fun <T> Logger.catchWarn(message: String? = null, action: () -> T): T? = try {
  action()
}
catch (e: ProcessCanceledException) {
  throw e
}
catch (e: CancellationException) { // coroutines cancellation
  throw e
}
catch (e: Throwable) {
  warn(message, e)
  null
}
