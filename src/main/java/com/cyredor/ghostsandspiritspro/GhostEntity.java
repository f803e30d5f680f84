/*
 * Models one ghost as an osmdroid overlay item that travels in a straight line from a start
 * location toward an end location over a timed segment. The caller sets the segment times, the
 * endpoints and the visible percentages, then calls updateMotion to derive speed and heading. Each
 * updateTime call advances the clock, raises a refresh request once refreshIntervalMillis has
 * passed since the last resetRefresh, and re-places the map point by dead reckoning from the
 * start. updateVisibility and updateFrameAndPosition turn that position into nearby/visible flags,
 * screen coordinates, alpha and the animation frame. The three check*Zone methods read those
 * results to decide whether a ghost of their type has stayed near screen centre long enough.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class GhostEntity extends org.osmdroid.views.overlay.OverlayItem {
	
	/**
	 * Set by requestRefresh (through checkRefreshInterval) and cleared by resetRefresh.
	 * isInVisibleWindow returns false while it is false, so a ghost cannot be nearby or visible
	 * between refreshes.
	 */
	private boolean refreshPending;

	/**
	 * Simulation time of the last resetRefresh. It starts at 0, so the first request fires once
	 * currentTime reaches refreshIntervalMillis.
	 */
	private long lastRefreshTime;

	String debugInfo = "";
	public int refreshIntervalMillis = 180000;   // 3 Minutes
	boolean enabled = false;
	/**
	 * Segment bounds in milliseconds of the caller's clock; getElapsedTime measures from
	 * segmentStart.
	 */
	private long segmentStart;
	private long segmentEnd;
	/**
	 * Fractions of the segment duration that bound the visible window; see getVisibleStartTime.
	 */
	private float startPercent;
	private float endPercent;
	/**
	 * Distance per second: updateMarkerPosition multiplies it by elapsed milliseconds and divides
	 * by 1000.
	 */
	private float speed;
	
	private float heading;
	private Location startLocation;
	private Location endLocation;
	private Location currentLocation;
	private long currentTime;
	private long previousTime;
	private MapView mapView;
	Context context;
	public GhostEntity(Context gContext, Bitmap[] bitmaps, int bigBitmapIndex, int ghostType, int ghostId, MapView mMapView, 
			LatLng ghostPos, long gFrameTime, String title, String snippet) {
		super(title,snippet,new GeoPoint(ghostPos.latitude, ghostPos.longitude));
		frames = bitmaps;
		this.bigBitmapIndex = bigBitmapIndex;
		lastFrameTime = gFrameTime;
		this.ghostType = ghostType;
		this.ghostId = ghostId;
        // Start and end are both set to the spawn point, so they coincide until setEndLocation or
        // setStartLocation replaces them.
        startLocation = new Location("");
        startLocation.setLatitude(ghostPos.latitude);
        startLocation.setLongitude(ghostPos.longitude);
        endLocation = new Location("");
        endLocation.setLatitude(ghostPos.latitude);
        endLocation.setLongitude(ghostPos.longitude);
        // Read back from the overlay point that the super constructor has just set.
        currentLocation = getCurrentPosition();
        currentTime = gFrameTime;
        previousTime = currentTime;
        distance = 0;
        
        mapView = mMapView;
        context = gContext;
	}

	Bitmap[] frames;
	int bigBitmapIndex;

	long lastFrameTime;
	int ghostType;
	int ghostId;
	int frameDurationMillis = 250;
	int frameIndex = 0;
	int frameDirection = 1;

	/**
	 * Written by updateVisibility or setNearby, except inFrontOfUser, which updateFrameAndPosition
	 * recomputes on every call.
	 */
	boolean nearby = false, visible = false, inFrontOfUser = false;
	float alpha = 1.0f;
	int screenX, screenY;
	int jitterToggle =0;
	
	/**
	 * Each zone check keeps an armed flag, the frame time when arming happened, and a 2000 ms hold
	 * before it reports true.
	 */
	boolean redActive = false;	
	long redStartTime, redHoldTime  = 2000;
	boolean orangeActive = false;
	long orangeStartTime, orangeHoldTime  = 2000;
	boolean darkRedActive = false;
	long darkRedStartTime, darkRedHoldTime  = 2000;

	private float distance;

    /**
     * Static, so every GhostEntity sees the same value.
     */
    static public SpawnZone sharedScenario;
	
	/**
	 * Subtracts the device heading (azimuth combined with declination through GeoUtils.subtract)
	 * from the wrapped ghost bearing, wraps the difference to 0..360, and then folds it into a
	 * signed range.
	 */
	public float computeRelativeAngle(float ghostBearing, float deviceAzimuth, float deviceDeclination) {
		return GeoUtils.wrapSigned180(
			GeoUtils.wrap360(
				GeoUtils.wrap360(ghostBearing)-
				GeoUtils.subtract(
					deviceAzimuth,deviceDeclination
				)
			)
		);
	}
	/**
	 * Multiplies a distance weight by an angle weight from GeoUtils. SimulationController
	 * multiplies this result by 5 and rounds it to get the gauss meter level.
	 */
	public float computeScreenScale(Location currentLocation, float deviceAzimuth, float deviceDeclination) {
		
		float distance = this.distanceFrom(currentLocation);
		float bearing = this.bearingFrom(currentLocation);
		
		float relativeAngle = this.computeRelativeAngle(bearing, deviceAzimuth, deviceDeclination);

		float anglePercentage = GeoUtils.angleWeight(relativeAngle);

		float distancePercentage = GeoUtils.distanceWeight(distance);
		
		float screenScale = distancePercentage * anglePercentage;
		
		return screenScale;
	}
	
	public int getGhostType() {
		return ghostType;
	}


	public void setStartPercent(float percent) {
		startPercent = percent;
	}

	/**
	 * Places the ghost at the horizontal centre and three quarters down the canvas, and nudges x
	 * by 1% to alternate sides on each call. For a width of 1000, x alternates between 495 and
	 * 505. The alpha of 2 is above the 0..1 range that updateFrameAndPosition produces.
	 */
	void jitterAtCentre(int canvasWidth, int canvasHeight) {
		screenX = (int)(canvasWidth/2);
		screenY = (int)(canvasHeight*(0.75f));
		alpha = 2;
		if (jitterToggle == 0) {
			screenX = (int)(screenX*0.99f);
		} else {
			screenX = (int)(screenX*1.01f);
		}
		
		jitterToggle = (jitterToggle+1) %2;
	}
	/**
	 * Resets both clocks to the segment start, so getElapsedTime is 0 until the next updateTime.
	 */
	public void setSegmentStart(long tiempoComienzoTramo) {
		segmentStart = tiempoComienzoTramo;
        currentTime = segmentStart;
        previousTime = currentTime;
	}

	/**
	 * Cached by updateFrameAndPosition. The zone checks read screenAngle, so they see the value
	 * from the most recent frame update.
	 */
	float scale,screenAngle;
    public void updateFrameAndPosition(long frameTime, int canvasWidth, int canvasHeight, float inclinacionMovil, float phoneRotation, Location currentReferenceLocation,float azimuthGeoNorth) {
		if (frames!=null) {
			if (frames.length>1) {
				// Ping-pong animation: with 4 frames the index runs 1,2,3,2,1,0,1… and advances
				// only after frameDurationMillis. currentFrame stays unset until the first
				// interval has elapsed.
				long delta = frameTime - this.lastFrameTime;
	    		if (delta >= this.frameDurationMillis) {
	    			if (frameDirection > 0) {					
						frameIndex += 1;
	    				if (frameIndex >= frames.length-1) { // that's the last
	    					frameDirection = -1;
	    				}
	    			} else {
						frameIndex -= 1;
	    				if (frameIndex <= 0) { // that's the first
	    					frameDirection = 1;
	    				}
	    			}
					debugInfo = "frameActual="+frameIndex;
					Log.d("Ghost",debugInfo);
					currentFrame = frames[frameIndex];						    							
	    			lastFrameTime = frameTime;
	    		}
			} else if (frames.length==1) {
				currentFrame = frames[0];
			} else {
				currentFrame = null;
			}
		}
		
		// screenAngle is the complemented, wrapped bearing relative to the azimuth, plus the phone
		// rotation. isAngleVisible(40) accepts 70..110 degrees.
		float relativeAngle = GeoUtils.complementAngle(bearingFrom(currentReferenceLocation)-azimuthGeoNorth);		
		screenAngle = GeoUtils.wrap360(relativeAngle) + phoneRotation;
		float referenceDistance = distanceFrom(currentReferenceLocation);
		// Scale grows with distance: a ghost 25 m away gives 25/50 = 0.5, then 0.45 after the 0.9
		// factor.
		scale = referenceDistance/(DistanceThresholds.nearDistance);
		scale=scale*0.9f;
		
		inFrontOfUser =  isAngleVisible(40.0f,screenAngle);

		if (inFrontOfUser) {
			// Maps 70° to the right edge and 110° to the left edge. For example, 90° on a 1000 px
			// canvas gives 1000 - 20*1000/40 = 500.
			screenX = (int)(canvasWidth-((screenAngle-70.0f)*canvasWidth/40.0f));
			// A tilt of 0 puts the ghost at mid-height, and a tilt of ±40 puts it at the bottom or
			// top edge.
			screenY = (int)(canvasHeight/2.0f+(inclinacionMovil/40.0f)*(canvasHeight/2.0f));
			// Fades linearly with distance: at 25 m of 50 the alpha is 0.5, and it never drops
			// below 0.01.
			alpha = Math.max(0.01f, 1.0f - (distanceFrom(currentReferenceLocation) / DistanceThresholds.nearDistance));			
		} else {
			screenX = 0;
			screenY = 0;
			alpha = 1.3f;
		}
		
	}




	
	public void setStartLocation(Location startLocation) {
		this.startLocation = startLocation;
	}

	/**
	 * Sets both flags together, unlike updateVisibility, which uses two separate thresholds.
	 */
	public void setNearby(boolean nearby) {
		this.nearby = nearby;
		this.visible = nearby;

	}

	Bitmap currentFrame;
	/**
	 * The window is centred on 90°. A width of 40 accepts 70..110 and a width of 30 accepts
	 * 75..105, both bounds inclusive.
	 */
	boolean isAngleVisible(float width, float ang) {
        // ang and width in degrees
        float half = width / 2f;
        float min = 90f - half; // left edge
        float max = 90f + half; // right edge
        return ang <= max && ang >= min;
    }
	public int getGhostId() {
		return ghostId;
	}
	
	public void setEndPercent(float percent) {
		endPercent = percent;
	}
	
	public void setSegmentEnd(long tiempoFinTramo) {
		segmentEnd = tiempoFinTramo;
	}

	

	/**
	 * Coordinates are truncated to integer microdegrees.
	 */
	public void moveMarker(Location ubicacion) {
        this.getPoint().setCoordsE6( (int) (ubicacion.getLatitude() * 1E6), 
        		          (int) (ubicacion.getLongitude() * 1E6));
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;	
	}
	/**
	 * Needs the segment times and both endpoints to be set first. A zero-length segment passes a
	 * travel time of 0 to GeoUtils.speed.
	 */
	public void updateMotion() {
        long ghostTravelTime = (segmentEnd-segmentStart);
        float velocityConstant = GeoUtils.speed(startLocation, endLocation, ghostTravelTime);
        float headingConstant = GeoUtils.bearing(startLocation, endLocation);	       
        
		setSpeed(velocityConstant);
		setHeading(headingConstant);	
	}
	
	public void setSpeed(float velocityConstant) {
		speed = velocityConstant;
	}

	

	/**
	 * The clock advances first, so the refresh check and the marker position both use the new
	 * time.
	 */
	public void updateTime(long frameTime) {
		previousTime = currentTime;
		currentTime = frameTime;
		checkRefreshInterval();
		updateMarkerPosition();
	}

	
	private void updateMarkerPosition() {
        // The position is recomputed from startLocation on every call rather than added step by
        // step. For example, a speed of 2 with 30000 ms elapsed gives 60.
        distance = (speed*getElapsedTime())/1000;
        LatLng coordenadasPosicion = GeoUtils.destinationPoint(startLocation, distance, heading);
        currentLocation = getCurrentPosition();
        this.getPoint().setCoordsE6( (int) (coordenadasPosicion.latitude * 1E6), (int) (coordenadasPosicion.longitude * 1E6));	        
	}
	
	public void setEndLocation(Location coordinates) {
        endLocation = coordinates;
	}

	

	/**
	 * Measured to the overlay point, which updateMarkerPosition keeps moving.
	 */
	public float distanceFrom(Location source) {		
		Location destination = this.getCurrentPosition();
		return source.distanceTo(destination);
	}
	/**
	 * Restarts the refresh interval from currentTime and hides the ghost until the next request.
	 */
	public void resetRefresh() {
		refreshPending = false;
	    lastRefreshTime = currentTime;
	}
	public void setHeading(float anguloEntreOrigenyDestino) {
		heading = anguloEntreOrigenyDestino;
	}
	/**
	 * Only red ghosts can trigger. The timer arms on the first frame where the ghost is visible
	 * and within 75..105°, and any frame outside that range disarms it. For example, if it arms at
	 * t=1000 and the ghost stays in view, the method returns true from t=3000 onward.
	 */
	public boolean checkRedZone(long frameTime) {
		if (ghostType == GhostTypes.typeRed) {
			//checkear si esta activo para actualizar los valores si hace falta
			if (this.isVisible()==true && this.isAngleVisible(30.0f, this.getScreenAngle()) == true) {
				if (!redActive) {
					redActive = true;
					redStartTime = frameTime;
				}
				
			} else {
				redActive = false;
			}
			if (redActive ==true && (frameTime-redStartTime >= redHoldTime)) {				
				return true;
			} else {
				return false;
			}
			
			
		} else {
			return false;
		}
	}

	public float bearingFrom(Location source) {		
		Location destination = this.getCurrentPosition();
		return source.bearingTo(destination);
	}

	public void requestRefresh() {
		this.refreshPending = true;
		
	}
	/**
	 * Same arming and hold logic as checkRedZone, but for orange ghosts and the orange fields.
	 */
	public boolean checkOrangeZone(long frameTime) {
		if (ghostType == GhostTypes.typeOrange) {
			//checkear si esta activo para actualizar los valores si hace falta
			if (this.isVisible()==true && this.isAngleVisible(30.0f, this.getScreenAngle()) == true) {
				if (!orangeActive) {
					orangeActive = true;
					orangeStartTime = frameTime;
				}
				
			} else {
				orangeActive = false;
			}
			if (orangeActive ==true && (frameTime-orangeStartTime >= orangeHoldTime)) {				
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}		
	}
	

    /**
     * For a segment from 0 to 60000 with startPercent 0.25 the result is 15000; with endPercent
     * 0.75, getVisibleEndTime returns 45000.
     */
    public long getVisibleStartTime() {
        return segmentStart+(long)(startPercent * (segmentEnd-segmentStart));
    }

    public long getVisibleEndTime() {
        return segmentStart+(long)(endPercent * (segmentEnd-segmentStart));
    }

    /**
     * Outside the window both flags are cleared. Inside it, nearby means within 50 m and visible
     * means within 45 m, so with the default thresholds a visible ghost is always also nearby.
     */
    public void updateVisibility(Location currentLocation) {
        if (isInVisibleWindow()) {
            float distance = distanceFrom(currentLocation);
            if (distance <= DistanceThresholds.nearDistance) {
                nearby = true;
            } else {
                nearby = false;
            }
            			

            if (distance <= DistanceThresholds.visibleDistance) {
                visible = true;
            } else {
                visible = false;
            }
        } else {
            nearby = false;
            visible = false;
        }
		
	}
	
	/**
	 * Same arming and hold logic as checkRedZone, but for dark red ghosts and the darkRed fields.
	 */
	public boolean checkDarkRedZone(long frameTime) {
		if (ghostType == GhostTypes.typeDarkRed) {
			//checkear si esta activo para actualizar los valores si hace falta
			if (this.isVisible()==true && this.isAngleVisible(30.0f, this.getScreenAngle()) == true) {
				if (!darkRedActive) {
					darkRedActive = true;
					darkRedStartTime = frameTime;
				}
				
			} else {
				darkRedActive = false;
			}
			if (darkRedActive ==true && (frameTime-darkRedStartTime >= darkRedHoldTime)) {				
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}		
	}
    /**
     * Whether a refresh is pending and the current time falls within the visible window.
     */
    public boolean isInVisibleWindow() {
    	// The isVisible() line in this debug text checks only the time window and leaves out
    	// refreshPending.
    	debugInfo =  "tiempoActualMillis="+currentTime+"\n"+
		  		 "tiempoComienzoTramoSimulacion="+segmentStart+"\n"+
		  		 "tiempoFinTramoSimulacion="+segmentEnd+"\n"+
		  		 "percentInicioVisible="+startPercent+"\n"+
		  		 "percentFinVisible="+endPercent+"\n"+
		  		 "getTiempoComienzoVisible()="+getVisibleStartTime()+"\n"+
		  		 "getTiempoFinVisible()="+getVisibleEndTime()+"\n"+
		  		 "isVisible()="+((currentTime >= getVisibleStartTime()) && (currentTime <= getVisibleEndTime()));
		return refreshPending==true && (currentTime >= getVisibleStartTime()) && (currentTime <= getVisibleEndTime());
    }

	/**
	 * Returns the ghost's segment start point.
	 */
	public Location getStartLocation() {
		return startLocation;
	}

	/**
	 * Negative if currentTime is earlier than segmentStart.
	 */
	public long getElapsedTime() {
		return currentTime-segmentStart;
	}

	public Location getCurrentPosition() {		
        return toLocation(getPoint());
	}
	public Location getEndLocation() {
		return endLocation;
	}
	public void checkRefreshInterval() {
	    // The !refreshPending guard stops a pending request from being raised again on every tick.
	    if (!refreshPending && (currentTime - lastRefreshTime) >= refreshIntervalMillis) {
	        requestRefresh();
	    }
		
	}
	
	/**
	 * Builds a new Location on each call, so callers never share the overlay's point object.
	 */
	public static Location toLocation( GeoPoint gp ) {
	    Location loc = new Location("");
	    loc.setLatitude(gp.getLatitude());
	    loc.setLongitude(gp.getLongitude());
	    return loc;
	}


	public Bitmap getFrame() {
		return currentFrame;
	}

	/**
	 * Looks the bitmap up in BitmapCache by index on every call.
	 */
	public Bitmap getBigBitmap() {
        return BitmapCache.getBigGhostBitmap(context, bigBitmapIndex);
	}


	public float getScreenAngle() {
		return screenAngle;
	}

	public boolean isNearby() {
		return nearby;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isInFront() {
		return inFrontOfUser;
	}

	public int getScreenX() {
		return screenX;
	}
	public int getScreenY() {
		return screenY;
	}
	public float getAlpha() {
		return alpha;
	}

	public boolean isEnabled() {
		return enabled;
	}
	public float getScale() {
		return scale;
	}
	
	
}
