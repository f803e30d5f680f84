/*
 * Runs a loop on its own thread that calls a TickListener once per frame, then sleeps out the rest
 * of the frame so ticks come at roughly a fixed rate. The loop continues while the volatile
 * running flag is true. The constructor sets that flag, and setRunning(false) from another thread
 * ends the loop after the current frame.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.util.Log;

public class FrameTimer extends Thread {
    /**
     * Static, so creating another FrameTimer changes the frame length used by every instance and by
     * toFrameCount.
     */
    private static int frameMillis;
    static long frameNanos;
    long endTime;
    String finishMessage;
    private boolean initialized;
    TickListener listener;
    private Object lock;
    private Context context;
    private volatile boolean running;
    long startTime;

    public FrameTimer(TickListener listener, int millisPerFrame, Context contexto) {
        this.running = false;
        this.listener = listener;
        frameMillis = millisPerFrame;
        // Frame length in nanoseconds, e.g. 40 ms gives 40,000,000.
        frameNanos = frameMillis * 1000000;
        this.context = contexto;
        this.lock = new Object();
        this.initialized = true;
        this.running = true;
    }

    /**
     * Rounds up to whole frames: with 40 ms frames, 100 ms gives 2.5 and so 3. Relies on a
     * FrameTimer having been constructed to set frameMillis.
     */
    public static int toFrameCount(int millis) {
        return (int) Math.ceil(((double) millis) / ((double) frameMillis));
    }

    public void setRunning(boolean newState) {
        this.running = newState;
    }

    // Calls the listener once per frame and sleeps for whatever remains of the frame
    public void run() {
        this.startTime = System.currentTimeMillis();
        this.endTime = this.startTime;
        while (this.running) {
            this.startTime = System.currentTimeMillis();
            // Passes the gap between the end of the previous callback and the start of this one,
            // which is mostly the previous sleep; the first call gets about 0 because endTime
            // starts equal to startTime.
            this.listener.onTick(this.startTime - this.endTime);
            this.endTime = System.currentTimeMillis();
            // A 15 ms callback in a 40 ms frame sleeps 25 ms, while a callback of 40 ms or more
            // starts the next tick at once.
            if (this.endTime - this.startTime < frameMillis) {
                try {
                    sleep(frameMillis - (this.endTime - this.startTime));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        this.finishMessage = "Hilo finalizado!";
        Log.d("HiloCLK", this.finishMessage);
    }
}
