/*
 * Supplies pooled Swing components to list, tree and grid cell renderers, so that a render pass
 * can reuse the same components instead of building new ones for every cell. Subclasses create
 * components through getNewInstance and hand them out through getElement. Non-editor components
 * are appended to a pool and picked by a counter that advances once per request. resetCounter
 * rewinds that counter, so the next pass gets the same components in the same order. Editor
 * components are always created fresh and never pooled. The companion decodes the client-property
 * key and the log message from a packed table, and it also offers a helper that cancels
 * in-progress editing on a JTable or JTree.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTree

/**
 * T is the Swing component type that is produced, and U is the model element it renders. Each
 * instance owns its own pool and counter, so one renderer instance should serve one render pass at
 * a time.
 */
abstract class RdMultiRenderer<T : JComponent, U : BeControl> : ITreeGridRenderer<U> {
    /**
     * Subclasses build a new component for the model. isEditor is true only for components
     * requested through the editor path of getElement.
     */
    abstract fun getNewInstance(isEditor: Boolean, model: U): T

    /**
     * Every component this class creates passes through here, so each one carries the isEditable()
     * client property whether it is pooled or not.
     */
    private fun getNewInstanceAndPutCanHaveEditor(isEditor: Boolean, model: U): T {
        // The property key comes from the companion string table, and the value is whatever
        // isEditable() returns when the component is created.
        return getNewInstance(isEditor, model).apply { putClientProperty(decrypt(306048450 - 9980, -306048450 - -1712, 73834476746394L.toInt()), isEditable()) }
    }

    /**
     * Does nothing, so this renderer never registers or calls the update callback for an element.
     */
    override fun addUpdate(element: U, lifetime: Lifetime, update: () -> Unit) {}

    abstract override fun reset(component: JComponent?, value: U, settings: RdCellSettings): JComponent
    /**
     * -1 means no pooled component has been handed out since the last resetCounter. The first
     * request of a pass moves it to 0.
     */
    private var currentElementIndex: Int = -1
    /**
     * Index i holds the component given to the (i+1)-th non-editor request of a pass. The list
     * only grows.
     */
    private val myElements = mutableListOf<T>()
    /**
     * Returns the component for the next cell of the current pass. The counter starts at -1 and
     * rises by one per call, and a component is appended exactly when the counter equals the pool
     * size. This keeps the counter at most equal to the size, and each new component lands at the
     * counter's index. For example, with two pooled components and the counter reset, calls return
     * pool[0], then pool[1], then a new component stored as pool[2].
     */
    protected fun getElement(isEditor: Boolean, model: U): T {
        // Editor requests skip the counter entirely, so they do not shift which pooled component
        // later cells receive.
        if (isEditor) return getNewInstanceAndPutCanHaveEditor(true, model)
        currentElementIndex++
        val element = if (myElements.isNotEmpty()) currentElementIndex.let { index -> if (index < myElements.size) myElements[index] else null } else null
        if (element != null) return element
        // The error is logged on every creation once the pool holds more than 100 components. This
        // happens, for instance, when resetCounter is not called between passes and the counter
        // keeps climbing.
        return getNewInstanceAndPutCanHaveEditor(false, model).also { myElements.add(it); if (myElements.size > 100) {
            Logger.getInstance(RdMultiRenderer::class.java).error(decrypt(784716090 - 8678, -784716090 - 5637, 86328057945870L.toInt()))
        }
    }}

    /**
     * Should be called before each render pass. Without it, later passes keep creating components
     * instead of reusing the pool.
     */
    override fun resetCounter() {
        currentElementIndex = -1
    }

