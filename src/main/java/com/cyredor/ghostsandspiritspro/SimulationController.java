/*
 * Drives the ghost simulation from onTick. Each tick forwards the tick to the enabled instrument
 * views, steps the radar sweep, feeds sensor values to the overlay, and advances a state machine.
 * The states are: wait for the map fragment, wait for a location, fetch the server time offset,
 * build the scenario, run it, and check whether the user has left the zone. Sensor, location and
 * time callbacks only store values and flags, and the tick consumes them. Other periodic jobs run
 * when tickCount is a multiple of FrameTimer.toFrameCount for their interval: location and zones
 * every 3 s, ambient sound, map orientation, ghost time and gauss readings. Simulation time is
 * local time minus simulationOffset.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.location.Location;
import android.os.Vibrator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.osmdroid.views.MapView;

public class SimulationController implements DateListener, TickListener {
	/**
	 * Local time minus server time in milliseconds; updateSimulationTime subtracts it from the
	 * local clock.
	 */
	long simulationOffset;
	private int zoneLevel;
	float rotation, tilt;
	SpawnZone simulationScenario;
	GhostEntity currentGhost;
	/**
	 * updateState does nothing in state 0, so the first tick only moves the machine to state 1.
	 */
	int state = 0;
	int nextState = 1;
	PoligrafoView poligrafoView;
	float radarAngle = 0;
	GaussMeterView gaussMeterView;
	MagnetophoneView magnetophoneView;
	private android.support.v4.app.FragmentActivity activity;
	String logMessage;
	boolean poligrafoEnabled = false;
	boolean gaussEnabled = false;
	boolean magnetophoneEnabled = false;
	boolean radarSweep = false;
	int measuredLevel;
	GhostManager ghostEngine;
	boolean compassEnabled = false;
	RadarView radarView;
	Location gpsLocation,networkLocation,currentLocation;
	SensorTracker sensorTracker;
	long frameTime, previousTime;
	/**
	 * True only on the tick right after a transition, which lets state 3 send its server-time
	 * request once.
	 */
	boolean stateChanged;

	Calendar serverTime, localTime, simulationTime;
	MapView mapView;
	org.osmdroid.api.IMapController mapController;
    String statusMessage;
	long gpsFixTime;
	boolean paused = false, soundEnabled = false;

	/**
	 * Raw lists of GhostEntity, rebuilt by updateZones.
	 */
	ArrayList greenZone,yellowZone,redZone,orangeZone,darkRedZone;
    
    MapRadarFragment mapRadarFragment;
    SoundManager audioPlayer;
	DrawView overlayView;
	int zoneCounter = 0;
	boolean hasLightLevel = false;
	float lightLevel = 0;
	boolean hasTilt = false;
	boolean hasGpsFix = false;
	boolean hasNetworkFix = false;
	long startTime;
	double lastLatitude = 0; 
	double lastLongitude = 0;
	boolean hasOrientation = false;
	float azimuth = 0;
	float declination  = 0;
    public SimulationController(android.support.v4.app.FragmentActivity activity) {
    	this.activity = activity;
    	timeClient = new TimeFetchTask(this);
    	this.ghostEngine = new GhostManager(this.activity.getApplicationContext());
    	this.simulationScenario = new SpawnZone();
    	// elapsedMillis measures from here, and onTick resets it on every transition, so each
    	// state's timeout counts time spent in that state.
    	this.startTime = System.currentTimeMillis();    	
    }

    
    
    /**
     * Only chooses nextState; onTick commits it. Since state does not change in here, at most one
     * of the blocks below runs per call.
     */
    private void updateState() {
    	//Estado UNO. Esperar a que el fragmento del mapa no sea nulo
    	if (state == 1) {
    		statusMessage = "Estado UNO. Esperando AOSMViewFragment no nulo ... -> deltatime="+elapsedMillis();
    		if (mapRadarFragment!=null) {
    			//Si el fragmento existe pasar al siguiente estado
    			nextState = 2;
    		} else {
        		nextState = 1;
    		}
    	}
    	if (state == 2) {
    		statusMessage = "Estado DOS. Esperando a obtener Posición -> deltatime="+elapsedMillis();
    		// The location fallbacks, in order, are: a live fix; waiting up to 30 s; the last
    		// saved location; a hard-coded coordinate.
    		if (currentLocation!=null) {
    			// Si obtenemos posición correcta, pasar al siguiente estado
    			// Y guardarla como última posición conocida
				MainFragmentActivity.setLastLocation(currentLocation);    				    			
    			nextState = 3;
    		} else if (elapsedMillis() < 30000L) {
    			//Si aún no hemos superado el tiempo de espera, esperar
        		nextState = 2;
    		} else if (MainFragmentActivity.getLastLocation()!=null) {
    			currentLocation = MainFragmentActivity.getLastLocation();
    			// Si superamos el tiempo de espera y hay una posición guardada anteriormente, pasar al siguiente estado
        		nextState = 3;    			
    		} else {
    			//Creamos posicion falsa
    			currentLocation = new Location("");
				currentLocation.setLatitude(45.51501);
				currentLocation.setLongitude(25.367111);				
    			nextState = 3;    			
    		}
    	}
    	if (state == 3) {
    		//Estado TRES. Consultar hora del servidor
    		statusMessage = "Estado TRES. Esperando hora del servidor ... -> deltatime="+elapsedMillis();
    		// Al entrar en el estado, pedir la hora del servidor
    		if (stateChanged) {
    			// Clearing serverTime before the request stops an earlier value from satisfying
    			// the check below.
    			this.serverTime = null;
    			updateLocalTime();
    			fetchServerTime();
    		}
    		if (this.serverTime!=null) {
    			// Si ya hemos tenido respuesta, pasar al siguiente estado
    			// Y guardar el desfase obtenido
    			simulationTime = this.serverTime;
    			// For example, a local clock 5000 ms ahead of the server gives an offset of 5000,
    			// so simulation time runs 5 s behind local time.
    			this.simulationOffset = this.localTime.getTimeInMillis()-this.serverTime.getTimeInMillis();
    			MainFragmentActivity.setOffset(this.simulationOffset);
    			nextState = 4;
    		} else if (elapsedMillis() < 10000L) {
    			// Si no hemos aún tenido una respuesta del servidor, pero aún no hemos llegado al tiempo límite de espera, seguir esperando
    			nextState = 3;    			
    		} else {
    			// Usar la hora local y el último desfase guardado
    			this.serverTime = this.localTime;
    			simulationTime = this.localTime;
    			this.simulationOffset = MainFragmentActivity.getOffset();
    			// pasar al siguiente estado
    			nextState = 4;    			
    		}
    	}
    	//Estado CUATRO. Creando escenario de Simulación
    	if (state == 4) {
    		statusMessage = "Estado CUATRO. Creando escenario de simulación ... -> deltatime="+elapsedMillis();
    		// Runs for a single tick. createSimulationScenario relies on mapRadarFragment, which
    		// state 1 ensured is non-null.
    		updateSimulationTime();
    		// Crear escenario de simulación
    		createSimulationScenario();
    		simulationScenario.setCalendar(simulationTime);
    		simulationScenario.setOrigin(currentLocation);
    		simulationScenario.update();
    		ghostEngine.refreshFromScan(simulationScenario, mapView, false);    			
    		// 	pasar al estado CINCO
			nextState = 5;
    	}
    	//Estado CINCO. Simulación en curso
    	if (state == 5) {
    		statusMessage = "Estado CINCO. Simulación en curso ... -> deltatime="+elapsedMillis();
    		updateSimulationTime();
    		// Recoger hora y actualizar tramo/fantasma activo                    		    			
			simulationScenario.setCalendar(simulationTime);
    		Location origin = currentLocation;
			//Si  he llegado al final del tramo:
			if (simulationScenario.isExpired()) {
				//	Cambiar tramo					
				simulationScenario.update();
				ghostEngine.refreshFromScan(simulationScenario, mapView, true);
				logMessage="Final tramo simulacion";
			} else {
				//	Seguir en el mismo tramo
				simulationScenario.setOrigin(origin);
			} 			        		
			// State 5 lasts about one second after entry, then state 6 runs for one tick and
			// returns to 5. As a result the out-of-zone check happens roughly once a second.
			if (elapsedMillis()<1000L) {
				nextState = 5;					    				
			} else {
				nextState = 6;
			}			
    	}
    	//Comprobar si nos vamos fuera de la zona de simulacion
    	if (state == 6) {
    		statusMessage = "Estado SEIS. Comprobación fuera de zona de simulación ... -> deltatime="+elapsedMillis();    			
        	updateSimulationTime();
            // Recoger hora y actualizar tramo/fantasma activo                    		    			
        	simulationScenario.setCalendar(simulationTime);
            Location origin = currentLocation;
            // The scenario is rebuilt around the new origin only when the user is outside it.
            if (!simulationScenario.isInside(origin)) {
            	simulationScenario.setOrigin(origin);
            	simulationScenario.update();
            	ghostEngine.refreshFromScan(simulationScenario, mapView, false);    			
            }	    			
    		nextState = 5;
    	}
    }
    public GhostManager getGhostEngine() {
    	return ghostEngine;
    }
	/**
	 * Roll is stored as tilt and pitch as rotation; altitude is ignored.
	 */
	public void setSensorAngles(
			double pitch, double altitude, double roll) {
		tilt = (float)roll;
		rotation = (float)pitch;
		hasTilt = true;		
	}

	public void setLightLevel(float lux) {
		lightLevel = lux;
		hasLightLevel = true;
		
	}
	
	/**
	 * Plays a sonar ping when a ghost lies in the sweepStepDegrees-wide sector at the current
	 * radar angle. It needs a location and a positive radar range.
	 */
	void checkGhostProximity(float degreesRadar,float metersRadar) {
		if (ghostEngine!=null && currentLocation!=null && metersRadar>0) {
		    if (ghostEngine.isGhostInSector(this.currentLocation,degreesRadar,RadarView.sweepStepDegrees)) {
				if (audioPlayer != null) {
					audioPlayer.playSonar();
				}
			}
		}
		
	}

	


	public void setZoneLevel(int value) {
		zoneLevel = value;
	}

	@Override
	public void onTick(long elapsedMillis) {
		if (this.poligrafoEnabled==true && poligrafoView!=null) {
			poligrafoView.onTick(elapsedMillis);						
		}
		if (this.gaussEnabled==true && gaussMeterView!=null) {
			gaussMeterView.onTick(elapsedMillis);						
		}
		if (this.magnetophoneEnabled==true && magnetophoneView!=null) {
			magnetophoneView.onTick(elapsedMillis);						
		}
		
		previousTime = this.frameTime;


		// Runs once every FrameTimer.toFrameCount(50) ticks; each step advances the sweep by
		// sweepStepDegrees, modulo 360.
		if (radarView!=null && (this.tickCount % FrameTimer.toFrameCount(50)) == 0) {
			// After the modulo, an angle below one step means the sweep has just wrapped. With a
			// 10° step, 350 becomes 0, so ghost visibility is recomputed once per revolution.
			radarAngle = (radarAngle + RadarView.sweepStepDegrees) % 360;
		    // Ask ghosts to refresh when radar angle wraps around
		    if (radarAngle < RadarView.sweepStepDegrees) {
		    	if (ghostEngine!=null && currentLocation!=null) {
		    		ghostEngine.updateVisibility(currentLocation,radarView.getMetrosAlcanceRadar());
		    	}
		    }
		    radarView.setAngulo(radarAngle);
		    if (radarSweep == true) {
		    	radarView.refresh();
		    }
		    this.checkGhostProximity(radarAngle, radarView.getMetrosAlcanceRadar());
		}		
		if (overlayView!=null && compassEnabled==true) {
			  overlayView.setPosicionActual(currentLocation);
			  overlayView.setAzimuthGeoNorth(GeoUtils.subtract(azimuth,declination));
			  overlayView.setInclinacionMovil(tilt);
			  overlayView.setRotacionMovil(rotation);		
			  overlayView.onTick(elapsedMillis);
		}
		// The transition is committed after updateState, so stateChanged is seen by the next
		// tick's updateState.
		this.updateState();
    	if (state!=nextState) {
    		stateChanged = true;
    		startTime = System.currentTimeMillis();
    	} else {
    		stateChanged = false;
    	}
    	state = nextState;
    	now = System.currentTimeMillis();
    	
    	// lastCheckTime starts at 0, so the very first tick already runs this 3-second block.
    	if (now - this.lastCheckTime >= 3000) {    		
    		// reset time
    		this.lastCheckTime = now;
    		this.updateLocation();
    		this.updateMapLocation();
    		this.updateZones();
			if (poligrafoView!=null) {
        		// onLevelChanged is called before setNivelMedido, so the comparison uses the level
        		// the polygraph view still holds.
        		if (zoneLevel!=poligrafoView.getNivelMedido()) {						
        			onLevelChanged();
        		}
				poligrafoView.setNivelMedido(zoneLevel);						
			}
		    
    	}

	   
	
	    // Picks a random ghost from the most severe non-empty zone, in the order dark red, orange,
	    // red, and plays its sound.
	    if (this.tickCount % FrameTimer.toFrameCount(8000) == 0) {
	        // Choose one candidate to represent the scariest ghost
	    	GhostEntity candidate = null;
	    	if (soundEnabled) {
		        if (darkRedZone.size()>0) {
		            candidate = (GhostEntity) darkRedZone.get(random.nextInt(darkRedZone.size()));
		        } else if (orangeZone.size()>0) {
		            candidate = (GhostEntity)orangeZone.get(random.nextInt(orangeZone.size()));
		        } else if (redZone.size()>0) {
		            candidate = (GhostEntity)redZone.get(random.nextInt(redZone.size()));
		        }
				if (candidate!=null && audioPlayer!=null) {
			        audioPlayer.playSound(candidate.getGhostType(),candidate.getGhostId());
				}
	    	}
	    }
		// The map is rotated only after setAzimuth has delivered at least one reading.
		if (this.tickCount % FrameTimer.toFrameCount(100) == 0) {
			
			if (hasOrientation==true && mapView!=null){
				updateMapOrientation();
			}
		}
		
        
	    // Moves every ghost's clock to the current simulation time.
	    if (this.tickCount % FrameTimer.toFrameCount(250) == 0) {
	    	if (ghostEngine!=null) {
				updateSimulationTime();
				ghostEngine.advanceTime(simulationTime.getTimeInMillis());	    	    		
	    	}	    	
        }
	    if (this.tickCount % FrameTimer.toFrameCount(1000) == 0) {
		    // A reading is taken only when both interval checks pass and the meter is switched on.
		    if (gaussMeterView!=null && gaussMeterView.isEncendido()==true && (this.tickCount % FrameTimer.toFrameCount(500)) == 0) {
		        currentGhost = ghostEngine.findBestGhost(this.currentLocation,this.azimuth,this.declination);
		        if (currentGhost!=null) {
		        	// For example, a screen scale of 0.5 gives 2.5, which rounds to level 3.
		        	measuredLevel = Math.round(currentGhost.computeScreenScale(currentLocation, azimuth, declination)*5); 
			        if (gaussMeterView!=null) {
			        	gaussMeterView.setNivelMedido(measuredLevel);
			        	gaussMeterView.setMetros((int)(currentGhost.distanceFrom(currentLocation)));
			        	gaussMeterView.setAngulo(currentGhost.computeRelativeAngle(currentGhost.bearingFrom(currentLocation),azimuth,declination));
			        }		        	
		        } else {
			        if (gaussMeterView!=null) {
			        	gaussMeterView.setNivelMedido(0);
			        }
		        }		        
	        } 
		    
		}
	
	
	  // Incremented last, so tick 0 passes every modulo check.
	  this.tickCount++;
		
	}
	long lastCheckTime;
	long now, tickCount=0;



	/**
	 * The declination is overwritten by whichever fix arrives last; updateLocation later consumes
	 * the location.
	 */
	public void setGpsLocation(Location newLocation,float newDeclination) {
		
		gpsLocation = newLocation;
		declination = newDeclination;
		hasGpsFix = true;
		gpsFixTime = Calendar.getInstance().getTimeInMillis();
		         
	}
	public void setGaussMeterView(GaussMeterView currentGaussMeterView){
		gaussMeterView = currentGaussMeterView;
	}
	public void setMagnetophoneView(
			MagnetophoneView magnetophoneView) {
		this.magnetophoneView = magnetophoneView;
		
	}
	public void setPoligrafoView(PoligrafoView currentPoligrafoView) {
		poligrafoView = currentPoligrafoView;		
	}
	public void setRadarView(RadarView radarView) {
		this.radarView = radarView;
		
	}
	public void setMapRadarFragment(MapRadarFragment currentMapRadarFragment) {
		mapRadarFragment = currentMapRadarFragment;		
	}
	public void setSensorTracker(SensorTracker sensorTracker) {
		this.sensorTracker = sensorTracker;
	}

	public void setAudioPlayer(SoundManager audioPlayer) {
		this.audioPlayer = audioPlayer;
	}
	public void setOverlayView(DrawView overlayView) {
		this.overlayView = overlayView;
	}
	@Override
	public void onServerTimeReceived(Date value) {
		if (value!=null) {
		    Calendar cal = GeoUtils.toCalendar(value);
			if (cal.get(Calendar.YEAR)>2013) {
				this.serverTime = cal;
			} else {
				this.serverTime = null;	    	
			}													
		} else {
			this.serverTime = null;	    	
		}		
	}
	public void setMapController(org.osmdroid.api.IMapController currentMapController) {
		this.mapController = currentMapController;		
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		
	}
	public void setRadarSweep(boolean value){
		this.radarSweep = value;
	}
	public int getZoneLevel() {
		return zoneLevel;
	}

	public void setAzimuth(float value) {
		azimuth = value;
		hasOrientation = true;
	}
	public void vibrate(long durationMillis) {
		Vibrator v = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (v!=null) {
			v.vibrate(durationMillis);		    	
		}					
	}
	public void setNetworkLocation(Location newLocation,
			float newDeclination) {
		networkLocation = newLocation;
		declination = newDeclination;
		hasNetworkFix = true;

		networkFixTime = Calendar.getInstance().getTimeInMillis();
		         
		
	}
	public void setPoligrafoEnabled(boolean currentEnabled) {
		this.poligrafoEnabled = currentEnabled;
		
	}
	static DecimalFormat threeDigitFormat = new DecimalFormat("000");

	long networkFixTime;
    /**
     * Needs mapRadarFragment to be non-null, which state 1 ensures before this runs.
     */
    void createSimulationScenario() {

		ghostEngine.spawnGhosts(activity.getApplicationContext(), mapView, this.simulationScenario);
		
		mapRadarFragment.loadRadarOverlay();
		
        
    }
	public void setGaussEnabled(boolean currentEnabled) {
		this.gaussEnabled = currentEnabled;
		
	}
	public ArrayList getActiveGhosts() {
		return ghostEngine.getGhosts();
		
	}


	public void setMagnetophoneEnabled(boolean currentEnabled) {
		magnetophoneEnabled = currentEnabled;
		
	}
	public void updateMapLocation() {
		if (this.mapRadarFragment!=null) {
			if (this.currentLocation!=null) {
				mapRadarFragment.onLocationChanged(currentLocation);			
			}    			
		}    				
	}

	

	public void setCompassEnabled(boolean currentEnabled) {
		this.compassEnabled  = currentEnabled;		
	}
	public void updateMapOrientation() {
		if (mapRadarFragment!=null) {
			mapRadarFragment.onOrientationChanged(GeoUtils.subtract(azimuth,declination));
		}
	}
	/**
	 * The button sound plays only when a polygraph view exists and the value actually changes.
	 */
	public void setPaused(boolean value) {
		if (poligrafoView!=null && paused!=value) {
			audioPlayer.playButtonSound();
		}
		paused = value;
		onLevelChanged();
	}
	/**
	 * Green is every ghost within 500 m. The other zones are filtered from the green list: yellow
	 * within 100 m, and red, orange and dark red within 50 m, with orange and dark red also
	 * filtered by type. The level is that of the most severe non-empty zone, from 5 down to 0.
	 */
	void updateZones() {
		
        if (ghostEngine!=null) {
            greenZone = ghostEngine.filterGhosts(currentLocation, ZoneRadii.greenZoneRadius , 0,true);
            yellowZone = ghostEngine.filterGhostList(greenZone,currentLocation, ZoneRadii.yellowZoneRadius ,0,true);
            redZone = ghostEngine.filterGhostList(greenZone,currentLocation, ZoneRadii.redZoneRadius ,0,true);
            orangeZone = ghostEngine.filterGhostList(greenZone,currentLocation, ZoneRadii.redZoneRadius, GhostTypes.typeOrange,true);
            darkRedZone = ghostEngine.filterGhostList(greenZone,currentLocation, ZoneRadii.redZoneRadius ,GhostTypes.typeDarkRed,true);
            logMessage = "Zona Verde="+greenZone.size()+",Zona Amarilla="+yellowZone.size()+", Zona Roja="+redZone.size();
            if (darkRedZone.size()>0) {
            	this.setZoneLevel(5);
            } else if (orangeZone.size()>0) {            	
            	this.setZoneLevel(4);
            } else if (redZone.size()>0) {            	
            	this.setZoneLevel(3);
            } else if (yellowZone.size()>0) {            	
            	this.setZoneLevel(2);
            } else if (greenZone.size()>0) {            	
            	this.setZoneLevel(1);
            } else {
            	this.setZoneLevel(0);            	
            }
            
            // Level 5 vibrates for 500..1499 ms, levels 4 and above for 250..749 ms, levels 2 and
            // 3 for 250..499 ms, and levels 0 and 1 not at all.
            if (getZoneLevel()==5) {
            	this.vibrate(500+(random.nextInt(1000)));
            } else if (getZoneLevel()>3) {
            	this.vibrate(250+(random.nextInt(500)));
            } else if (getZoneLevel()>1) {
            	this.vibrate(250+(random.nextInt(250)));
            }
        }
		
	}
	/**
	 * Starts or stops the magnetophone audio. The button sound plays only when a magnetophone view
	 * exists and the value changes.
	 */
	public void setSoundEnabled(boolean value) {
		if (magnetophoneView!=null && soundEnabled!=value) {
			audioPlayer.playButtonSound();
		}
		soundEnabled = value;
		if (value==true) {
			if (audioPlayer!=null) {
				audioPlayer.startMagnetophone();
			}
		} else {
			if (audioPlayer!=null) {
				audioPlayer.stopMagnetophone();
			}
		}
		
		
		
	}

	/**
	 * Time since construction or since the last state change.
	 */
	long elapsedMillis() {
		return System.currentTimeMillis()-startTime;
	}
	Random random = new Random();
	/**
	 * Clearing the flag stops the same fix from being applied again on the next 3-second check.
	 */
	public Location consumeGpsLocation() {
		hasGpsFix = false;
		return gpsLocation;
	}
	public Location consumeNetworkLocation() {
		hasNetworkFix = false;
		return networkLocation;
	}



	public Location getCurrentLocation() {
		return currentLocation;
	}



	/**
	 * A network fix takes priority and also drops any pending GPS fix. With no new fix,
	 * currentLocation keeps its previous value.
	 */
	public void updateLocation() {		
		if (hasNetworkFix==true) {
			currentLocation = consumeNetworkLocation();
			hasGpsFix = false;
		} else if (hasGpsFix==true) {
				currentLocation = consumeGpsLocation();				
		}
		
		if (currentLocation!=null) {
			MainFragmentActivity.setLastLocation(currentLocation);    			
		}
	}



	public void onLevelChanged() {
		
	}



	public boolean isPaused() {
		return paused;
	}



	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	TimeFetchTask timeClient;

	
	/**
	 * State 3 then polls serverTime, which onServerTimeReceived sets.
	 */
	public void fetchServerTime() {
		this.serverTime = null;
		timeClient.execute();
	}

	public void updateLocalTime() {
		this.localTime = Calendar.getInstance();
	}

	/**
	 * Refreshes localTime and derives simulation time as local time minus the stored offset.
	 */
	public void updateSimulationTime() {
		Calendar newTime = Calendar.getInstance();
		updateLocalTime();
		newTime.setTimeInMillis(this.localTime.getTimeInMillis()-this.simulationOffset);
		this.simulationTime = newTime;
	}
	
}
