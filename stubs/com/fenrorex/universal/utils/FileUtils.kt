// Stand-in for the maker's universal library, which no registry serves: a file's bytes.
package com.fenrorex.universal.utils

import java.io.File

object FileUtils {
    fun fileToBytes(path: String): ByteArray? = File(path).takeIf { it.isFile }?.readBytes()
}
