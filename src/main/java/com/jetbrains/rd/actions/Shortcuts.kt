/*
 * Classifies keyboard shortcuts by their key strokes, checking whether a stroke is a letter key
 * with Shift held or a bare letter. Each branch choice depends on a boolean read from a call site
 * that is linked on first use through a bootstrap handle looked up from u. Linked call sites and
 * linking errors are cached in one shared atomic array, indexed by slot number. Runtime exceptions
 * thrown inside checks are passed through another linked call site before being rethrown.
 */
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Shortcut
import com.jetbrains.rd.ide.model.u
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.KeyStroke

/**
 * When slot 0 is off, only a KeyboardShortcut with no second stroke can qualify, and its first
 * stroke is tested; when slot 0 is on, the second stroke is tested instead.
 */
@Suppress("unused")
fun isUpperLetter(shortcut: Shortcut): Boolean {
    val seed = 27947563228541L
    val key = 2224203355528390626L
    val flag = flag(0, 2167849299697370489L, seed)
    if (!flag && shortcut !is KeyboardShortcut) return false
    val secondKeyStroke = guarded(5, key, seed) { guarded(4, key, seed) { (shortcut as KeyboardShortcut).secondKeyStroke } }
    val keyStroke = if (flag) secondKeyStroke else {
        if (secondKeyStroke != null) return false
        guarded(5, key, seed) { (shortcut as KeyboardShortcut).firstKeyStroke }
    }
    return guarded(6, key, seed) { isUpperLetter(keyStroke) }
}

/**
 * When slot 7 is off, the result is only whether the shortcut is a KeyboardShortcut; otherwise its
 * first stroke must also pass the single-letter test.
 */
fun isSingleFirstLetter(shortcut: Shortcut): Boolean {
    val seed = 128953622481171L
    if (!flag(7, 5366996876318733926L, seed)) return shortcut is KeyboardShortcut
    if (shortcut !is KeyboardShortcut) return false
    return guarded(9, 5382814246604649356L, seed) { isSingleLetter(shortcut.firstKeyStroke) }
}

/**
 * The letter result is returned as is unless slot 11 is on and the stroke is a letter, in which
 * case Shift must also be held.
 */
private fun isUpperLetter(keyStroke: KeyStroke): Boolean {
    val seed = 28124657770362L
    val key = 6690930494376781285L
    val flag = flag(11, 6634378279807344655L, seed)
    val letter = guarded(13, key, seed) { guarded(12, key, seed) { isLetter(keyStroke) } }
    if (!flag || !letter) return letter
    return guarded(13, key, seed) { isShift(keyStroke) }
}

/**
 * The switch polarity is the reverse of the uppercase check: the modifier test runs only when slot
 * 15 is off and the stroke is a letter.
 */
private fun isSingleLetter(keyStroke: KeyStroke): Boolean {
    val seed = 3722073026801L
    val key = 3697999704576182894L
    val flag = flag(15, 3718184912307202293L, seed)
    val letter = guarded(17, key, seed) { guarded(16, key, seed) { isLetter(keyStroke) } }
    if (flag || !letter) return letter
    return guarded(17, key, seed) { isNoModifiers(keyStroke) }
}

/**
 * With slot 19 off, the inclusive range VK_A..VK_Z applies, so code 65 passes and 91 fails; with
 * slot 19 on, any code above VK_A passes and VK_A itself fails.
 */
private fun isLetter(keyStroke: KeyStroke): Boolean {
    val flag = flag(19, 5197876584310690638L, 60670803856202L)
    val keyCode = keyStroke.keyCode
    return if (flag) KeyEvent.VK_A < keyCode else KeyEvent.VK_A <= keyCode && keyCode <= KeyEvent.VK_Z
}

/**
 * In the exact-comparison branch, Shift together with Ctrl gives false, because the extended
 * modifiers must equal SHIFT_DOWN_MASK alone.
 */
private fun isShift(keyStroke: KeyStroke): Boolean {
    val seed = 75011010992706L
    val key = 1865238434180653277L
    val flag = flag(24, 1813510427493302854L, seed)
    return guarded(26, key, seed) {
        guarded(25, key, seed) {
            val modifiersEx = getModifiersEx(keyStroke)
            if (flag) (modifiersEx and 1) != 0 else modifiersEx == InputEvent.SHIFT_DOWN_MASK
        }
    }
}

/**
 * With slot 27 on, no extended modifier may be set; otherwise the result is the low bit of the
 * masked modifiers.
 */
private fun isNoModifiers(keyStroke: KeyStroke): Boolean {
    val seed = 18825631885233L
    val flag = flag(27, -1956528790953895740L, seed)
    return guarded(28, -2012548975050253010L, seed) {
        val modifiersEx = getModifiersEx(keyStroke)
        if (flag) modifiersEx == 0 else (modifiersEx and 1) != 0
    }
}

/** Drops the legacy modifier bits and keeps only the extended ones. */
private fun getModifiersEx(keyStroke: KeyStroke): Int {
    return keyStroke.modifiers and 0x3f.inv()
}

/**
 * Stores either a linked value or the LinkageError raised while linking, so a failed link is
 * thrown again on every later get instead of being retried.
 */
private class Linkage private constructor(private val value: Any?, private val error: LinkageError?) {
    fun get(): Any? {
        if (error != null) throw error
        return value
    }

