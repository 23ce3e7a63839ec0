// Stand-in for the maker's universal library, which no registry serves: the app's cache folder.
package com.fenrorex.universal.common

object Constant {
    fun getCachePath(): String = System.getProperty("java.io.tmpdir")
}
