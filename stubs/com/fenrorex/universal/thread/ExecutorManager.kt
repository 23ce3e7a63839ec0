// Stand-in for the maker's universal library, which no registry serves: one shared single thread for
// syntheses, so queued ones run one after another, in order.
package com.fenrorex.universal.thread

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ExecutorManager {
    val synthesisThread = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
    fun build(): ExecutorManager = this
}
