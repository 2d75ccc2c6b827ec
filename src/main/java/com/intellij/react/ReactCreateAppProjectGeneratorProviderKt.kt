package com.intellij.react

/**
 * Package name this provider reports; the peer matches selected packages against it by substring.
 */
internal const val PACKAGE_NAME = "create-react-app"
