/*
 * Lets code ask for schedulers by role without naming concrete RxJava schedulers.
 */
package com.bravebex.evry.model.system

import io.reactivex.Scheduler

interface SchedulersProvider {
    fun ui(): Scheduler
    fun computation(): Scheduler
    fun newThread(): Scheduler
    fun io(): Scheduler
}
