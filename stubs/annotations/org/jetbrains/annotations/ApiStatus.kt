// Stand-in for the org.jetbrains annotations (stubs/, not the real library): the one annotation the code uses.
package org.jetbrains.annotations

object ApiStatus {
    @Retention(AnnotationRetention.BINARY)
    annotation class ScheduledForRemoval
}
