/*
 * Draws a rectangle whose inside is transparent and whose edges fade through a coloured glow band,
 * using its own GLSL shader. Colour, border and padding are pushed into the mesh as uniforms
 * during init and again whenever they change. Each updateSize rebuilds the rectangle and sends its
 * width and height as u_Size, so the shader can measure every fragment against the edges.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.framework.engine.BaseShader;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class GlowingControl extends MeshControl {

    /**
     * In the shader the glow band is border minus padding wide, 2.15 with these defaults, in the
     * same units as width and height.
     */
    private float border = 2.25f;
    private float padding = 0.1f;
    /**
     * The shader replaces any colour that has a channel at or below 0.05 with white, so dark
     * colours cannot be shown.
     */
    private float[] color = {1.0f, 1.0f, 1.0f};
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);

    public GlowingControl() {
        super();
    }

    @Override
    public void init() {
        super.init();
        meshBuilder.set(false, false);
        mesh.setShader(GlowingShader.class);
        // The uniforms are set before setMesh hands the mesh over.
        setColorParam(color);
        setBorderParam(border);
        setPaddingParam(padding);
        setMesh(mesh);
    }

    @Override
    public void dismiss() {
        mesh.setSharedTexture(null);
        super.dismiss();
    }

    @Override
    public void updateSize() {
        super.updateSize();
        final float controlWidth = getWidth();
        final float controlHeight = getHeight();
        meshBuilder
                .setSize(controlWidth, controlHeight)
                .buildRectangle();

        // u_Size must follow the rectangle's size, because the shader compares raw vertex
        // positions against it.
        setSizeParam(new float[]{controlWidth, controlHeight});
    }

    public float getBorder() {
        return border;
    }

    public void setBorder(float border) {
        if (this.border != border) {
            // Only a changed value is sent to the mesh.
            this.border = border;
            setBorderParam(border);
        }
    }

    public void setPadding(float border, float padding) {
        // This also replaces the border, so a caller must pass the current border to change the
        // padding alone.
        setBorder(border);
        if(this.padding != padding) {
            this.padding = padding;
            setPaddingParam(padding);
        }
    }

    private void setColorParam(float[] color) {
        mesh.setParam("u_Color", 12, color);
    }

    private void setBorderParam(float border) {
        mesh.setParam("u_Border", 0, border);
    }

    private void setPaddingParam(float padding) {
        mesh.setParam("u_ScreenPadding", 0, padding);
    }

    private void setSizeParam(@NonNull float[] size) {
        mesh.setParam("u_Size", 7, 1, size, 0);
    }

    public static class GlowingShader extends BaseShader {
        public GlowingShader() {
            registerParam("u_Size", 0);
            registerParam("u_Color", 0);
            registerParam("u_Border", 0);
            registerParam("u_ScreenPadding", 0);
        }

        @Override
        protected String getVertexShader() {
            // Passes the model-space xy, taken before the MVP transform, to the fragment shader,
            // so positions there are in the same units as u_Size.
            return "uniform mat4 u_MVP;\n" +
                    "attribute vec4 a_Position;\n" +
                    "varying vec2 v_CurrentPosition;\n" +
                    "void main() {\n" +
                    "    v_CurrentPosition = a_Position.xy;" +
                    "    gl_Position = u_MVP * a_Position;\n" +
                    "}";
        }

        @Override
        protected String getFragmentShader() {
            // Let b be border minus padding. Fragments more than b inside every edge are
            // transparent black. Along an edge, the colour grows with distance from the outer
            // edge: zero at the edge and full at depth b. In each corner square it fades with
            // distance from the inner corner: full there and zero at radius b. Example: width 10
            // with the default values, at x 9 and mid height, gives (10 - 9) / 2.15 ≈ 0.47 of the
            // colour, alpha about 0.33.
            return "precision mediump float;\n" +
                    "uniform vec2 u_Size;\n" +
                    "varying vec2 v_CurrentPosition;\n" +
                    "uniform vec3 u_Color;\n" +
                    "uniform float u_Border;\n" +
                    "uniform float u_ScreenPadding;\n" +

                    "\n" +
                    "void main() {\n" +
                    "    vec4 black = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                    "    vec4 color;\n" +
                    "    if (u_Color.r > 0.05 && u_Color.g > 0.05 && u_Color.b > 0.05) {\n" +
                    "        color = vec4(u_Color, 0.7);\n" +
                    "    } else {\n" +
                    "        color = vec4(1.0, 1.0, 1.0, 0.7);\n" +
                    "    }\n" +
                    "    float bloomBorder = u_Border - u_ScreenPadding;\n" +
                    "    if (v_CurrentPosition.x > bloomBorder && v_CurrentPosition.x < (u_Size.x - bloomBorder) && v_CurrentPosition.y > bloomBorder && v_CurrentPosition.y < (u_Size.y - bloomBorder)) {\n" +
                    "        gl_FragColor = black;\n" +
                    "        return;\n" +
                    "    }\n" +
                    "    if (v_CurrentPosition.x > (u_Size.x - bloomBorder)) {\n" +
                    "     if (v_CurrentPosition.y > (u_Size.y - bloomBorder)) {\n" +
                    "         float currRadius = length(v_CurrentPosition - (u_Size - bloomBorder));\n" +
                    "         gl_FragColor = mix(color, black, currRadius / bloomBorder);\n" +
                    "     } else if (v_CurrentPosition.y < bloomBorder){\n" +
                    "         float currRadius = length(vec2( v_CurrentPosition.x - (u_Size.x - bloomBorder), bloomBorder - v_CurrentPosition.y));\n" +
                    "         gl_FragColor = mix(color, black, currRadius / bloomBorder);\n" +
                    "     } else {\n" +
                    "        gl_FragColor = mix(black, color, (u_Size.x - v_CurrentPosition.x) / bloomBorder);\n" +
                    "     }\n" +
                    "    } else if(v_CurrentPosition.x < bloomBorder) {" +
                    "      if (v_CurrentPosition.y > (u_Size.y - bloomBorder)) {" +
                    "           float currRadius = length(vec2(bloomBorder - v_CurrentPosition.x, v_CurrentPosition.y - (u_Size.y - bloomBorder)));\n" +
                    "           gl_FragColor = mix(color, black, currRadius / bloomBorder);\n" +
                    "      } else if (v_CurrentPosition.y < bloomBorder) {\n" +
                    "         float currRadius = length(bloomBorder - v_CurrentPosition);\n" +
                    "         gl_FragColor = mix(color, black, currRadius / bloomBorder);\n" +
                    "      } else {\n" +
                    "        gl_FragColor = mix(black, color, v_CurrentPosition.x / bloomBorder);\n" +
                    "      }\n" +
                    "    } else if (v_CurrentPosition.y < bloomBorder) {\n" +
                    "        gl_FragColor = mix(black, color, v_CurrentPosition.y / bloomBorder);\n" +
                    "    } else {\n" +
                    "        gl_FragColor = mix(black, color, (u_Size.y - abs(v_CurrentPosition.y)) / bloomBorder);\n" +
                    "    }}";
        }
    }
}
