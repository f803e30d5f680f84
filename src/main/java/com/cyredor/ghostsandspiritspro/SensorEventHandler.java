package com.cyredor.ghostsandspiritspro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

// Maneja la luminosidad, el rumbo del sensor de orientación y los ángulos calculados con acelerómetro y campo magnético
class SensorEventHandler implements SensorEventListener {
	final SensorTracker owner;

	SensorEventHandler(SensorTracker sensortracker) {
		owner = sensortracker;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Each event touches only its own branch, but the rotation block below runs after every
		// event once both vectors exist.
		int sensorType = event.sensor.getType();
		if ( sensorType == Sensor.TYPE_LIGHT) { // luminosidad en lux
			owner.lux = event.values[0];
			owner.luxLabel = "Lux"+"="+owner.lux;
	        owner.callback.setLightLevel(owner.lux);
		} else if ( sensorType == Sensor.TYPE_ORIENTATION) {
			owner.rawHeading = event.values[0];
			owner.smoothedHeading = (float)0.0;
			owner.headingFilter.addSample(owner.rawHeading);
			owner.smoothedHeading = owner.headingFilter.averageHeading();
			owner.callback.setAzimuth(owner.smoothedHeading);
		}
		if ( sensorType == Sensor.TYPE_ACCELEROMETER) {
			// clone() is required because lowPass keeps the first array it receives as its state,
			// and the platform reuses event.values.
			owner.gravity = owner.lowPass( event.values.clone(), owner.gravity ); // Filtro paso bajo de las lecturas del acelerómetro
			owner.lastAccel[0] = event.values[0];
			owner.lastAccel[1] = event.values[1];
			owner.lastAccel[2] = event.values[2];
		} else if ( sensorType == Sensor.TYPE_MAGNETIC_FIELD ) {
			owner.geomagnetic = owner.lowPass( event.values.clone(), owner.geomagnetic ); 
			owner.lastMagnetic[0] = event.values[0];
			owner.lastMagnetic[1] = event.values[1];
			owner.lastMagnetic[2] = event.values[2];
		}
		// matriz de rotación para el ángulo de orientación
		if (owner.gravity != null && owner.geomagnetic != null) {
			SensorManager.getRotationMatrix(owner.rotationMatrix, owner.inclinationMatrix, owner.gravity, owner.geomagnetic);
	    
			// Remapea los ejes según la rotación de la pantalla
			if (DisplayCompat.getDisplayRotation(owner.activity) == Surface.ROTATION_90){
					SensorManager.remapCoordinateSystem(owner.rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, owner.remappedMatrix);
				} else {
					SensorManager.remapCoordinateSystem(owner.rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_Z, owner.remappedMatrix);
				}
			SensorManager.getOrientation(owner.remappedMatrix, owner.orientationAngles);
				// getOrientation gives azimuth in -PI..PI, so adding 180 gives 0..360; this value
				// is not forwarded.
				float magneticHeading = (float) ( owner.orientationAngles[0]*180/Math.PI + 180); // Azimut en grados
				float rawPitch = (float) ( owner.orientationAngles[1]*180/Math.PI + 90); // Inclinación adelante/atrás en grados
				float rawRoll = (float) ( owner.orientationAngles[2]*180/Math.PI); // Giro lateral en grados
			
			// Normalizar ángulos
			float pitch = owner.normalizeAngle(-(rawPitch - 90));
			float roll = owner.normalizeAngle(rawRoll - 180);
			owner.callback.setSensorAngles(pitch, owner.altitude, roll);
		}
	}	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
}
