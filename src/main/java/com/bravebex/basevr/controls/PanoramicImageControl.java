/*
 * Shows an image on an arc of a cylinder, a mesh that MeshBuilder rebuilds on each size update.
 * The texture comes from a bitmap, from a given SharedTexture, or from an ImageProvider that is
 * read on a worker thread when the texture reports it is waiting for a bitmap. Every listener
 * installed here calls invalidateSize once a bitmap has loaded, because updateSize needs the
 * texture's pixel size to compute the arc angle. If the image would wrap past a full circle, the
 * angle is capped at 2π and the height is scaled down instead.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class PanoramicImageControl extends MeshControl {
    private SharedTexture texture = null;
    private ImageProvider imageProvider = null;
    private Thread loadThread = null;
    private Mesh mesh;
    /**
     * The mesh field is assigned inside the builder's constructor call, so the builder and the
     * control share one Mesh.
     */
    private MeshBuilder meshBuilder = new MeshBuilder(mesh = new Mesh());

    private int sides = 15;
    private double angle = Math.PI;

    @Override
    public void init() {
        super.init();

        meshBuilder.set(true, false).setPivotZ(1);
        setMesh(mesh);
    }

    @Override
    public void dismiss() {
        if (texture != null) {
            texture.deleteTexture();
            texture = null;
        }

        mesh.setSharedTexture(null);
        super.dismiss();
    }

    @Override
    public void updateSize() {
        super.updateSize();

        // With no texture there is no aspect ratio to use, so the geometry is left as it was.
        if (texture == null) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float depth = getDepth();
        float texWidth = texture.getWidth();
        float texHeight = texture.getHeight();

        // Zero sizes mean the bitmap has not loaded yet; onBitmapLoaded invalidates the size again
        // later.
        if ((texWidth != 0) && (texHeight != 0)) {
            float zWidth = Math.min(width, depth);

            // arc angle that keeps the image's aspect ratio on a cylinder of radius zWidth / 2
            angle = computeArcAngle(texWidth / texHeight * height, zWidth / 2.0f);

            float meshHeight;
            // A 4000 x 1000 image at height 2 needs an arc of 8 on radius 1, which is 8 rad; since
            // that is more than 2π, scale is about 0.785 and the mesh is about 1.57 tall.
            if (angle > Math.PI * 2) {
                float scale = (float) (Math.PI * 2 / angle);
                angle = Math.PI * 2;
                meshHeight = scale * height;
            } else {
                meshHeight = height;
            }

            // 30 sides per π radians, with at least 10; an angle of π gives 30.
            int realSides = Math.max(10, (int) (angle * 30 / Math.PI + 0.5));

            meshBuilder.setSides(realSides)
                    .setPivotAngle(0.5)
                    .setSides(sides)
                    .setAngle(angle);

            // Half of the space left over on each axis is used as the shift, which centres the
            // cylinder in the control's box.
            meshBuilder.setSize(zWidth, meshHeight, zWidth)
                    .setShift((width - zWidth) / 2, (height - meshHeight) / 2, (depth - zWidth) / 2);

            meshBuilder.buildRectangle();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /**
     * The old texture is deleted before the new one is made, and the listener triggers a relayout
     * once the bitmap has loaded.
     */
    public void setImageBitmap(Bitmap bitmap, boolean needRecycle) {
        if (texture != null) {
            texture.deleteTexture();
            texture = null;
        }

        texture = new SharedTexture();
        texture.setListener(new SharedTexture.OnSharedTextureListener() {
            @Override
            public void onBitmapWaiting(@NonNull SharedTexture sharedBitmap) {
            }

            @Override
            public void onTextureLoaded(@NonNull SharedTexture sharedBitmap) {
            }

            @Override
            public void onBitmapLoaded(@NonNull SharedTexture sharedBitmap) {
                invalidateSize();
            }
        });
        texture.setBitmap(bitmap, needRecycle);

        mesh.setSharedTexture(texture);
    }

    @Override
    public void onDraw(@NonNull GlEngine engine, @NonNull float[] view, @NonNull float[] headView, @NonNull float[] perspective, int eye) {
        super.onDraw(engine, view, headView, perspective, eye);

        if (texture == null || imageProvider == null || texture.getTextureId() > 0) {
            return;
        }
    }

    /**
     * Unlike setImageBitmap, this does not delete the texture it replaces.
     */
    public void setSharedTexture(SharedTexture texture) {
        this.texture = texture;
        if (this.texture != null) {
            this.texture.setListener(new SharedTexture.OnSharedTextureListener() {
                @Override
                public void onBitmapWaiting(@NonNull SharedTexture sharedBitmap) {
                }

                @Override
                public void onTextureLoaded(@NonNull SharedTexture sharedBitmap) {
                }

                @Override
                public void onBitmapLoaded(@NonNull SharedTexture sharedBitmap) {
                    invalidateSize();
                }
            });
        }
        mesh.setSharedTexture(texture);
    }

    /**
     * A new provider discards the current texture and interrupts any running load, then puts a
     * fresh texture on the mesh whose waiting callback starts the load.
     */
    public void setImageProvider(ImageProvider imageProvider) {
        if (this.imageProvider != imageProvider) {
            this.imageProvider = imageProvider;

            if (texture != null) {
                texture.deleteTexture();
                texture = null;
            }

            try {
                if (loadThread != null && loadThread.isAlive()) {
                    loadThread.interrupt();
                }
            } catch (Exception ignored) {
            }

            texture = new SharedTexture();
            texture.setListener(new SharedTexture.OnSharedTextureListener() {
                @Override
                public void onBitmapWaiting(@NonNull SharedTexture sharedBitmap) {
                    // The provider used here is the parameter captured by this listener, not the
                    // field, and a new loader starts only when no live loader thread is present.
                    if (imageProvider != null && (loadThread == null || !loadThread.isAlive() || loadThread.isInterrupted())) {
                        loadThread = new Thread(() -> loadProviderBitmap(sharedBitmap, imageProvider));
                        loadThread.start();
                    }
                }

                private void loadProviderBitmap(@NonNull SharedTexture sharedBitmap, ImageProvider provider) {
                    try {
                        // getImage runs on the loader thread, and after it returns, the provider
                        // and thread fields are cleared under the control's lock, but only if they
                        // still refer to this load.
                        sharedBitmap.setBitmap(provider.getImage());
                        synchronized (PanoramicImageControl.this) {
                            if (PanoramicImageControl.this.imageProvider == provider) {
                                PanoramicImageControl.this.imageProvider = null;
                            }
                            if (loadThread == Thread.currentThread()) {
                                loadThread = null;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onTextureLoaded(@NonNull SharedTexture sharedBitmap) {
                }

                @Override
                public void onBitmapLoaded(@NonNull SharedTexture sharedBitmap) {
                    invalidateSize();
                }
            });
            mesh.setSharedTexture(texture);
        }
    }

    public double getAngle() {
        return angle;
    }

    public int getSides() {
        return sides;
    }

    public void setSides(int sides) {
        this.sides = sides;
    }

    /**
     * Arc length divided by radius gives the angle in radians.
     */
    private double computeArcAngle(float arcLength, float radius) {
        return arcLength / radius;
    }
}
