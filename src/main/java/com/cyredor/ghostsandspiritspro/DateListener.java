package com.cyredor.ghostsandspiritspro;

import java.util.Date;

/**
 * Callback for the time read from the time server, or null when the request failed.
 */
public interface DateListener {

    public void onServerTimeReceived(Date date);

}
