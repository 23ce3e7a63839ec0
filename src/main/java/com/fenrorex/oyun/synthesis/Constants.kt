/*
 * Holds the synthesis endpoint and the synthesis cache directory under the shared cache path.
 * getCachePath creates that directory on demand and cleanCache deletes it with everything in it.
 */
package com.fenrorex.oyun.synthesis

import cn.hutool.core.io.FileUtil
import com.fenrorex.universal.common.Constant
import java.io.File

object Constants {

    const val URL = "http://oy.nmgoyun.com/api/tts/v2"

    fun getCachePath(): String {
        val path = Constant.getCachePath() + "/synthesis"
        val dir = File(path);
        if(!dir.exists()) {
            dir.mkdirs()
        }
        return path
    }

    fun cleanCache() {
        try {
            val cacheDir = getCachePath()
            // Removes the directory itself; the next getCachePath call creates it again.
            FileUtil.del(cacheDir)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