    companion object {
        /**
         * Holds 29 slots for indices 0 to 28, one per call site used in this file; slot 1 holds
         * the bootstrap handle.
         */
        val cells = AtomicReferenceArray<Linkage?>(29)

        fun keep(index: Int, value: Any?, failure: LinkageError?): Linkage {
            // compareAndSet only fills an empty slot, so threads that link the same slot at once
            // all get back the first stored result.
            cells.compareAndSet(index, null, Linkage(value, failure))
            return cells[index]!!
        }

        /**
         * An existing LinkageError cause is returned unchanged; otherwise the exception type picks
         * the error, for example NoSuchMethodException becomes NoSuchMethodError, and anything
         * unmatched becomes IncompatibleClassChangeError, with the cause chained.
         */
        fun failure(failure: ReflectiveOperationException): LinkageError {
            if (failure.cause is LinkageError) return failure.cause as LinkageError
            var result: LinkageError = IncompatibleClassChangeError(failure.message)
            if (failure is IllegalAccessException) result = IllegalAccessError(failure.message)
            if (failure is NoSuchMethodException) result = NoSuchMethodError(failure.message)
            if (failure is NoSuchFieldException) result = NoSuchFieldError(failure.message)
            result.initCause(failure.cause ?: failure)
            return result
        }

        /**
         * The bootstrap is called with lookup, name and type; results that are not CallSites, or
         * whose target type differs from the requested type in parameters[2], are rejected.
         */
        fun site(bootstrap: MethodHandle, vararg parameters: Any?): Any? {
            try {
                val value = bootstrap.invokeWithArguments(*parameters)
                if (value !is CallSite) throw ClassCastException()
                if (value.target.type() != parameters[2]) throw WrongMethodTypeException()
                return value
            } catch (failure: Error) {
                throw failure
            } catch (failure: Throwable) {
                throw BootstrapMethodError(failure)
            }
        }

        /**
         * The bootstrap must take at least two parameters with Lookup first; its result is cast to
         * the class in parameters[2] through an identity handle.
         */
        private fun constant(bootstrap: MethodHandle, vararg parameters: Any?): Any? {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) throw BootstrapMethodError()
                return MethodHandles.identity(parameters[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*parameters))
            } catch (failure: Error) {
                throw failure
            } catch (failure: Throwable) {
                throw BootstrapMethodError(failure)
            }
        }

        /**
         * The Nothing return type lets callers use it in expression position, and the throwable is
         * rethrown unchanged, including checked ones from invokeExact.
         */
        @Throws(Throwable::class)
        fun pass(throwable: Throwable): Nothing {
            throw throwable
        }

    }
}

/**
 * Uses the standard invokedynamic bootstrap signature: Lookup, String and MethodType in, CallSite
 * out.
 */
private fun bootstrapType(): MethodType {
    return MethodType.methodType(CallSite::class.java, arrayOf(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java))
}

private fun flagType(): MethodType {
    return MethodType.methodType(Boolean::class.javaPrimitiveType!!, arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!))
}

private fun wrapType(): MethodType {
    return MethodType.methodType(RuntimeException::class.java, arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!))
}

/**
 * The handle is looked up at most once per stored result; a failed lookup is cached as a
 * LinkageError and thrown on every later call.
 */
private fun bootstrapHandle(): MethodHandle {
    return (Linkage.cells.get(1) ?: try {
        Linkage.keep(1, MethodHandles.lookup().findStatic(u::class.java, "", bootstrapType()), null)
    } catch (failure: ReflectiveOperationException) {
        Linkage.keep(1, null, Linkage.failure(failure))
    } catch (failure: LinkageError) {
        Linkage.keep(1, null, failure)
    }).get() as MethodHandle
}

/** Reads a switch value from the dynamically linked call site in [index]. */
private fun flag(index: Int, key: Long, seed: Long): Boolean {
    // A LinkageError raised here is stored in the slot, so later reads of this switch throw the
    // same error.
    val linkage = Linkage.cells.get(index) ?: try {
        Linkage.keep(index, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType()), null)
    } catch (failure: LinkageError) {
        Linkage.keep(index, null, failure)
    }
    return try {
        (linkage.get() as CallSite).target.invokeExact(key, seed) as Boolean
    } catch (throwable: Throwable) {
        Linkage.pass(throwable)
    }
}

/** Passes a thrown runtime exception through the dynamically linked call site in [index]. */
private fun wrap(index: Int, thrown: Any?, key: Long, seed: Long): RuntimeException {
    // Links the same way as flag, but against wrapType, so the target takes the thrown object plus
    // two longs.
    val linkage = Linkage.cells.get(index) ?: try {
        Linkage.keep(index, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null)
    } catch (failure: LinkageError) {
        Linkage.keep(index, null, failure)
    }
    return try {
        (linkage.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException
    } catch (throwable: Throwable) {
        Linkage.pass(throwable)
    }
}

/** Runs [block] and rethrows any runtime exception it throws after passing it through [wrap]. */
private inline fun <T> guarded(index: Int, key: Long, seed: Long, block: () -> T): T {
    try {
        return block()
    } catch (e: RuntimeException) {
        throw wrap(index, e, key, seed)
    }
}
