package com.cyredor.ghostsandspiritspro;

import android.location.Location;

import java.util.Calendar;
import java.util.Random;

// Zona cuadrada de la cuadrícula UTM y ventana de tiempo en la que se generan los fantasmas
// de forma determinista a partir de la posición del observador y la hora actual
public class SpawnZone {
	public static int gridSize = 1000;           // lado de la zona, en metros
	/**
	 * 600000 ms; windows start at multiples of this from the epoch, not from when the app opened.
	 */
	public static int windowMillis = 10 * 60 * 1000; // duración de la simulación, 10 minutos 
	public static float densityPerKm2 = 60.0F;
	/**
	 * With a threshold of 0.89 and a band of 0.07, draws below 0.89 are red, up to 0.96 orange,
	 * and the rest dark red.
	 */
	public static float levelThreshold = 0.89F;  // umbral para determinar si aparece un siguiente tipo de fantasma
	public static float levelBand = 0.07F; // franja de probabilidad del tipo intermedio
	public static float lowRate = 0.04F;
	
	private long windowStart;
	private long windowEnd;
	private long seedStart;
	private long seedEnd;	
	long minX;
	long minY;
	long maxX;
	long maxY;
	Random random;
	private Location origin;	
	private UtmCoordinate utmPosition;
	private Location southWest;
	private Location northEast;
	private Calendar calendar;
	String debugInfo;
	
	// Constructor
	public SpawnZone() {

		// The calendar is captured once; isExpired only advances if a newer Calendar is set.
		Calendar cal = Calendar.getInstance();
		Location defaultLocation = new Location("");
		defaultLocation.setLatitude(45.51501);
		defaultLocation.setLongitude(25.367111);

		// Localización por defecto y momento actual
		this.setCalendar(cal);
		this.setOrigin(defaultLocation);
	}
	
	// Interpola linealmente entre dos valores
	public static double interpolate(double a, double b, float f) {
		// f in 0..1 gives a..b; randomPosition relies on that to stay inside the box.
		double delta = b - a;
		return (f * delta) + a;
	}
	
	// Clasificación del tipo de fantasma de acuerdo con un número aleatorio
	public static int levelFor(float rnd) {
		if (rnd < SpawnZone.levelThreshold)
			return GhostTypes.typeRed;
		else if (rnd < SpawnZone.levelThreshold + SpawnZone.levelBand)
			return GhostTypes.typeOrange;
		else
			return GhostTypes.typeDarkRed;
	}
	
	// Redondea x hacia abajo al múltiplo de m
	public static long floorToMultiple(double x, int m) {
		// Floors toward negative infinity: 512345.6 with 1000 gives 512000, and -1 gives -1000.
		return (long)(Math.floor(x/m) * m);
	}
	
	// Genera una semilla sumando el huso, las coordenadas y el tiempo
	public static long combineSeed(int s, long x, long y, long t) {
		// A plain sum, so nearby different cells and times can share a seed: moving 1000 m east
		// matches moving 1000 m north.
		return s + x + y + t;
	}
	
	// Actualiza los valores de la zona en la posición y momento actuales
	public void update() {
		// update() must run before randomPosition, isInside or toString, which read fields set
		// only here.
		utmPosition = new LatLonPoint(origin.getLatitude(), origin.getLongitude()).toUtm();
		minX = SpawnZone.floorToMultiple(utmPosition.getEasting(), SpawnZone.gridSize);
		minY = SpawnZone.floorToMultiple(utmPosition.getNorthing(), SpawnZone.gridSize);
		maxX = minX + gridSize;
		maxY = minY + gridSize;
		
		// Esquinas inferior izquierda (suroeste) y superior derecha (nordeste)
		UtmCoordinate utmSW = new UtmCoordinate(minX, minY, utmPosition.getLatitudeBand(), utmPosition.getZoneNumber());
		LatLonPoint gpsSW = utmSW.toLatLng();
		southWest = new Location("");
		southWest.setLatitude(gpsSW.getLatitude());
		southWest.setLongitude(gpsSW.getLongitude());
		UtmCoordinate utmNE = new UtmCoordinate(maxX, maxY, utmPosition.getLatitudeBand(), utmPosition.getZoneNumber());
		LatLonPoint gpsNE = utmNE.toLatLng();
		northEast = new Location("");
		northEast.setLatitude(gpsNE.getLatitude());
		northEast.setLongitude(gpsNE.getLongitude());
	
		// Crea la ventana de simulación de 10 minutos
		this.windowStart = SpawnZone.floorToMultiple(calendar.getTimeInMillis(),SpawnZone.windowMillis);
		this.windowEnd = this.windowStart + SpawnZone.windowMillis;
		// seedEnd equals the next window's seedStart, so the end state of one window is the start
		// of the next.
		this.seedStart = SpawnZone.combineSeed(utmPosition.getZoneNumber(), minX, minY, windowStart);
		this.seedEnd = SpawnZone.combineSeed(utmPosition.getZoneNumber(), minX, minY, windowEnd);
		
		this.debugInfo = "semillaInicio="+seedStart+"\n"+"semillaFin="+seedEnd;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}
	
