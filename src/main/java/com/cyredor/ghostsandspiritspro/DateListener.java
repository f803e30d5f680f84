package com.cyredor.ghostsandspiritspro;

import java.util.Date;

/**
 * Callback for a date chosen by the user.
 */
public interface DateListener {

    public void onDateSelected(Date date);

}
