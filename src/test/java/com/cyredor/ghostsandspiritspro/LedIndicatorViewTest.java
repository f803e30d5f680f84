package com.cyredor.ghostsandspiritspro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Both LED views take colour and on state from XML and draw it (grey when off) under their bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LedIndicatorViewTest {
    /**
     * Each state builds new views from the XML, so only the on attribute decides between the XML
     * colour and grey.
     */
    @Test
    public void bothLedViewsDrawTheirXmlColourWhenOnAndGreyWhenOff() {
        Context context = RuntimeEnvironment.getApplication();
        for (boolean on : new boolean[] {true, false}) {
            AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.ledColor, "#FF00FF00")
                    .addAttribute(R.attr.ledOn, String.valueOf(on)).build();
            // #FF00FF00 is Color.GREEN; when off, the XML colour is ignored and offColor is drawn.
            int led = on ? Color.GREEN : LedIndicatorView.offColor;
            assertEquals(led, centre(new LedIndicatorView(context, attrs)));
            // The view in the other package must draw the same pixels from the same attributes.
            assertEquals(led, centre(new com.cyredor.ghostsandspirits.LedIndicatorView(context, attrs)));
        }
    }

    /** Draws the view at its bitmap's 51 px, checks the bitmap's grey ring is drawn, gives the LED's centre. */
    static int centre(View view) {
        // EXACTLY fixes both sides at 51 px, so the pixel positions read below do not depend on
        // the view's own size.
        int spec = View.MeasureSpec.makeMeasureSpec(51, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 51, 51);
        Bitmap bitmap = Bitmap.createBitmap(51, 51, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // (2, 25) sits on the left edge at mid-height, inside the ring and outside the LED.
        assertEquals(0xFF505050, bitmap.getPixel(2, 25));
        return bitmap.getPixel(26, 26);
    }
}
