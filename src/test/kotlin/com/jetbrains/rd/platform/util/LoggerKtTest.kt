/*
 * Checks the logger helpers against the java.util.logging logger named after Sample, which
 * getLogger<Sample>() is expected to log through. Each test runs its block inside logged, which
 * captures the records at a chosen level, and then compares the captured "LEVEL message" strings.
 * The bracket helpers should log a start line at once and an end line when the lifetime
 * terminates. The debug and trace helpers should build no message unless their level is enabled.
 * catchWarn and catchAndLog should turn a failure into null plus one record, except that
 * cancellation passes through.
 */
package com.jetbrains.rd.platform.util

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CancellationException
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class LoggerKtTest {
    /**
     * Only its class name is used: it names the java.util.logging logger that the handler is
     * attached to.
     */
    private class Sample

    /** What [block] logs through the logger of Sample at [level]; [block] sees the records so far. */
    private fun logged(level: Level, block: (Logger, List<String>) -> Unit): List<String> {
        // Each record becomes its level name and message, such as "INFO start", "FINE debug" or
        // "SEVERE ...".
        val records = mutableListOf<String>()
        val jul = java.util.logging.Logger.getLogger(Sample::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { records += "${record.level} ${record.message}" }
            override fun flush() {}
            override fun close() {}
        }
        // The level set on the named logger decides which calls pass. It stays set after logged
        // returns, so each test passes its own level.
        jul.level = level
        jul.addHandler(handler)
        try {
            block(getLogger<Sample>(), records)
        } finally {
            // Removing the handler in finally means a failing block cannot leave it attached to
            // catch records from later tests.
            jul.removeHandler(handler)
        }
        return records
    }

    @Test
    fun `info bracket logs its start at once and its end when the lifetime ends`() {
        val lifetime = LifetimeDefinition()
        val records = logged(Level.INFO) { logger, records ->
            logger.infoBracket(lifetime, "start", "end")
            // The end message must not appear before the lifetime terminates.
            assertEquals(listOf("INFO start"), records)
            lifetime.terminate()
        }
        assertEquals(listOf("INFO start", "INFO end"), records)
    }

    @Test
    @Suppress("DEPRECATION")
    fun `debug and trace helpers stay silent and lazy unless their level is enabled`() {
        val lifetime = LifetimeDefinition()
        val silent = logged(Level.INFO) { logger, _ ->
            logger.debugBracket(lifetime, "debug start", "debug end")
            // error(...) throws if it is run, so the test fails if a disabled level still builds
            // its message.
            logger.traceBracket(lifetime, { error("not evaluated") }, { error("not evaluated") })
            logger.debug { error("not evaluated") }
            logger.trace { error("not evaluated") }
            lifetime.terminate()
        }
        assertEquals(emptyList(), silent)

        val other = LifetimeDefinition()
        // FINEST enables both FINE, used by debug, and FINER, used by trace.
        val loud = logged(Level.FINEST) { logger, _ ->
            logger.debugBracket(other, "debug start", "debug end")
            logger.traceBracket(other, { "trace start" }, { "trace end" })
            logger.debug { "debug" }
            other.terminate()
        }
        // Both start lines come first, then the debug line. On termination, the trace end comes
        // before the debug end, which is the reverse of the order in which the brackets were
        // opened.
        assertEquals(listOf("FINE debug start", "FINER trace start", "FINE debug", "FINER trace end", "FINE debug end"), loud)
    }

    @Test
    fun `catchWarn gives the value, or warns and gives null, but rethrows cancellation`() {
        val records = logged(Level.INFO) { logger, _ ->
            assertEquals(1, logger.catchWarn { 1 })
            // The record's message is the text passed to catchWarn; the exception's own "boom"
            // does not appear in it.
            assertNull(logger.catchWarn("failed") { error("boom") })
            // Both cancellation types are rethrown rather than turned into null, and they add no
            // record, since the final list holds only the one warning.
            assertFailsWith<ProcessCanceledException> { logger.catchWarn { throw ProcessCanceledException() } }
            assertFailsWith<CancellationException> { logger.catchWarn { throw CancellationException() } }
        }
        assertEquals(listOf("WARNING failed"), records)
    }

    @Test
    @Suppress("DEPRECATION")
    fun `catchAndLog logs a failure as an error and gives null`() {
        val records = logged(Level.INFO) { logger, _ -> assertNull(logger.catchAndLog { error("boom") }) }
        // The message is the exception's toString, which is the class name followed by its
        // message.
        assertEquals(listOf("SEVERE java.lang.IllegalStateException: boom"), records)
    }
}
