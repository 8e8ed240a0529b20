package com.jetbrains.rd.platform.colors

import java.awt.Color

/** The color a model writes as Color.decode reads it, e.g. "#ff0000". */
fun String.toColor(): Color = Color.decode(this)
