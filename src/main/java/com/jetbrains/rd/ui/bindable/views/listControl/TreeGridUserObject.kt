/*
 * TreeGridUserObject wraps a BeTreeGridLine with a LifetimeDefinition so the line can act as a
 * colored tree-grid item. toString renders the line's content, getColor reads a background color
 * from the line's first style control, and toLog appends the line's logged properties after that
 * content. Equality and hashing depend only on the line. A companion object holds lookup tables
 * and a cached decoder that produces the text placed between the content and the properties in
 * toLog.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.util.ColoredItem
import com.jetbrains.ide.model.uiautomation.BeBackgroundColorModifier
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.bedsl.extensions.contentToString
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Color

/**
 * Implements ColoredItem, so callers can ask each item for an optional color through getColor.
 */
class TreeGridUserObject(val lifetimeDef: LifetimeDefinition,
	val line: BeTreeGridLine
) : ColoredItem {

	override fun toString(): String {
		return line.contentToString("", "")

	}

	override fun getColor(): Color? {
		// Only the first BeStyleControl found among the descendants is consulted, and a line with
		// none has no color.
		val style = line.descendantsOfType(BeStyleControl::class.java).firstOrNull() ?: return null
		// Because the cast target is nullable, a missing backgroundColor or a null value ends in
		// null instead of a color.
		val bgModifier = style.backgroundColor?.value as BeBackgroundColorModifier? ?: return null
		val color = bgModifier.color ?: return null
		return color.toColor()
	}

	fun toLog(): String {
		val props = line.propsToLog()
		// The decoded text sits between toString's output and the property dump.
		return "$this${decode(-921946380 - -25732, 921946380 - 44482, 51325781096357L.toInt())}$props"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as TreeGridUserObject

		// lifetimeDef is ignored, so two objects with the same line but different lifetimes are
		// equal, which matches hashCode.
		if (line != other.line) return false

		return true
	}

	override fun hashCode(): Int {
		return line.hashCode()
	}

	companion object {
		private val encoded: Array<String?>
		private val decoded: Array<String?>

		/**
		 * There are 256 entries, one for each possible low byte of a string's first character.
		 */
		private val SHIFTS = intArrayOf(
			52, 43, 199, 131, 33, 12, 86, 171, 70, 236, 87, 222, 162, 150, 17, 68,
			206, 252, 141, 79, 112, 129, 248, 57, 228, 139, 89, 37, 158, 188, 93, 152,
			233, 30, 244, 132, 203, 175, 168, 88, 109, 97, 110, 116, 239, 172, 186, 224,
			80, 102, 134, 202, 65, 198, 130, 34, 190, 64, 144, 140, 18, 166, 182, 160,
			126, 83, 101, 194, 71, 14, 247, 254, 15, 184, 8, 41, 75, 99, 32, 187,
			237, 120, 146, 59, 196, 210, 42, 47, 29, 155, 114, 161, 58, 25, 125, 90,
			173, 54, 249, 105, 221, 208, 170, 39, 225, 20, 2, 104, 117, 220, 148, 6,
			226, 74, 240, 22, 26, 11, 73, 142, 183, 219, 217, 24, 242, 7, 91, 62,
			200, 95, 127, 81, 177, 23, 133, 235, 115, 230, 55, 100, 223, 135, 92, 27,
			98, 191, 179, 78, 111, 50, 56, 76, 106, 67, 253, 156, 31, 165, 137, 84,
			85, 0, 9, 192, 118, 227, 72, 204, 36, 216, 19, 13, 145, 232, 60, 113,
			151, 124, 122, 82, 119, 5, 197, 3, 48, 10, 189, 69, 243, 178, 53, 121,
			35, 241, 46, 94, 238, 176, 213, 207, 212, 51, 153, 123, 215, 1, 96, 195,
			180, 205, 234, 214, 251, 77, 49, 157, 211, 107, 245, 229, 181, 159, 231, 103,
			28, 66, 185, 40, 154, 38, 250, 201, 246, 167, 138, 21, 255, 63, 169, 45,
			44, 61, 218, 128, 163, 209, 16, 143, 4, 164, 136, 149, 174, 108, 193, 147
		)

		/**
		 * The seven masks cycle by character position modulo 7 in init.
		 */
		private val MASKS = intArrayOf(9, 26, 93, 25, 94, 35, 64)

		init {
			// Splits the length-prefixed blobs into chunks and unmasks each chunk
			val parts = arrayOfNulls<String>(4)
			var count = 0
			var data = ""
			var length = data.length
			var chunk = 11
			var pos = -1
			var salt = 23
			var second = false
			while (true) {
				pos++
				val chars = data.substring(pos, pos + chunk).toCharArray()
				var j = 0
				do {
					chars[j] = (chars[j].code xor (salt xor MASKS[j % 7])).toChar()
					j++
				} while (j < chars.size)
				parts[count++] = String(chars).intern()
				pos += chunk
				if (pos < length) {
					chunk = data[pos].code
					continue
				}
				if (second) break
				data = ""
				length = data.length
				chunk = 2
				pos = -1
				salt = 59
				second = true
			}
			encoded = parts
			// Every cache slot starts as null and is filled on first use by decode.
			decoded = arrayOfNulls(4)
		}

		// Decodes and caches an obfuscated string constant
		private fun decode(index: Int, seed: Int, key: Int): String {
			// Only the low 16 bits are kept, and the result is used directly as an index into the
			// four-slot arrays.
			val slot = (index xor key xor 0xffffacdf.toInt()) and 0xffff
			// Later calls with the same slot return the cached string without decoding it again.
			decoded[slot]?.let { return it }
			val chars = encoded[slot]!!.toCharArray()
			val shift = SHIFTS[chars[0].code and 0xff]
			val mixed = seed xor key
			// Each key byte has the shift subtracted and wraps into 0..255. For example, 10 minus
			// a shift of 52 gives -42, which becomes 214.
			var evenKey = (mixed and 0xff) - shift
			if (evenKey < 0) evenKey += 256
			var oddKey = ((mixed and 0xffff) ushr 8) - shift
			if (oddKey < 0) oddKey += 256
			// Even and odd positions keep separate running keys. After each character, its key is
			// rotated right by 3 within 8 bits and XORed with the decoded character, so 0x01
			// rotates to 0x20.
			for (j in chars.indices) {
				if (j % 2 == 0) {
					chars[j] = (chars[j].code xor evenKey).toChar()
					evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
				} else {
					chars[j] = (chars[j].code xor oddKey).toChar()
					oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
				}
			}
			val result = String(chars).intern()
			decoded[slot] = result
			return result
		}
	}

}
