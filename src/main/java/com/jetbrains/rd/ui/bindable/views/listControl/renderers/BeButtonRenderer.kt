/*
 * Renders a BeButton model as a grid cell, choosing between a SimpleColoredComponent and a plain
 * JButton from the button's style and content. getNewInstance creates the component, and reset
 * fills it with the label or rich-text content, colours and enabled state. In editor mode, reset
 * also wires clicks back to the model. The companion object holds a client-property key in encoded
 * form, which decode unpacks on first use and caches.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.addMouseListener
import com.jetbrains.rd.ui.bindable.views.utils.getLabelShortcut
import com.jetbrains.rd.ui.bindable.views.utils.getLabelText
import com.jetbrains.rd.ui.icons.RdIconHost
import com.jetbrains.rd.util.reactive.fire
import javax.swing.JButton
import javax.swing.JComponent

class BeButtonRenderer(private val project: Project) : RdMultiRenderer<JComponent, BeButton>() {
	/**
	 * Together with containsEditor, this reports every button cell as editable, whatever the model
	 * holds.
	 */
	override fun isEditable(): Boolean = true

	override fun containsEditor(model: BeButton): Boolean = true

	/**
	 * Every style except NO_BORDER gets a SimpleColoredComponent created with false. NO_BORDER
	 * with label or rich-text content gets one created with true, and any other content gets a
	 * JButton. As an expression over an enum, the when must cover every style, so adding a new
	 * style makes this fail to compile until it is handled here.
	 */
	override fun getNewInstance(isEditor: Boolean, model: BeButton): JComponent {
		return when (model.style) {
			BeButtonStyle.TEXT, BeButtonStyle.ICON, BeButtonStyle.ICON_TEXT, BeButtonStyle.DEFAULT, BeButtonStyle.HYBRID, BeButtonStyle.HYBRID_TEXT_ONLY -> BeComponents.getNewSCCInstance(false)
			BeButtonStyle.NO_BORDER -> {
				when (val content = model.content) {
					is BeLabel, is BeRichText -> BeComponents.getNewSCCInstance(true)
					else -> JButton()
				}
			}
		}
	}

	override fun reset(component: JComponent?, value: BeButton, settings: RdCellSettings): JComponent {
		// The element used comes from getElement, keyed by the editor flag and the model, rather
		// than from the component parameter.
		val component = getElement(settings.isEditor, value)
		val background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
		component.background = background
		val content = value.content
		val iconHost = RdIconHost.getInstance(project)
		when (component) {
			is JButton -> {
				component.text = getLabelText(content)
				// A negative shortcutIndex means the label has no mnemonic, so the JButton keeps
				// whatever mnemonic it already had.
				if (content.shortcutIndex.value >= 0) {
					component.mnemonic = getLabelShortcut(content)
				}
				if (settings.isEditor) {
					component.addActionListener {
						value.action.click.fire()
					}
				}
			}
			is SimpleColoredComponent -> {
				// Only label and rich-text content are reset here; any other content leaves the
				// text and icon as they were.
				when (val content = value.content) {
					is BeLabel -> BeLabelRenderer.resetLabel(
						component,
						getLabelText(content),
						content.icon.value,
						settings,
						iconHost,
						content.settings,
						content.tooltip.value
					)
					is BeRichText -> BeRichTextRenderer.resetRichText(
						component,
						content.text.valueOrNull,
						content.icon.value,
						settings,
						iconHost,
						content.settings,
						content.tooltip.value
					)
				}
				// Foreground is set after the content reset, so it is the last foreground write in
				// this method: the theme's disabled colour when the model is disabled, otherwise
				// the grid colour.
				val isEnabled = value.enabled.value
				component.foreground = if (isEnabled) {
					BeGridUI.getForeground(settings.isSelected, settings.hasFocus)
				} else {
					JBUI.CurrentTheme.Label.disabledForeground(settings.isSelected)
				}
				// An opaque Swing component paints its own background, so the grid background set
				// above becomes visible.
				component.isOpaque = true

				if (settings.isEditor) {
					// Mouse handling is attached only for the editor instance, so plain rendered
					// cells never fire the model's action.
					value.addMouseListener(component)
				}
			}
		}
		// The component stores the button model as a client property, so code holding only the
		// component can get back to its model.
		component.putClientProperty(decode(-887029496, -887021560, 887007451), value)

		return component
	}

	companion object {
		private val encodedStrings: Array<String?>
		/**
		 * This is a seven-slot cache that parallels encodedStrings; a slot stays null until decode
		 * fills it.
		 */
		private val decodedStrings: Array<String?>

		/**
		 * Position j within a chunk uses KEYS[j % 7].
		 */
		private val KEYS = intArrayOf(0x19, 0x4f, 0x67, 0x4a, 0x1a, 0x29, 0x5f)

		// Per-string key offset, chosen by the first character of the encoded string
		private val SHIFT_TABLE: IntArray = intArrayOf(
			26, 250, 218, 108, 136, 25, 215, 12, 141, 124, 222, 241, 31, 79, 254, 131,
			240, 251, 91, 89, 50, 210, 204, 133, 155, 120, 3, 195, 221, 27, 61, 171,
			127, 9, 116, 159, 24, 216, 203, 121, 1, 201, 82, 196, 175, 174, 21, 137,
			41, 187, 130, 190, 239, 23, 35, 249, 100, 167, 78, 138, 60, 179, 208, 223,
			43, 97, 205, 36, 75, 243, 246, 209, 147, 156, 96, 144, 186, 202, 2, 146,
			111, 49, 114, 129, 153, 220, 58, 235, 198, 212, 207, 152, 69, 64, 149, 184,
			0, 77, 17, 65, 68, 139, 245, 98, 132, 67, 45, 48, 162, 231, 93, 226,
			158, 242, 160, 105, 232, 248, 4, 92, 76, 30, 238, 32, 22, 151, 57, 197,
			213, 217, 199, 94, 112, 161, 115, 172, 181, 123, 102, 185, 173, 13, 86, 117,
			56, 148, 224, 211, 194, 52, 200, 169, 191, 150, 225, 178, 14, 37, 119, 165,
			113, 33, 214, 16, 53, 74, 109, 142, 47, 7, 110, 183, 34, 177, 87, 51,
			192, 252, 10, 164, 62, 104, 126, 219, 180, 229, 71, 118, 189, 88, 20, 11,
			40, 81, 157, 63, 140, 230, 143, 66, 236, 206, 28, 134, 99, 135, 101, 95,
			228, 234, 46, 193, 163, 15, 73, 70, 237, 168, 106, 59, 166, 83, 233, 227,
			176, 19, 107, 90, 125, 255, 84, 122, 55, 103, 18, 80, 29, 85, 42, 38,
			39, 188, 170, 5, 8, 253, 72, 154, 182, 54, 247, 6, 128, 44, 145, 244,
		)

		init {
			// Split the two length-prefixed blobs into chunks and unmask each chunk
			val strings = arrayOfNulls<String>(7)
			var count = 0
			var blob = ""
			var blobLength = "".length
			var chunkLength = 7
			var mask = 104
			var position = -1
			var lastBlob = false
			// After each chunk, the character just past it gives the next chunk's length. When the
			// first blob runs out, the second is loaded with chunk length 10 and mask 59, and the
			// loop ends once that one is used up.
			while (true) {
				position++
				val chars = blob.substring(position, position + chunkLength).toCharArray()
				for (j in chars.indices) {
					chars[j] = (chars[j].code xor (mask xor KEYS[j % 7])).toChar()
				}
				strings[count++] = String(chars).intern()
				position += chunkLength
				if (position < blobLength) {
					chunkLength = blob[position].code
					continue
				}
				if (lastBlob) {
					break
				}
				blob = ""
				blobLength = "".length
				chunkLength = 10
				position = -1
				mask = 59
				lastBlob = true
			}
			encodedStrings = strings
			decodedStrings = arrayOfNulls(7)
		}

		// Decodes an encoded string on first use and caches the result
		@JvmStatic
		private fun decode(index: Int, seed: Int, key: Int): String {
			// Only the low 16 bits are kept, and the result must land in 0..6 to index the seven
			// slots.
			val slot = ((index xor key xor 0xffffa9d6.toInt()) and 0xffff)
			if (decodedStrings[slot] == null) {
				val chars = encodedStrings[slot]!!.toCharArray()
				val shift = SHIFT_TABLE[chars[0].code and 0xff]
				val mixed = seed xor key

				// The key wraps into 0..255. For example, with a low byte of 10 and a shift of 26,
				// 10 − 26 = −16, which wraps to 240.
				var evenKey = (mixed and 0xff) - shift
				if (evenKey < 0) {
					evenKey += 256
				}
				var oddKey = ((mixed and 0xffff) ushr 8) - shift
				if (oddKey < 0) {
					oddKey += 256
				}

				for (j in chars.indices) {
					if (j % 2 == 0) {
						chars[j] = (chars[j].code xor evenKey).toChar()
						// The key is rotated right by 3 within 8 bits and then mixed with the
						// just-decoded character. Each character's key therefore depends on the
						// previous decoded character of the same parity.
						evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
					} else {
						chars[j] = (chars[j].code xor oddKey).toChar()
						oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
					}
				}
				// Once a slot is cached, later calls with the same slot skip decoding and return
				// the stored string.
				decodedStrings[slot] = String(chars).intern()
			}
			return decodedStrings[slot]!!
		}
	}
}
