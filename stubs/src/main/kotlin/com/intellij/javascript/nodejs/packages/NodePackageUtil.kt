// Stand-in for the host IDE (not the real one): npm's naming rules for a package.
package com.intellij.javascript.nodejs.packages

import java.net.URLEncoder

object NodePackageUtil {
  /** The message of the first npm naming rule the name breaks, or null for a valid name. */
  @JvmStatic fun validateNpmPackageName(name: String?): String? = when {
    name.isNullOrEmpty() -> "Name must not be empty"
    name.length > 214 -> "Name can no longer contain more than 214 characters"
    name.startsWith(".") -> "Name cannot start with a period"
    name.startsWith("_") -> "Name cannot start with an underscore"
    name.trim() != name -> "Name cannot contain leading or trailing spaces"
    name != name.lowercase() -> "Name can no longer contain capital letters"
    ' ' in name -> "Name cannot contain spaces"
    URLEncoder.encode(name.removePrefix("@").replaceFirst("/", ""), Charsets.UTF_8) != name.removePrefix("@").replaceFirst("/", "") ->
      "Name can only contain URL-friendly characters"
    else -> null
  }
}
