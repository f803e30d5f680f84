/*
 * Opens the statistics screen and records back presses. showStatistics sets a static flag on
 * GameActivity and builds an explicit intent to StatisticsActivity. When the inherited manager
 * exists, it adds the player id and nine totals, each being a locally held count plus the
 * manager's counter for the same kind and category. Without a manager the intent carries no extras
 * but is still launched.
 */
package com.cyredor.ghostsandspirits;

import android.content.Intent;

/** 
* Actividad principal del juego, desde la que se abren las estadísticas.
*  
 */
public class MainFragmentActivity extends ActivityBase {

	@Override
	public void showStatistics(int inicioBusquedaJugadorID) {
		
		// The static flag is set before the launch, so it is already true when the new activity
		// starts.
		GameActivity.statisticsRequested = true;			
		
        Intent intent = new Intent();
		intent.setClass(this, StatisticsActivity.class);
		
        // Se usa el gestor unificado en la actividad padre.
        if (manager!=null){
        	
        	// Al lanzar la Activity de estadísticas, es necesario indicarle el identificador del jugador.
            intent.putExtra(StatsKeys.Extra.PLAYER_ID, inicioBusquedaJugadorID);
        	
        	// Each extra is a sum; for example, count1Category1 = 5 and a manager count of 3 send
        	// 8.
        	intent.putExtra(StatsKeys.Extra.COUNT1_CATEGORY1, count1Category1 + manager.counters.getCount1(StatsKeys.Category.FIRST));
        	intent.putExtra(StatsKeys.Extra.COUNT1_CATEGORY2, count1Category2 + manager.counters.getCount1(StatsKeys.Category.SECOND));
        	intent.putExtra(StatsKeys.Extra.COUNT1_CATEGORY3, count1Category3 + manager.counters.getCount1(StatsKeys.Category.THIRD));         
                                              
        	intent.putExtra(StatsKeys.Extra.COUNT2_CATEGORY1, count2Category1 + manager.counters.getCount2(StatsKeys.Category.FIRST));
        	intent.putExtra(StatsKeys.Extra.COUNT2_CATEGORY2, count2Category2 + manager.counters.getCount2(StatsKeys.Category.SECOND));
        	intent.putExtra(StatsKeys.Extra.COUNT2_CATEGORY3, count2Category3 + manager.counters.getCount2(StatsKeys.Category.THIRD));
        
        	intent.putExtra(StatsKeys.Extra.COUNT3_CATEGORY1, count3Category1 + manager.counters.getCount3(StatsKeys.Category.FIRST));
        	intent.putExtra(StatsKeys.Extra.COUNT3_CATEGORY2, count3Category2 + manager.counters.getCount3(StatsKeys.Category.SECOND));
        	intent.putExtra(StatsKeys.Extra.COUNT3_CATEGORY3, count3Category3 + manager.counters.getCount3(StatsKeys.Category.THIRD));        	
        }        
		
    	this.startActivity(intent); 	
    	
	}//showStatistics
	
	@Override
	public void onBackPressed() {				
		
		// The flag is set before super.onBackPressed, which may finish the activity.
		backPressed = true;
		
		super.onBackPressed();
		
	}//onBackPressed
	
}//MainFragmentActivity
