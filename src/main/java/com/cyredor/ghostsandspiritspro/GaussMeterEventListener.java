package com.cyredor.ghostsandspiritspro;

/**
 * Power-change and beep callbacks of the gauss meter.
 */
public interface GaussMeterEventListener {			
    /**
     * No argument is passed, so implementers must read the new power state themselves.
     */
    void onPowerChanged();

    void onBeep();
}
