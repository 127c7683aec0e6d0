/*
 * Draws a focusable button whose look follows its state. Three slots, indexed by the STATE_
 * constants, each hold an optional sprite and a mesh. Bitmaps passed to setImageBitmap also get a
 * texture that this control owns and later deletes. Each frame, onDraw picks the mesh from
 * enabled, focus and which sprites exist. focusedScale and enabled together decide the target
 * scale when focus changes. dismiss destroys the meshes, drops the sprites and deletes the owned
 * textures.
 */
package com.bravebex.basevr.controls

import android.graphics.Bitmap
import com.bravebex.basevr.components.SharedTexture
import com.bravebex.basevr.components.Sprite
import com.bravebex.basevr.framework.engine.GlEngine
import com.bravebex.basevr.framework.engine.Mesh
import com.bravebex.basevr.framework.engine.MeshBuilder

class ButtonControl : MeshControl() {
    /**
     * A null slot means that state has no image, and onDraw falls back to the normal mesh.
     */
    private val sprites: Array<Sprite?> = arrayOfNulls(3)
    /**
     * Only setImageBitmap fills this array. Sprites passed to setSprite don't put their textures
     * here, so deleteTextures never deletes them.
     */
    private val textures: Array<SharedTexture?> = arrayOfNulls(3)
    private val meshes = arrayOf(Mesh(), Mesh(), Mesh())
    var focusedScale: Float = 1f
        set(scale) {
            // Re-targets only on a real change, and only to the new scale while focused and
            // enabled.
            if (field != scale) {
                field = scale
                setTargetScale(if (isFocused() && enabled) scale else 1f)
            }
        }

    var enabled: Boolean = true
        set(value) {
            field = value
            // When focusedScale is 1 the target would be 1 either way, so the call is skipped.
            if (focusedScale != 1f) {
                setTargetScale(if (isFocused() && value) focusedScale else 1.0f)
            }
        }

    init {
        setFocusable(true)
    }

    override fun init() {
        super.init()
        // This is only the starting mesh; onDraw chooses again on every frame.
        setMesh(meshes[STATE_NORMAL])
    }

    public override fun updateSize() {
        super.updateSize()
        sprites.indices
                .forEach { i ->
                    val sprite = sprites[i]
                    // Empty slots keep their old geometry until they get a sprite and the size is
                    // invalidated again.
                    if (sprite != null) {
                        MeshBuilder.updateSpriteMesh(meshes[i], width, height, sprite)
                    }
                }
    }

    override fun dismiss() {
        meshes.indices
                .forEach { i ->
                    meshes[i].destroy()
                    sprites[i] = null
                }
        deleteTextures()
        super.dismiss()
    }

    override fun onDraw(glEngine: GlEngine, view: FloatArray, headView: FloatArray, perspective: FloatArray, eye: Int) {
        // Disabled wins over focused only if a disabled sprite exists. For example, a disabled,
        // focused button that has only an active sprite still shows the active mesh.
        setMesh(when {
            !enabled && sprites[STATE_DISABLED] != null -> meshes[STATE_DISABLED]
            isFocused() && sprites[STATE_ACTIVE] != null -> meshes[STATE_ACTIVE]
            else -> meshes[STATE_NORMAL]
        })

        super.onDraw(glEngine, view, headView, perspective, eye)
    }

    override fun focus() {
        super.focus()
        if (enabled && focusedScale != 1f) {
            setTargetScale(focusedScale)
        }
    }

    override fun unfocus() {
        super.unfocus()
        if (focusedScale != 1f) {
            setTargetScale(1f)
        }
    }

    private fun setSprite(i: Int, sprite: Sprite?) {
        // A null sprite clears the slot but leaves the mesh's previous texture bound.
        sprite?.let { meshes[i].setSharedTexture(it.getSharedTexture()) }
        sprites[i] = sprite
        invalidateSize()
    }

    fun setNormalSprite(sprite: Sprite?) {
        setSprite(STATE_NORMAL, sprite)
    }

    fun setActiveSprite(sprite: Sprite?) {
        setSprite(STATE_ACTIVE, sprite)
    }

    fun setDisabledSprite(sprite: Sprite?) {
        setSprite(STATE_DISABLED, sprite)
    }

    @JvmOverloads
    fun setImageBitmap(bitmap: Bitmap?, bitmapSelected: Bitmap?, bitmapDisabled: Bitmap? = null, needRecycle: Boolean = true) {
        // All slots are cleared first, so a null bitmap leaves its state empty rather than keeping
        // an earlier sprite.
        sprites[STATE_ACTIVE] = null
        sprites[STATE_NORMAL] = null
        sprites[STATE_DISABLED] = null

        // Deleting the old textures must come before the new ones are stored, because the same
        // slots are overwritten below.
        deleteTextures()

        if (bitmap != null) {
            val texture = SharedTexture()
            sprites[STATE_NORMAL] = createSprite(texture, "normalSprite")
            meshes[STATE_NORMAL].setSharedTexture(texture)
            texture.setBitmap(bitmap, needRecycle)
            textures[STATE_NORMAL] = texture
        }

        if (bitmapSelected != null) {
            val texture = SharedTexture()
            sprites[STATE_ACTIVE] = createSprite(texture, "activeSprite")
            meshes[STATE_ACTIVE].setSharedTexture(texture)
            texture.setBitmap(bitmapSelected, needRecycle)
            textures[STATE_ACTIVE] = texture
        }

        if (bitmapDisabled != null) {
            val texture = SharedTexture()
            sprites[STATE_DISABLED] = createSprite(texture, "activeSprite")
            meshes[STATE_DISABLED].setSharedTexture(texture)
            texture.setBitmap(bitmapDisabled, needRecycle)
            textures[STATE_DISABLED] = texture
        }
        invalidateSize()
    }

    private fun createSprite(texture: SharedTexture, s: String): Sprite {
        val sprite = Sprite(texture)
        sprite.setKey(s)
        // Every sprite made here has the same unit sizes and frame, whatever the bitmap's pixel
        // size.
        sprite.setImageSize(1, 1)
        sprite.setFrame(0, 0, 1, 1)
        sprite.setSpriteSize(1, 1)
        sprite.setSourceSize(0, 0, 1, 1)
        return sprite
    }

    // Deletes every owned texture and clears its slot
    private fun deleteTextures() {
        textures.indices.forEach { i ->
            val texture = textures[i]
            texture?.deleteTexture()
            textures[i] = null
        }
    }

    override fun isClickable(): Boolean {
        // A disabled button is never clickable, whatever the base class reports.
        return enabled && super.isClickable()
    }

    companion object {
        /**
         * These are indices into sprites, textures and meshes.
         */
        val STATE_NORMAL = 0
        val STATE_ACTIVE = 1
        val STATE_DISABLED = 2
    }
}
