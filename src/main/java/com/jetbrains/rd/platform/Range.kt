/*
 * Defines a Range value with an int start and end, plus the runtime linking its methods depend on.
 * isNormalized, isValid, hashCode and equals each read a flag from a lazily linked call site, and
 * pass any RuntimeException through linked exception converters before throwing it. Every call
 * site is created through a bootstrap method handle found on u and held in slot 1. Each linked
 * handle, call site or linking failure is stored once in a shared 26-slot atomic array and reused
 * on every later call. toString builds its text from a packed string table that decode unpacks and
 * caches.
 */
package com.jetbrains.rd.platform

import com.jetbrains.rd.ide.model.u

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * Holds either a linked value or the LinkageError raised while linking it, so that a failed link
 * fails again in the same way on every later get instead of being retried.
 */
private class Linkage private constructor(val value: Any?, val error: LinkageError?){
    @Throws(LinkageError::class)
    fun get(): Any? {
        if (error != null) throw error
        return value
    }
    companion object{
        /**
         * Slot 1 holds the bootstrap method handle; the other slots used below hold call sites,
         * one per calling function, each under the index in that function's name.
         */
        val cells = AtomicReferenceArray<Linkage>(26)
        fun keep(cell : Int, value: Any?, error : LinkageError?) : Linkage {
            // compareAndSet installs only into an empty slot, so when two threads link the same
            // slot at once the first stored outcome wins. Reading the slot back makes both threads
            // return that winner, even if it is a failure while the caller itself succeeded.
            cells.compareAndSet(cell, null, Linkage(value, error))
            return cells.get(cell)
        }
        @JvmStatic
        fun constant(bootstrap: MethodHandle, vararg arguments: Any?) : Any? {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) throw BootstrapMethodError()
                return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
            }
            catch (error : Error){ throw error }
            catch (ex : Throwable){ throw BootstrapMethodError(ex) }
        }
        @JvmStatic
        fun site(bootstrap: MethodHandle, vararg arguments: Any?) : Any? {
            try {
                val made = bootstrap.invokeWithArguments(*arguments)
                if (made !is CallSite) throw ClassCastException()
                if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
                return made
            }
            catch (error : Error){ throw error }
            catch (ex : Throwable){ throw BootstrapMethodError(ex) }
        }
        @JvmStatic
        fun failure(thrown : ReflectiveOperationException) : LinkageError {
            if (thrown.cause is LinkageError) return thrown.cause as LinkageError
            var error : LinkageError = IncompatibleClassChangeError(thrown.message)
            if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
            if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
            if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself.
            error.initCause(thrown.cause ?: thrown)
            return error
        }

        @Throws(Throwable::class)
        fun pass(thrown : Throwable) : RuntimeException { throw thrown }

    }
}

