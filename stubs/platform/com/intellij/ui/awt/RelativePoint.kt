// Stand-in for the IDE platform's relative point (stubs/, not the real platform).
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point
import javax.swing.SwingUtilities

/** A [point] in the coordinates of [component]. */
class RelativePoint(val component: Component, val point: Point) {
    val screenPoint: Point get() = Point(point).also { SwingUtilities.convertPointToScreen(it, component) }
}
