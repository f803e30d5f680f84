/*
 * Callback with one argument-free event. PoligrafoListener implements it to save the
 * PoligrafoView's switch state.
 */
package com.cyredor.ghostsandspiritspro;

public interface PoligrafoEventListener {
	public abstract void onCustomEvent();
}
