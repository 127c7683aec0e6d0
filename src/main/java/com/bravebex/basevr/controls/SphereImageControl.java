/*
 * Shows an image on a sphere mesh built from slices, stacks and an angle. The geometry setters
 * update the builder and invalidate size, so updateSize rebuilds the sphere. The image can come
 * from a bitmap, an outside shared texture or an ImageProvider. The provider is called lazily: the
 * texture's waiting callback starts one loader thread, which sets the bitmap and then releases the
 * provider. A texture this control created is deleted before it is replaced and in dismiss.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class SphereImageControl extends MeshControl {
    /**
     * Holds only textures this control created. setSharedTexture does not store its argument here,
     * so dismiss does not delete it.
     */
    private SharedTexture texture = null;
    private ImageProvider imageProvider = null;
    private Thread loaderThread = null;
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);
    private int slices = 24;
    private int stacks = 24;
    private double angle = 0;

    public void init() {
        super.init();

        meshBuilder.setUv(true).setSlices(slices).setStacks(stacks);
        mesh.setName(SphereImageControl.class.getSimpleName());
        setMesh(mesh);
    }

    public void dismiss() {
        if (texture != null) {
            texture.deleteTexture();
            texture = null;
        }
        mesh.setSharedTexture(null);

        super.dismiss();
    }

    public void updateSize() {
        super.updateSize();
        meshBuilder.setSize(getWidth(), getHeight(), getDepth())
                .buildSphere();
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    public void setImageBitmap(Bitmap bitmap, boolean needRecycle) {
        if (texture != null) {
            texture.deleteTexture();
            texture = null;
        }
        // Each call makes a new texture after deleting the previous one.
        texture = new SharedTexture();
        texture.setBitmap(bitmap, needRecycle);
        mesh.setSharedTexture(texture);
    }

    public void setSharedTexture(SharedTexture sharedTexture) {
        mesh.setSharedTexture(sharedTexture);
    }

    public void setImageProvider(final ImageProvider imageProvider) {
        // Providers are compared by reference; passing the same one again does nothing.
        if (this.imageProvider == imageProvider) {
            return;
        }

        this.imageProvider = imageProvider;

        if (texture != null) {
            texture.deleteTexture();
            texture = null;
        }

        try {
            if (loaderThread != null && loaderThread.isAlive()) {
                // Interrupting only signals the old loader; whether getImage stops depends on the
                // provider.
                loaderThread.interrupt();
            }
        } catch (Exception e) {

        }

        texture = new SharedTexture();
        texture.setListener(new SharedTexture.OnSharedTextureListener() {

            @Override
            public void onBitmapWaiting(@NonNull final SharedTexture sharedTexture) {
                // Starts a loader only when none is running. Removing the listener first keeps
                // later waiting callbacks from starting another.
                if (imageProvider != null && (loaderThread == null || !loaderThread.isAlive() || loaderThread.isInterrupted())) {
                    sharedTexture.setListener(null);
                    // The loader uses the provider captured by this call, not the current field.
                    loaderThread = new Thread(() -> loadImageInBackground(sharedTexture, imageProvider));
                    loaderThread.start();
                }
            }

            @Override
            public void onBitmapLoaded(@NonNull SharedTexture sharedTexture) {

            }

            @Override
            public void onTextureLoaded(@NonNull SharedTexture sharedTexture) {

            }

            private void loadImageInBackground(@NonNull SharedTexture sharedTexture, ImageProvider imageProvider) {
                try {
                    // getImage runs on the loader thread. After success, the provider and thread
                    // fields are cleared if they still belong to this load. On an exception, only the provider is.
                    sharedTexture.setBitmap(imageProvider.getImage());
                    // Identity checks leave a provider or thread set in the meantime untouched.
                    if (SphereImageControl.this.imageProvider == imageProvider) {
                        SphereImageControl.this.imageProvider = null;
                    }
                    if (loaderThread == Thread.currentThread()) {
                        loaderThread = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (SphereImageControl.this.imageProvider == imageProvider) {
                        SphereImageControl.this.imageProvider = null;
                    }
                }
            }
        });
        mesh.setSharedTexture(texture);
    }

    public int getSlices() {
        return slices;
    }

    public void setSlices(int slices) {
        // Unchanged values skip the rebuild; the same holds for stacks and angle.
        if (this.slices != slices) {
            this.slices = slices;
            meshBuilder.setSlices(slices);
            invalidateSize();
        }
    }

    public int getStacks() {
        return stacks;
    }

    public void setStacks(int stacks) {
        if (this.stacks != stacks) {
            this.stacks = stacks;
            meshBuilder.setStacks(stacks);
            invalidateSize();
        }
    }

    public void setAngle(double angle) {
        if (this.angle != angle) {
            this.angle = angle;
            meshBuilder.setAngle(angle);
            invalidateSize();
        }

    }

    public double getAngle() {
        return angle;
    }
}
