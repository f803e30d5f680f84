/*
 * Owns the list of GhostEntity objects and applies bulk operations to them. The constructor
 * decodes the ghost images at quarter scale into static arrays shared by every instance.
 * spawnGhosts hands those images out round-robin while it builds one ghost per SpawnZone cell.
 * refreshFromScan gives each ghost start and end locations, fractions and a window from the zone;
 * the update methods forward time, location and screen state to each ghost. The query methods
 * filter or pick ghosts by window, distance, type, direction or on-screen size. spawnGhosts reads
 * the static arrays, so it needs a constructed instance first, and it sets loaded, which
 * getLoadedGhosts checks.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.osmdroid.views.MapView;

public class GhostManager {
    /**
     * Each constructor call replaces these static arrays with newly decoded bitmaps: one skeleton
     * image, four child images and three other images.
     */
    static Bitmap[] skeletonBitmaps;
    static Bitmap[] childBitmaps;
    static Bitmap[] otherBitmaps;
    /**
     * Raw list whose elements are all cast to GhostEntity when read.
     */
    ArrayList ghosts;
    boolean loaded;
    String statusText;

    public GhostManager(Context context) {
        this.ghosts = new ArrayList();
        this.loaded = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        skeletonBitmaps = new Bitmap[1];
        skeletonBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.eskeleto1, options);
        childBitmaps = new Bitmap[4];
        childBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.boy1, options);
        childBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.doll1, options);
        childBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.girl2, options);
        childBitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fantasma_princesa, options);
        otherBitmaps = new Bitmap[3];
        otherBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.payaso, options);
        otherBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.girl_pelo, options);
        otherBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fantasma_muerte, options);
    }

    /**
     * Returns the in-window ghost with the largest computeScreenScale value for this location and
     * orientation. Only values above 0 count, so the result is null when none is positive or the
     * location is null; on a tie the earlier ghost wins.
     */
    public GhostEntity findBestGhost(Location ubicacion, float azimuth, float declination) {
        GhostEntity bestfantasma = null;
        if (ubicacion != null) {
            float fbestsize = 0.0f;
            Iterator it = this.ghosts.iterator();
            while (true) {
                GhostEntity bestfantasma2 = bestfantasma;
                if (!it.hasNext()) {
                    return bestfantasma2;
                }
                GhostEntity fantasma = (GhostEntity) it.next();
                if (fantasma.isInVisibleWindow()) {
                    float fsize = fantasma.computeScreenScale(ubicacion, azimuth, declination);
                    if (fsize > fbestsize) {
                        fbestsize = fsize;
                        bestfantasma2 = fantasma;
                    }
                    bestfantasma = bestfantasma2;
                }
            }
        } else {
            return null;
        }
    }

    public ArrayList getGhosts() {
        // A new list holding the same ghost references: adding or removing here leaves the
        // manager's list unchanged, but changes made to a ghost are shared.
        return new ArrayList(this.ghosts);
    }

    /**
     * Each filter is off when its argument says so: a null enabled skips the window check, a
     * distancia of 0 or less allows any distance, and a type of 0 or less allows any type. With
     * distancia 100, a ghost at distance 150 is dropped; a NaN distance also fails whenever a
     * limit is set.
     */
    public ArrayList filterGhosts(Location ubicacion, float distancia, int type, Boolean enabled) {
        ArrayList result = new ArrayList();
        Iterator it = this.ghosts.iterator();
        while (it.hasNext()) {
            GhostEntity fantasma = (GhostEntity) it.next();
            if (enabled != null && fantasma.isInVisibleWindow() != enabled.booleanValue()) {
                continue;
            }
            float distance = fantasma.distanceFrom(ubicacion);
            if ((distancia > 0.0f && !(distance <= distancia)) || (type > 0 && fantasma.getGhostType() != type)) {
                continue;
            }
            result.add(fantasma);
        }
        return result;
    }

    /**
     * Same filters as filterGhosts, applied to the caller's list instead of the manager's; the
     * input list itself is not modified.
     */
    public ArrayList filterGhostList(ArrayList ghostList, Location ubicacion, float distancia, int type, Boolean enabled) {
        ArrayList result = new ArrayList();
        Iterator it = ghostList.iterator();
        while (it.hasNext()) {
            GhostEntity fantasma = (GhostEntity) it.next();
            if (enabled != null && fantasma.isInVisibleWindow() != enabled.booleanValue()) {
                continue;
            }
            float distance = fantasma.distanceFrom(ubicacion);
            if ((distancia > 0.0f && !(distance <= distancia)) || (type > 0 && fantasma.getGhostType() != type)) {
                continue;
            }
            result.add(fantasma);
        }
        return result;
    }

    /**
     * Every ghost gets the time step, nearby or not, unlike in updateActiveGhosts.
     */
    public void advanceTime(long msecs) {
        Iterator it = this.ghosts.iterator();
        while (it.hasNext()) {
            ((GhostEntity) it.next()).updateTime(msecs);
        }
    }

    /**
     * Only ghosts whose isNearby flag is set get a new frame and screen position; the others keep
     * their last state.
     */
    public void updateActiveGhosts(long timecode, int canvasWidth, int canvasHeight, float phoneInclination, float phoneRotation, Location ubicacion, float azimuthGeoNorth) {
        Iterator it = this.ghosts.iterator();
        while (it.hasNext()) {
            GhostEntity fantasma = (GhostEntity) it.next();
            if (fantasma.isNearby()) {
                fantasma.updateFrameAndPosition(timecode, canvasWidth, canvasHeight, phoneInclination, phoneRotation, ubicacion, azimuthGeoNorth);
            }
        }
    }

    /**
     * Clears the list and creates one ghost per zone cell. Cell i gets the level for the fraction
     * (i+1)/cellCount, so with 4 cells the fractions are 0.25, 0.5, 0.75 and 1.0. Every ghost
     * starts at the same fixed coordinate; refreshFromScan is what places ghosts at zone
     * positions.
     */
    public void spawnGhosts(Context context, MapView mapView, SpawnZone scenario) {
        Random rand = new Random();
        int iEscenarioNumCeldas = scenario.cellCount();
        this.ghosts.clear();
        int subtipo = 0;
        int bitmapRojo = 0;
        int bitmapNaranja = 0;
        int bitmapOro = 0;
        int numBitmapsRojo = skeletonBitmaps.length;
        int numBitmapsNaranja = childBitmaps.length;
        int numBitmapsOro = otherBitmaps.length;
        for (int iCelda = 0; iCelda < iEscenarioNumCeldas; iCelda++) {
            int fantasmaTipo = SpawnZone.levelFor(((float) (iCelda + 1)) / ((float) iEscenarioNumCeldas));
            this.statusText = "tipoFantasma=" + fantasmaTipo;
            // Each type cycles through its own bitmaps; an unknown type keeps the previous subtype
            Bitmap[] bmFantasma = null;
            // Stays -1 unless the type is typeDarkRed, where it repeats the slot taken from the
            // other pool.
            int ghostIndex = -1;
            if (fantasmaTipo == GhostTypes.typeRed) {
                subtipo = bitmapRojo;
                bmFantasma = new Bitmap[]{skeletonBitmaps[bitmapRojo]};
                bitmapRojo = (bitmapRojo + 1) % numBitmapsRojo;
            } else if (fantasmaTipo == GhostTypes.typeOrange) {
                subtipo = bitmapNaranja;
                bmFantasma = new Bitmap[]{childBitmaps[bitmapNaranja]};
                bitmapNaranja = (bitmapNaranja + 1) % numBitmapsNaranja;
            } else if (fantasmaTipo == GhostTypes.typeDarkRed) {
                subtipo = bitmapOro;
                ghostIndex = bitmapOro;
                bmFantasma = new Bitmap[]{otherBitmaps[bitmapOro]};
                bitmapOro = (bitmapOro + 1) % numBitmapsOro;
            }
            this.statusText = "tipoFantasma=" + fantasmaTipo + ", Subtipo=" + subtipo;
            Log.d("Ghosts", this.statusText);
            // For a type none of the three branches match, bmFantasma is still null here.
            GhostEntity fantasma = new GhostEntity(context, bmFantasma, ghostIndex, fantasmaTipo, subtipo, mapView, new LatLng(45.51501d, 25.367111d), System.currentTimeMillis(), "markerTitle", "markerSnippet");
            // Speed falls in [0, 5) and heading in [0, 360) degrees, since nextFloat returns
            // values in [0, 1).
            fantasma.setSpeed(5.0f * rand.nextFloat());
            fantasma.setHeading(rand.nextFloat() * 360.0f);
            addGhost(fantasma);
        }
        // Set only after the whole list is built, so getLoadedGhosts returns null until the first
        // spawn completes.
        this.loaded = true;
        // postInvalidate asks the map to redraw and may be called from a non-UI thread.
        mapView.postInvalidate();
    }

    public void updateLocation(Location ubicacion) {
        Iterator it = this.ghosts.iterator();
        while (it.hasNext()) {
            GhostEntity fantasma = (GhostEntity) it.next();
            // Ghosts outside their window are forced not nearby; the rest decide for themselves
            // from the location.
            if (!fantasma.isInVisibleWindow()) {
                fantasma.setNearby(false);
            } else {
                fantasma.updateVisibility(ubicacion);
            }
        }
    }

    /**
     * A ghost is enabled only when it is in its window and within distmax of the location: with
     * distmax 50, a ghost at 30 is enabled and one at 60 is not.
     */
    public void updateVisibility(Location ubicacion, float distmax) {
        Iterator it = this.ghosts.iterator();
        while (it.hasNext()) {
            GhostEntity fantasma = (GhostEntity) it.next();
            if (!fantasma.isInVisibleWindow()) {
                fantasma.setEnabled(false);
            } else if (fantasma.distanceFrom(ubicacion) <= distmax) {
                fantasma.setEnabled(true);
            } else {
                fantasma.setEnabled(false);
            }
        }
    }

    /**
     * Works in two passes. Every ghost gets its start first, then the zone's random state is reset
     * and every ghost gets its end. With keepCurrentPosition set, a ghost's current position
     * becomes its start instead of a new random one.
     */
    public void refreshFromScan(SpawnZone spawnZone, MapView mapView, boolean keepCurrentPosition) {
        // Set on the GhostEntity class rather than on any one ghost.
        GhostEntity.sharedScenario = spawnZone;
        spawnZone.resetRandomStart();
        Iterator it = this.ghosts.iterator();
        while (it.hasNext()) {
            GhostEntity fantasma = (GhostEntity) it.next();
            fantasma.requestRefresh();
            // Window bounds come from the zone, while fractions and a position are drawn for each
            // ghost in turn.
            fantasma.setSegmentStart(spawnZone.getWindowStart());
            fantasma.setSegmentEnd(spawnZone.getWindowEnd());
            float[] randoms = spawnZone.randomFractions();
            fantasma.setStartPercent(randoms[0]);
            fantasma.setEndPercent(randoms[1]);
            // The position is drawn even when keepCurrentPosition is set, so each ghost consumes
            // the same draws from the zone in either mode.
            Location nextPosIni = spawnZone.randomPosition();
            if (!keepCurrentPosition) {
                fantasma.setStartLocation(nextPosIni);
                fantasma.moveMarker(nextPosIni);
            } else {
                fantasma.setStartLocation(fantasma.getCurrentPosition());
                fantasma.moveMarker(fantasma.getCurrentPosition());
            }
        }
        // The end pass starts from the state set by resetRandomEnd and, for each ghost, draws
        // fractions and then a position in the same order as the first pass. The fractions are
        // discarded; only the position is used.
        spawnZone.resetRandomEnd();
        it = this.ghosts.iterator();
        while (it.hasNext()) {
            GhostEntity fantasma = (GhostEntity) it.next();
            spawnZone.randomFractions();
            fantasma.setEndLocation(spawnZone.randomPosition());
            // Motion is updated only after the end location is set; then the ghost is brought to
            // the time of the zone's calendar.
            fantasma.updateMotion();
            fantasma.updateTime(spawnZone.getCalendar().getTimeInMillis());
        }
        mapView.postInvalidate();
    }

    public void addGhost(GhostEntity fantasma) {
        this.ghosts.add(fantasma);
    }

    /**
     * Unlike getGhosts, this returns the live list, so a caller's changes affect the manager;
     * before any spawn it returns null.
     */
    public ArrayList getLoadedGhosts() {
        if (this.loaded) {
            return this.ghosts;
        }
        return null;
    }

    /**
     * Returns true as soon as one enabled, in-window ghost has a bearing in the half-open sector
     * from angulo up to angulo plus angbarridoradar. With angulo 90 and a sweep of 30, that means
     * 90 up to but not including 120. statusText keeps the values for the last ghost checked.
     */
    public boolean isGhostInSector(Location ubicacion, float angulo, float angbarridoradar) {
        boolean bEnSector = false;
        Iterator it = this.ghosts.iterator();
        while (it.hasNext()) {
            GhostEntity fantasma = (GhostEntity) it.next();
            if (fantasma.isEnabled() && fantasma.isInVisibleWindow()) {
                float angFantasma = GeoUtils.wrap360(GeoUtils.complementAngle(fantasma.bearingFrom(ubicacion)));
                this.statusText = "angfantasma=" + angFantasma + "\nangulo=" + angulo + "\n(angulo+angbarridoradar)=" + (angulo + angbarridoradar);
                if (angFantasma >= angulo && angFantasma < angulo + angbarridoradar) {
                    bEnSector = true;
                    break;
                }
            }
        }
        return bEnSector;
    }
}
