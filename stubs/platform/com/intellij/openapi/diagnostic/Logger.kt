// Stand-in for the IDE platform's logger (stubs/, not the real platform): logs through java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val logger: java.util.logging.Logger) {
    val isDebugEnabled: Boolean get() = logger.isLoggable(Level.FINE)
    val isTraceEnabled: Boolean get() = logger.isLoggable(Level.FINER)

    fun debug(message: String) = logger.fine(message)
    fun debug(message: String, t: Throwable?) = logger.log(Level.FINE, message, t)
    fun trace(message: String) = logger.finer(message)
    fun info(message: String) = logger.info(message)
    fun warn(message: String?, t: Throwable?) = logger.log(Level.WARNING, message, t)
    fun error(message: String, t: Throwable? = null) = logger.log(Level.SEVERE, message, t)

    companion object {
        fun getInstance(cls: Class<*>) = Logger(java.util.logging.Logger.getLogger(cls.name))
    }
}

/** The value, or null after logging the failure as an error. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? =
    onFailure { logger.error(it.toString(), it) }.getOrNull()
