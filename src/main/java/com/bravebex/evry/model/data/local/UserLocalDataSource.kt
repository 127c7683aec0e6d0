/*
 * Forwards each call to the user DAO from the injected database, adding logic only to wrap the
 * search text.
 */
package com.bravebex.evry.model.data.local

import com.bravebex.evry.model.data.local.entity.User
import io.reactivex.Single
import javax.inject.Inject

class UserLocalDataSource @Inject constructor(db: BraveBexDatabase) {

    private val dao = db.userDao()

    fun getUserById(userId: String): Single<User> = dao.getUserById(userId)

    fun insert(users: List<User>) = dao.insertAll(users)

    fun insert(user: User) = dao.insert(user)

    fun delete(userId: String) = dao.delete(userId)

    fun clear() = dao.clear()

    /**
     * Wraps the text in percent signs, e.g. "ann" becomes "%ann%", which is a contains match under
     * SQL LIKE.
     */
    fun query(searchQuery: String) = dao.getByQuery("%$searchQuery%")

    fun observeFriends() = dao.observeUsers()

    fun getFriendsCount() = dao.getFriendsCount()
}
