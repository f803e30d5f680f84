/*
 * Restarts the inherited timer whenever this activity resumes, if one exists.
 */
package com.cyredor.ghostsandspirits;

 public class StatisticsActivity extends GameActivity {

	@Override
	protected void onResume() {
		super.onResume();

	   if (timer!=null) timer.start();
		
	}

  

}
