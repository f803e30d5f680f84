/*
 * Shows the gauss meter page: onCreateView inflates the gaussmeter layout, hands the meter view to
 * the static ticker on MainFragmentActivity and attaches a GaussMeterListener for power and beep
 * events. Page visibility is logged, kept in visible and forwarded to the ticker's gauss switch.
 */
package com.cyredor.ghostsandspiritspro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GaussMeterFragment extends Fragment {
	GaussMeterView gaussMeterView;
	boolean visible = false;
	String visibilityLog = "";

	void bindListener() {
		gaussMeterView.setOnCustomEventListener(new GaussMeterListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.gaussmeter, container, false);
		bindViews(rootView);
		registerGaugeView();
		bindListener();

		return rootView;
	}

	void bindViews(View v) {
		gaussMeterView = (GaussMeterView) v.findViewById(R.id.gaussMeterView1);
	}

	/**
	 * Can run before onCreateView, so it touches only the ticker; when the ticker is still null
	 * the flag is dropped and this class never resends it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		visibilityLog = "MyGaussMeterFragment-> visible="
				+ isVisibleToUser;
		Log.d("MyGaussMeterFragment", visibilityLog);
		visible = isVisibleToUser;

		if (MainFragmentActivity.ticker!= null ) {
			MainFragmentActivity.ticker.setGaussEnabled(isVisibleToUser);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When the ticker is null the meter view is simply not registered.
	 */
	void registerGaugeView() {

		if (MainFragmentActivity.ticker!= null) {
			MainFragmentActivity.ticker.setGaussMeterView(gaussMeterView);
		}
	}
}
