package com.cyredor.ghostsandspiritspro;

import android.widget.ZoomButtonsController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Host side: Robolectric's ZoomButtonsController stubs its constructor, so osmdroid's zoom calls
 * would reach unset buttons. The phone's zoom buttons are not part of this app.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomControls extends ShadowZoomButtonsController {
    /**
     * Left empty so osmdroid's zoom updates never touch buttons the stubbed constructor did not
     * create.
     */
    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
