/*
 * Hosts the PoligrafoView, adds a bottom ad banner in the FREE edition, and ties the view's on/off
 * switch to the ticker's paused flag. onCreateView binds the view and registers it with
 * MainFragmentActivity.ticker. It then attaches a PoligrafoListener that saves the switch on each
 * custom event, and restores the state. Resume restores the state before resuming the view, pause
 * saves it before pausing the view, and visibility changes toggle the ticker's poligrafo flag.
 */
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
		adView = new AdView(getActivity().getApplicationContext());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.PoligrafoRelativeLayout);
		// The banner is sized to its content and anchored to the bottom centre of the layout's
		// RelativeLayout.
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		layout.addView(adView, adParams);

		// Requests from the emulator are marked as test requests.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
				.build();

		adView.loadAd(adRequest);
	}

	void bindListeners() {
		poligrafoView.setOnCustomEventListener(new PoligrafoListener(this));
	}

	/**
	 * The view's on state mirrors ticker.isPaused(), and saveOnOffState writes it back the same way.
	 */
	void restoreOnOffState() {
		if (MainFragmentActivity.ticker != null) {
			// While the ticker is null, nothing is copied and the view keeps its current state.
			poligrafoView.setEncendido(MainFragmentActivity.ticker.isPaused());
		}
	}

	void saveOnOffState() {
		if (MainFragmentActivity.ticker != null) {
			// Writes the view's isPowered() value, not isEncendido(), into the ticker's paused
			// flag.
			MainFragmentActivity.ticker.setPaused(poligrafoView.isPowered());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		statusMessage = "onCreateView";
		Log.d("MyPoligrafoFragment", statusMessage);

		View view = inflater.inflate(R.layout.poligrafo, container, false);
		bindViews(view);

		// The banner exists only in the FREE edition, so adView stays null otherwise and the
		// lifecycle methods check it.
		if (MainFragmentActivity.edition.equals("FREE")) {
			addAdBanner(view);
		}

		// Both calls pass on poligrafoView, so they must come after bindViews.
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		statusMessage = "MyPoligrafoFragment-> visible=" + isVisibleToUser;
		Log.d("MyPoligrafoFragment", statusMessage);
		visible = isVisibleToUser;

		if (MainFragmentActivity.ticker != null) {
			// Switches the ticker's poligrafo flag with this fragment's visibility; nothing is
			// forwarded while the ticker is null.
			MainFragmentActivity.ticker.setPoligrafoEnabled(visible);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.resume();
		}
		// The state is restored after the ad resumes and before the view resumes, so the view
		// restarts with the ticker's flag.
		restoreOnOffState();
		if (poligrafoView != null)
			poligrafoView.onResume();

		paused = false;
	}

	@Override
	public void onPause() {
		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.pause();
		}
		// Saved after the ad pauses and before the view pauses.
		saveOnOffState();
		if (poligrafoView != null)
			poligrafoView.onPause();
		paused = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		statusMessage = "onDestroy";
		Log.d("MyPoligrafoFragment", statusMessage);
		if (poligrafoView != null)
			poligrafoView.onDestroy();
		// The ad is only destroyed when the FREE banner was created, after the view's own
		// onDestroy.
		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
