package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;


        this.holder = getHolder();
        holder.addCallback(this);
        // PUSH_BUFFERS is required on older Android versions for camera preview; newer ones ignore
        // it.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    /**
     * Any later surface callback would throw NullPointerException because camera is null after
     * this.
     */
    public void releaseCamera()
    {
        // release the camera for other applications
        camera.release();
        camera = null;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview can only start once a surface exists, which is why this runs here and
            // not in the constructor.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.d("CameraView", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Size or format changes can arrive without a surface; there is nothing to restart then.
        if (this.holder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // The preview must be stopped before the display is reset; stopping an idle preview
            // can throw, which is ignored.
            camera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // restart preview on the current surface
        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();

        } catch (Exception e){
            Log.d("CameraView", "Error starting camera preview: " + e.getMessage());
        }
    }
}
