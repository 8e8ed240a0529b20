package com.jetbrains.rd.ide.model

/** Bootstrap holder that the linked call sites in actions/Shortcuts.kt and platform/Range.kt look up; the name of its method is hidden, so it stays empty. */
class u
