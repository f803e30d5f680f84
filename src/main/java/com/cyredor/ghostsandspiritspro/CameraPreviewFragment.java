/*
 * Shows a live camera preview with a drawing overlay stacked above it in one FrameLayout, and
 * connects that overlay to MainFragmentActivity.ticker. onCreateView stores the layout's
 * FrameLayout as the container. Each onResume calls startPreview, which opens the camera, rebuilds
 * the preview and the overlay, registers the overlay with the ticker and attaches a
 * CameraToggleListener. onPause releases the camera through the preview, and onDestroy destroys
 * the overlay.
 */
package com.cyredor.ghostsandspiritspro;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class CameraPreviewFragment extends Fragment {
	DrawView overlayView;
	CameraPreview preview;
	Camera camera;

	FrameLayout container;

	boolean visible = false;
	boolean viewCreated = false;
	String statusMessage;
	
	
	/**
	 * Returns null instead of throwing, and prints the stack trace. If Camera.open() itself
	 * returns null, setDisplayOrientation throws inside the try, so that case also ends in a null
	 * return.
	 */
	public static Camera openCamera() {
		Camera cam = null;
		try {
			cam = Camera.open();
			cam.setDisplayOrientation(90); 
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return cam;
	}

	void bindListeners() {
		overlayView.setOnCustomEventListener(new CameraToggleListener(this));
	}

	public void startPreview() {
		// Open camera and show preview
		camera = openCamera();

		if (camera != null) {
			// Clears the views left by an earlier resume so the container holds only the new pair.
			// The overlay is added second, so it draws above the preview.
			container.removeAllViews();

			preview = new CameraPreview(getActivity(), camera);
			container.addView(preview);

			overlayView = new DrawView(getActivity());
			container.addView(overlayView);
			// Registration and listener binding both use the overlay just created, so they must
			// follow its construction. Each resume hands the ticker a new overlay.
			registerWithGame();
			bindListeners();
		} else {
			Toast.makeText(getActivity().getApplicationContext(),
					"Unable to find camera. Closing.", Toast.LENGTH_LONG)
					.show();
		}
	}

	// Lifecycle code

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		statusMessage = "onCreateView";
		Log.i("MyPreviewCameraFragment", statusMessage);
		FrameLayout lay = (FrameLayout) inflater.inflate(
				R.layout.camerapreview, container, false).findViewById(
				R.id.FrameLayout1);

		this.container = lay;
		viewCreated = true;

		return lay;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		statusMessage = "MyPreviewCameraFragment-> visible=" + isVisibleToUser;
		Log.d("MyPreviewCameraFragment", statusMessage);
		visible = isVisibleToUser;

		if (MainFragmentActivity.ticker != null) {
			MainFragmentActivity.ticker.setCompassEnabled(visible);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startPreview();
	}

	@Override
	public void onPause() {
		// Cleanup
		if (preview != null) {
			// The reference is dropped after release so that the next onResume wraps a newly
			// opened camera in a fresh preview.
			preview.releaseCamera();
			preview = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (overlayView != null) {
			overlayView.destroy();
		}
		super.onDestroy();
	}

	void registerWithGame() {
		if (MainFragmentActivity.ticker != null) {
			MainFragmentActivity.ticker.setOverlayView(overlayView);
		}
	}

}
