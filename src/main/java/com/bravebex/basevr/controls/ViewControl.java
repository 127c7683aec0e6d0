/*
 * Displays an Android View as a texture on a mesh that can be flat or bent into several segments,
 * and maps a gaze ray back onto that surface. On the GL thread, onDraw inflates the layout if
 * needed and starts a background thread that measures and lays out the view and copies its drawing
 * cache. That thread resizes the control from the bitmap's pixel size and uploads the bitmap to
 * the shared texture. updateSize rebuilds the mesh geometry. getCursorPosition tests the ray
 * against each segment of that geometry. The needsUpdate flag is shared by both threads: setters
 * raise it, and failed captures raise it again so the next frame retries.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.GeometryHelpers;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.bravebex.basevr.utils.FdLog;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

import java.util.Locale;

public class ViewControl extends MeshControl {
    private static final String TAG = ViewControl.class.getSimpleName();

    @NonNull
    private final BravebexContext context;
    private SharedTexture sharedTexture = new SharedTexture();
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);


    private boolean needsUpdate = false;

    private boolean pressed = false;
    private View view = null;

    @LayoutRes
    private int layoutId = -1;

    /**
     * Segment count of the surface, kept at 2 or more by setSides; used together with angle when
     * the mesh is rebuilt.
     */
    private int sides = 2;
    private double angle = Math.PI;
    private float fixedWidth = 10;
    private float fixedHeight = 0;
    private float maxHeight = 20;
    /**
     * Pixels per world unit: a 640x320 bitmap at 32 gives a 20x10 control, and a fixed width of 10
     * lays the view out 320 px wide.
     */
    private float resolution = 32;
    private OnViewInflateListener onInflateListener = null;
    private OnRenderListener onRenderListener = null;

    /**
     * Scratch vectors and homogeneous vertices (w = 1 so translation applies), reused on every ray
     * test to avoid per-frame allocation.
     */
    private Vector3d corner1 = new Vector3d();
    private Vector3d corner2 = new Vector3d();
    private Vector3d corner3 = new Vector3d();

    private float[] vertexA = new float[] {0.0f, 0.0f, 0.0f, 1.0f};
    private float[] vertexB = new float[] {0.0f, 0.0f, 0.0f, 1.0f};
    private float[] vertexC = new float[] {0.0f, 0.0f, 0.0f, 1.0f};

    public ViewControl(@NonNull final BravebexContext context) {
        this.context = context;
    }

    @Override
    public void init() {
        super.init();

        // The shared texture must be attached to the mesh before the mesh is handed to the base
        // control.
        meshBuilder.set(true, false);
        mesh.setSharedTexture(sharedTexture);
        setMesh(mesh);
    }

    @Override
    public void dismiss() {
        // Releases the GL texture once and nulls it, so a second dismiss skips the delete; the
        // mesh is detached before the base teardown.
        if(sharedTexture != null) {
            sharedTexture.deleteTexture();
            sharedTexture = null;
        }
        mesh.setSharedTexture(null);
        super.dismiss();
    }

    @Override
    public void updateSize() {
        super.updateSize();

        final float width = getWidth();
        final float height = getHeight();

        // A zero dimension means no bitmap has set the size yet, so the geometry is left as it
        // was. angle and sides take effect only here, on the next rebuild.
        if(width != 0 && height != 0) {
            meshBuilder
                    .setSize(width, height, getDepth())
                    .setPivotZ(0.5f)
                    .setAngle(angle)
                    .setSides(sides)
                    .buildRectangle();
        }
    }

    @Override
    public Vector3d getCursorPosition(float[] parentMatrix, Ray ray) {
        // A z of -1 marks "no hit"; it is also returned when the vertices are missing or stale
        // because a size change is still pending.
        cursor.set(0, 0, -1);

        float[] vertices = mesh.getVertices();
        if(vertices == null || isSizeChanged()) {
            return cursor;
        }

        // Six floats per column: the first three are one edge vertex and the next three are the
        // opposite edge vertex. Consecutive columns i and i+1 bound one flat segment.
        int size = vertices.length / 6;
        Matrix.multiplyMM(modelView, 0, parentMatrix, 0, getMatrix(), 0);
        // Corners A and B come from neighbouring columns on the same edge, and C is the opposite
        // vertex of column i; together they span segment i in the parent's space. The loop stops
        // at the first segment whose test leaves z other than -1.
        for(int i = 0; i < size - 1; i++) {
            vertexA[0] = vertices[i * 6];
            vertexA[1] = vertices[i * 6 + 1];
            vertexA[2] = vertices[i * 6 + 2];

            vertexB[0] = vertices[(i + 1) * 6];
            vertexB[1] = vertices[(i + 1) * 6 + 1];
            vertexB[2] = vertices[(i + 1) * 6 + 2];

            vertexC[0] = vertices[i * 6 + 3];
            vertexC[1] = vertices[i * 6 + 4];
            vertexC[2] = vertices[i * 6 + 5];

            Matrix.multiplyMV(objS1Vec, 0, modelView, 0, vertexA, 0);
            Matrix.multiplyMV(objS2Vec, 0, modelView, 0, vertexB, 0);
            Matrix.multiplyMV(objS3Vec, 0, modelView, 0, vertexC, 0);

            corner1.set(objS1Vec[0], objS1Vec[1], objS1Vec[2]);
            corner2.set(objS2Vec[0], objS2Vec[1], objS2Vec[2]);
            corner3.set(objS3Vec[0], objS3Vec[1], objS3Vec[2]);
            GeometryHelpers.intersectRayWithSquare(cursor, ray, corner1, corner2, corner3);

            if(cursor.z != -1) {
                // map the segment-local x onto the whole curved surface
                cursor.x = i / (double) (size - 1) + cursor.x / (size - 1);
                break;
            }
        }
        return cursor;
    }

    @Override
    public void onDraw(
            @NonNull GlEngine engine,
            @NonNull float[] viewMatrix,
            @NonNull float[] headViewMatrix,
            @NonNull float[] perspectiveMatrix,
            int eye
    ) {
        // onDraw runs for every eye, but the flag is cleared before the thread starts, so each
        // request starts one capture. If there is no layout id and no view, the flag stays set and
        // is checked again every frame.
        super.onDraw(engine, viewMatrix, headViewMatrix, perspectiveMatrix, eye);

        if(needsUpdate) {
            if(layoutId > 0 && view == null) {
                view = LayoutInflater.from(context.getResourcesManager().getContext())
                        .inflate(layoutId, null);
                if (view != null && onInflateListener != null) {
                    onInflateListener.OnViewInflated(view);
                }

            }
            if(view != null) {
                needsUpdate = false;

                // The capture runs off the GL thread. updateBitmap is synchronized, so overlapping
                // captures run one after another.
                new Thread(()-> updateBitmapInBackground()).start();
            }
        }
    }

    private void updateBitmapInBackground() {
        updateBitmap();
    }

    public void setView(View view) {
        this.view = view;
        needsUpdate = true;
    }

    /**
     * Any failure, whether a null bitmap or an exception, sets needsUpdate again, so the next
     * onDraw retries the capture.
     */
    private synchronized void updateBitmap() {
        try {
            if (view == null) {
                return;
            }

            Bitmap bitmap = captureViewBitmap(view);

            if (bitmap == null) {
                needsUpdate = true;
                return;
            }

            // The control's world size follows the captured pixels divided by resolution. An empty
            // bitmap keeps the previous size.
            if(bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                setSize(
                        bitmap.getWidth() / resolution,
                        bitmap.getHeight() / resolution
                );
            }

            if(FdLog.isAvailable()) {
                FdLog.d(TAG, String.format(
                        Locale.ENGLISH,
                        "bitmap width: %d, height: %d width: %s height: %s",
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        getWidth(),
                        getHeight()
                ));
            }

            sharedTexture.setBitmap(bitmap);
            if(onRenderListener != null) {
                onRenderListener.OnViewRendered(this);
            }

        } catch (Exception e) {
            FdLog.e(TAG, "updateBitmap failed: " + e);
            needsUpdate = true;
        }
    }

    /**
     * Measures and lays out the detached view, then copies its drawing cache; it returns null on
     * failure. With the defaults (fixedWidth 10, fixedHeight 0, resolution 32), only the width
     * branch applies: the width is exactly 320 px, the height is unconstrained, and the height is
     * capped at maxHeight*resolution = 640 px during layout.
     */
    private Bitmap captureViewBitmap(View view) {
        Bitmap cacheBitmap = null;
        int specWidth = -1;
        int specHeight = -1;
        try {

            specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // A fixed dimension that is zero or negative leaves that axis UNSPECIFIED, so the view
            // takes its natural size there.
            if (fixedHeight > 0 && fixedWidth > 0) {
                specWidth = View.MeasureSpec.makeMeasureSpec((int) (fixedWidth * resolution), View.MeasureSpec.EXACTLY);
                specHeight = View.MeasureSpec.makeMeasureSpec((int) (fixedHeight * resolution), View.MeasureSpec.EXACTLY);
                view.setLayoutParams(new ViewGroup.LayoutParams((int) (fixedWidth * resolution), (int) (fixedHeight * resolution)));
            } else if(fixedHeight > 0) {
                specHeight = View.MeasureSpec.makeMeasureSpec((int) (fixedHeight * resolution), View.MeasureSpec.EXACTLY);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (fixedHeight * resolution)));
            } else if(fixedWidth > 0) {
                specWidth = View.MeasureSpec.makeMeasureSpec((int) (fixedWidth * resolution), View.MeasureSpec.EXACTLY);
                view.setMinimumWidth((int) (fixedWidth * resolution));
                view.setLayoutParams(new ViewGroup.LayoutParams((int) (fixedWidth * resolution), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            view.measure(specWidth, specHeight);
            view.layout(
                    0, 0, view.getMeasuredWidth(),
                    Math.min((int) (maxHeight * resolution), view.getMeasuredHeight())
            );

            view.clearFocus();
            // The captured image shows the pressed state held by this control, because the view
            // itself receives no touch input.
            view.setClickable(pressed);
            view.setPressed(pressed);

            // Caching and background color are temporarily overridden, and the finally block
            // restores them.
            final boolean willNotCache = view.willNotCacheDrawing();
            view.setWillNotCacheDrawing(false);

            final int color = view.getDrawingCacheBackgroundColor();
            view.setDrawingCacheBackgroundColor(0);

            // A cache built with a non-zero background would be reused, so it is dropped first to
            // force a rebuild with background 0.
            if (color != 0) {
                view.destroyDrawingCache();
            }
            try {
                view.buildDrawingCache();
                Bitmap drawingCache = view.getDrawingCache();
                if (drawingCache == null || drawingCache.isRecycled()) {
                    FdLog.d(TAG, "mwidth: " + view.getMeasuredWidth() + "  mheight: " + view.getMeasuredHeight() +
                            " mFixedWidth: " + fixedWidth + "  mFixedHeight: " + fixedHeight + " specWidth: " + specWidth +
                            "  specHeight: " + specHeight + " px: " + resolution + "  cacheBitmap: " + drawingCache);
                    FdLog.e(TAG, "failed getViewBitmap(" + view + ")");
                    return null;
                }
                // The cache is copied because the finally block destroys the cache bitmap right
                // after this.
                cacheBitmap = Bitmap.createBitmap(drawingCache);
            } catch (Exception ignored) {
                return null;
            } finally {
                view.destroyDrawingCache();
                view.setWillNotCacheDrawing(willNotCache);
                view.setDrawingCacheBackgroundColor(color);
            }
        } catch (Exception e) {
            String info = e.toString() + "\n\n" + "mLayoutId: " + layoutId +
                    " mFixedWidth: " + fixedWidth + "  mFixedHeight: " + fixedHeight + " specWidth: " + specWidth +
                    "  specHeight: " + specHeight + " px: " + resolution;
            FdLog.e(TAG, info);
        }
        return cacheBitmap;
    }

    /**
     * Values are in world units and are multiplied by resolution at capture time. They take effect
     * on the next capture, not immediately.
     */
    public void setFixedSize(float width, float height) {
        fixedWidth = width;
        fixedHeight = height;
    }

    public void setLayoutId(@LayoutRes int layoutId) {
        // Setting the same id is a no-op. A new id drops the current view so that onDraw inflates
        // the new layout.
        if(this.layoutId != layoutId) {
            this.layoutId = layoutId;
            view = null;
            needsUpdate = true;
        }
    }

    public void invalidateView() {
        needsUpdate = true;
    }

    public View findViewById(@IdRes int id) {
        return view == null ? null : view.findViewById(id);
    }


    @Override
    public boolean isLookingAtObject(float[] parentMatrix, Ray ray) {
        if(!isVisible() || parentMatrix == null) {
            cursor.set(0, 0, -1);
            return false;
        } else {
            getCursorPosition(parentMatrix, ray);
            // A z of 0 or more means some segment was hit, and cursor keeps the hit position for
            // the caller.
            return cursor.z >= 0;
        }
    }

    public float getResolution() {
        return resolution;
    }

    public void setResolution(float resolution) {
        this.resolution = resolution;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setOnInflateListener(OnViewInflateListener onInflateListener) {
        this.onInflateListener = onInflateListener;
    }

    public void setOnRenderListener(OnRenderListener onRenderListener) {
        this.onRenderListener = onRenderListener;
    }

    public void setSides(int sides) {
        // Values below 2 are raised to 2. Marking the size changed makes the mesh rebuild and
        // suspends ray hits until then.
        this.sides = Math.max(2, sides);
        setSizeChanged(true);
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public View getView() {
        return view;
    }

    public interface OnViewInflateListener {
        void OnViewInflated(@NonNull View view);
    }

    public interface OnRenderListener {
        void OnViewRendered(@NonNull ViewControl viewControl);
    }
}
