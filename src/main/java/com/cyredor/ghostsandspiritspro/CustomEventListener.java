/*
 * Callback DrawView invokes whenever a touch switches its detector on or off.
 */
package com.cyredor.ghostsandspiritspro;

public interface CustomEventListener {
    void onStateChanged();
}
