package com.cyredor.ghostsandspiritspro;

/**
 * Start and stop callbacks for a scenario.
 */
public interface ScenarioListener {			
    void onStart();

    void onStop();
}