    companion object {
        /**
         * Holds the masked table entries that the init block produces, looked up by slot in
         * decrypt.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Cache of decoded entries, filled on first use. Its size of 7 limits the valid slots to
         * 0..6.
         */
        private val decryptedStrings = arrayOfNulls<String>(7)

        // Unpacks the encoded string table: two blobs of length-prefixed segments, each masked with its own key.
        init {
            val strings = arrayOfNulls<String>(7)
            var count = 0
            var blob = ""
            var length = blob.length
            // The first segment's length is fixed here. Every later segment's length is read from
            // the character just before it.
            var segmentLength = 21
            var position = -1
            var key = 51
            var lastBlob = false
            while (true) {
                position++
                val chars = blob.substring(position, position + segmentLength).toCharArray()
                for (j in chars.indices) {
                    // The per-character mask repeats every seven characters and is combined with
                    // the current blob's key.
                    val mask = when (j % 7) {
                        0 -> 19
                        1 -> 12
                        2 -> 28
                        3 -> 49
                        4 -> 5
                        5 -> 66
                        else -> 109
                    }
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                }
                strings[count++] = String(chars).intern()
                position += segmentLength
                // A character left after the segment means another length prefix follows. The loop
                // reads it and skips past it at the top of the loop.
                if (position < length) {
                    segmentLength = blob[position].code
                    continue
                }
                // Two passes in total: after the first blob is used up, the state is reset for the
                // second blob with its own key and first length, and lastBlob ends the loop after
                // that.
                if (lastBlob) break
                blob = ""
                length = blob.length
                segmentLength = 26
                position = -1
                key = 42
                lastBlob = true
            }
            encryptedStrings = strings
        }

        // Decodes one entry of the string table on first use and caches it.
        private fun decrypt(index: Int, seed: Int, key: Int): String {
            // Only the low 16 bits of the combined value pick the slot, which must fall in 0..6 or
            // the array access throws.
            val slot = (index xor key xor 0xfffff05c.toInt()) and 0xffff
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The shift is looked up from the low byte of the entry's first stored character,
                // before any decoding takes place.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 150
                    1 -> 61
                    2 -> 84
                    3 -> 40
                    4 -> 11
                    5 -> 229
                    6 -> 207
                    7 -> 20
                    8 -> 53
                    9 -> 95
                    10 -> 205
                    11 -> 101
                    12 -> 151
                    13 -> 97
                    14 -> 201
                    15 -> 192
                    16 -> 213
                    17 -> 73
                    18 -> 44
                    19 -> 172
                    20 -> 191
                    21 -> 211
                    22 -> 239
                    23 -> 158
                    24 -> 177
                    25 -> 162
                    26 -> 18
                    27 -> 98
                    28 -> 126
                    29 -> 56
                    30 -> 58
                    31 -> 248
                    32 -> 189
                    33 -> 139
                    34 -> 141
                    35 -> 202
                    36 -> 186
                    37 -> 198
                    38 -> 118
                    39 -> 109
                    40 -> 231
                    41 -> 26
                    42 -> 227
                    43 -> 237
                    44 -> 130
                    45 -> 24
                    46 -> 112
                    47 -> 59
                    48 -> 29
                    49 -> 124
                    50 -> 66
                    51 -> 107
                    52 -> 159
                    53 -> 246
                    54 -> 221
                    55 -> 9
                    56 -> 54
                    57 -> 234
                    58 -> 156
                    59 -> 43
                    60 -> 140
                    61 -> 114
                    62 -> 240
                    63 -> 163
                    64 -> 187
                    65 -> 22
                    66 -> 217
                    67 -> 138
                    68 -> 216
                    69 -> 67
                    70 -> 72
                    71 -> 117
                    72 -> 235
                    73 -> 178
                    74 -> 6
                    75 -> 161
                    76 -> 135
                    77 -> 208
                    78 -> 133
                    79 -> 181
                    80 -> 142
                    81 -> 83
                    82 -> 49
                    83 -> 214
                    84 -> 64
                    85 -> 12
                    86 -> 48
                    87 -> 180
                    88 -> 154
                    89 -> 47
                    90 -> 38
                    91 -> 104
                    92 -> 69
                    93 -> 103
                    94 -> 111
                    95 -> 87
                    96 -> 245
                    97 -> 170
                    98 -> 7
                    99 -> 39
                    100 -> 30
                    101 -> 197
                    102 -> 185
                    103 -> 60
                    104 -> 220
                    105 -> 5
                    106 -> 17
                    107 -> 52
                    108 -> 129
                    109 -> 149
                    110 -> 37
                    111 -> 148
                    112 -> 200
                    113 -> 115
                    114 -> 223
                    115 -> 94
                    116 -> 254
                    117 -> 183
                    118 -> 204
                    119 -> 33
                    120 -> 196
                    121 -> 80
                    122 -> 81
                    123 -> 99
                    124 -> 90
                    125 -> 153
                    126 -> 233
                    127 -> 166
                    128 -> 113
                    129 -> 92
                    130 -> 176
                    131 -> 65
                    132 -> 88
                    133 -> 2
                    134 -> 70
                    135 -> 193
                    136 -> 203
                    137 -> 209
                    138 -> 16
                    139 -> 251
                    140 -> 74
                    141 -> 21
                    142 -> 119
                    143 -> 96
                    144 -> 106
                    145 -> 210
                    146 -> 252
                    147 -> 127
                    148 -> 230
                    149 -> 137
                    150 -> 14
                    151 -> 108
                    152 -> 250
                    153 -> 179
                    154 -> 143
                    155 -> 222
                    156 -> 62
                    157 -> 71
                    158 -> 123
                    159 -> 206
                    160 -> 15
                    161 -> 253
                    162 -> 93
                    163 -> 215
                    164 -> 35
                    165 -> 241
                    166 -> 236
                    167 -> 25
                    168 -> 147
                    169 -> 42
                    170 -> 13
                    171 -> 194
                    172 -> 219
                    173 -> 75
                    174 -> 173
                    175 -> 249
                    176 -> 105
                    177 -> 155
                    178 -> 232
                    179 -> 3
                    180 -> 167
                    181 -> 174
                    182 -> 164
                    183 -> 86
                    184 -> 28
                    185 -> 238
                    186 -> 89
                    187 -> 50
                    188 -> 169
                    189 -> 23
                    190 -> 100
                    191 -> 34
                    192 -> 19
                    193 -> 46
                    194 -> 171
                    195 -> 165
                    196 -> 125
                    197 -> 145
                    198 -> 144
                    199 -> 82
                    200 -> 212
                    201 -> 132
                    202 -> 78
                    203 -> 225
                    204 -> 175
                    205 -> 146
                    206 -> 63
                    207 -> 182
                    208 -> 79
                    209 -> 51
                    210 -> 55
                    211 -> 228
                    212 -> 195
                    213 -> 120
                    214 -> 110
                    215 -> 4
                    216 -> 116
                    217 -> 36
                    218 -> 157
                    219 -> 242
                    220 -> 41
                    221 -> 68
                    222 -> 27
                    223 -> 0
                    224 -> 1
                    225 -> 134
                    226 -> 57
                    227 -> 32
                    228 -> 136
                    229 -> 8
                    230 -> 255
                    231 -> 131
                    232 -> 160
                    233 -> 184
                    234 -> 102
                    235 -> 218
                    236 -> 10
                    237 -> 76
                    238 -> 199
                    239 -> 247
                    240 -> 152
                    241 -> 77
                    242 -> 91
                    243 -> 128
                    244 -> 224
                    245 -> 226
                    246 -> 121
                    247 -> 168
                    248 -> 188
                    249 -> 45
                    250 -> 243
                    251 -> 244
                    252 -> 31
                    253 -> 85
                    254 -> 122
                    else -> 190
                }
                // The low byte and the next byte of seed xor key, each reduced by the shift and
                // wrapped into 0..255, give the starting keys. For example, a low byte of 10 with
                // a shift of 20 gives 10 - 20 + 256 = 246.
                val mixed = seed xor key
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) evenKey += 256
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) oddKey += 256

                for (j in chars.indices) {
                    // Even and odd positions use separate key streams. After each character is
                    // decoded, its key is rotated right by 3 within 8 bits and xored with the
                    // decoded character, so each output depends on all earlier ones in its lane.
                    // For example, a key of 1 rotates to 32.
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // The result is stored, so later calls with the same slot skip the decoding and
                // return the cached string.
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }

        /**
         * Cancels rather than commits any edit in progress, so the typed value is discarded.
         * Components that are neither a JTable nor a JTree are ignored.
         */
        fun stopEditing(component: JComponent?) {
            when (component) {
                is JTable -> {
                    // JTable returns a null cell editor when no edit is in progress, so the early
                    // return avoids calling cancel on null.
                    if (!component.isEditing) return
                    component.cellEditor.cancelCellEditing()
                }

                is JTree -> component.cancelEditing()
            }
        }
    }
}
