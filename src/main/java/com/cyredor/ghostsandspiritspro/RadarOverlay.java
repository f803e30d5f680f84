/*
 * Draws a radar-style overlay on an osmdroid MapView. Each overlay item gets a translucent radial
 * glow whose colour follows the most recent ghost entity's type. When a shared scenario exists, a
 * location icon is drawn at its origin with green, yellow and red zone circles around it. On the
 * first draw that finds a RadarView attached through setRadarView, updateRange turns the radar's
 * outer radius from pixels into metres and pushes it to that view, after which needsRange stays
 * false. Taps and long presses are swallowed. Paints, shaders and scratch Points are built once in
 * the constructor and reused every frame.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.location.Location;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class RadarOverlay extends org.osmdroid.views.overlay.ItemizedIconOverlay {
    /**
     * Display density; scales the glow radius and the zone stroke width, with 1 meaning plain
     * pixels.
     */
    float density = 1;
    Paint currentPaint;
    Paint circleStrokePaint;
    Paint blackGlowPaint;
    Paint blueGlowPaint;
    Paint redGlowPaint;
    Paint dotPaint;
    RadarView radarView;
    /**
     * Debug drawing switches, both starting false: showCenterMarker adds per-item centre dots and
     * a screen-corner marker, showTargets adds ghost start/end dots and the scenario bounds.
     */
    private boolean showCenterMarker = false;
    private boolean showTargets = false;
    int baseColor = Color.BLACK;
    /**
     * Glow radius before draw halves the canvas scale; for example density 2 gives 60 here and a
     * glow of radius 30 pixels on screen.
     */
    float iconRadius;
    /**
     * Set while walking items in draw and kept between frames, so it still holds the previous
     * frame's ghost until a ghost is met again.
     */
    GhostEntity lastGhost;
    /**
     * The same list handed to the superclass; draw reads it directly by index.
     */
    ArrayList items;
    Context context;
    Shader redGlowShader;
    Shader blueGlowShader;
    Shader blackGlowShader;
    String logMessage;
    /**
     * Stays true until updateRange succeeds once; while updateRange returns false, draw retries it
     * on the next frame.
     */
    boolean needsRange = true;
    /**
     * Scratch pixel points filled in place by Projection.toPixels. screenPoint is overwritten
     * several times per item, so each use reads it straight after it is filled.
     */
    Point screenPoint;
    Point southWestPixel;
    Point northEastPixel;
    Point edgePoint;
    /**
     * Static, so every constructed overlay replaces the shared bitmap; draw checks it for null
     * before use.
     */
    static Bitmap userLocationIcon;


    /**
     * The three glow paints differ only in a radial gradient centred at (0,0) that fades from its
     * colour to transparent at iconRadius, so they only line up with an item after the canvas is
     * translated to it, as draw does. The alpha of 25 on dotPaint lasts only until its first
     * setColor, which replaces alpha as well.
     */
    public RadarOverlay(float density, ArrayList items, org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener gestureListener, ResourceProxy resourceProxy, Context context) {
        super(items, gestureListener, resourceProxy);
        this.density = density;
        this.items = items;


        this.context = context;

        iconRadius = 30 * (density);

        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setStrokeWidth(1f * density);

        blackGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blueGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackGlowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        blueGlowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        redGlowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        blackGlowShader = new RadialGradient(0, 0, iconRadius, Color.BLACK, 0x0,
                Shader.TileMode.CLAMP);
        blueGlowShader = new RadialGradient(0, 0, iconRadius, Color.BLUE, 0x0,
                Shader.TileMode.CLAMP);

        redGlowShader = new RadialGradient(0, 0, iconRadius, Color.RED, 0x0,
                Shader.TileMode.CLAMP);

        blackGlowPaint.setShader(blackGlowShader);
        blueGlowPaint.setShader(blueGlowShader);
        redGlowPaint.setShader(redGlowShader);


        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dotPaint.setColor(Color.BLACK);
        dotPaint.setStrokeWidth(1f);
        dotPaint.setAlpha(25);

        RadarOverlay.userLocationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_menu_mylocation);

        screenPoint = new Point();
        southWestPixel = new Point();
        northEastPixel = new Point();
        edgePoint = new Point();
    }


    /**
     * Maps a view pixel to a geographic point with the map's current projection. Returns null when
     * the pixel lies outside 0..width or 0..height, both ends included, so callers must handle
     * null for off-view or negative coordinates.
     */
    public static GeoPoint screenToGeo(int x, int y, MapView mapView) {

        GeoPoint geopoint = null;
        if (x >= 0 && y >= 0 && x <= mapView.getWidth() && y <= mapView.getHeight()) {

            org.osmdroid.views.Projection projection = mapView.getProjection();


            GeoPoint originGeoPoint = (GeoPoint) projection.fromPixels(0, 0);
            Point originPixel = new Point();
            projection.toPixels(originGeoPoint, originPixel);


            geopoint = (GeoPoint) projection.fromPixels(x, y);

        }

        return geopoint;
    }

    /**
     * The shadow flag is ignored, so each call draws the whole overlay.
     */
    @Override
    public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow)
    {
        // Range conversion needs an attached RadarView; a false result leaves needsRange set so
        // the next frame tries again.
        if (needsRange == true) {
            if (updateRange(mapView) == true) {
                needsRange = false;
            }
        }
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {


                org.osmdroid.views.overlay.OverlayItem item = (org.osmdroid.views.overlay.OverlayItem) items.get(i);
                if (item instanceof GhostEntity) {
                    lastGhost = (GhostEntity) item;

                    // Debug mode: green dot for the start location, blue for the end location and a
                    // faint rectangle with red and magenta corners for the scenario bounds.
                    if (this.showTargets == true) {

                        GeoPoint startPoint = new GeoPoint(
                                lastGhost.getStartLocation());
                        // toPixels writes into screenPoint, which is reused below for the item's
                        // own position.
                        mapView.getProjection().toPixels(startPoint, screenPoint);
                        dotPaint.setColor(Color.GREEN);
                        canvas.drawCircle(screenPoint.x, screenPoint.y, 5, dotPaint);

                        GeoPoint endPoint = new GeoPoint(
                                lastGhost.getEndLocation());
                        mapView.getProjection().toPixels(endPoint, screenPoint);
                        dotPaint.setColor(Color.BLUE);
                        canvas.drawCircle(screenPoint.x, screenPoint.y, 5, dotPaint);



                        if (GhostEntity.sharedScenario != null) {
                            if (GhostEntity.sharedScenario.getSouthWest() != null && GhostEntity.sharedScenario.getNorthEast() != null) {
                                GeoPoint southWestGeoPoint = new GeoPoint(
                                        GhostEntity.sharedScenario.getSouthWest());
                                mapView.getProjection().toPixels(southWestGeoPoint, southWestPixel);
                                GeoPoint northEastGeoPoint = new GeoPoint(
                                        GhostEntity.sharedScenario.getNorthEast());
                                mapView.getProjection().toPixels(northEastGeoPoint, northEastPixel);

                                dotPaint.setColor(Color.GRAY);
                                dotPaint.setAlpha(5);
                                // Rectangle edges: left and bottom come from the south-west pixel,
                                // right and top from the north-east one, because screen y grows
                                // southward. Alpha 5 is applied after setColor because setColor
                                // resets alpha; the next setColor calls reset it again, so the
                                // corner dots are opaque.
                                canvas.drawRect(southWestPixel.x, northEastPixel.y, northEastPixel.x, southWestPixel.y, dotPaint);

                                dotPaint.setColor(Color.RED);
                                canvas.drawCircle(southWestPixel.x, southWestPixel.y, 5, dotPaint);

                                dotPaint.setColor(Color.MAGENTA);
                                canvas.drawCircle(northEastPixel.x, northEastPixel.y, 5, dotPaint);
                            }
                        }
                    }
                }


                // Item position in screen pixels; the glow and the centre marker are both drawn
                // around it.
                GeoPoint geoPoint = item.getPoint();
                mapView.getProjection().toPixels(
                        geoPoint, screenPoint);

                // lastGhost is the last ghost seen in the list, so a non-ghost item reuses
                // that ghost's visibility and type.
                if (this.lastGhost.isInVisibleWindow()) {
                    // The canvas is moved to the item so the origin-centred shaders sit on it,
                    // turned against the map orientation, and halved, so the on-screen glow radius
                    // is iconRadius / 2. restore undoes all three before the next item.
                    canvas.save();

                    canvas.translate(screenPoint.x,
                            screenPoint.y);

                    canvas.rotate(-mapView.getMapOrientation());

                    canvas.scale(0.5f, 0.5f);

                    // Black is the fallback: typeRed and any type not matched below keep the black
                    // glow, typeOrange uses blue and typeDarkRed uses red.
                    currentPaint = blackGlowPaint;

                    if (lastGhost.getGhostType() == GhostTypes.typeRed) {
                        currentPaint = blackGlowPaint;
                    }
                    if (this.lastGhost.getGhostType() == GhostTypes.typeOrange) {
                        currentPaint = blueGlowPaint;
                    }
                    if (this.lastGhost.getGhostType() == GhostTypes.typeDarkRed) {
                        currentPaint = redGlowPaint;
                    }

                    canvas.drawCircle(0, 0, iconRadius, currentPaint);
                    canvas.restore();
                }

                dotPaint.setColor(Color.BLUE);

                if (showCenterMarker == true) {
                    canvas.drawCircle(screenPoint.x, screenPoint.y, 2, dotPaint);
                }

                if (this.showCenterMarker == true) {
                    // Debug only: projects the top-left screen pixel (0,0) to a geopoint, logs it
                    // and marks it back on screen in magenta.
                    GeoPoint cornerGeoPoint = RadarOverlay.screenToGeo(0, 0, mapView);
                    logMessage = "geopoint=" + cornerGeoPoint.getLatitude() + "," + cornerGeoPoint.getLongitude();
                    Log.d("MyItemizedIconOverlay", logMessage);
                    mapView.getProjection().toPixels(
                            cornerGeoPoint, screenPoint);
                    dotPaint.setColor(Color.MAGENTA);

                    canvas.drawCircle(screenPoint.x, screenPoint.y, 5, dotPaint);
                }
            }


            // Sits inside the non-empty check, so the origin icon and zone circles appear only
            // when there is at least one item.
            if (GhostEntity.sharedScenario != null) {

                Location location = GhostEntity.sharedScenario.getOrigin();
                GeoPoint geoPoint = new GeoPoint(location);
                mapView.getProjection().toPixels(geoPoint, screenPoint);

                if (RadarOverlay.userLocationIcon != null) {
                    // The icon is centred on the origin by offsetting half its size; a 48x48
                    // bitmap is drawn from (x-24, y-24).
                    canvas.drawBitmap(RadarOverlay.userLocationIcon, screenPoint.x - (RadarOverlay.userLocationIcon.getWidth() / 2),
                            screenPoint.y - (RadarOverlay.userLocationIcon.getHeight() / 2), null);
                }


                circleStrokePaint.setColor(Color.parseColor("#FF99CC99"));

                // Each zone radius is found in pixels by taking the point the zone radius in
                // metres due north (bearing 0) of the origin, projecting it and measuring its
                // pixel distance to the projected origin, so the circles follow the current zoom.
                // At 2 metres per pixel a 100 m zone gives a 50-pixel circle. auxLocation and
                // edgePoint are reused for all three rings.
                Location auxLocation = new Location("");
                // setAlpha must come after setColor, which would otherwise overwrite it with the
                // colour's own alpha.
                circleStrokePaint.setColor(Color.parseColor("#FFA4E090"));
                circleStrokePaint.setAlpha(200);
                auxLocation.setLatitude(
                        GeoUtils.destinationPoint(location, ZoneRadii.greenZoneRadius, 0)
                                .latitude);
                auxLocation.setLongitude(
                        GeoUtils.destinationPoint(location, ZoneRadii.greenZoneRadius, 0)
                                .longitude);

                GeoPoint auxPoint = new GeoPoint(auxLocation);

                mapView.getProjection().toPixels(auxPoint, edgePoint);

                float greenZoneRadius = GeoUtils.pointDistance(screenPoint, edgePoint);
                canvas.drawCircle(screenPoint.x, screenPoint.y, greenZoneRadius, circleStrokePaint);

                circleStrokePaint.setColor(Color.parseColor("#FFE6EB96"));
                circleStrokePaint.setAlpha(200);

                auxLocation.setLatitude(
                        GeoUtils.destinationPoint(location, ZoneRadii.yellowZoneRadius, 0)
                                .latitude);
                auxLocation.setLongitude(
                        GeoUtils.destinationPoint(location, ZoneRadii.yellowZoneRadius, 0)
                                .longitude);

                auxPoint = new GeoPoint(auxLocation);

                mapView.getProjection().toPixels(auxPoint, edgePoint);
                float yellowZoneRadius = GeoUtils.pointDistance(screenPoint, edgePoint);
                canvas.drawCircle(screenPoint.x, screenPoint.y, yellowZoneRadius, circleStrokePaint);

                circleStrokePaint.setColor(Color.parseColor("#FFE8767E"));
                circleStrokePaint.setAlpha(200);

                auxLocation.setLatitude(
                        GeoUtils.destinationPoint(location, ZoneRadii.redZoneRadius, 0)
                                .latitude);
                auxLocation.setLongitude(
                        GeoUtils.destinationPoint(location, ZoneRadii.redZoneRadius, 0)
                                .longitude);

                auxPoint = new GeoPoint(auxLocation);

                mapView.getProjection().toPixels(auxPoint, edgePoint);

                float redZoneRadius = GeoUtils.pointDistance(screenPoint, edgePoint);
                canvas.drawCircle(screenPoint.x, screenPoint.y, redZoneRadius, circleStrokePaint);
            }
        }
    }

    /**
     * Until this is called, updateRange returns false and draw keeps retrying it.
     */
    public void setRadarView(RadarView radarView) {
        this.radarView = radarView;
    }


    /**
     * Returning true marks the tap as handled, and because super is not called,
     * ItemizedIconOverlay's item-tap handling never runs.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        return true;
    }

    /**
     * Converts the radar's outer radius into metres. It takes the radar centre pixel and the pixel
     * rExterior to its left, passes these radar coordinates straight to the map projection through
     * screenToGeo, and measures the distance between the two geopoints. For a 400-pixel radar the
     * centre is (200,200) and rExterior is 174, so the left point is (26,200). Returns false with
     * no side effects when either view is missing, and true after pushing the range into
     * radarView.
     */
    boolean updateRange(MapView mapView) {

        if (radarView == null) {
            return false;
        }
        if (mapView == null) {
            return false;
        }

        int xCenter = radarView.getxCenter();
        int yCenter = radarView.getyCenter();
        int rExterior = (int) radarView.getrExterior();
        if (radarView != null) {
            if (mapView != null) {

                Point centerPixel = new Point(xCenter, yCenter);
                Point leftEdgePixel = new Point(centerPixel.x - rExterior, centerPixel.y);

                float metrosAlcanceRadar = 0;

                GeoPoint centerGeoPoint = RadarOverlay.screenToGeo(centerPixel.x, centerPixel.y, mapView);
                GeoPoint leftEdgeGeoPoint = RadarOverlay.screenToGeo(leftEdgePixel.x, leftEdgePixel.y, mapView);
                // distanceTo gives the separation in metres, which becomes the radar range.
                metrosAlcanceRadar = centerGeoPoint.distanceTo(leftEdgeGeoPoint);
                logMessage = "metrosAlcanceRadar=" + metrosAlcanceRadar;
                Log.d("MyItemizedIconOverlay", logMessage);

                radarView.setMetrosAlcanceRadar(metrosAlcanceRadar);

                return true;
            }
        }

        return false;
    }


    /**
     * Long presses are also reported as handled without calling super.
     */
    @Override
    public boolean onLongPress(MotionEvent pEvent, MapView pMapView) {
        return true;
    }
}
