/*
 * Offers share and more-apps actions, reachable from the two buttons and from the options menu,
 * which all lead to shareApp or openMoreApps. The activity finishes itself whenever it is paused,
 * so opening the share chooser or the store also closes it. The back key closes it too, first
 * creating an interstitial ad manager in the FREE edition.
 */
package com.cyredor.ghostsandspiritspro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

public class MoreAppsActivity extends Activity {


	/**
	 * Set in onCreate from the application context and used to build the store link in shareApp.
	 */
	public static String packageName;
	
	Button shareButton;
	Button moreAppsButton;
	
	String statusMessage;
	boolean finishOnPause;
	private InterstitialAdManager interstitialAd;
	
	private void findViews() {
		shareButton = (Button) findViewById(R.id.compartir_button);
		moreAppsButton = (Button) findViewById(R.id.moreapps_button);

	}

	/**
	 * Must run after findViews, which looks up the buttons in the layout set in onCreate.
	 */
	private void bindListeners() {
		shareButton.setOnClickListener(new ShareButtonListener(this));
		moreAppsButton.setOnClickListener(new MoreAppsButtonListener(
				this));
	}
	
	public void shareApp() {
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareIntent.setType("text/plain");
			// The message is the share text, a blank line, then the store URL for this package.
			String strMensaje = getString(R.string.etiqueta_sharebody)
					+ "\r\n\r\n"
					+ "https://play.google.com/store/apps/details?id="
					+ packageName;
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.etiqueta_sharesubject));
			shareIntent.putExtra(Intent.EXTRA_TEXT, strMensaje);
			// The chooser lists the apps that accept text/plain; any exception is caught and
			// ignored.
			startActivity(Intent.createChooser(shareIntent,
					getString(R.string.etiqueta_shareby)));
		} catch (Exception e) {
		}
	}

	public void openMoreApps() {
		try {
			// Searches the store by publisher name rather than opening a single app page.
			Uri marketUri = Uri.parse("market://search?q=pub:ExampleStudio");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(marketIntent);
		} catch (Exception e) {
		}

	}
	@Override
	public void onBackPressed() {
		if (MainFragmentActivity.edition.equals("FREE")){
			interstitialAd = new InterstitialAdManager(this, "ca-app-pub-0000000000000000/0000000000");
			}
			finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreapps);
		
		packageName = getApplicationContext().getPackageName();
		
		findViews();

		bindListeners();
		finishOnPause = true;
	}
	
	@Override
	protected void onDestroy() {
		statusMessage = "onDestroy";
		Log.d("MoreAppsActivity", statusMessage);
		super.onDestroy();
	}
	
	/**
	 * Finishes whenever the activity loses the foreground, so it never stays in the back stack.
	 * finishOnPause is already true from onCreate.
	 */
	@Override
	protected void onPause() {
		super.onPause();	
		if (finishOnPause){
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-armed on each resume, so the next pause finishes the activity again.
		finishOnPause = true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.moreapps_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Handle item selection
	  switch (item.getItemId()) {
	      case R.id.menu_compartir:
	    	shareApp();
	        return true;
	      case R.id.menu_mas_aplicaciones:
	    	  openMoreApps();
	        return true;
	      default:
	        // Unhandled items return false so the system can process them.
	        return false;
	  }
	}


}
