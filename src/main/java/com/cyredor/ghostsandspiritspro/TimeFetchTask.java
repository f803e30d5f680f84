/*
 * Gets the current date from a network time server over TCP on an AsyncTask worker thread and
 * delivers it to a DateListener on the UI thread. doInBackground calls fetchTime, and
 * onPostExecute casts the result and passes it to notifyResult. After an IOException the stack
 * trace is printed and the listener receives null.
 */
package com.cyredor.ghostsandspiritspro;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

public class TimeFetchTask extends AsyncTask  {
    String log;
    private DateListener callback;



    public Date fetchTime() {


            org.apache.commons.net.time.TimeTCPClient timeClient;
            Date time = null;
            try {
            timeClient = new org.apache.commons.net.time.TimeTCPClient();
            try {
                // Ten seconds; it is set before connect so the new socket uses it.
                timeClient.setDefaultTimeout(10000);
                timeClient.connect("nist1-macon.macon.ga.us");
                time = timeClient.getDate();
                log = "Fecha=" + time;
                Log.d("TimeTCPClientTask", log);
            } finally {
                // Disconnects even when getDate throws. An IOException from here is also caught
                // below, so a date already read is still returned.
                timeClient.disconnect();
            }
        } catch (IOException io_e) {
                io_e.printStackTrace();
        }

        return time;
    }

    protected Date fetchTimeInBackground(Void... params) {
            return fetchTime();
    }



    protected void notifyResult(Date date) {
        callback.onServerTimeReceived(date);    }

    public TimeFetchTask(DateListener callback) {
        super();
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The raw AsyncTask passes an Object[], which cannot be cast to Void[]; no argument is used.
        return fetchTimeInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((Date) result);
    }
}
