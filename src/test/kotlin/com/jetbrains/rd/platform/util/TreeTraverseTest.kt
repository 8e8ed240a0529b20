/*
 * Checks TreeTraverse on a three-level tree. pathToRoot follows parent links from a node up to the
 * root and includes the node itself. The depth-first walks visit each node before its children, in
 * child order, and descendantsDfs leaves out the start node.
 */
package com.jetbrains.rd.platform.util

import kotlin.test.Test
import kotlin.test.assertEquals

class TreeTraverseTest {
    private class Node(val name: String, vararg val children: Node) {
        var parent: Node? = null
        init { children.forEach { it.parent = this } }
    }

    @Test
    fun `paths run up to the root and descendants run depth first`() {
        val leaf = Node("leaf")
        val root = Node("root", Node("a", leaf), Node("b"))
        assertEquals(listOf("leaf", "a", "root"), TreeTraverse.pathToRoot(leaf) { parent }.map { it.name }.toList())
        assertEquals(listOf("root", "a", "leaf", "b"), TreeTraverse.thisAndDescendantsDfs(root) { children.asSequence() }.map { it.name }.toList())
        assertEquals(listOf("a", "leaf", "b"), TreeTraverse.descendantsDfs(root) { children.asSequence() }.map { it.name }.toList())
    }
}
