// Stand-in for the host IDE (not the real one).
package com.intellij.execution.filters

interface Filter
