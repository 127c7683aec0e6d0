package com.bravebex.basevr.framework

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.bravebex.basevr.components.SharedTexture
import com.bravebex.basevr.components.SkyboxItem
import com.bravebex.basevr.components.Sprite
import com.bravebex.basevr.components.SpriteBucket

/**
 * What the scenes take from the app: strings, sprites (drawables loaded by name on first use),
 * interpolators, the skybox, and small stored settings. Subclasses change the settings that are
 * open (autoclick, the recenter button, the skybox).
 */
open class ResourcesManager(context: Context) {
    val context: Context = context.applicationContext ?: context
    val resources: Resources
        get() = context.resources

    /**
     * Whether looking at a control long enough clicks it.
     */
    open val autoclick: Boolean = true

    private val sprites = SpriteBucket()
    private val textures = ArrayList<SharedTexture>()
    private val preferences: SharedPreferences by lazy {
        this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    private val accelerateInterpolator = AccelerateInterpolator()
    private val decelerateInterpolator = DecelerateInterpolator()
    private val linearInterpolator = LinearInterpolator()

    fun getString(resId: Int): String = context.getString(resId)

    /**
     * A copy of the sprite of the drawable called name; null when there is none.
     */
    @Synchronized
    fun getSprite(name: String): Sprite? {
        sprites.getSprite(name)?.let { return it }
        val id = resources.getIdentifier(name, "drawable", context.packageName)
        if (id == 0) {
            return null
        }
        val bitmap = BitmapFactory.decodeResource(resources, id) ?: return null
        val texture = SharedTexture()
        texture.setBitmap(bitmap, true)
        textures.add(texture)
        sprites.addSingleSprite(texture, name)
        return sprites.getSprite(name)
    }

    fun getAccelerateInterpolator(): AccelerateInterpolator = accelerateInterpolator

    fun getDecelerateInterpolator(): DecelerateInterpolator = decelerateInterpolator

    fun getLinearInterpolator(): LinearInterpolator = linearInterpolator

    /**
     * The skybox scenes show behind them; none by default.
     */
    open fun getCurrentSkybox(): SkyboxItem? = null

    open fun hasRecenterButton(): Boolean = true

    fun getProperty(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun setProperty(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * Drops the loaded sprites and their textures.
     */
    @Synchronized
    open fun dismiss() {
        sprites.clear()
        textures.forEach { it.deleteTexture() }
        textures.clear()
    }

    companion object {
        private const val PREFERENCES_NAME = "basevr"
    }
}
