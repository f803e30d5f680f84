/*
 * Opens the map fragment's help dialog when its button is clicked, passing the fragment's stored
 * context.
 */
package com.cyredor.ghostsandspiritspro;

import android.view.View;

class HelpClickListener implements View.OnClickListener {
	final MapRadarFragment fragment;

	HelpClickListener(MapRadarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.showHelpDialog(fragment.context);
	}
}
