/*
 * Hosts the instrument pages in a ViewPager driven by action bar tabs, and builds the shared
 * static ticker, handing it the sensor tracker and sound manager created here. Last location,
 * server time offset, run count and rated flag live in static fields: loadState fills them from
 * SharedPreferences in onCreate, and saveState writes them back in onPause. onResume resumes
 * sensors, sound and music and starts a new FrameTimer; onPause pauses them and joins that thread
 * before saving. onTick passes every tick it receives on to the ticker. In the FREE edition, every
 * third run shows a rating dialog unless the app is already rated; other runs create an
 * interstitial ad manager instead.
 */
package com.cyredor.ghostsandspiritspro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * Actividad principal. Aloja el poligrafo y demas instrumentos
 *
 */

public class MainFragmentActivity extends ActionBarActivity implements
		ActionBar.TabListener, TickListener {

	/**
	 * Compared against "FREE" by isFreeEdition, onCreate and MoreAppsActivity to choose the ad and
	 * rating behaviour; with "PRO" those branches are skipped.
	 */
	public static String edition = "PRO";
	
	public static String packageName;
	Context appContext;
	
	ViewPager pager;
	
	InstrumentPagerAdapter pagerAdapter;
	SensorTracker sensorTracker;
	SoundManager soundManager;
	FrameTimer samplingThread;
	/**
	 * Public and static, so it is shared across the app; each onCreate replaces it with a new
	 * instance from createTicker.
	 */
	public static SimulationController ticker;
	private InterstitialAdManager interstitialAd;
	/**
	 * Starts true for every new instance and is cleared in onCreate, so executionCount rises by
	 * exactly one per onCreate.
	 */
	public boolean firstRun = true;
	
	String statusMessage;
	private SharedPreferences preferences;
	
	private Vibrator vibrator;

	
	/**
	 * Process-wide values that saveState stores in SharedPreferences and loadState restores.
	 */
	public static Location lastLocation;
	public static long offset;
	public static int executionCount;
	public static boolean rated;
	MediaPlayer backgroundMusic;
	

	/**
	 * Builds a yes/no dialog on the given context; yes is handled by an
	 * ActivityLaunchClickListener and no by a NoOpClickListener, both built from that same
	 * context.
	 */
	public static void showBuyProDialog(Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dialogBuilder.setTitle(R.string.prompt_comprar_pro_etiqueta);

		dialogBuilder.setMessage(R.string.texto_comprar_pro_etiqueta);
		dialogBuilder.setPositiveButton(R.string.si_etiqueta,
				new ActivityLaunchClickListener(context));
		dialogBuilder.setNegativeButton(R.string.no_etiqueta,
				new NoOpClickListener(context));
		dialogBuilder.show();
	}
	

	public static long getOffset() {
		return offset;
	}
	public static void setOffset(long offset) {
		MainFragmentActivity.offset = offset;
	}
	

	public static Location getLastLocation() {
		return lastLocation;
	}

	public static void setLastLocation(Location location) {
		MainFragmentActivity.lastLocation = location;
	}

	void createTicker() {
		ticker = new SimulationController(this);
	}

	void initVibrator() {
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	public static boolean isFreeEdition(){
		return edition.equals("FREE");
	}
/*
 * Método para adquirir PRO desde FREE
 */
    public static void openPlayStorePage(Context cnt) {
        // Targets the store page of this app's package name with "pro" appended; any exception
        // from startActivity, such as no app handling the URI, is caught and ignored.
        try {
            Uri marketUri = Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + packageName + "pro");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    marketUri);
            String msg = "urlmarket="
                    + "https://play.google.com/store/apps/details?id=" + "\n" +
                    "package=" + packageName + "pro";

            cnt.startActivity(marketIntent);
        } catch (Exception e) {
        }
    }

	/**
	 * Writes the static fields under fixed keys; commit is synchronous, so the values are stored
	 * before onPause goes on.
	 */
	public void saveState() {
		// Registramos las preferencias de nuestra aplicación y obtenemos el
		// objeto Editor
		SharedPreferences.Editor editor = preferences.edit();
		// -100 lies outside every valid latitude and longitude, so it marks "no location";
		// loadState rejects it because its absolute value exceeds 90.
		float latitude = -100F;
		float longitud = -100F;

		if (lastLocation != null) {
			latitude = (float) lastLocation.getLatitude();
			longitud = (float) lastLocation.getLongitude();
		}
		statusMessage = "guardarEstado: Latitude=" + latitude + ","
				+ "Longitude=" + longitud + ", Offset=" + offset
				+ ", Nº Ejecuciones=" + executionCount + ", Evaluada="
				+ rated;
		Log.d("MainFragmentActivity", statusMessage);
		
		editor.putFloat("latitudeultimalocalizacion", latitude);
		editor.putFloat("longitudeultimalocalizacion", longitud);
		editor.putLong("offsethoraservidor", offset);
		editor.putInt("numejecuciones", executionCount);
		editor.putBoolean("evaluada", rated);
		// Confirmamos los cambios
		editor.commit();
	}


	void loadState() {
		// -100 no se encontraron éstas preferencias
		float latitude = preferences.getFloat("latitudeultimalocalizacion",
				-100F);
		float longitude = preferences
				.getFloat("longitudeultimalocalizacion", -100F);
		// Read into a local that shadows the static field, and copied to it only at the end of the
		// method.
		long offset = preferences.getLong("offsethoraservidor", 0);
		executionCount = preferences.getInt("numejecuciones",
				0);
		rated = preferences.getBoolean("evaluada", false);

		float absLatitude = Math.abs(latitude);
		float absLongitude = Math.abs(longitude);
		// A point is accepted only if both coordinates are non-zero and within range: the -100
		// sentinel gives 100 > 90 and is rejected, and a stored coordinate of exactly 0 is also
		// treated as missing. On rejection lastLocation keeps whatever it already held.
		if (absLatitude > 0.000F && absLatitude <= 90.000F
				&& absLongitude > 0.000F && absLongitude <= 180.000F) {
			lastLocation = new Location("");
			lastLocation.setLatitude(latitude);
			lastLocation.setLongitude(longitude);
		}
		statusMessage = "cargarEstado: Latitude=" + latitude + "," + "Longitude="
				+ longitude + ", Offset=" + offset + ", Nº Ejecuciones="
				+ executionCount + ", Evaluada=" + rated;
		Log.d("MainFragmentActivity", statusMessage);
		
		MainFragmentActivity.offset = offset;
	}

	void startSampling() {
		statusMessage = "Iniciando hilo...";
		// Each resume creates a new FrameTimer, since a Java thread that has finished cannot be
		// started again.
		samplingThread = new FrameTimer(this, 20,
				getApplicationContext());
		samplingThread.setRunning(true);
		samplingThread.start();
	}

	void stopSampling() {
		statusMessage = "Finalizando hilo...";
		// Clears the running flag, then waits for the thread to end; an interrupt during join is
		// ignored and the join retried, so this returns only once the thread has died. Relies on
		// startSampling having run, which onResume does before any onPause.
		samplingThread.setRunning(false);
		while (true) {
			try {
				samplingThread.join();
			} catch (InterruptedException ex) {
				continue;
			}
			break;
		}
	}


	private void showRateDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
          LayoutInflater inflater = getLayoutInflater();
          View dialoglayout = inflater.inflate(R.layout.dialogo_cinco_estrellas, null);
          
          builder.setView(dialoglayout);

          builder.setPositiveButton(R.string.si_etiqueta, new RateAppClickListener(this));
          	builder.setNegativeButton(R.string.no_etiqueta, new EmptyDialogListener(this));

          builder.show();       
    }
	
	private void startMusic(){
		  // Releases any earlier player first so repeated calls do not leave players open;
		  // MediaPlayer.create returns null if the resource cannot be prepared, and the later null
		  // checks then skip the music.
		  if (backgroundMusic != null){
			  backgroundMusic.release();
		  }
		   backgroundMusic = MediaPlayer.create(this, R.raw.background1);
		    if (backgroundMusic != null){
		    	backgroundMusic.setLooping(true);
		    	backgroundMusic.start();
		    }
	}


	@Override
	public void onBackPressed() {
	    // Finishes this activity and opens MoreAppsActivity, rather than simply going back.
	    finish();
		Intent intent = new Intent();
        intent.setClass(this, MoreAppsActivity.class);
        startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);
		
		this.appContext = getApplicationContext();
		// Keeps the display on for as long as this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		packageName = getApplicationContext().getPackageName();
		
		statusMessage = "scaledDensity=" + getResources().getDisplayMetrics().scaledDensity;
		Log.d("MainFragmentActivity", statusMessage);
		// Must be set before loadState, which reads from it.
		preferences = getSharedPreferences("MisPreferencias",
				MODE_PRIVATE);
		// Cargamos el estado de la aplicación
		loadState();
		// The ticker must exist before SensorTracker is built with it; the tracker and the sound
		// manager are then attached to the ticker.
		createTicker();
		sensorTracker = new SensorTracker(this, ticker);
		ticker.setSensorTracker(sensorTracker);
		
		soundManager = new SoundManager(this);
		ticker.setAudioPlayer(soundManager);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		pagerAdapter = new InstrumentPagerAdapter(
				getSupportFragmentManager(),
				getApplicationContext());
		// Configuro el ViewPager
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		// Keeps up to five pages on each side of the current one alive, so instrument pages are
		// not torn down while swiping.
		pager.setOffscreenPageLimit(5);
		// Page changes go to a PageChangeForwarder given this activity and the action bar; tab
		// clicks move the pager through onTabSelected.
		pager.setOnPageChangeListener(new PageChangeForwarder(this,
				actionBar));

		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined
			// by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(actionBar
					.newTab()
					.setText(pagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
		initVibrator();
		startMusic();
		
		statusMessage = "primeravez=" + firstRun + ",  numejecuciones=" + executionCount;
		Log.d("MainFragmentActivity", statusMessage);
		
		// A stored count of 2 becomes 3 here, and 3 % 3 == 0 then shows the rating dialog in FREE
		// if the app is not yet rated; saveState persists the new count in onPause.
		if (firstRun) {
			executionCount++;			
			firstRun = false;
		}
		
		if (edition.equals("FREE")){
			if (!rated && executionCount % 3 == 0){			
				showRateDialog();
			}else{
				// Created only on runs that skip the rating dialog, so the two never appear in the
				// same onCreate.
				interstitialAd = new InterstitialAdManager(this.appContext, "ca-app-pub-0000000000000000/0000000000");
			}		
		}

	}

	@Override
	protected void onDestroy() {
		statusMessage = "onDestroy";
		Log.d("MainFragmentActivity", statusMessage);
		// Frees the bitmaps held by BitmapCache and the music player when the activity is
		// destroyed.
		BitmapCache.recycleAll();
		if (backgroundMusic != null){
			backgroundMusic.release();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		statusMessage = "onPause";
		Log.d("MainFragmentActivity", statusMessage);
		if (sensorTracker != null) {
			sensorTracker.pause();
		}
		if (soundManager != null) {
			soundManager.pause();
		}
		if (backgroundMusic != null){
			if (backgroundMusic.isPlaying()){
				backgroundMusic.pause();
			}
		}
		// Sampling is stopped, and its thread joined, before the state is saved.
		stopSampling();
		saveState();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		statusMessage = "onResume";
		Log.d("MainFragmentActivity", statusMessage);
		if (sensorTracker != null) {
			sensorTracker.resume();
		}
		if (soundManager != null) {
			soundManager.resume();
		}
		if (backgroundMusic != null){
			// Restarts the music paused in onPause; on the first resume it is already playing from
			// startMusic.
			backgroundMusic.start();
		}
		startSampling();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction ft) {
		// Tabs were added in adapter order, so a tab's position equals its page index.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction ft) {
	}

	@Override
	public void onTick(long elapsedMillis) {
		// The ticker is static and is checked for null before each tick is forwarded.
		if (ticker != null) {
			ticker.onTick(elapsedMillis);
		}
	}
	
	public void openMarketPage(){
		try{
		    // Opens the store entry for this app's own package; the catch ignores failures such as
		    // no store app being installed.
		    Uri marketUri = Uri.parse("market://details?id="+packageName);
		    Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
		    // Estas dos flags evitan que el market quede
		    // almacenado en la pila de Activity
		    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | 
		    	Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		    startActivity(marketIntent);
		}catch(Exception e) {}
		
	}

}
