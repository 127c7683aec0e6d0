/*
 * Room DAO for ResourceDetails with only the inherited BaseDao writes.
 */
package com.bravebex.evry.model.data.local.dao

import android.arch.persistence.room.Dao
import com.bravebex.evry.model.data.local.entity.ResourceDetails

@Dao
interface ResourceDetailsDao : BaseDao<ResourceDetails>
