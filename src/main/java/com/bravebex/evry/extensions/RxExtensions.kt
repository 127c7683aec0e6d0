package com.bravebex.evry.extensions

import com.bravebex.evry.model.system.SchedulersProvider
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The default threading of the app's streams: the work runs on the io scheduler and the results
 * arrive on the ui scheduler.
 */
fun <T> Single<T>.withDefaults(schedulers: SchedulersProvider): Single<T> =
        subscribeOn(schedulers.io()).observeOn(schedulers.ui())

fun <T> Observable<T>.withDefaults(schedulers: SchedulersProvider): Observable<T> =
        subscribeOn(schedulers.io()).observeOn(schedulers.ui())

fun <T> Flowable<T>.withDefaults(schedulers: SchedulersProvider): Flowable<T> =
        subscribeOn(schedulers.io()).observeOn(schedulers.ui())

fun Completable.withDefaults(schedulers: SchedulersProvider): Completable =
        subscribeOn(schedulers.io()).observeOn(schedulers.ui())
