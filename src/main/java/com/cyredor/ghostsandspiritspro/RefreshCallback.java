/*
 * Single-method callback; implementers define what refresh() does when invoked.
 */
package com.cyredor.ghostsandspiritspro;

public interface RefreshCallback {
    void refresh();
}
