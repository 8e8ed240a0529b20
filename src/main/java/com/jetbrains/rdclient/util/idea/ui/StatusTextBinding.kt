package com.jetbrains.rdclient.util.idea.ui

import com.intellij.util.ui.StatusText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/** Shows the model's empty text, and each change of it, while [lifetime] lasts. */
fun StatusText.bindToBeEmptyText(lifetime: Lifetime, emptyText: IProperty<String>) = emptyText.advise(lifetime) { text = it }
