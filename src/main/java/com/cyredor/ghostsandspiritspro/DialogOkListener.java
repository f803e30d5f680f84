/*
 * Handles the OK button of the map fragment's help dialog. onClick adds no action beyond the
 * dialog's default dismissal.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
	final MapRadarFragment fragment;

	DialogOkListener(MapRadarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
