package com.cyredor.ghostsandspiritspro;

import android.graphics.Point;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class GeoUtils {
	
	// Angle conversion
	public static float toRadians(float degrees) {
		// Degrees to radians: 180 gives PI.
		return (float)((degrees / 180.0f) * Math.PI);
	}
	
	// Subtraction - A-B
	public static float subtract(float a, float b) {
		return a-b;
	}
	
	//Point-to-point distance
	public static float pointDistance(Point pa, Point pb) {
		return (float)Math.sqrt(Math.pow(pa.x - pb.x, 2.0) + Math.pow(pa.y - pb.y, 2.0));
	}
	
	// Distance between two locations
	public static float distance(Location a, Location b) {
		return a.distanceTo(b);
	}
	
	// Speed between two locations
	public static float speed(Location a, Location b, long deltaMilliseconds) {
		// deltaMilliseconds of 0 divides by zero and gives infinity or NaN, not an exception.
		return a.distanceTo(b) / (deltaMilliseconds / 1000f);
	}
	
	// Punto situado a la distancia y rumbo (en grados) dados desde el origen, calculado en coordenadas UTM
	public static LatLng destinationPoint(Location origin, float distance, float bearingDegrees) {
		LatLonPoint position = new LatLonPoint(origin.getLatitude(), origin.getLongitude());
		UtmCoordinate utmPosition = position.toUtm();
		// Conversión de coordenadas polares a cartesianas
		float x = (float)(distance * Math.cos(toRadians(complementAngle(bearingDegrees))));
		float y = (float)(distance * Math.sin(toRadians(complementAngle(bearingDegrees))));
		// The result keeps the origin's zone and band even if the offset crosses a zone edge.
		UtmCoordinate utmDestination = new UtmCoordinate(x+utmPosition.getEasting(), utmPosition.getNorthing()+y, utmPosition.getLatitudeBand(), utmPosition.getZoneNumber());
		LatLonPoint destination = utmDestination.toLatLng();
		return new LatLng(destination.getLatitude(), destination.getLongitude());
	}
	
	// Formatea la localización para imprimirla: latitud y longitud con 6 decimales separadas por coma
	public static String formatLocation(Location location) {
		return (GeoUtils.roundToScale(location.getLatitude(), 6) + "," + GeoUtils.roundToScale(location.getLongitude(), 6));
		
	}
	
    // Función auxiliar para recortar a la escala indicada redondeando hacia cero
    private static BigDecimal roundToScale(double input, int scale) {
        if(input > 0)
        	return new BigDecimal(String.valueOf(input)).setScale(scale, BigDecimal.ROUND_FLOOR);
        else
        	return new BigDecimal(String.valueOf(input)).setScale(scale, BigDecimal.ROUND_CEILING);
    }
	
	// Convert date to calendar
	public static Calendar toCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
	// Complementary angle
	public static float complementAngle(float degrees) {
		// 30 gives 60.
		return (90 - degrees);
	}
	
	// Bearing in degrees from a to b
	public static float bearing(Location a, Location b) {
		return a.bearingTo(b);
	}	
	
	// Angle functions
	public static float wrap360(float x) {
		// Java % keeps the sign, so -30 % 360 is -30 and the add makes it 330.
		float wrapped = x % 360;
		return wrapped < 0 ? wrapped + 360 : wrapped;
	}
	
	/**
	 * Expects input already in 0..360: 270 becomes -90; values below -180 pass unchanged.
	 */
	public static float wrapSigned180(float bearing) {
		if (bearing <= 180)
			return bearing;
		else
			return -(360 - bearing);
	}
	
	// Peso según el ángulo: cuanto menor, mayor
	public static float angleWeight(float angle) {
		// Bands are half-open: 20 exactly gets 0.80, and 100 or more gets 0.
		float absAngle = Math.abs(angle);
		if (absAngle < 20.0F)
			return 1.00F;
		else if (absAngle < 30.0F)
			return 0.80F;
		else if (absAngle < 40.0F)
			return 0.60F;
		else if (absAngle < 75.0F)
			return 0.40F;
		else if (absAngle < 100.0F)
			return 0.20F;
		else
			return 0.0F;
	}	
	
	// Peso según la distancia: cuanto más cerca, mayor
	public static float distanceWeight(float distance) {
		if (distance < 25.0F)
			return 1.00F;
		else if (distance < 50.0F)
			return 0.80F;
		else if (distance < 100.0F)
			return 0.60F;
		else if (distance < 250.0F)
			return 0.40F;
		else if (distance < 500.0F)
			return 0.20F;
		else
			return 0.0F;
	}	
}