	// Comprueba si la localización está dentro de la zona con un margen de 20 metros
	public boolean isInside(Location checkme) {
		UtmCoordinate utm = new LatLonPoint(checkme.getLatitude(), checkme.getLongitude()).toUtm();
 		// The 20 m margin keeps a user on the edge from flickering in and out of the zone.
 		return ((utm.getEasting() >= (minX-20.0F)) && (utm.getEasting() <= (maxX+20.0F))) &&
		 	   ((utm.getNorthing() <= (maxY+20.0F)) && (utm.getNorthing() >= (minY-20.0F)));
	}

	// Devuelve la esquina suroeste
	public Location getSouthWest() {
		return southWest;
	}	
	
	// Devuelve la localización del origen
	public Location getOrigin() {
		return origin;
	}
	
	// Actualiza los datos de la localización actual
	public void setOrigin(Location origin) {
		this.origin = origin;
	}
	
	// Devuelve la esquina nordeste
	public Location getNorthEast() {
		return northEast;
	}
	
	// Devuelve el momento actual
	public Calendar getCalendar() {
		return calendar;
	}
	
	// Devuelve si la ventana de simulación ha terminado
	public boolean isExpired() {
		// True from the exact end millisecond onward, so the next update() starts a new window.
		return calendar.getTimeInMillis() >= windowEnd;
	}	
	
	
	// Reinicia el generador pseudoaleatorio con la semilla inicial
	public void resetRandomStart() {
		// Each reset replays the same sequence from the start; callers must draw in the same order
		// to reproduce results.
		this.random = new Random(this.seedStart);
	}

	// Reinicia el generador pseudoaleatorio con la semilla final
	public void resetRandomEnd() {
		this.random = new Random(this.seedEnd);
	}
	
	// Devuelve el siguiente número real pseudo-aleatorio entre 0.0f y 1.0f
	public float nextFloat() {
		// Throws if neither reset method has run yet, as random starts null.
		return this.random.nextFloat();
	}

	// Devuelve el valor de comienzo de simulación
	public long getWindowStart() {
		return this.windowStart;
	}
	
	// Devuelve el valor de fin de simulación
	public long getWindowEnd() {
		return this.windowEnd;
	}	
	
	// Devuelve el número de fantasmas de la zona según la densidad especificada
	public int cellCount() {
		// Integer division: 1000*1000/1000000 is 1, so 60 ghosts; a grid under 1000 m gives 0, and
		// 46341 m or more overflows int.
		return (int)Math.ceil(gridSize*gridSize/1000000 * densityPerKm2);
	}
	
	// Posición aleatoria dentro de la zona
	public Location randomPosition() {
		Location interpolated = new Location("");
		// Draws two floats, latitude first; changing the order changes every generated position.
		interpolated.setLatitude(SpawnZone.interpolate(southWest.getLatitude(), northEast.getLatitude(), this.nextFloat()));
		interpolated.setLongitude(SpawnZone.interpolate(southWest.getLongitude(), northEast.getLongitude(), this.nextFloat()));
		return interpolated;
	}
	
	// Fracciones de inicio y fin dentro de [0, 1]
	public float[] randomFractions() {
		// fractions[0] is 0 half the time, otherwise random; fractions[1] is always at least
		// fractions[0] and at most 1.
		float[] fractions = new float[2];
			// Primero: establece el punto de partida
			float startChoice = this.nextFloat();
			// Both floats are drawn even when only one is used, keeping the number of draws fixed
			// at four per call.
			float startValue = this.nextFloat();
			if (startChoice <= .5F)	
				fractions[0] = 0.0F;
			else
				fractions[0] = startValue; // 0 ... 1
	
			// Segundo: establece el punto de destino
			float endChoice = this.nextFloat();
			float endValue = this.nextFloat();
			if (endChoice <= .5F)
				fractions[1] = 1.0F;
			else
				fractions[1] = fractions[0] + (endValue * (1-fractions[0])); // fractions[0] + [0...1) * (1-fractions[0])
		return fractions;
	}
	
	@Override
	public String toString() {
		String values;
		// Throws if update() has not run, since utmPosition is still null.
		values = "UTM posición actual="+this.utmPosition.toString()+"\n";
		values += "GPS Esq inf Izq="+GeoUtils.formatLocation(southWest)+"\n";
		values += "GPS Esq Sup Dcha="+GeoUtils.formatLocation(northEast)+"\n";
		values += "Comienzo simulacion="+this.windowStart+"\n";
		values += "Fin simulacion="+this.windowEnd+"\n";
		return values;
	}
}
