// Small replacement of the rd reactive library's signals (stubs/, not the real library).
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

interface ISource<T> {
    /** Calls [handler] with each value until [lifetime] ends. */
    fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
    fun fire(value: T)
}

class Signal<T> : ISignal<T> {
    private val handlers = ArrayList<(T) -> Unit>()

    override fun fire(value: T) {
        handlers.toList().forEach { it(value) }
    }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (!lifetime.isAlive) return
        val entry: (T) -> Unit = { value -> if (lifetime.isAlive) handler(value) }
        handlers.add(entry)
        lifetime.onTermination { handlers.remove(entry) }
    }
}

fun ISignal<Unit>.fire() = fire(Unit)

/** Calls [handler] with the first value only. */
fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
    val once = LifetimeDefinition()
    lifetime.onTermination(once::terminate)
    advise(once) { value ->
        once.terminate()
        handler(value)
    }
}
