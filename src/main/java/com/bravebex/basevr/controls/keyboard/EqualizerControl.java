/*
 * Draws a quad whose center shows one sprite and whose outside shows another; the boundary radius
 * follows an input power level. Both sprites must share one texture, which is bound to the mesh,
 * and updateSize fills the vertices and two UV sets from them. setPowerValue turns the power into
 * a 0..1 uniform, and the fragment shader compares it against each pixel's distance from the
 * center.
 */
package com.bravebex.basevr.controls.keyboard;

import android.support.annotation.Nullable;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.MeshControl;
import com.bravebex.basevr.framework.engine.BaseShader;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.utils.FdLog;

public class EqualizerControl extends MeshControl {
    private static final String TAG = EqualizerControl.class.getSimpleName();

    private Mesh mesh = new Mesh();
    private @Nullable
    Sprite firstSprite = null;
    private @Nullable Sprite secondSprite = null;

    private float currentValue = 0;
    private float maxPowerValue = 10.0f;

    @Override
    public void init() {
        super.init();
        mesh.setShader(EqualizerShader.class);

        // UV set 0 is the plain unit square. The shader measures distance from its center (0.5,
        // 0.5), independently of where the sprites sit in the texture.
        mesh.setUV(0, new float[] {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        });

        setMesh(mesh);

        // The shader starts at 0, so every pixel except the exact center draws the first sprite
        // until a power value arrives.
        updateShaderValue(currentValue);
    }

    @Override
    public void updateSize() {
        super.updateSize();

        // Until setSprites succeeds, the mesh gets no vertices or sprite UVs.
        if(firstSprite == null || secondSprite == null) {
            return;
        }

        final float width = getWidth();
        final float height = getHeight();

        firstSprite.setSize(width, height);
        secondSprite.setSize(width, height);

        // The vertices come from the first sprite only; the second sprite contributes just its UV
        // region over the same quad.
        mesh.setVertices(firstSprite.getVertices());
        mesh.setUV(1, firstSprite.getUV());
        mesh.setUV(2, secondSprite.getUV());
    }

    @Override
    public void dismiss() {
        mesh.setSharedTexture(null);
        firstSprite = null;
        secondSprite = null;
        super.dismiss();
    }

    public void setSprites(Sprite firstSprite, Sprite secondSprite) {
        // Null sprites, or sprites on different textures, are rejected with the current pair kept,
        // because the mesh binds only a single texture.
        if(firstSprite == null
                || secondSprite == null
                || !firstSprite.equalsTexture(secondSprite)) {
            FdLog.e(TAG, "Sprites is null or SharedTextures is not equals!");
            return;
        }

        this.firstSprite = new Sprite(firstSprite);
        this.secondSprite = new Sprite(secondSprite);

        mesh.setSharedTexture(this.firstSprite.getSharedTexture());

        invalidateSize();
    }

    public void setPowerValue(float power) {
        // maxPowerValue only grows, so the scale adapts to the loudest input seen so far. Example
        // with max 10: power 5 gives 0.2 + 0.5*0.8 = 0.6; power 20 raises max to 20 and gives 1.0;
        // power -5 gives -0.2, which is clamped to 0.
        maxPowerValue = Math.max(maxPowerValue, power);

        float powerValue = 0.2f + (power/maxPowerValue) * 0.8f;
        currentValue = Math.max(0, Math.min(1, powerValue));
        updateShaderValue(currentValue);
    }

    private void updateShaderValue(float value) {
        mesh.setParam("u_Value", 0, value);
    }

    public static class EqualizerShader extends BaseShader {

        public EqualizerShader() {
            registerParam("u_Value", 0);
        }

        @Override
        protected String getFragmentShader() {
            // Pixels where twice the distance from center is at most u_Value sample the second
            // sprite, and the rest sample the first. Corners lie at about 1.41, so with u_Value at
            // most 1 they always show the first sprite.
            return "precision mediump float;\n" +
                    "uniform float u_Value;\n" +
                    "uniform sampler2D u_Texture;\n" +
                    "varying vec2 texCoord;\n" +
                    "varying vec2 texCoord1;\n" +
                    "varying vec2 texCoord2;\n" +
                    "void main() {\n" +
                    "   gl_FragColor = texture2D(u_Texture, (distance(vec2(0.5, 0.5), texCoord) * 2.0 > u_Value)?texCoord1:texCoord2);\n" +
                    "}";
        }

        @Override
        protected String getVertexShader() {
            return "uniform mat4 u_MVP;\n" +
                    "attribute vec4 a_Position;\n" +
                    "attribute vec2 a_UV;\n" +
                    "attribute vec2 a_UV2;\n" +
                    "attribute vec2 a_UV3;\n" +
                    "varying vec2 texCoord;\n" +
                    "varying vec2 texCoord1;\n" +
                    "varying vec2 texCoord2;\n" +
                    "void main() {\n" +
                    "    texCoord = a_UV;\n" +
                    "    texCoord1 = a_UV2;\n" +
                    "    texCoord2 = a_UV3;\n" +
                    "    gl_Position = u_MVP * a_Position;\n" +
                    "}";
        }
    }
}
