/*
 * Builds lazy sequences over a tree, walking up through a parent function or down depth-first in
 * pre-order through a children function, with each level recursing into a nested sequence.
 */
package com.jetbrains.rd.platform.util

object TreeTraverse {

    fun <T> pathToRoot(me: T, getParent: T.() -> T?): Sequence<T> = sequence {
        yield(me)
        val parent = me.getParent()
        if (parent != null) {
            yieldAll(pathToRoot(parent, getParent))
        }
    }

    fun <T> thisAndDescendantsDfs(root: T, getChildren: T.() -> Sequence<T>): Sequence<T> = sequence {
        yield(root)
        root.getChildren().forEach {
            yieldAll(thisAndDescendantsDfs(it, getChildren))
        }
    }

    /**
     * Same pre-order as thisAndDescendantsDfs, but the root is left out; each child comes right
     * before its own subtree.
     */
    fun <T> descendantsDfs(root: T, getChildren: T.() -> Sequence<T>): Sequence<T> = sequence {
        root.getChildren().forEach {
            yield(it)
            yieldAll(descendantsDfs(it, getChildren))
        }
    }
}
