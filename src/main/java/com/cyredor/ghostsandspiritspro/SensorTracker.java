package com.cyredor.ghostsandspiritspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import java.util.List;

/**
 * Owns the sensor and location listeners for one activity and forwards readings to the callback;
 * start() and stop() must be paired so listeners are not registered twice.
 */
public class SensorTracker
{
	// Recibe las lecturas de los sensores y de la localización
	SimulationController callback;
	// Sensores
	private static SensorManager sensorManager;
	private List sensorList;	
	private Sensor accelerometer;
	private Sensor magneticField;
	private Sensor orientationSensor;
	private Sensor lightSensor;
	private boolean orientationFound = false;
	
	// GPS
	LocationManager locationManager;
	LocationListener coarseListener;
	LocationListener fineListener;
    Location lastKnownLocation;
	Location fineLocation;
	Location coarseLocation;
	/**
	 * Written by both location listeners, so it holds whichever fix arrived last, coarse or fine.
	 */
	float declination;
	double altitude;
	boolean coarseAvailable = false;
	boolean fineAvailable = false;

	// Brújula
	HeadingAverager headingFilter = new HeadingAverager(10);
	/**
	 * These three averagers are built but never read.
	 */
	HeadingAverager spareFilter1 = new HeadingAverager(20);
	HeadingAverager spareFilter2 = new HeadingAverager(20);
	HeadingAverager spareFilter3 = new HeadingAverager(20);
	float rawHeading;
	float smoothedHeading;
	protected float[] gravity; //El vector de la aceleración de la gravedad
	protected float[] geomagnetic; //El vector del campo magnético de la Tierra
	float[] rotationMatrix = new float[9]; // Matriz de rotacion, en un array de 9 elementos
	float[] remappedMatrix = new float[9]; //Matriz remapeada
	float[] inclinationMatrix = new float[9]; // matriz de inclinación
    float lastAccel[] = new float[3]; // último valor del acelerómetro
    float lastMagnetic[] = new float[3]; // último valor magnético 
    float orientationAngles[] = new float[3]; // Para almacenar la estimación de los ángulos de orientación
	Activity activity;
	
	// WLAN
	private WifiManager wifiManager;
	
	// DEBUG
	String luxLabel;
	float lux;
	
	/**
	 * initSensors may show a Wifi dialog, so the activity must be able to host a dialog when this
	 * runs.
	 */
	public SensorTracker(Activity activity, SimulationController callback) {
		this.activity = activity;
		this.callback = callback;
		this.initSensors();
	}

