// Stand-in for the IDE platform's project (stubs/, not the real platform): the host hands one in.
package com.intellij.openapi.project

interface Project
