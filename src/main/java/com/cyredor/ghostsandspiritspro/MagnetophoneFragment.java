/*
 * Hosts the magnetophone view, adds a bottom ad banner in the FREE edition, and keeps the view's
 * on/off switch in step with the ticker's sound-enabled flag. onCreateView binds the view and
 * registers it with MainFragmentActivity.ticker. It then attaches a MagnetophoneListener so that
 * each switch change is saved, and loads the stored state. Resume and pause pass lifecycle events
 * on to the view and the ad, and visibility changes toggle the ticker's magnetophone flag.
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

public class MagnetophoneFragment  extends Fragment {
	boolean viewCreated = false;
	MagnetophoneView magnetophoneView;
	private AdView adView;
	boolean paused = true;
	String statusMessage = "";
	boolean visible = false;

	// ******************** View code ****************
	
	void bindViews(View view) {
		// The other methods read this field; it stays null until onCreateView binds it, which is
		// why the lifecycle methods check it.
		magnetophoneView = (MagnetophoneView) view.findViewById(R.id.magnetophoneView2);
	}

	void addAdBanner(View view) {
		adView = new AdView(getActivity().getApplicationContext());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// The banner is sized to its content and anchored to the bottom centre of the layout's
		// RelativeLayout.
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.MagnetophoneRelativeLayout);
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
		magnetophoneView.setOnCustomEventListener( new MagnetophoneListener(this));
	}

	/**
	 * Copies ticker.isSoundEnabled() into the view's switch. While the ticker is null, the view
	 * keeps its own state.
	 */
	void restoreOnOffState() {
		if (MainFragmentActivity.ticker != null) {
			magnetophoneView.setEncendido(MainFragmentActivity.ticker
					.isSoundEnabled());
		}
	}

	void saveOnOffState() {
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
		
		// The banner exists only in the FREE edition, so adView stays null otherwise. The
		// lifecycle methods check the edition and adView for null before touching the ad.
		if (MainFragmentActivity.edition.equals("FREE")) {
			addAdBanner(view);
		}

		// Registration and listener binding both pass on magnetophoneView, so they must come after
		// bindViews.
		registerWithGame();
		bindListeners();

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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		statusMessage = "MyMagnetophoneFragment-> visible=" + isVisibleToUser;
		Log.d("MyMagnetophoneFragment", statusMessage);
		visible = isVisibleToUser;

		// Switches the ticker's magnetophone flag with this fragment's visibility to the user.
		// Nothing is forwarded while the ticker is null.
		if (MainFragmentActivity.ticker != null) {
			MainFragmentActivity.ticker.setMagnetophoneEnabled(visible);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		restoreOnOffState();
		// Hands the state back so that a tape left on loads its loop again in the new sound pool.
		saveOnOffState();
		if (magnetophoneView != null)
			magnetophoneView.onResume();

		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.resume();
		}
		paused = false;

	}

	@Override
	public void onPause() {
		// The switch is saved to the ticker before the view is paused.
		saveOnOffState();
		if (magnetophoneView != null)
			magnetophoneView.onPause();

		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.pause();
		}
		paused = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		statusMessage = "onDestroy";
		Log.d("MyMagnetophoneFragment", statusMessage);
		// The view and the ad are released before super.onDestroy. The ad is only destroyed when
		// the FREE banner was created.
		if (magnetophoneView != null)
			magnetophoneView.onDestroy();
		if (MainFragmentActivity.edition.equals("FREE") && (adView != null)) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
