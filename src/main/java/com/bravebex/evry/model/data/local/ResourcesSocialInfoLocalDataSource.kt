/*
 * Reads and edits the per-resource social info row through its DAO, including the user's own tag
 * list and reaction. Tag changes follow a read-modify-write path: getById loads the row, the tag
 * list is edited in memory, and update writes it back.
 */
package com.bravebex.evry.model.data.local

import com.bravebex.evry.model.data.local.dao.ResourceSocialInfoDao
import com.bravebex.evry.model.data.local.entity.ResourceSocialInfo
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import javax.inject.Inject

open class ResourcesSocialInfoLocalDataSource @Inject constructor(database: BraveBexDatabase) {
    private val resourceSocialInfoDao: ResourceSocialInfoDao = database.resourceSocialInfoDao()

    fun create(socialInfo: ResourceSocialInfo): Long = resourceSocialInfoDao.create(socialInfo)

    fun insert(socialInfo: ResourceSocialInfo): Long = resourceSocialInfoDao.insert(socialInfo)

    fun update(socialInfo: ResourceSocialInfo) {
        resourceSocialInfoDao.update(socialInfo)
    }

    fun observeById(resourceId: String): Flowable<ResourceSocialInfo> =
        resourceSocialInfoDao.observeById(resourceId)

    fun getById(id: String): Single<ResourceSocialInfo> =
        resourceSocialInfoDao.getById(id)

    /**
     * Nothing runs until subscription; the tag is appended only when absent, so repeated calls
     * keep one copy and skip the write, and errors from getById pass through.
     */
    fun addResourceTag(id: String, tagId: String): Completable =
        getById(id)
            .doOnSuccess {
                if (!it.myTags.contains(tagId)) {
                    it.myTags.add(tagId)
                    update(it)
                }
            }
            .ignoreElement()

    /**
     * remove returns true only when the tag was present, so update runs only for a real change,
     * and only one occurrence is removed.
     */
    fun deleteResourceTag(id: String, tagId: String): Completable =
        getById(id)
            .doOnSuccess {
                if (it.myTags.remove(tagId)) {
                    update(it)
                }
            }
            .ignoreElement()

    fun updateMyReaction(id: String, reaction: String?) {
        resourceSocialInfoDao.updateMyReaction(id, reaction)
    }
}
