/*
 * Supplies the five instrument pages of a support-library ViewPager in a fixed order:
 * magnetophone, polygraph, gauss meter, radar map and camera preview. getItem builds a new
 * fragment for a position, keeps it in the matching field and attaches a current_page argument.
 * getPageTitle returns the localized label for the same position. pageCount has to stay equal to
 * the number of cases in both switches.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class InstrumentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	final int pageCount = 5;
	Context context;
	MagnetophoneFragment magnetophoneFragment;
	PoligrafoFragment polygraphFragment;
	GaussMeterFragment gaussMeterFragment;
	MapRadarFragment radarFragment;
	CameraPreviewFragment cameraFragment;

	public InstrumentPagerAdapter(android.support.v4.app.FragmentManager fm, Context ctx) {
		super(fm);
		this.context = ctx;
	}

	/**
	 * FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
	 * position yet, so each field holds the most recently created instance. current_page is the
	 * position plus an offset that grows with the case: 0→1, 1→3, 2→5, 3→7, 4→9. Any other
	 * position returns null.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment myFragment = null;
		switch (position) {

			case 0: {
				magnetophoneFragment = new MagnetophoneFragment();

				Bundle bundle = new Bundle();
				bundle.putInt("current_page", position +1);

				if(magnetophoneFragment != null){
					magnetophoneFragment.setArguments(bundle);
				}
				myFragment = magnetophoneFragment;
			} break;

			case 1: {
				polygraphFragment = new PoligrafoFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("current_page", position +2);

				if(polygraphFragment != null){
					polygraphFragment.setArguments(bundle);
				}
				myFragment = polygraphFragment;
			} break;
			case 2: {
				gaussMeterFragment = new GaussMeterFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("current_page", position +3);

				if(gaussMeterFragment != null){
					gaussMeterFragment.setArguments(bundle);
				}
				myFragment = gaussMeterFragment;
			} break;
			case 3: {
				radarFragment = new MapRadarFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("current_page", position +4);

				if(radarFragment != null){
					radarFragment.setArguments(bundle);
				}
				myFragment = radarFragment;
			} break;
			case 4: {
				cameraFragment = new CameraPreviewFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("current_page", position +5);

				if(cameraFragment != null){
					cameraFragment.setArguments(bundle);
				}
				myFragment = cameraFragment;
			} break;
		}

		return myFragment;

	}

	@Override
	public int getCount() {
		return pageCount;
	}

	/**
	 * Labels come from string resources through the context passed to the constructor; positions
	 * outside 0..4 yield null.
	 */
	@Override
	public CharSequence getPageTitle(int position) {

		String title = "";

		switch (position) {

			case 0: {
				title = context.getString(R.string.magnetofon_etiqueta);
			} break;
			case 1: {
				title = context.getString(R.string.poligrafo_etiqueta);
			} break;
			case 2: {
				title = context.getString(R.string.gaussmeter_etiqueta);
			} break;
			case 3: {
				title = context.getString(R.string.radar_etiqueta);
			} break;
			case 4: {
				title = context.getString(R.string.camara_etiqueta);
			} break;
			default: {
				title = null;
			}
		}

		return title;
	}

}
