package com.cyredor.ghostsandspiritspro;

import android.view.View;

/**
 * Opens the help dialog from the help button.
 */
class HelpClickListener implements View.OnClickListener {
	final MapRadarFragment self;

	HelpClickListener(MapRadarFragment obj) {
		this.self = obj;
	}

	@Override
	public void onClick(View view) {
		self.showHelpDialog(self.context);
	}
}
