/*
 * Shows an image on a textured rectangle. The image comes from a bitmap, from a texture handed in,
 * or from an ImageProvider read on a background thread once the texture reports it is waiting for
 * a bitmap. Textures this class creates are kept in texture and deleted when replaced or on
 * dismiss; a texture passed to setSharedTexture goes only to the mesh. The instance lock orders
 * provider swaps against the worker finishing, so a slow load cannot install its bitmap into a
 * newer texture.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class ImageControl extends MeshControl {

    private SharedTexture texture = null;
    /**
     * Volatile because the worker thread reads and clears these fields outside the synchronized
     * setter.
     */
    private volatile ImageProvider imageProvider = null;
    private volatile Thread loadThread = null;

    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);

    public ImageControl() {
        super();
    }

    @Override
    public void init() {
        super.init();
        meshBuilder.set(true, false);
        setMesh(mesh);
    }

    @Override
    public void dismiss() {
        if(texture != null) {
            texture.deleteTexture();
            texture = null;
        }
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
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    public void setImageBitmap(Bitmap bitmap, boolean autoRecycle) {
        // The texture this class created earlier is deleted before it is replaced.
        if(texture != null) {
            texture.deleteTexture();
            texture = null;
        }
        texture = new SharedTexture();
        texture.setBitmap(bitmap, autoRecycle);
        mesh.setSharedTexture(texture);
    }

    public void setSharedTexture(SharedTexture sharedTexture) {
        // Not stored in texture, so it is never deleted here. A texture created earlier stays in
        // that field until the next replacement or dismiss.
        mesh.setSharedTexture(sharedTexture);
    }

    public synchronized void setImageProvider(final ImageProvider provider) {
        // Passing the same provider again does nothing until a load completes or fails and clears
        // imageProvider.
        if(imageProvider != provider) {
            imageProvider = provider;

            if(texture != null) {
                texture.deleteTexture();
                texture = null;
            }

            try {
                if (loadThread != null && loadThread.isAlive()) {
                    // Interrupts the old loader. If getImage ignores the interrupt, its result is
                    // still dropped by the identity check in loadBitmap.
                    loadThread.interrupt();
                }
            } catch (Exception e) {
            }

            texture = new SharedTexture();
            texture.setListener(new SharedTexture.OnSharedTextureListener() {
                @Override
                public void onTextureLoaded(@NonNull SharedTexture texture) {
                }

                @Override
                public void onBitmapWaiting(@NonNull SharedTexture texture) {
                    if (provider != null) {
                        // Starts at most one loader per texture: the listener is removed first, so
                        // later waiting calls on this texture do nothing.
                        if (loadThread == null || !loadThread.isAlive() || loadThread.isInterrupted()) {
                            texture.setListener(null);
                            loadThread = new Thread(() -> loadBitmap(texture, provider));
                            loadThread.start();
                        }
                    }
                }

                @Override
                public void onBitmapLoaded(@NonNull SharedTexture texture) {
                }

                private void loadBitmap(@NonNull SharedTexture texture, ImageProvider provider) {
                    try {
                        // Runs on the worker thread. A failure is logged and clears the provider
                        // so that it can be set again.
                        final Bitmap bitmap = provider.getImage();
                        synchronized (ImageControl.this) {
                            // A texture replaced in the meantime fails this check, so a stale
                            // bitmap is discarded and the newer provider stays set.
                            if (ImageControl.this.texture == texture) {
                                texture.setBitmap(bitmap);
                                imageProvider = null;
                            }
                            // Cleared only if no newer loader has taken the field.
                            if (loadThread == Thread.currentThread()) {
                                loadThread = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        synchronized (ImageControl.this) {
                            if (ImageControl.this.texture == texture) {
                                imageProvider = null;
                            }
                            if (loadThread == Thread.currentThread()) {
                                loadThread = null;
                            }
                        }
                    }
                }
            });

            mesh.setSharedTexture(texture);
        }
    }
}
