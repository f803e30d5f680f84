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
 * Hosts the polygraph view and maps its on/off state to the ticker's paused flag, whereas the
 * magnetophone maps it to sound.
 */
public class PoligrafoFragment extends Fragment {
	boolean viewCreated = false;
	PoligrafoView poligrafoView;
	private AdView adView;
	boolean paused = true;
	String statusMessage = "";
	boolean visible = false;

	// ***************** View code ********************

	void bindViews(View view) {
		poligrafoView = (PoligrafoView) view.findViewById(R.id.poligrafoView1);
	}

	void addAdBanner(View view) {
		adView = new AdView(b().getApplicationContext());
		adView.setAdSize(AdSize.a);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.PoligrafoRelativeLayout);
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
		poligrafoView.setOnCustomEventListener(new PoligrafoListener(this));
	}

	/**
	 * The view's on state mirrors ticker.isPaused(), and sendReading writes it back the same way.
	 */
	void restoreOnOffState() {
		if (MainFragmentActivity.ticker != null) {
			poligrafoView.setEncendido(MainFragmentActivity.ticker.isPaused());
		}
	}

	void sendReading() {
		if (MainFragmentActivity.ticker != null) {
			MainFragmentActivity.ticker.setPaused(poligrafoView.isEncendido());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		statusMessage = "onCreateView";
		Log.d("MyPoligrafoFragment", statusMessage);

		View view = inflater.inflate(R.layout.poligrafo, container, false);
		bindViews(view);

		// Only FREE builds create adView; elsewhere it stays null.
		if (MainFragmentActivity.edition.equals("FREE")) {
			addAdBanner(view);
		}

		// Depends on poligrafoView from bindViews.
		registerWithGame();
		bindListeners();

		restoreOnOffState();
		viewCreated = true;
		return view;
	}

	void registerWithGame() {
		if (MainFragmentActivity.ticker != null) {
			MainFragmentActivity.ticker.setPoligrafoView(poligrafoView);
		}
	}

	// ***************** Lifecycle code

	@Override
	public void b(boolean isVisibleToUser) {
		super.b(isVisibleToUser);
		statusMessage = "MyPoligrafoFragment-> visible=" + isVisibleToUser;
		Log.d("MyPoligrafoFragment", statusMessage);
		visible = isVisibleToUser;

		// The polygraph runs in the ticker only while this page is visible.
		if (MainFragmentActivity.ticker != null) {
			MainFragmentActivity.ticker.setPoligrafoEnabled(visible);
		}

	}

	@Override
	public void i() {
		super.i();
		
		
		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.c();
		}
		// Re-sync on resume because the ticker may have changed while paused.
		restoreOnOffState();
		if (poligrafoView != null)
			poligrafoView.resume();

		paused = false;
	}

	@Override
	public void j() {
		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.b();
		}
		// Store the view state before pausing the view.
		sendReading();
		if (poligrafoView != null)
			poligrafoView.pause();
		paused = true;
		super.j();
	}

	@Override
	public void m() {
		statusMessage = "onDestroy";
		Log.d("MyPoligrafoFragment", statusMessage);
		if (poligrafoView != null)
			poligrafoView.destroy();
		super.m();
	}
}
