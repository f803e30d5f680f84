/*
 * Handles the camera permission result for the inherited camera view. When permission is granted
 * it marks the view as on, notifies the listener, starts the animation, applies the on state and
 * queues a redraw. When it is refused it shows an optional debug toast and asks for the camera
 * permission again.
 */
package com.cyredor.ghostsandspirits;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

/** 
* Vista de cámara que se enciende cuando se dispone del permiso de la cámara.
*  
*/
public class DrawView extends CameraBaseView{

	// CONSTRUCTOR
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	
	@Override
	void onCameraPermissionResult(){
	
		if (permissionHelper.hasPermission())
		{
			
			debugText = "Permission Camera OK!";
			if(debugMode ){
				Toast.makeText(getContext(), debugText, Toast.LENGTH_LONG).show();	
			}


			//--------

				encendido = true;

				// The listener is told about the start before the animation begins, so it already
				// sees encendido as true.
				if(cameraListener!=null) cameraListener.onCameraStarted();

			//--------

			// Start animation
			startAnimation();


			debugText = "encendido=" + encendido;
			applyEncendido();
			// postInvalidate only queues the redraw and can be called from outside the UI thread.
			postInvalidate();

		}else{
			
			debugText = "Permission Camera Fail!";
			if(debugMode ){
				Toast.makeText(getContext(), debugText, Toast.LENGTH_LONG).show();	
			}
			
			permissionHelper.requestPermission(true, true, "android.permission.CAMERA");
			
		}
		
	}//onCameraPermissionResult


}//DrawView
