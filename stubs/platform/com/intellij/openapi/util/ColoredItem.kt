// Stand-in for the IDE platform's colored item (stubs/, not the real platform).
package com.intellij.openapi.util

import java.awt.Color

interface ColoredItem {
    fun getColor(): Color?
}
