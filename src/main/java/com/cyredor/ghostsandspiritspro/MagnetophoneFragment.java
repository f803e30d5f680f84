package com.cyredor.ghostsandspiritspro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Hosts the magnetophone view and keeps its on/off state in step with the shared ticker, which may
 * be null, so every ticker call is guarded.
 */
public class MagnetophoneFragment  extends Fragment {
	boolean viewCreated = false;
	MagnetophoneView magnetophoneView;
	private AdView adView;
	boolean paused = true;
	String statusMessage = "";
	boolean visible = false;

	// ******************** View code ****************
	
	void bindViews(View view) {
		magnetophoneView = (MagnetophoneView) view.findViewById(R.id.magnetophoneView2);
	}

	void addAdBanner(View view) {
		adView = new AdView(b().getApplicationContext());
		adView.setAdSize(AdSize.a);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.MagnetophoneRelativeLayout);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		layout.addView(adView, adParams);

		AdRequest adRequest = new AdRequest.Builder().b(
				AdRequest.a)
				.b("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
				.a();

		adView.loadAd(adRequest);

	}

	void bindListeners() {
		magnetophoneView.setOnCustomEventListener( new MagnetophoneListener(this));
	}

	/**
	 * Pulls the sound flag from the ticker into the view; without a ticker the view keeps its own
	 * state.
	 */
	void restoreOnOffState() {
		if (MainFragmentActivity.ticker != null) {
			magnetophoneView.setEncendido(MainFragmentActivity.ticker
					.isSoundEnabled());
		}
	}

	/**
	 * Pushes the view's on/off state back to the ticker as the sound flag, the reverse of
	 * restoreOnOffState.
	 */
	void sendReading() {
		if (MainFragmentActivity.ticker != null) {
			MainFragmentActivity.ticker.setSoundEnabled(magnetophoneView
					.isEncendido());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.magnetophone, container, false);
		bindViews(view);
		
		// Only the FREE edition gets a banner, so adView stays null otherwise and the lifecycle
		// methods check for that.
		if (MainFragmentActivity.edition.equals("FREE")) {
			addAdBanner(view);
		}

		// Registration and listeners need magnetophoneView, so bindViews must run first.
		registerWithGame();
		bindListeners();

		// Run after bindListeners so the view shows the ticker's current sound state as soon as it
		// is created.
		restoreOnOffState();
		viewCreated = true;
		return view;
	}

	void registerWithGame() {
		if (MainFragmentActivity.ticker != null) {
			MainFragmentActivity.ticker.setMagnetophoneView(magnetophoneView);
		}
	}

	// ********************** Lifecycle code ********************

	
	@Override
	public void b(boolean isVisibleToUser) {
		super.b(isVisibleToUser);
		statusMessage = "MyMagnetophoneFragment-> visible=" + isVisibleToUser;
		Log.d("MyMagnetophoneFragment", statusMessage);
		visible = isVisibleToUser;

		// Visibility drives whether the ticker runs the magnetophone, so a hidden page does not
		// keep it enabled.
		if (MainFragmentActivity.ticker != null) {
			MainFragmentActivity.ticker.setMagnetophoneEnabled(visible);
		}

	}

	@Override
	public void i() {
		super.i();

		// Re-read the ticker state on resume because another page may have changed it while this
		// one was paused.
		restoreOnOffState();
		if (magnetophoneView != null)
			magnetophoneView.resume();

		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.c();
		}
		paused = false;

	}

	@Override
	public void j() {
		// Save the view state before pausing it so the ticker keeps the last on/off choice.
		sendReading();
		if (magnetophoneView != null)
			magnetophoneView.pause();

		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.b();
		}
		paused = true;
		super.j();
	}

	@Override
	public void m() {
		statusMessage = "onDestroy";
		Log.d("MyMagnetophoneFragment", statusMessage);
		if (magnetophoneView != null)
			magnetophoneView.destroy();
		super.m();
	}
}
