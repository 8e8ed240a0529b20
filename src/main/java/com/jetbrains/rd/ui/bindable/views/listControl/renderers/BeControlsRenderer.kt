/*
 * Renders one BeControl as a Swing cell by hosting a cached component inside a reusable MigLayout
 * panel. Callers invoke reset for each cell: it clears the panel, asks the per-project
 * RdRendererCache for a component, adds it with layout constraints derived from the alignment, and
 * picks a background from the component's opacity and the cell's selection and focus state.
 * Tooltip and preferred size then read from that one hosted child and the optional tree. Layout
 * constraint strings come from a companion-held packed table; each entry is decoded on first use
 * and then cached.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.rd.ui.bindable.views.listControl.BeTree
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toDock
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import net.miginfocom.swing.MigLayout

/**
 * The panel's MigLayout constraints are decoded from the companion table when the panel is
 * constructed. The optional tree is only consulted for sizing, and isBackgroundVisible only
 * affects the background choice in reset.
 */
class BeControlsRenderer(project: Project, private val isBackgroundVisible: Boolean = false, private val tree: JTree? = null) : JPanel(
  MigLayout(decryptString(
  1141226490 - 8100,
  -1141226490 - 1076,
  96077277175549L.toInt())
)) {
    /**
     * One cache per renderer instance, built for the given project; every component, editability
     * answer and counter reset goes through it.
     */
    private val myCache = RdRendererCache(project)

    init {
        // An empty border leaves no insets, so the hosted component fills the cell area the layout
        // gives it.
        border = JBUI.Borders.empty()
    }

    /**
     * Delegates to the cache's counter; this class keeps no counter of its own.
     */
    fun resetCounter() {
      myCache.resetCounter()
    }

    /**
     * The same panel is reused for every cell, and the panel itself (not the cached component) is
     * returned as the renderer component.
     */
    fun reset(control: BeControl, settings: RdCellSettings, table: JComponent?, alignment: BeAlignment): JComponent {
        // Clears the child from the previous call so the panel holds exactly one component, which
        // getToolTipText relies on.
        removeAll()

        val component = myCache.getComponent(control, table, settings)
        addComponent(component, alignment = alignment)

        // The panel must paint its own background, because the chosen color below is set on the
        // panel rather than on the child.
        isOpaque = true

        // Since && binds tighter than ||, this reads: opaque component, or (background visible and
        // not selected). For example, a transparent component in a selected row with
        // isBackgroundVisible true takes the grid's selected background, while the same row
        // unselected keeps the component's own background.
        if (component.isOpaque || isBackgroundVisible && !settings.isSelected)
            background = component.background
        else
            background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)

        return this
    }

    /**
     * Delegates entirely to the cache; a null model is passed through as is.
     */
    fun isCellEditable(model: BeControl?): Boolean {
        return myCache.isEditable(model)
    }

    /**
     * reset is the only caller and passes just the alignment, so isHorizontal is true and size is
     * null here, and only the first two branches below are reached.
     */
    private fun addComponent(jComponent: JComponent, isHorizontal: Boolean = true, size: BeUnitSize? = null, alignment: BeAlignment = BeAlignment.Left) {
        // Centers the component vertically on its cross axis.
        jComponent.alignmentY = 0.5f
        // One key shared by every decryptString call in this method; each call pairs it with its
        // own index and seed.
        val key = 54697356080562L.toInt()
        // Stretch is checked first, so it wins even when a size is given. Only the Stretch and
        // no-size branches append the alignment's dock form; the Fill and fixed-size branches
        // ignore alignment.
        val sizeParam = if (alignment == BeAlignment.Stretch)
            decryptString(-947570928, 947557969, key) + alignment.toDock()
        else if (size == null)
            decryptString(-947570915, 947579728, key) + alignment.toDock()
        else if (size.unit == BeSizingType.Fill)
            decryptString(-947570914, 947567318, key)
        else
            decryptString(-947570913, -947570040, key)
        // The final constraint is a fixed prefix followed by the size part chosen above.
        var constraints = decryptString(-947570927, 947573004, key) + sizeParam

        // Vertical placement appends one more decoded constraint after the size part.
        if (!isHorizontal)
            constraints += decryptString(-947570926, 947584760, key)

        add(jComponent, constraints)
    }

    /**
     * Uses the tooltip of the single hosted child, so each cell shows its own control's tooltip;
     * falls back to the panel's tooltip when there is no child or it has none.
     */
    override fun getToolTipText(): String? {
        val component = components.firstOrNull() as? JComponent
        val toolTipText = component?.toolTipText
        return toolTipText ?: super.getToolTipText()
    }

    /**
     * In list mode of a BeTree the row width is forced to the tree's current width, so each row
     * spans the whole tree; the height still comes from the layout.
     */
    override fun getPreferredSize(): Dimension {
        val size = super.getPreferredSize()
        // tree is a private val, which lets the smart cast to BeTree apply inside the condition.
        if (tree is BeTree && tree.showAsList) {
            return Dimension(tree.width, size.height)
        }

        return size
    }

    companion object {
        /**
         * Holds the packed entries in slots 0 to 12; decryptedStrings is a parallel cache indexed
         * by the same slot.
         */
        private val encryptedStrings = arrayOfNulls<String>(13)
        private val decryptedStrings = arrayOfNulls<String>(13)

        init {
            // unpack returns the next free slot, so the second call appends its entries after
            // those of the first.
            val count = unpack("", 7, 58, encryptedStrings, 0)
            unpack("", 10, 16, encryptedStrings, count)
        }

        // Splits a length-prefixed packed table into entries, masking each character
        private fun unpack(data: String, firstLength: Int, mask: Int, target: Array<String?>, start: Int): Int {
            // count is the next slot to fill, pos the read position in data, and length the size
            // of the current entry.
            var count = start
            var pos = 0
            var length = firstLength
            while (true) {
                val chars = data.substring(pos, pos + length).toCharArray()
                for (j in chars.indices) {
                    // The per-character value cycles every 7 positions and is combined with the
                    // call's mask before the xor.
                    val shift = when (j % 7) {
                        0 -> 33
                        1 -> 17
                        2 -> 106
                        3 -> 3
                        4 -> 11
                        5 -> 18
                        else -> 2
                    }
                    chars[j] = (chars[j].code xor (mask xor shift)).toChar()
                }
                // Interned so that equal decoded strings share one instance.
                target[count++] = String(chars).intern()
                pos += length
                // The loop ends once pos reaches the end of data; otherwise the next character
                // gives the length of the following entry and is skipped.
                if (pos >= data.length) return count
                length = data[pos].code
                pos++
            }
        }

        // Decodes an entry of the packed string table and caches the result
        private fun decryptString(index: Int, seed: Int, key: Int): String {
            val slot = (index xor key xor 0xffff82aa.toInt()) and 0xffff
            // A slot decoded once is returned from the cache without being decoded again.
            decryptedStrings[slot]?.let { return it }
            // An empty slot fails here with a NullPointerException because of the non-null
            // assertion.
            val chars = encryptedStrings[slot]!!.toCharArray()
            // The low byte of the entry's first character selects the amount subtracted from both
            // starting keys; a value of 255 falls to the else branch.
            val shift = when (chars[0].code and 0xff) {
                0 -> 255
                1 -> 232
                2 -> 158
                3 -> 211
                4 -> 229
                5 -> 185
                6 -> 49
                7 -> 76
                8 -> 155
                9 -> 34
                10 -> 204
                11 -> 69
                12 -> 230
                13 -> 163
                14 -> 222
                15 -> 102
                16 -> 8
                17 -> 43
                18 -> 240
                19 -> 180
                20 -> 147
                21 -> 170
                22 -> 219
                23 -> 206
                24 -> 129
                25 -> 65
                26 -> 114
                27 -> 136
                28 -> 78
                29 -> 18
                30 -> 152
                31 -> 50
                32 -> 224
                33 -> 36
                34 -> 143
                35 -> 234
                36 -> 253
                37 -> 10
                38 -> 239
                39 -> 238
                40 -> 51
                41 -> 159
                42 -> 54
                43 -> 203
                44 -> 252
                45 -> 0
                46 -> 46
                47 -> 87
                48 -> 109
                49 -> 236
                50 -> 254
                51 -> 19
                52 -> 59
                53 -> 110
                54 -> 23
                55 -> 209
                56 -> 192
                57 -> 85
                58 -> 164
                59 -> 213
                60 -> 30
                61 -> 14
                62 -> 42
                63 -> 22
                64 -> 17
                65 -> 122
                66 -> 135
                67 -> 218
                68 -> 1
                69 -> 214
                70 -> 121
                71 -> 4
                72 -> 15
                73 -> 73
                74 -> 245
                75 -> 160
                76 -> 31
                77 -> 168
                78 -> 16
                79 -> 208
                80 -> 80
                81 -> 250
                82 -> 235
                83 -> 190
                84 -> 35
                85 -> 205
                86 -> 67
                87 -> 156
                88 -> 189
                89 -> 243
                90 -> 40
                91 -> 132
                92 -> 55
                93 -> 95
                94 -> 111
                95 -> 64
                96 -> 29
                97 -> 225
                98 -> 165
                99 -> 108
                100 -> 48
                101 -> 125
                102 -> 32
                103 -> 148
                104 -> 72
                105 -> 38
                106 -> 118
                107 -> 74
                108 -> 182
                109 -> 201
                110 -> 84
                111 -> 13
                112 -> 117
                113 -> 146
                114 -> 194
                115 -> 77
                116 -> 126
                117 -> 123
                118 -> 176
                119 -> 133
                120 -> 242
                121 -> 107
                122 -> 157
                123 -> 171
                124 -> 187
                125 -> 139
                126 -> 3
                127 -> 144
                128 -> 215
                129 -> 162
                130 -> 202
                131 -> 150
                132 -> 105
                133 -> 45
                134 -> 149
                135 -> 226
                136 -> 97
                137 -> 178
                138 -> 181
                139 -> 145
                140 -> 57
                141 -> 96
                142 -> 130
                143 -> 174
                144 -> 71
                145 -> 2
                146 -> 68
                147 -> 112
                148 -> 21
                149 -> 169
                150 -> 200
                151 -> 212
                152 -> 197
                153 -> 52
                154 -> 191
                155 -> 186
                156 -> 60
                157 -> 20
                158 -> 138
                159 -> 184
                160 -> 103
                161 -> 91
                162 -> 53
                163 -> 93
                164 -> 196
                165 -> 199
                166 -> 173
                167 -> 115
                168 -> 179
                169 -> 106
                170 -> 101
                171 -> 81
                172 -> 44
                173 -> 241
                174 -> 116
                175 -> 63
                176 -> 27
                177 -> 98
                178 -> 198
                179 -> 237
                180 -> 217
                181 -> 11
                182 -> 100
                183 -> 25
                184 -> 104
                185 -> 92
                186 -> 9
                187 -> 175
                188 -> 183
                189 -> 161
                190 -> 37
                191 -> 167
                192 -> 246
                193 -> 195
                194 -> 82
                195 -> 134
                196 -> 141
                197 -> 131
                198 -> 227
                199 -> 231
                200 -> 113
                201 -> 58
                202 -> 120
                203 -> 247
                204 -> 99
                205 -> 154
                206 -> 188
                207 -> 233
                208 -> 79
                209 -> 26
                210 -> 207
                211 -> 193
                212 -> 228
                213 -> 151
                214 -> 244
                215 -> 210
                216 -> 24
                217 -> 124
                218 -> 41
                219 -> 70
                220 -> 223
                221 -> 89
                222 -> 216
                223 -> 28
                224 -> 90
                225 -> 248
                226 -> 75
                227 -> 119
                228 -> 83
                229 -> 142
                230 -> 94
                231 -> 249
                232 -> 47
                233 -> 172
                234 -> 128
                235 -> 86
                236 -> 12
                237 -> 153
                238 -> 61
                239 -> 5
                240 -> 221
                241 -> 88
                242 -> 127
                243 -> 39
                244 -> 62
                245 -> 7
                246 -> 140
                247 -> 220
                248 -> 137
                249 -> 177
                250 -> 66
                251 -> 251
                252 -> 166
                253 -> 56
                254 -> 33
                else -> 6
            }
            // The two starting keys come from the low and next bytes of seed xor key, each reduced
            // by shift and wrapped into 0 to 255. For example, low 16 bits 0x1234 with shift 0x20
            // give evenKey 0x14 and oddKey 0x12 - 0x20 + 256 = 242.
            val mixed = seed xor key
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) evenKey += 256
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) oddKey += 256
            // Even and odd positions use separate running keys, so each half of the string is
            // decoded with its own key stream.
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    // The key is rotated right by 3 within a byte and mixed with the character
                    // just decoded, so every character depends on the ones before it at the same
                    // parity, and decoding has to run front to back.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            // The interned result is stored in the slot's cache entry before being returned.
            val result = String(chars).intern()
            decryptedStrings[slot] = result
            return result
        }
    }
}
