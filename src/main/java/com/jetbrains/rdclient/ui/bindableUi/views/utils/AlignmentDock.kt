package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.jetbrains.ide.model.uiautomation.BeAlignment

/** The MigLayout dock side of the alignment. */
fun BeAlignment.toDock(): String = when (this) {
    BeAlignment.Left -> "west"
    BeAlignment.Right -> "east"
    BeAlignment.Center, BeAlignment.Stretch -> "center"
}
