/*
 * Groups a tree grid with a reactive property for the selected element, an observable item list
 * and a lifetime, so they travel as one value.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ViewableList

/**
 * As a data class, equality, hashing and copy use all four constructor fields, including the grid
 * and the lifetime.
 */
data class TreeGridActionData<T>(val selectedElement: IProperty<T>, val collection: ViewableList<T>, val lifetime: Lifetime, val list: BeTreeGrid)
