// Small replacement of the rd reactive library's lifetimes (stubs/, not the real library).
package com.jetbrains.rd.util.lifetime

/** A span of time that ends once; what was registered on it runs at its end, in reverse order. */
abstract class Lifetime {
    private val terminationActions = ArrayList<() -> Unit>()

    var isAlive: Boolean = true
        private set

    fun onTermination(action: () -> Unit) {
        if (isAlive) terminationActions.add(action) else action()
    }

    /** Runs [opening] now, while alive, and [terminationAction] when this lifetime ends. */
    fun bracket(opening: () -> Unit, terminationAction: () -> Unit) {
        if (!isAlive) return
        opening()
        onTermination(terminationAction)
    }

    protected fun terminateLifetime() {
        if (!isAlive) return
        isAlive = false
        while (terminationActions.isNotEmpty()) terminationActions.removeAt(terminationActions.lastIndex)()
    }
}

/** A [Lifetime] whose owner ends it with [terminate]. */
class LifetimeDefinition : Lifetime() {
    fun terminate() = terminateLifetime()
}
