/*
 * Shows an OpenStreetMap view with a radar view and a scale bar, follows position fixes and
 * compass azimuths, and shares its views with the game ticker. onCreateView binds the views, adds
 * the FREE-edition banner and configures tiles and zoom. It also wires the help, test-location and
 * zoom controls, hands the map to the radar and the ticker, and replays the last known fix.
 * onLocationChanged and onOrientationChanged post map updates to the UI thread through
 * LocationUpdateTask and OrientationTask. radarView and radarPoints are static, so every instance
 * shares them.
 */
package com.cyredor.ghostsandspiritspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MapRadarFragment extends Fragment {
	FrameLayout frameLayout;
	MapView mapView;
	Button helpButton, fakeLocationButton;
	SeekBar zoomSeekBar;
	org.osmdroid.api.IMapController mapController;
	public Context context;
	Activity activity;
	/**
	 * Static, so each onCreateView overwrites the view that any other instance holds.
	 */
	static RadarView radarView;
	RelativeLayout radarLayout;
	CheckBox refreshCheckBox;
	private AdView adView;
	// Set variables
	GeoPoint currentPoint;
	boolean paused = true;
	String statusMessage = "";
	/**
	 * orientation holds the latest azimuth, which OrientationTask reads when it runs on the UI
	 * thread.
	 */
	float mapOrientation = 0, zoomAngle = 0, tiltAngle = 0, orientation = 0;
	/**
	 * Raw list taken from ticker.getActiveGhosts() and handed to the overlay; it is static, like
	 * radarView.
	 */
	static ArrayList radarPoints;
	boolean viewCreated = false;
	boolean visible = false;

	/**
	 * Reads the ticker without a null check, so it must only be called once
	 * MainFragmentActivity.ticker is set. Each call adds another RadarOverlay to the map's overlay
	 * list.
	 */
	public void loadRadarOverlay() {
		radarPoints = MainFragmentActivity.ticker.getActiveGhosts();
		org.osmdroid.DefaultResourceProxyImpl resourceProxy = new org.osmdroid.DefaultResourceProxyImpl(getActivity());

		RadarOverlay radarOverlay = new RadarOverlay(getResources().getDisplayMetrics().scaledDensity, radarPoints, null, resourceProxy, context);

		mapView.getOverlays().add(radarOverlay);
		radarOverlay.setRadarView(radarView);
	}

	/**
	 * Replays the ticker's last known fix, if there is one, so the map can centre at once instead
	 * of waiting for the next update. Like any fix, it only takes effect while the refresh
	 * checkbox is ticked.
	 */
	void loadLastLocation() {
		if (MainFragmentActivity.ticker != null) {
			Location loc = MainFragmentActivity.ticker.getCurrentLocation();
			if (loc != null)
				onLocationChanged(loc);
		}
	}

	// ********************* View code **************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		statusMessage = "onCreateView";
		Log.i("MyOSMFragment", statusMessage);

		// With a null root, the attach flag has no effect and the layout attributes of the root
		// element are not applied.
		View view = inflater.inflate(R.layout.mapa_radar, null, true);

		bindViews(view);
		if (MainFragmentActivity.edition.equals("FREE")) {
			addAdBanner(view);
		}

		setupMap();
		bindListeners();

		// Needs radarView bound and the map configured first, because the radar receives the
		// set-up MapView.
		radarView.setMyOpenMapView(mapView);

		if (MainFragmentActivity.ticker != null)
			radarView.setGame(MainFragmentActivity.ticker);
		registerWithGame();
		// Uses refreshCheckBox and mapController, so it must run after bindViews and setupMap.
		loadLastLocation();
		viewCreated = true;

		// Makes the map a square as wide as the screen, for example 1080 by 1080 pixels on a
		// display 1080 pixels wide. The params are changed in place before layout.
		ViewGroup.LayoutParams params = mapView.getLayoutParams();
		params.width = getResources().getDisplayMetrics().widthPixels;
		params.height = params.width;

		return view;
	}

	void bindViews(View view) {
		statusMessage = "findViews";
		Log.i("MyOSMFragment", statusMessage);
		frameLayout = (FrameLayout) view.findViewById(R.id.FrameLayout1);
		radarLayout = (RelativeLayout) view
				.findViewById(R.id.RadarRelativeLayout);
		mapView = (MapView) view.findViewById(R.id.openmapview);
		radarView = (RadarView) view.findViewById(R.id.radarView2);
		zoomSeekBar = (SeekBar) view.findViewById(R.id.seekBarRotacion);
		// button1 opens the help dialog and button2 injects the test location, as wired in
		// bindListeners.
		helpButton = (Button) view.findViewById(R.id.button1);
		fakeLocationButton = (Button) view.findViewById(R.id.button2);
		refreshCheckBox = (CheckBox) view.findViewById(R.id.refreshPosCheckBox);
	}

	void addAdBanner(View view) {
		adView = new AdView(getActivity().getApplicationContext());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		radarLayout.addView(adView, adParams);

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
				.build();

		adView.loadAd(adRequest);

	}

	// The help dialog
	void showHelpDialog(Context ctx) {
		// Each call inflates a fresh help layout and shows a new dialog.
		new AlertDialog.Builder(getActivity())
				.setView(
						getActivity().getLayoutInflater().inflate(
								R.layout.ayuda_tipo_fantasmas, null))
				.setPositiveButton("OK", new DialogOkListener(this)).show();
	}

	// ******************* Listeners setup code *******************
	// Bind event listeners to the view elements.
	void bindListeners() {
		helpButton.setOnClickListener(new HelpClickListener(this));
		fakeLocationButton.setOnClickListener(new TestLocationClickListener(this));
		zoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekListener(this));

	}

	// ***************** Map setup code ***********************

	void setupMap() {
		mapOrientation = 0;

		// Scales the 256-pixel tile size relative to density 1.5, truncating the result.
		// scaledDensity 3.0 gives 512, 2.0 gives 341 and 1.0 gives 170.
		int tileSizePixels = (int) (getResources()
				.getDisplayMetrics().scaledDensity / 1.5f * 256);

		// Create the Mapquest tile source

		org.osmdroid.tileprovider.tilesource.XYTileSource mapquestOSMTileSource = new org.osmdroid.tileprovider.tilesource.XYTileSource("MapquestOSM",
				org.osmdroid.ResourceProxy.string.mapquest_osm, 0, 18,
				tileSizePixels, ".png", new String[] {"http://otile1.mqcdn.com/tiles/1.0.0/map/",
				"http://otile2.mqcdn.com/tiles/1.0.0/map/",
				"http://otile3.mqcdn.com/tiles/1.0.0/map/",
				"http://otile4.mqcdn.com/tiles/1.0.0/map/"});
		// The source serves PNG tiles for zoom levels 0 to 18 at the size computed above, from
		// four server bases.
		mapView.setTileSource(mapquestOSMTileSource);

		mapView.setBuiltInZoomControls(true);
		mapView.setMapOrientation(mapOrientation);

		// Load controller

		mapController = mapView.getController();

		// The zoom limit and the starting zoom both match the source's top level of 18.
		// ZoomSeekListener later sets the zoom to 11 plus the seek progress.
		mapView.setMaxZoomLevel(18);
		mapController.setZoom(18);
		
		org.osmdroid.views.overlay.ScaleBarOverlay overlay = new org.osmdroid.views.overlay.ScaleBarOverlay(getActivity());
		mapView.getOverlays().add(overlay);
	}

	// ************* Location/Orientation updated/changed listeners **************

	// Location changed, update user point and invalidate current state of
	// the rotated map.

	public void onLocationChanged(Location loc) {

		// While the checkbox is cleared, fixes are ignored, so currentPoint keeps its last value
		// and the map stays where it is.
		if (refreshCheckBox.isChecked() == true) {
			currentPoint = new GeoPoint(loc.getLatitude(),
					loc.getLongitude());

			// runOnUiThread runs the recentring at once when already on the UI thread and queues
			// it otherwise. postInvalidate may be called from any thread.
			getActivity().runOnUiThread(new LocationUpdateTask(this));

			// A redraw is requested only while this page is visible.
			if (visible) {
				mapView.postInvalidate();
			}
		}

	}

	// Update rotation of map

	public void onOrientationChanged(float azimuth) {
		this.orientation = azimuth;
		// Uses the activity saved in onAttach, so this must not be called before the fragment is
		// attached. The task reads orientation when it runs, so a newer azimuth stored before then
		// takes effect instead.
		activity.runOnUiThread(new OrientationTask(this));
		
		// The radar sweep is set directly on the calling thread rather than inside the posted
		// task.
		radarView.setSweepAngle(azimuth);
	}

	// ********************** Lifecycle code ********************

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// context and activity both end up referring to the attaching activity.
		this.context = getActivity();
		this.activity = activity;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		statusMessage = "MyOSMFragment-> visible=" + isVisibleToUser;
		Log.d("MyOSMFragment", statusMessage);
		visible = isVisibleToUser;

		if (MainFragmentActivity.ticker != null) {
			// The ticker's radar sweep follows this page's visibility and is skipped while the
			// ticker is null.
			MainFragmentActivity.ticker.setRadarSweep(visible);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad is only resumed when the FREE banner was created.
		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.resume();
		}

		paused = false;
	}

	@Override
	public void onPause() {
		paused = true;
		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {

		if (radarView != null)
			radarView.logDestroy();
		// The ad is only destroyed when the FREE banner was created, and after the radar view's
		// logDestroy.
		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Must run after setupMap; otherwise mapController is still null when it is passed to the
	 * ticker.
	 */
	void registerWithGame() {
		if (MainFragmentActivity.ticker != null) {
			MainFragmentActivity.ticker.setMapRadarFragment(this);
			MainFragmentActivity.ticker.setRadarView(radarView);
			MainFragmentActivity.ticker.setMapView(mapView);
			MainFragmentActivity.ticker.setMapController(mapController);

		}
	}

}
