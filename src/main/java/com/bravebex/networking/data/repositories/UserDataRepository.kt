/*
 * Passes the user-data save, read and remove calls straight through to UserDataLocalStorage,
 * adding no logic of its own.
 */
package com.bravebex.networking.data.repositories

import com.bravebex.networking.data.local.UserDataLocalStorage

class UserDataRepository(private val userDataLocalStorage: UserDataLocalStorage) {

    fun saveUserData(userData: String) {
        userDataLocalStorage.saveUserData(userData)
    }

    fun getUserData(): String? = userDataLocalStorage.getUserData()

    fun removeUserData() {
        userDataLocalStorage.removeUserData()
    }
}