	// Inicializa el gestor de localización y registra los listeners de dos precisiones
	private void initLocation() {
	     locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	     Criteria fineCriteria = new Criteria(); // Especifica la precisión del servicio
	     fineCriteria.setAccuracy(Criteria.ACCURACY_FINE);
	     Criteria coarseCriteria = new Criteria();
	     coarseCriteria.setPowerRequirement(Criteria.POWER_LOW);
	     coarseCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
	     // Obtiene una localización inicial de la última localización conocida
	     // With every provider switched off there is no best provider and no last location to read.
	     String bestProvider = locationManager.getBestProvider(fineCriteria, true);
	     if (bestProvider != null)
	     	lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
         if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
     		showGpsDialog();     
         }   
         // Listeners must exist before requestLocationUpdates below, otherwise null listeners
         // would be registered.
         createLocationListeners(); // Crea los listeners necesarios
	     // Proveedores para cada precisión, aunque no estén habilitados
	     String coarseProvider = locationManager.getBestProvider(coarseCriteria, false);
	     String fineProvider = locationManager.getBestProvider(fineCriteria, false);
	     // Define el tiempo mínimo entre posiciones en milisegundos.
	     int gpsTime = 1000;
	     // The coarse listener is only notified after moving 50 metres, the fine one after 10, and
	     // never more often than once per second.
	     if (coarseProvider != null)
	     	locationManager.requestLocationUpdates(coarseProvider, gpsTime, 50, coarseListener);
	     if (fineProvider != null)
	     	locationManager.requestLocationUpdates(fineProvider, gpsTime, 10, fineListener); 
	}
	
	// Crea los listeners necesarios para manejar la localización usando dos niveles de precisión 
	private void createLocationListeners() {
	     coarseListener = new CoarseLocationListener(this);
	     fineListener = new FineLocationListener(this);	
	}
	
	// Cuadro de dialógo para redirigir al menú de configuración de GPS si fuese necesario
	private void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.titulo_activar_gps_wlan);
        builder.setMessage(R.string.texto_activar_gps_wlan)
               .setCancelable(true)
               .setPositiveButton(R.string.configurar_activar_gps_wlan, new GpsSettingsClickListener(this));
        builder.setNegativeButton(R.string.cancelar_activar_gps_wlan, new GpsCancelClickListener(this));
        builder.create().show();
	}

	// Cuadro de dialógo para redirigir al menú de configuración de Wifi si fuese necesario
	private void showWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.titulo_activar_gps_wlan);
        builder.setMessage(R.string.texto_activar_gps_wlan)
               .setCancelable(false)
               .setPositiveButton(R.string.configurar_activar_gps_wlan, new WifiSettingsClickListener(this));
        builder.setNegativeButton(R.string.cancelar_activar_gps_wlan, new WifiCancelClickListener(this));
        builder.create().show();
	}
	
	// Calcula la declinación magnética en la localización dada
	public float computeDeclination(Location location) {
		float newDeclination = 0.0F;
		float latitude = Double.valueOf(location.getLatitude()).floatValue();
		float longitude = Double.valueOf(location.getLongitude()).floatValue();
		float altitude = Double.valueOf(location.getAltitude()).floatValue();
		long millis = System.currentTimeMillis();
	    GeomagneticField field = new GeomagneticField( latitude, longitude, altitude, millis);
	    newDeclination = field.getDeclination();
		return newDeclination;
	}
	
	// Suma 360 a los ángulos menores de -180
	float normalizeAngle(float heading) {
		if (heading < -180.0F)
			heading += 360.0F;
		return heading;
	}
	
		// Inicia los sensores
		void initSensors() {
			sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			// TYPE_ORIENTATION is deprecated and missing on some devices; then only the
			// accelerometer and magnetic path runs.
			orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (orientationSensor != null) {
				orientationFound = true;
			} else {
				Toast.makeText(activity.getApplicationContext(), "ORIENTATION Sensor not found", Toast.LENGTH_LONG).show();
				orientationFound = false;
			}
			wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null && !wifiManager.isWifiEnabled()) {
	    		showWifiDialog(); 
			}
		}
	
	// Algoritmo de estabilización del resultado para el acelerómetro y el sensor magnético
	protected float[] lowPass( float[] input, float[] output ) {
		float ALPHA = 0.1f;
		// The caller stores the returned array, so the first reading is adopted unfiltered.
		if ( output == null ) return input;
		for ( int i=0; i<input.length; i++ ) {
			output[i] = output[i] + ALPHA * (input[i] - output[i]);
		}
		return output;
	}
	
		// Ejecuta los sensores y el gps
		void start() {
			// initLocation runs on every start, so each resume creates new location listeners;
			// stop must run first or the old ones stay registered.
			this.initLocation();
			if (sensorManager != null) {
				sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				if (sensorList.size() > 0) {
					accelerometer = (Sensor) sensorList.get(0);
				}
				sensorList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
				if (sensorList.size() > 0) {
					magneticField = (Sensor) sensorList.get(0);
				}
				
					lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
					sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
					sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
					sensorManager.registerListener(sensorListener, magneticField, SensorManager.SENSOR_DELAY_NORMAL);
					// Rotation vector events are received but have no branch in the handler.
					sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
			}
	
			if (orientationSensor != null) {
				sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		
		// Detiene los sensores y el gps
		void stop() {
			if (locationManager != null) {
				locationManager.removeUpdates(coarseListener);
				locationManager.removeUpdates(fineListener);
			}
			
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener, accelerometer);
				sensorManager.unregisterListener(sensorListener, magneticField);
				// The final call removes the listener from every sensor, including orientation and
				// rotation vector; the two calls above it are covered by it.
				sensorManager.unregisterListener(sensorListener);		
			}
		}		

	public void resume() {
		this.start();
	}

	public void pause() {
		this.stop();
	}
	
	/**
	 * Initialised after the constructor's body is reached only through field initialisation order;
	 * it is set before start() can be called.
	 */
	private SensorEventListener sensorListener = new SensorEventHandler(this);

}
