package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

/** What sets the skin's sound indicator image for the volume (WidgetImageListener). */
interface AvodOverlayListener extends ImageLoader.ImageListener {
}
