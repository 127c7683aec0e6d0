/*
 * Exposes the ad-block switch and the set of blocked domains. When the switch is off, it returns
 * an empty set without asking the repository for its list.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.repositories.AdBlockRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.reactivex.Single
import java.util.HashSet
import javax.inject.Inject

class AdBlockInteractor @Inject constructor(
    private val schedulers: SchedulersProvider,
    private val adBlockRepository: AdBlockRepository
) {
    fun setAdBlockEnabled(adBlockEnabled: Boolean) = adBlockRepository.setAdBlockEnabled(adBlockEnabled)
    fun isAdBlockEnabled(): Boolean = adBlockRepository.isAdBlockEnabled()

    fun getDomainsBlackList(): Single<HashSet<String>> {
        // The switch is read when this method is called, not on subscription, so changing it later
        // does not change a Single already returned.
        val single = if (isAdBlockEnabled()) {
            adBlockRepository.getDomainsBlackList()
        } else {
            Single.just(HashSet())
        }

        // Both branches pass through withDefaults with the same schedulers.
        return single.withDefaults(schedulers)
    }
}
