// Stand-in for the maker's universal library, which no registry serves: one shared Gson.
package com.fenrorex.universal.gson

import com.google.gson.Gson

object GsonFactory {
    private val gson = Gson()
    fun getGson(): Gson = gson
}