@Throws(Throwable::class)
private fun flag0(key: Long, seed: Long): Boolean {
    var linked = Linkage.cells[0]
    if (linked == null) {
        try { linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(0, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(key, seed) as Boolean }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap2(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[2]
    if (linked == null) {
        try { linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(2, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun flag14(key: Long, seed: Long): Boolean {
    var linked = Linkage.cells[14]
    if (linked == null) {
        try { linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(14, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(key, seed) as Boolean }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun check15(thrown: Any, key: Long, seed: Long) {
    var linked = Linkage.cells[15]
    if (linked == null) {
        try { linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(15, null, error) }
    }
    // the target returns void; invoke adapts it to the Object result of this call
    try { (linked.get() as CallSite).target.invoke(thrown, key, seed) }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap16(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[16]
    if (linked == null) {
        try { linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(16, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun flag17(key: Long, seed: Long): Boolean {
    var linked = Linkage.cells[17]
    if (linked == null) {
        try { linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(17, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(key, seed) as Boolean }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap18(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[18]
    if (linked == null) {
        try { linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(18, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap19(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[19]
    if (linked == null) {
        try { linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(19, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap20(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[20]
    if (linked == null) {
        try { linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(20, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap3(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[3]
    if (linked == null) {
        try { linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(3, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap21(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[21]
    if (linked == null) {
        try { linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(21, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap22(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[22]
    if (linked == null) {
        try { linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(22, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap23(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[23]
    if (linked == null) {
        try { linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(23, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap24(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[24]
    if (linked == null) {
        try { linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(24, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap25(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[25]
    if (linked == null) {
        try { linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(25, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun flag4(key: Long, seed: Long): Boolean {
    var linked = Linkage.cells[4]
    if (linked == null) {
        try { linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(4, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(key, seed) as Boolean }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
@Throws(Throwable::class)
private fun wrap5(thrown: Any, key: Long, seed: Long): RuntimeException {
    var linked = Linkage.cells[5]
    if (linked == null) {
        try { linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null) }
        catch (error: LinkageError) { linked = Linkage.keep(5, null, error) }
    }
    try { return (linked.get() as CallSite).target.invokeExact(thrown, key, seed) as RuntimeException }
    catch (thrown: Throwable) { throw Linkage.pass(thrown) }
}
// Unpacks the string table; after the first, each segment is preceded by its length
private val strings: Array<String?> = run {
    // Sized for two strings, matching the two cache slots decode can address.
    val result = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    // Only the first segment's length is fixed here; each later length is read from the table
    // itself.
    var segmentLength = 12
    // Starts at -1 because the loop increments offset before reading, which also skips each length
    // character.
    var offset = -1
    while (true) {
        offset++
        val chars = packed.substring(offset, offset + segmentLength).toCharArray()
        var pos = 0
        do {
            // The salt repeats with period 7, chosen by the character's position within its
            // segment.
            val salt = when (pos % 7) {
                0 -> 8
                1 -> 37
                2 -> 81
                3 -> 39
                4 -> 121
                5 -> 14
                else -> 86
            }
            chars[pos] = (chars[pos].code xor (127 xor salt)).toChar()
            pos++
        } while (pos < chars.size)
        result[count++] = String(chars).intern()
        offset += segmentLength
        if (offset >= packed.length) break
        // For example, once the first 12 characters are read, offset is 12, so packed[12] gives
        // the next length n, and the next pass reads characters 13 through 12 + n.
        segmentLength = packed[offset].code
    }
    result
}
private val cache = arrayOfNulls<String>(2)
private fun decode(index: Int, seed: Int, key: Int): String {
    // Only the low 16 bits are kept, and the result must be 0 or 1 to index strings and cache.
    val slot = (index xor key xor 0x5cf2) and 0xffff
    // The first call for a slot decodes and caches; later calls with the same slot return the
    // cached text whatever seed and key they pass.
    if (cache[slot] == null) {
        val chars = strings[slot]!!.toCharArray()
        val table = arrayOf(
            181, 85, 192, 149, 113, 12, 133, 171, 107, 10,
            68, 99, 59, 37, 48, 163, 95, 54, 210, 191,
            245, 119, 79, 7, 223, 250, 164, 241, 193, 88,
            61, 71, 125, 155, 62, 246, 50, 75, 39, 136,
            151, 5, 120, 247, 41, 228, 4, 32, 235, 213,
            197, 9, 87, 141, 244, 80, 249, 147, 177, 172,
            253, 205, 243, 150, 92, 196, 77, 52, 198, 255,
            127, 179, 220, 148, 56, 2, 167, 102, 201, 159,
            72, 21, 204, 13, 96, 27, 169, 236, 145, 108,
            182, 203, 46, 123, 242, 40, 128, 232, 138, 239,
            101, 109, 90, 24, 111, 185, 231, 207, 140, 224,
            248, 202, 3, 29, 104, 114, 174, 142, 19, 6,
            152, 47, 20, 206, 199, 165, 14, 63, 17, 110,
            225, 38, 184, 126, 98, 86, 156, 64, 25, 130,
            137, 49, 252, 209, 28, 158, 124, 215, 0, 178,
            166, 94, 35, 222, 146, 219, 226, 212, 157, 8,
            238, 208, 233, 112, 91, 117, 195, 15, 186, 161,
            153, 115, 58, 36, 240, 30, 168, 105, 237, 34,
            97, 121, 144, 31, 26, 170, 66, 214, 42, 188,
            160, 221, 65, 44, 116, 134, 73, 189, 78, 143,
            132, 76, 190, 84, 194, 100, 129, 55, 216, 131,
            18, 1, 45, 118, 227, 53, 122, 16, 175, 69,
            229, 139, 234, 106, 135, 218, 93, 89, 211, 51,
            83, 162, 230, 33, 11, 60, 173, 187, 74, 43,
            154, 22, 82, 217, 183, 103, 70, 180, 23, 200,
            254, 67, 81, 251, 176, 57)
        // shift comes from the table entry selected by the low byte of the first encoded
        // character.
        val shift = table[chars[0].code and 0xff]
        val mixed = seed xor key
        // Each key is reduced by shift and wrapped into 0..255; for example a low byte of 16 with
        // a shift of 40 gives -24, corrected to 232.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        // Even and odd positions run two separate key chains, and each next key depends on the
        // character just decoded, so characters must be processed in order.
        for (j in chars.indices) {
            val c = chars[j]
            when (j % 2) {
                0 -> {
                    chars[j] = (c.code xor evenKey).toChar()
                    // This is an 8-bit rotate right by 3 mixed with the decoded character; for
                    // example a key of 232 rotates to 29, which is then xored with the character's
                    // low byte.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                }
                else -> {
                    chars[j] = (c.code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
        }
        cache[slot] = String(chars).intern()
    }
    return cache[slot]!!
}
private fun bootstrapType(): MethodType {
    // The standard shape of a call-site bootstrap: lookup, name and method type in, CallSite out.
    return MethodType.methodType(CallSite::class.java, MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
}
private fun flagType(): MethodType {
    // Boolean::class.java and Long::class.java are the primitive classes here, so this is (long,
    // long) boolean.
    return MethodType.methodType(Boolean::class.java, Long::class.java, Long::class.java)
}
private fun wrapType(): MethodType {
    // Converter shape: the caught exception as Object plus two longs in, a RuntimeException out.
    return MethodType.methodType(RuntimeException::class.java, Any::class.java, Long::class.java, Long::class.java)
}
private fun checkType(): MethodType {
    // Like wrapType, but the target returns void.
    return MethodType.methodType(Void.TYPE, Any::class.java, Long::class.java, Long::class.java)
}
private fun bootstrapHandle(): MethodHandle {
    // Cached in slot 1 like the call sites. A reflective failure is mapped through Linkage.failure
    // before being stored, so get rethrows a LinkageError on this and every later call.
    var linked = Linkage.cells[1]
    if (linked == null) {
        try { linked = Linkage.keep(1, MethodHandles.lookup().findStatic(u::class.java, "", bootstrapType()), null) }
        catch (error: ReflectiveOperationException) { linked = Linkage.keep(1, null, Linkage.failure(error)) }
        catch (error: LinkageError) { linked = Linkage.keep(1, null, error) }
    }
    return linked.get() as MethodHandle
}
/**
 * Immutable bounds; the methods below override the data-class defaults for equality, hashing and
 * text.
 */
data class Range(val start: Int, val end: Int) {
    companion object{
        /**
         * Shared sentinel (-1, -1) that isValid compares against.
         */
        val invalidRange = Range(-1, -1)
    }
    fun isNormalized(): Boolean {
        // the linked flag chooses between comparing the bounds and testing the low bit of start
        val check = flag0(187646458026343143, 128830696129000)
        // For example, Range(3, 5) yields true either way, while Range(4, 2) yields false either
        // way, since 4 > 2 and 4 is even.
        return try { if (check) start <= end else (start and 1) != 0 }
        catch (e: RuntimeException) {
            // An exception from the body goes to wrap2, and whatever wrap2 returns is thrown,
            // caught again and handed to wrap3, whose result is what the caller finally receives.
            try { throw wrap2(e, 187706307471278515, 128830696129000) }
            catch (e1: RuntimeException) { throw wrap3(e1, 187706307471278515, 128830696129000) }
        }
    }
    fun isValid(): Boolean {
        val check = flag4(838910984333646040, 84850244782294)
        // The comparison uses the overridden equals, so its result also depends on flag17. With
        // the flag set, only a range equal to (-1, -1) counts; otherwise any other range does.
        return try { if (check) this == invalidRange else this != invalidRange }
        catch (e: RuntimeException) { throw wrap5(e, 839048199720077453, 84850244782294) }
    }
    /**
     * Plain Int addition with no overflow check, so Range(Int.MAX_VALUE, 0).shift(1) has start
     * Int.MIN_VALUE.
     */
    fun shift(offset: Int): Range { return Range(start + offset, end + offset) }
    /**
     * The two decoded pieces come from separate table slots and surround start and end; the
     * trailing empty string adds nothing.
     */
    override fun toString(): String { return decode((1775212080 + (-16398).toChar().code), ((1775212080 + (-21754).toChar().code)), 77276826831568.toInt()) + start + decode((1775212080 + (-16397).toChar().code), ((1775212080 + (-29429).toChar().code)), 77276826831568.toInt()) + end + "" }
    override fun hashCode(): Int {
        val startHash = start.hashCode()
        val check = flag14(4430400391002195206, 39516107980297)
        // For example, Range(2, 5) hashes to 2 * 31 + 5 = 67.
        val result = startHash * 31 + end.hashCode()
        try {
            // When the flag is clear, the result is returned only if check15 completes without
            // throwing.
            if (!check) check15("", 4405237961764960809, 39516107980297)
            return result
        } catch (e: RuntimeException) { throw wrap16(e, 4430287762601033298, 39516107980297) }
    }
    override fun equals(other: Any?): Boolean {
        // when the linked flag is set, the comparisons are skipped and this range is compared with itself
        val check = flag17(-7037346461092295382, 130421361712420)
        var candidate: Any? = this
        try {
            if (!check) {
                // With the flag clear, this is the usual identity shortcut before any field is
                // compared.
                if (candidate === other) return true
                candidate = other
            }
        } catch (e: RuntimeException) {
            try { throw wrap18(e, -7037192924758303361, 130421361712420) }
            catch (e1: RuntimeException) { throw wrap19(e1, -7037192924758303361, 130421361712420) }
        }
        try {
            if (!check && candidate !is Range) return false
        } catch (e: RuntimeException) {
            try { throw wrap20(e, -7037192924758303361, 130421361712420) }
            catch (e1: RuntimeException) { throw wrap21(e1, -7037192924758303361, 130421361712420) }
        }
        // The cast cannot fail: either the flag is clear and the type was checked above, or
        // candidate is still this.
        val range = candidate as Range
        var first = start
        var second = range.start
        try {
            // For example, Range(1, 4) against Range(2, 4) returns false here, because the starts
            // differ.
            if (!check && first != second) return false
        } catch (e: RuntimeException) {
            try { throw wrap22(e, -7037192924758303361, 130421361712420) }
            catch (e1: RuntimeException) { throw wrap23(e1, -7037192924758303361, 130421361712420) }
        }
        // Only with the flag clear do the end values replace the starts; otherwise the last test
        // compares start with start.
        if (!check) {
            try {
                first = end
                second = range.end
            } catch (e: RuntimeException) { throw wrap24(e, -7037192924758303361, 130421361712420) }
        }
        try {
            // For example, Range(1, 4) against Range(1, 5) returns false here, with 4 against 5.
            if (first != second) return false
        } catch (e: RuntimeException) { throw wrap25(e, -7037192924758303361, 130421361712420) }
        // Reached only when every comparison made above matched.
        return true
    }
}
