/*
 * Lazily decodes and caches the app's drawable images as static Bitmaps, one field per image plus
 * a three-slot array for the large ghost images. Each getter decodes its resource on the first
 * call and then returns that same object until recycleAll recycles and clears everything; after
 * that, the next call decodes again. Getters that take a requested size go through
 * decodeScaledBitmap, which reads only the image bounds first and then decodes with a power-of-two
 * subsample from calculateInSampleSize. The other getters decode at full size or, for the big
 * ghosts, at a fixed quarter scale.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class BitmapCache {
    /**
     * Holds the log text from the last first-time decode in getPolygraphBitmap; no other method
     * here sets it.
     */
    static String lastMessage = null;
    /**
     * Slots 0 to 2 match the three cases in getBigGhostBitmap; a null slot means the image is not
     * decoded yet or was cleared by recycleAll.
     */
    private static Bitmap[] bigGhostBitmaps = new Bitmap[3];
    private static Bitmap polygraphBitmap = null;
    private static Bitmap magnetophoneBitmap = null;
    private static Bitmap needleBitmap = null;
    private static Bitmap gaussmeterBitmap = null;
    private static Bitmap rollerBitmap = null;
    private static Bitmap frameBitmap = null;
    private static Bitmap switchOnBitmap = null;
    private static Bitmap switchOffBitmap = null;
    private static Bitmap paperBitmap = null;
    private static Bitmap ghostCameraBitmap = null;
    private static Bitmap arrowLeftBitmap = null;
    private static Bitmap arrowRightBitmap = null;
    private static Bitmap noiseBitmap1 = null;
    private static Bitmap noiseBitmap2 = null;

    /**
     * Doubles the factor while half the image, divided by the current factor, is still larger than
     * the request in both dimensions, so the result is never subsampled below the request. Needs
     * options.outWidth and outHeight already filled by a bounds-only decode; with both at zero it
     * returns 1. Example: a 2000x1000 image with a 400x300 request gives halves of 1000x500. Since
     * 1000>400 and 500>300, the factor doubles to 2. Then 250 is not above 300, so the result is 2
     * and the decode is 1000x500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image no larger than the request in either dimension keeps a factor of 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap getRollerBitmap(Context context) {
        if (rollerBitmap == null) {
            rollerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rodillo_old);
        }
        return rollerBitmap;
    }

    /**
     * Index must be 0, 1 or 2; any other value ends in an out-of-bounds array access. Decoding
     * uses a fixed sample size of 4, so width and height are a quarter of the resource's, whatever
     * the screen size.
     */
    public static Bitmap getBigGhostBitmap(Context context, int index) {
        if (index >= 0 && bigGhostBitmaps[index] == null) {
            BitmapFactory.Options opciones = new BitmapFactory.Options();
            opciones.inSampleSize = 4;
            switch (index) {
                case 0:
                    bigGhostBitmaps[index] = BitmapFactory.decodeResource(context.getResources(), R.drawable.payasobig, opciones);
                    break;
                case 1:
                    bigGhostBitmaps[index] = BitmapFactory.decodeResource(context.getResources(), R.drawable.longhairbig, opciones);
                    break;
                case 2:
                    bigGhostBitmaps[index] = BitmapFactory.decodeResource(context.getResources(), R.drawable.muertebig, opciones);
                    break;
                default:
                    break;
            }
        }
        return bigGhostBitmaps[index];
    }

    /**
     * The requested size only affects the first decode; later calls return the cached bitmap
     * whatever size they pass, until recycleAll clears it. The same holds for every sized getter
     * here.
     */
    public static Bitmap getMagnetophoneBitmap(Context context, int reqWidth, int reqHeight) {
        if (magnetophoneBitmap == null) {
            magnetophoneBitmap = decodeScaledBitmap(context.getResources(), R.drawable.mesa_con_magnetophone, reqWidth, reqHeight);
        }
        return magnetophoneBitmap;
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, returns no bitmap and only fills
     * outWidth and outHeight, which calculateInSampleSize needs. The second pass clears that flag,
     * so a real, subsampled bitmap comes back.
     */
    public static Bitmap decodeScaledBitmap(Resources res, int id, int reqWidth, int reqHeight) {
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, opciones);
        opciones.inSampleSize = calculateInSampleSize(opciones, reqWidth, reqHeight);
        opciones.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, opciones);
    }

    /**
     * Frees every cached bitmap so the next getter decodes it again.
     */
    public static void recycleAll() {
        // Each cached bitmap is recycled and its field set to null so the matching getter decodes
        // afresh; a Bitmap a caller still holds from an earlier getter is recycled too and must
        // not be drawn.
        if (magnetophoneBitmap != null) {
            magnetophoneBitmap.recycle();
        }
        magnetophoneBitmap = null;
        if (rollerBitmap != null) {
            rollerBitmap.recycle();
        }
        rollerBitmap = null;
        if (gaussmeterBitmap != null) {
            gaussmeterBitmap.recycle();
        }
        gaussmeterBitmap = null;
        if (arrowLeftBitmap != null) {
            arrowLeftBitmap.recycle();
        }
        arrowLeftBitmap = null;
        if (arrowRightBitmap != null) {
            arrowRightBitmap.recycle();
        }
        arrowRightBitmap = null;
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
        if (polygraphBitmap != null) {
            polygraphBitmap.recycle();
        }
        polygraphBitmap = null;
        if (needleBitmap != null) {
            needleBitmap.recycle();
        }
        needleBitmap = null;
        if (switchOffBitmap != null) {
            switchOffBitmap.recycle();
        }
        switchOffBitmap = null;
        if (switchOnBitmap != null) {
            switchOnBitmap.recycle();
        }
        switchOnBitmap = null;
        if (paperBitmap != null) {
            paperBitmap.recycle();
        }
        paperBitmap = null;
        if (ghostCameraBitmap != null) {
            ghostCameraBitmap.recycle();
        }
        ghostCameraBitmap = null;
        if (noiseBitmap1 != null) {
            noiseBitmap1.recycle();
        }
        noiseBitmap1 = null;
        if (noiseBitmap2 != null) {
            noiseBitmap2.recycle();
        }
        noiseBitmap2 = null;
        for (Bitmap bm : bigGhostBitmaps) {
            if (bm != null) {
                bm.recycle();
            }
        }
        // A fresh array replaces the old one, so all three big-ghost slots read null afterwards.
        bigGhostBitmaps = new Bitmap[3];
    }

    /**
     * Unsized getters like this one decode at the resource's density-scaled size, with no
     * subsampling.
     */
    public static Bitmap getArrowLeftBitmap(Context context) {
        if (arrowLeftBitmap == null) {
            arrowLeftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_left);
        }
        return arrowLeftBitmap;
    }

    public static Bitmap getGaussmeterBitmap(Context context, int reqWidth, int reqHeight) {
        if (gaussmeterBitmap == null) {
            gaussmeterBitmap = decodeScaledBitmap(context.getResources(), R.drawable.mano_con_gaussmeter, reqWidth, reqHeight);
        }
        return gaussmeterBitmap;
    }

    public static Bitmap getArrowRightBitmap(Context context) {
        if (arrowRightBitmap == null) {
            arrowRightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_right);
        }
        return arrowRightBitmap;
    }

    public static Bitmap getFrameBitmap(Context context, int reqWidth, int reqHeight) {
        if (frameBitmap == null) {
            frameBitmap = decodeScaledBitmap(context.getResources(), R.drawable.marco, reqWidth, reqHeight);
        }
        return frameBitmap;
    }

    public static Bitmap getNeedleBitmap(Context context) {
        if (needleBitmap == null) {
            needleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.aguja);
        }
        return needleBitmap;
    }

    /**
     * Besides decoding, the first call records the requested size in lastMessage and logs it under
     * the tag Graficos.
     */
    public static Bitmap getPolygraphBitmap(Context context, int reqWidth, int reqHeight) {
        if (polygraphBitmap == null) {
            polygraphBitmap = decodeScaledBitmap(context.getResources(), R.drawable.poligrafo, reqWidth, reqHeight);
            lastMessage = "getBmPoligrafo-> reqWidth=" + reqWidth + ", reqHeight=" + reqHeight;
            Log.d("Graficos", lastMessage);
        }
        return polygraphBitmap;
    }

    public static Bitmap getSwitchOffBitmap(Context context) {
        if (switchOffBitmap == null) {
            switchOffBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.interruptor_off);
        }
        return switchOffBitmap;
    }

    public static Bitmap getGhostCameraBitmap(Context context, int reqWidth, int reqHeight) {
        if (ghostCameraBitmap == null) {
            ghostCameraBitmap = decodeScaledBitmap(context.getResources(), R.drawable.ghost_camera, reqWidth, reqHeight);
        }
        return ghostCameraBitmap;
    }

    public static Bitmap getSwitchOnBitmap(Context context) {
        if (switchOnBitmap == null) {
            switchOnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.interruptor_on);
        }
        return switchOnBitmap;
    }

    public static Bitmap getPaperBitmap(Context context) {
        if (paperBitmap == null) {
            paperBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.papel);
        }
        return paperBitmap;
    }

    public static Bitmap getNoiseBitmap1(Context context) {
        if (noiseBitmap1 == null) {
            noiseBitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.noise1);
        }
        return noiseBitmap1;
    }

    public static Bitmap getNoiseBitmap2(Context context) {
        if (noiseBitmap2 == null) {
            noiseBitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.noise2);
        }
        return noiseBitmap2;
    }
}
