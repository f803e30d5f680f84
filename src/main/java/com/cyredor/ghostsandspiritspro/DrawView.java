/*
 * Draws a touch-operated ghost detector on a SurfaceView and runs its per-tick logic. onTick
 * counts free-edition usage, pushes the current location and phone orientation into the ghost
 * engine, then advances a four-state machine in updateState. That machine's transitions come from
 * flags findGhost sets when a ghost enters a zone. onDraw reads the flags the machine leaves
 * behind (zoomActive, offScreenActive, flashActive, fadeActive) to layer the radar, noise, ghost
 * images and flashes. Touches on a circular button switch the detector on and off, and setters let
 * the owner supply location, azimuth, tilt and rotation.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.location.Location;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;

public class DrawView extends SurfaceView implements TickListener {

    /**
     * Gradient end colors painted across the whole view while the detector is off, dark at the
     * top-left corner and light at the bottom-right.
     */
    public static final int LIGHT_COLOR = Color.parseColor("#FFCCCCCC");
    public static final int DARK_COLOR  = Color.parseColor("#FF222222");
    public static boolean debugEnabled  = false;

    Context context;
    CustomEventListener eventListener;
    /**
     * True while the detector is switched on; set by touches and by setEncendido, and cleared when
     * the free-edition limit is reached.
     */
    private boolean active;
    /**
     * Free-edition usage counter: onTick adds 20 to accumulatedTime for every tick spent switched
     * on, and once it reaches triggerLimit (12000) triggerActivated latches true; at 20 per tick
     * that is 600 active ticks.
     */
    boolean triggerActivated = false;
    int accumulatedTime = 0;
    long triggerLimit = 12 * 1000;
    /**
     * Pointer id of the finger that started the current tracked touch; only this finger's lift
     * ends it.
     */
    int primaryPointerId;

    /**
     * measuredWidth and measuredHeight feed the ghost engine and jitter, while drawWidth and
     * drawHeight size everything drawn; onMeasure sets both pairs to the same values.
     */
    int measuredWidth;
    int measuredHeight;
    int drawWidth;
    int drawHeight;
    public float x = 0;
    float phoneRotation;
    float phoneInclination;
    float azimuthGeoNorth;

    Paint overlayPaint;
    Paint circlePaint;
    Paint gradientPaint;
    Rect screenRect;
    Rect destRect;

    /**
     * Center and radius of the circular on/off button in view pixels, recomputed by updateLayout
     * on each measure.
     */
    int centerX;
    int centerY;
    int radius;

    Location currentLocation;
    /**
     * Ghost chosen by findGhost that drives the current special state; each of states 2 to 4
     * clears it when its time runs out, which ends the effect.
     */
    GhostEntity activeGhost;

    private Paint textPaint = new Paint();
    String statusText;
    /**
     * fadeActive enables the alternating noise overlay, fadeFrame picks which of the two noise
     * bitmaps draws next, and flashActive enables the white flash.
     */
    boolean fadeActive = false;
    int fadeFrame = 0;
    boolean flashActive = false;
    /**
     * Horizontal position of the scanning bar as a fraction of the width, kept below 1 by the
     * modulo in onTick.
     */
    float scrollProgress = 0.0f;

    /**
     * stateStartTime is reset each time the state changes and is what getDeltaTimeMsgESTADO
     * measures from; stateChanged is true only on the first updateState run after a change, so
     * entry sounds and vibration fire once.
     */
    long stateStartTime;
    boolean stateChanged;
    /**
     * state starts at 0, which no updateState branch handles, and nextState at 1, so the first
     * tick only records a change and moves to state 1.
     */
    int state = 0;
    int nextState = 1;
    long tickCount = 0;
    String stateMessage;
    /**
     * Pending flags set by findGhost and consumed by state 1 to choose the next state;
     * fadeRequested wins over stateTwoPending, which wins over stateThreePending.
     */
    boolean fadeRequested = false;
    boolean fadeAnimating = false;
    boolean stateTwoPending = false;
    /**
     * Flags written by updateState for onDraw and drawRadar: zoomActive in state 2,
     * offScreenActive in state 3, fadeAnimating in state 4.
     */
    boolean zoomActive = false;
    boolean stateThreePending = false;
    boolean offScreenActive = false;
    /**
     * Counter cycling 0 to 3 once per onDraw, used to pick the flash and shake frames.
     */
    int frameIndex = 0;
    /**
     * Tracked touch positions by pointer id; the down handler only adds when this is empty, so it
     * holds at most one point.
     */
    private SparseArray<PointF> touchPoints = new SparseArray<PointF>();

    /**
     * Sets up the three paints and the text paint; setWillNotDraw(false) is needed because a
     * SurfaceView skips onDraw by default.
     */
    public DrawView(Context context) {
        super(context);
        this.context = context;
        overlayPaint = new Paint();
        overlayPaint.setColor(Color.GREEN);
        overlayPaint.setAlpha(100);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setFilterBitmap(true);
        overlayPaint.setDither(true);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.GREEN);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setAlpha(200);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setColor(Color.GREEN);
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint.setAlpha(200);

        textPaint.setARGB(255, 200, 0, 0);
        textPaint.setTextSize(60);

        destRect = new Rect();
        screenRect = new Rect();
        setWillNotDraw(false);
    }

    /**
     * Tests whether a point lies in a circle 1.5 times the button radius, comparing squared
     * distances to avoid a square root. Example with a 1080-pixel-wide view: radius 148, so a
     * touch up to 222 pixels from the center counts.
     */
    private boolean isTouchInside(float x, float y) {
        float adjustedRadius = radius * 1.5f;
        return Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2)
                <= Math.pow(adjustedRadius, 2);
    }

    /**
     * In the free edition, once the usage limit has latched, a press leaves the detector off and
     * opens the buy dialog instead; otherwise it switches on, notifies the listener and drops any
     * ghost left from the previous session.
     */
    private void handleTouchDown() {
        if (MainFragmentActivity.isFreeEdition()) {
            if (triggerActivated) {
                active = false;
            } else {
                active = true;
            }
        } else {
            active = true;
        }

        if (MainFragmentActivity.isFreeEdition() && triggerActivated) {
            MainFragmentActivity.showBuyProDialog(context);
        } else {
            if (eventListener != null) {
                eventListener.onStateChanged();
            }
            clearActiveGhost();
            statusText = "encendido=" + active;
            vibrateBriefly();
            postInvalidate();
        }
    }

    /**
     * Switches the detector off unconditionally and notifies the listener; used for a finger lift,
     * sliding off the button and the usage limit.
     */
    private void handleTouchUp() {
        active = false;
        statusText = "encendido=" + active;
        if (eventListener != null) {
            eventListener.onStateChanged();
        }
        vibrateBriefly();
        postInvalidate();
    }

    // States: 1 normal, 2 fast approach, 3 off-screen animation, 4 fade out
    private void updateState() {
        // Only one branch runs per call, since state does not change until onTick copies nextState
        // after this method returns.
        if (state == 1) {
            stateMessage = "Estado UNO. Estado normal ... -> deltatime=" + getDeltaTimeMsgESTADO();
            zoomActive = false;
            offScreenActive = false;
            fadeAnimating = false;
            // findGhost may set a pending flag and activeGhost during this same call, so the
            // checks below can pick the next state on this tick.
            if (active) {
                findGhost();
            }
            if (fadeRequested) {
                nextState = 4;
            } else if (stateTwoPending) {
                nextState = 2;
            } else if (stateThreePending) {
                nextState = 3;
            } else {
                nextState = 1;
            }
        }

        if (state == 2) {
            stateMessage = "Estado DOS. Animación acercamiento rápido ... -> deltatime=" + getDeltaTimeMsgESTADO();
            zoomActive = true;
            offScreenActive = false;
            fadeAnimating = false;
            // Without a ghost (cleared by the usage limit or a new press) the entry effects are
            // skipped, and the pending flag is cleared so state 1 does not select this state again.
            if (activeGhost == null) {
                stateTwoPending = false;
                nextState = 1;
            }
            // Example: findGhost sets stateTwoPending on a tick in state 1; onTick moves to state
            // 2 with stateChanged true; on the next tick this block plays the whoosh and starts
            // the flash, which ends after the 1000 ms window below.
            if (stateChanged && activeGhost != null) {
                activeGhost.resetRefresh();
                stateTwoPending = false;
                if (MainFragmentActivity.ticker != null && MainFragmentActivity.ticker.audioPlayer != null) {
                    MainFragmentActivity.ticker.audioPlayer.playWhoosh();
                    MainFragmentActivity.ticker.vibrate(2000L);
                    flashActive = true;
                }
            }
            // The zoom lasts 1000 ms from entering the state; after that the flash ends, the ghost
            // is dropped and control returns to state 1.
            if (getDeltaTimeMsgESTADO() < 1000) {
                nextState = 2;
            } else {
                flashActive = false;
                activeGhost = null;
                nextState = 1;
            }
        }

        if (state == 3) {
            stateMessage = "Estado TRES. Animación fuera pantalla ... -> deltatime=" + getDeltaTimeMsgESTADO();
            zoomActive = false;
            offScreenActive = true;
            fadeAnimating = false;
            if (activeGhost == null) {
                stateThreePending = false;
                nextState = 1;
            }
            if (stateChanged && activeGhost != null) {
                activeGhost.resetRefresh();
                stateThreePending = false;
                if (MainFragmentActivity.ticker != null && MainFragmentActivity.ticker.audioPlayer != null) {
                    // The sound depends on the ghost's id compared with ModeStates values; any
                    // other id falls back to the whoosh.
                    if (activeGhost.getGhostId() == ModeStates.stateIdle) {
                        MainFragmentActivity.ticker.audioPlayer.playClownLaugh();
                    } else if (activeGhost.getGhostId() == ModeStates.stateRunning) {
                        MainFragmentActivity.ticker.audioPlayer.playScream();
                    } else if (activeGhost.getGhostId() == ModeStates.statePaused) {
                        MainFragmentActivity.ticker.audioPlayer.playDeath();
                    } else {
                        MainFragmentActivity.ticker.audioPlayer.playWhoosh();
                    }
                    MainFragmentActivity.ticker.vibrate(2000L);
                    flashActive = true;
                }
            }
            // The off-screen animation lasts 2000 ms, twice as long as states 2 and 4.
            if (getDeltaTimeMsgESTADO() < 2000) {
                nextState = 3;
            } else {
                flashActive = false;
                activeGhost = null;
                nextState = 1;
            }
        }

        if (state == 4) {
            stateMessage = "Estado CUATRO. Desvanecimiento ... -> deltatime=" + getDeltaTimeMsgESTADO();
            zoomActive = false;
            offScreenActive = false;
            fadeAnimating = true;
            if (activeGhost == null) {
                fadeRequested = false;
                nextState = 1;
            }
            if (stateChanged && activeGhost != null) {
                activeGhost.resetRefresh();
                fadeRequested = false;
                if (MainFragmentActivity.ticker != null && MainFragmentActivity.ticker.audioPlayer != null) {
                    // Unlike states 2 and 3, this state starts the noise overlay through
                    // fadeActive rather than the flash.
                    MainFragmentActivity.ticker.audioPlayer.playNoise();
                    MainFragmentActivity.ticker.vibrate(2000L);
                    fadeActive = true;
                }
            }
            if (getDeltaTimeMsgESTADO() < 1000) {
                nextState = 4;
            } else {
                fadeActive = false;
                activeGhost = null;
                nextState = 1;
            }
        }
    }

    /**
     * Short 30 ms vibration as touch feedback, through the system Vibrator service.
     */
    private void vibrateBriefly() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(30);
    }

    /**
     * Places the button circle from fixed fractions of the drawing size. Example for 1080 by 1920:
     * centerX 524, centerY 1637, radius 148.
     */
    void updateLayout() {
        centerX = (int) (drawWidth * 0.48541668f);
        centerY = (int) (drawHeight * 0.85275084f);
        radius = (int) (drawWidth * 0.1375f);
    }

    /**
     * Runs once per tick: usage accounting, engine updates while on, ghost jitter, then one step
     * of the state machine and a redraw request.
     */
    @Override
    public void onTick(long tickTime) {
        // Free edition: switch off once the accumulated usage time reaches the limit
        if (MainFragmentActivity.isFreeEdition() && active == true) {
            // Counts 20 per active tick regardless of tickTime.
            accumulatedTime += 20;
            if (accumulatedTime >= triggerLimit) {
                triggerActivated = true;
                active = false;
                activeGhost = null;
                fadeActive = false;
                flashActive = false;
                handleTouchUp();
                // Returning here skips updateState and tickCount for this tick; nothing in this
                // class clears triggerActivated again, so later presses take the buy-dialog branch
                // of handleTouchDown.
                return;
            }
        }
        statusText = "triggerVersionPROTiempoAcumuladoMsg=" + accumulatedTime
                + ", triggerVersionPROActivado=" + triggerActivated;
        if (active) {
            // Location is pushed to the engine only on ticks where tickCount is a multiple of the
            // count FrameTimer gives for 250, and only when a location and loaded ghosts exist.
            long frameDelay = FrameTimer.toFrameCount(250);
            if (tickCount % frameDelay == 0 && MainFragmentActivity.ticker != null
                    && MainFragmentActivity.ticker.getGhostEngine() != null
                    && MainFragmentActivity.ticker.getGhostEngine().getLoadedGhosts() != null) {
                if (currentLocation != null) {
                    MainFragmentActivity.ticker.getGhostEngine().updateLocation(currentLocation);
                }
            }
            // On every refreshFrames-th tick the scanning bar moves by 0.04 of the width, wrapping
            // after about 25 steps, and the engine recomputes ghost positions from the current
            // time, view size, tilt, rotation, location and azimuth.
            long refreshFrames = FrameTimer.toFrameCount(40);
            if (tickCount % refreshFrames == 0) {
                scrollProgress += 40 / 1000.0f;
                scrollProgress %= 1.0f;
                if (MainFragmentActivity.ticker != null && MainFragmentActivity.ticker.getGhostEngine() != null
                        && MainFragmentActivity.ticker.getGhostEngine().getLoadedGhosts() != null) {
                    if (currentLocation != null) {
                        MainFragmentActivity.ticker.getGhostEngine().updateActiveGhosts(
                                System.currentTimeMillis(), measuredWidth, measuredHeight,
                                phoneInclination, phoneRotation, currentLocation, azimuthGeoNorth);
                    }
                }
            }
        }
        // Jitter runs whether or not the detector is on, as long as a ghost is held.
        if (activeGhost != null) {
            activeGhost.jitterAtCentre(measuredWidth, measuredHeight);
        }
        updateState();
        // stateChanged and stateStartTime are set here, after updateState, so the next call sees
        // the change and times the new state from this moment.
        if (state != nextState) {
            stateChanged = true;
            stateStartTime = System.currentTimeMillis();
        } else {
            stateChanged = false;
        }
        state = nextState;
        tickCount++;
        postInvalidate();
    }

    /**
     * Draws the scanning bar as a full-height strip 1% of the width wide, starting at
     * scrollProgress times the width; for example, width 1080 and progress 0.5 give x from 540 to
     * 550.
     */
    void drawProgressBar(Canvas canvas) {
        int w = drawWidth;
        int h = drawHeight;
        int barLeft = (int) (w * scrollProgress);
        int barWidth = (int) (w * 0.01);
        int barRight = barLeft + barWidth;
        circlePaint.setColor(Color.GREEN);
        circlePaint.setAlpha(200);
        canvas.drawRect(barLeft, 0, barRight, h, circlePaint);
    }

    /**
     * Draws a bitmap scaled to 60% of the view width with its aspect ratio kept, centered on the
     * given point, then scaled and rotated about that point. The parameters centerX and centerY
     * shadow the button fields. Example: a 200 by 300 bitmap on a 1000-wide view becomes 600 by
     * 900, placed from -300,-450 to 300,450 before the transforms.
     */
    void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, int centerX, int centerY,
                           float rotationAngle, float scale) {
        int canvasW = drawWidth;
        float ghostScaleFactor = 0.6f;
        float drawW = canvasW * ghostScaleFactor;
        float drawH = bitmap.getHeight() * drawW / bitmap.getWidth();
        float offsetX = 0;
        float offsetY = 0;
        destRect.set(
                (int) (0 - drawW / 2 + offsetX),
                (int) (0 - drawH / 2 + offsetY),
                (int) (drawW / 2 + offsetX),
                (int) (drawH / 2 + offsetY)
        );
        // The transforms act on the bitmap in reverse order: it is rotated about its own center,
        // then scaled, then moved to the point; restore undoes them for later drawing.
        canvas.save();
        canvas.translate(centerX, centerY);
        // The scale is uniform about the ghost's screen position; paint opacity stays
        // fixed at 200.
        canvas.scale(scale, scale);
        canvas.rotate(rotationAngle);
        overlayPaint.setAlpha(200);
        canvas.drawBitmap(bitmap, null, destRect, overlayPaint);
        canvas.restore();
    }

    /**
     * Draws the radar disc with a 40-degree gray wedge, a dot for each nearby ghost, and the
     * bitmaps of ghosts that are in front and visible; in state 2 it also draws the zoomed active
     * ghost.
     */
    void drawRadar(Canvas canvas) {
        int canvasW = drawWidth;
        int canvasH = drawHeight;
        float startOffset = -110;
        // The radar sits at 73% across and 64% down, with a radius of 9% of the height, so its
        // size follows the height while its position follows both dimensions.
        int radarCenterX = (int) (0.73f * canvasW);
        int radarCenterY = (int) (0.64f * canvasH);
        int radarRadius = (int) (0.09f * canvasH);

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(radarCenterX, radarCenterY);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAlpha(150);
        canvas.drawCircle(0, 0, radarRadius, circlePaint);

        circlePaint.setColor(Color.GRAY);
        RectF arcRect = new RectF(0 - radarRadius, 0 - radarRadius,
                0 + radarRadius, 0 + radarRadius);
        // Android arcs start at 3 o'clock and run clockwise, so -110 to -70 degrees is a wedge
        // centered straight up.
        canvas.drawArc(arcRect, startOffset, 40, true, circlePaint);
        canvas.restore();

        if (MainFragmentActivity.ticker != null && MainFragmentActivity.ticker.getGhostEngine() != null
                && MainFragmentActivity.ticker.getGhostEngine().getLoadedGhosts() != null) {
            if (currentLocation != null) {
                for (GhostEntity ghost : (ArrayList<GhostEntity>) MainFragmentActivity.ticker.getGhostEngine().getLoadedGhosts()) {
                    if (ghost.isNearby()) {
                        float ghostAngle = ghost.getScreenAngle();
                        // A dot's distance from the radar center is the radar radius times the
                        // ghost's scale, and its direction comes from the negated screen angle
                        // passed through cos and sin.
                        float radarDistance = radarRadius * ghost.getScale();
                        float dotX = (float) (radarDistance
                                * Math.cos(GeoUtils.toRadians(-ghostAngle)));
                        float dotY = (float) (radarDistance
                                * Math.sin(GeoUtils.toRadians(-ghostAngle)));
                        // Only three ghost types set a color; any other type keeps the color the
                        // paint last had.
                        if (ghost.getGhostType() == GhostTypes.typeRed) {
                            circlePaint.setColor(Color.BLACK);
                        } else if (ghost.getGhostType() == GhostTypes.typeOrange) {
                            circlePaint.setColor(Color.BLUE);
                        } else if (ghost.getGhostType() == GhostTypes.typeDarkRed) {
                            circlePaint.setColor(Color.RED);
                        }
                        // The translate is saved and restored for each dot, so the ghost bitmap
                        // below is drawn in view coordinates.
                        canvas.save(Canvas.MATRIX_SAVE_FLAG);
                        canvas.translate(radarCenterX, radarCenterY);
                        canvas.drawCircle(dotX, dotY, radarRadius * 0.08f, circlePaint);
                        canvas.restore();

                        if (ghost.isInFront()) {
                            int screenX = ghost.getScreenX();
                            int screenY = ghost.getScreenY();
                            // The ghost's getAlpha value is used as the size scale, not as
                            // opacity.
                            float scale = ghost.getAlpha();
                            if (ghost.isVisible()) {
                                drawRotatedBitmap(canvas, ghost.getFrame(),
                                        screenX, screenY, phoneRotation, scale);
                            }
                        }
                    }
                }
            }
        }
        // zoomActive is true only in state 2, so the held ghost is drawn at its own screen
        // position during that animation, over the radar.
        if (activeGhost != null && zoomActive) {
            if (activeGhost.getFrame() != null) {
                drawRotatedBitmap(canvas, activeGhost.getFrame(),
                        activeGhost.screenX, activeGhost.screenY,
                        phoneRotation, activeGhost.getAlpha());
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    void clearActiveGhost() {
        activeGhost = null;
    }

    /**
     * Scans the loaded ghosts in list order and stops at the first one in the visible window that
     * is inside a zone. The zone checks run in the order red, dark red, orange, setting the flag
     * for state 4, 3 or 2 respectively and holding that ghost. Nothing changes when no location or
     * engine is available.
     */
    void findGhost() {
        if (active && MainFragmentActivity.ticker != null && MainFragmentActivity.ticker.getGhostEngine() != null
                && MainFragmentActivity.ticker.getGhostEngine().getLoadedGhosts() != null) {
            if (currentLocation != null) {
                for (GhostEntity ghost : (ArrayList<GhostEntity>) MainFragmentActivity.ticker.getGhostEngine().getLoadedGhosts()) {
                    if (ghost.isInVisibleWindow()) {
                        if (ghost.checkRedZone(System.currentTimeMillis())) {
                            fadeRequested = true;
                            activeGhost = ghost;
                            return;
                        } else if (ghost.checkDarkRedZone(System.currentTimeMillis())) {
                            stateThreePending = true;
                            activeGhost = ghost;
                            return;
                        } else if (ghost.checkOrangeZone(System.currentTimeMillis())) {
                            stateTwoPending = true;
                            activeGhost = ghost;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only records and logs the status; it releases nothing.
     */
    public void destroy() {
        statusText = "onDestroy";
        Log.d("DrawView", statusText);
    }

    /**
     * Milliseconds since the current state began, based on the stateStartTime that onTick sets on
     * each change.
     */
    long getDeltaTimeMsgESTADO() {
        return System.currentTimeMillis() - stateStartTime;
    }

    /**
     * Draws layers from bottom to top: a faint green wash; then the scanner (bar and radar) when
     * on, or a dark-to-light gradient when off; then alternating noise during a fade, the camera
     * frame bitmap from BitmapCache, the large ghost in state 3 and the white flash. Each call
     * advances frameIndex, so effects that check it change every frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        screenRect.set(0, 0, drawWidth, drawHeight);

        overlayPaint.setColor(Color.GREEN);
        overlayPaint.setAlpha(50);
        canvas.drawRect(screenRect, overlayPaint);

        if (active) {
            drawProgressBar(canvas);
            drawRadar(canvas);
        } else {
            // A new gradient shader is built on each draw, so it always matches the current size.
            LinearGradient gradient = new LinearGradient(
                    0, 0, drawWidth, drawHeight, DARK_COLOR, LIGHT_COLOR,
                    android.graphics.Shader.TileMode.CLAMP);
            gradientPaint.setAlpha(255);
            gradientPaint.setShader(gradient);
            canvas.drawRect(0, 0, drawWidth, drawHeight, gradientPaint);
        }

        if (active && fadeActive) {
            overlayPaint.setAlpha(80);
            // fadeFrame toggles between 0 and 1 on each draw, so the two noise bitmaps alternate
            // frame by frame.
            if (fadeFrame == 0) {
                if (BitmapCache.getNoiseBitmap1(context) != null) {
                    canvas.drawBitmap(BitmapCache.getNoiseBitmap1(context), null, screenRect, overlayPaint);
                }
                fadeFrame++;
            } else {
                if (BitmapCache.getNoiseBitmap2(context) != null) {
                    canvas.drawBitmap(BitmapCache.getNoiseBitmap2(context), null, screenRect, overlayPaint);
                }
                fadeFrame = 0;
            }
        }

        overlayPaint.setAlpha(255);
        // The camera bitmap is drawn at full opacity after the scanner layers, so it covers them
        // wherever it is opaque.
        if (BitmapCache.getGhostCameraBitmap(context, drawWidth, drawHeight) != null) {
            canvas.drawBitmap(BitmapCache.getGhostCameraBitmap(context, drawWidth, drawHeight), null, screenRect, overlayPaint);
        }

        int shakeX = 0;
        // In state 3 the ghost's big bitmap fills the screen; of the four frames, only frameIndex
        // 1 shifts it left by 3% of the measured width, for example 32 pixels on a 1080-wide view.
        if (activeGhost != null && offScreenActive) {
            if (activeGhost.getBigBitmap() != null) {
                overlayPaint.setAlpha(250);
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                if (frameIndex == 1) {
                    shakeX = -(int) (measuredWidth * 0.03f);
                } else if (frameIndex == 2) {
                    shakeX = 0;
                } else if (frameIndex == 3) {
                    shakeX = (int) (measuredWidth * 0.03f) * 0;
                }
                canvas.translate(shakeX, 0);
                if (activeGhost.getBigBitmap() != null) {
                    canvas.drawBitmap(activeGhost.getBigBitmap(), null, screenRect, overlayPaint);
                }
                canvas.restore();
            }
        }

        if (flashActive) {
            // The white wash shows on frames 0 and 2 of every four, so the flash blinks every
            // other draw.
            if (frameIndex == 0 || frameIndex == 2) {
                overlayPaint.setColor(Color.WHITE);
                overlayPaint.setAlpha(150);
                canvas.drawRect(0, 0, drawWidth, drawHeight, overlayPaint);
            }
        }
        frameIndex = (frameIndex + 1) % 4;
    }

    /**
     * Takes the spec sizes as the view size for both the engine and drawing, then recomputes the
     * button circle; the circle only moves when a measure pass runs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = width;
        measuredHeight = height;
        drawWidth = measuredWidth;
        drawHeight = measuredHeight;
        updateLayout();
    }

    /**
     * Tracks one finger at a time. A press that starts inside the enlarged button circle switches
     * the detector on, and lifting that finger, a cancel or sliding it outside the circle switches
     * it off. Always returns true so the view keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int actionIndex = ev.getActionIndex();
        int actionCode = ev.getActionMasked();
        int pointerId = ev.getPointerId(actionIndex);
        PointF point = null;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A press is tracked only when no finger is; a first press outside the circle is
                // still tracked, so later fingers are ignored until it lifts.
                if (touchPoints.size() == 0) {
                    primaryPointerId = pointerId;
                    point = new PointF();
                    point.x = ev.getX(actionIndex);
                    point.y = ev.getY(actionIndex);
                    touchPoints.put(pointerId, point);
                    if (isTouchInside(point.x, point.y)) {
                        handleTouchDown();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting a non-primary finger is ignored. Lifting the primary finger, or a cancel,
                // which ends every finger, switches the detector off if it was on.
                if (pointerId == primaryPointerId || actionCode == MotionEvent.ACTION_CANCEL) {
                    touchPoints.remove(primaryPointerId);
                    if (active) {
                        handleTouchUp();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                invalidate();
                return true;
        }
        // Runs after a down or move: it updates the tracked point and switches off as soon as that
        // point leaves the circle while on.
        final int pointerCount = ev.getPointerCount();
        for (actionIndex = 0; actionIndex < pointerCount; actionIndex++) {
            int id = ev.getPointerId(actionIndex);
            point = touchPoints.get(id);
            if (point != null) {
                point.x = ev.getX(actionIndex);
                point.y = ev.getY(actionIndex);
                if (active) {
                    if (!isTouchInside(point.x, point.y)) {
                        handleTouchUp();
                    }
                }
            }
        }
        invalidate();
        return true;
    }

    public void setAzimuthGeoNorth(float azimuthValue) {
        azimuthGeoNorth = azimuthValue;
    }

    /**
     * Sets the on state directly, without the listener call, vibration or redraw that touches
     * trigger.
     */
    public void setEncendido(boolean powerOn) {
        active = powerOn;
    }

    public void setInclinacionMovil(float tiltAngle) {
        phoneInclination = tiltAngle;
    }

    public void setOnCustomEventListener(CustomEventListener listener) {
        eventListener = listener;
    }

    /**
     * Without a location, the engine updates, radar dots and findGhost all do nothing.
     */
    public void setPosicionActual(Location loc) {
        currentLocation = loc;
    }

    /**
     * Rotation angle applied to every ghost bitmap drawn by drawRadar.
     */
    public void setRotacionMovil(float rotationValue) {
        phoneRotation = rotationValue;
    }
}
