// Stand-in for the maker's logger, which no registry serves: prints the line.
package com.fenrorex.logger

object Logger {
    fun i(msg: String) = println("I: $msg")
    fun w(msg: String) = println("W: $msg")
}
