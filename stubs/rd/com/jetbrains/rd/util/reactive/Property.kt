// Small replacement of the rd reactive library's properties and list (stubs/, not the real library).
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IProperty<T> : ISource<T> {
    var value: T
    val change: ISource<T>
    fun set(newValue: T) {
        value = newValue
    }
}

/** Holds a value; [advise] gives the current value, then each change. */
class Property<T>(initial: T) : IProperty<T> {
    override val change = Signal<T>()

    override var value: T = initial
        set(newValue) {
            if (field == newValue) return
            field = newValue
            change.fire(newValue)
        }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (!lifetime.isAlive) return
        handler(value)
        change.advise(lifetime, handler)
    }
}

/** A property that has no value until one is set. */
class OptProperty<T : Any> : ISource<T> {
    val change = Signal<T>()

    var valueOrNull: T? = null
        private set

    fun set(newValue: T) {
        if (valueOrNull == newValue) return
        valueOrNull = newValue
        change.fire(newValue)
    }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (!lifetime.isAlive) return
        valueOrNull?.let(handler)
        change.advise(lifetime, handler)
    }
}

val OptProperty<*>.hasValue: Boolean get() = valueOrNull != null

class ViewableList<T> : MutableList<T> by ArrayList()
