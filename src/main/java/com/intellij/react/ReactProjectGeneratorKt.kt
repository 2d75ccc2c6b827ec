package com.intellij.react

import com.intellij.openapi.util.Key
import com.intellij.util.text.SemVer

/**
 * Keys carrying peer settings into generatorArgs.
 */
internal val PACKAGE_VERSION: Key<SemVer> = Key.create("create.react.project.version")
internal val IS_TYPESCRIPT: Key<Boolean> = Key.create("create.react.project.typescript")
