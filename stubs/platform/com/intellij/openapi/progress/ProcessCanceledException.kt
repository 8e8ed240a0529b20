// Stand-in for the IDE platform's cancellation exception (stubs/, not the real platform).
package com.intellij.openapi.progress

class ProcessCanceledException : RuntimeException()
