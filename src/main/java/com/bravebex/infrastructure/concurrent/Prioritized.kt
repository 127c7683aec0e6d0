/*
 * Gives objects an integer priority and supplies comparators over any object, so prioritized and
 * plain objects can share one ordered collection such as a priority queue.
 */
package com.bravebex.infrastructure.concurrent

interface Prioritized {
    val priority: Int

    companion object {
        // Orders by priority; objects that are not Prioritized count as priority 0
        val comparator: Comparator<Any> = Comparator<Any> { o1, o2 ->
            val p1: Int
            val p2: Int
            if (o1 is Prioritized) {
                p1 = o1.priority
            } else {
                p1 = 0
            }
            if (o2 is Prioritized) {
                p2 = o2.priority
            } else {
                p2 = 0
            }
            // Integer.compare avoids the overflow a subtraction would hit, as Int.MIN_VALUE minus
            // 1 would wrap to a large positive value.
            Integer.compare(p1, p2)
        }
        // Highest priority first
        val reversedComparator: Comparator<Any> = Comparator<Any> { o1, o2 ->
            comparator.compare(o2, o1)
        }
    }
}
