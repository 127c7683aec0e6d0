package com.bravebex.networking.services.subhandlers

/**
 * Turns the backend's built-in deck titles and descriptions into shown text.
 */
interface IDefaultDecksTitleResolver {
    fun resolve(id: String): String
}
