/*
 * Holds the widget tree of the last loaded skin and turns it into views. On its first call,
 * loadSkin creates a Volley ImageLoader with a 32-entry bitmap cache, over a HurlStack whose TLS
 * factory uses CertificateKeyManager's trust managers. Each loadSkin then parses the assets and
 * the "widgets" array with AssetWidgetParser and calls the listener with a weak reference to the
 * current player. createNativeWidgetsView walks the tree afterwards, moving PlayerControlsView's
 * own controls into place for the widget types that have one and passing them formats, labels and
 * language names. Every other widget gets a new plain view.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.security.CertificateKeyManager;
import aero.panasonic.inflight.services.utils.Log;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native skin of a player: its assets and widgets, parsed from the skin JSON, whose images
 * come through Volley from the skin's server (HTTPS to the air server trusts the SDK's pinned
 * store); and the view tree of a PlayerControlsView built from them, each widget on the control
 * of its type.
 */
class SkinManager {

    /**
     * The type argument is passed through from loadSkin unchanged.
     */
    interface SkinListener {
        void onSkinReady(WeakReference<MediaPlayerV1> mediaPlayer, int type);
    }

    private static final String TAG = SkinManager.class.getSimpleName();

    private final Context context;
    private final AssetWidgetParser parser;
    /**
     * Created on the first loadSkin and kept for later skins, so the bitmap cache survives a
     * reload.
     */
    private ImageLoader imageLoader;
    /**
     * Set by setMediaPlayer; loadSkin wraps whichever player is set at that moment, which may be
     * null.
     */
    private MediaPlayerV1 mediaPlayer;
    /**
     * Every assignment, including the failure paths in loadSkin, leaves this field non-null; at
     * worst it holds an empty list.
     */
    private ArrayList<Widget> widgets = new ArrayList<>();

    SkinManager(Context context) {
        // Only the application context is kept, so this object holds on to no activity.
        this.context = context.getApplicationContext();
        parser = new AssetWidgetParser(this.context);
    }

    void setMediaPlayer(MediaPlayerV1 mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    MediaPlayerV1 getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Searches the list in order, so the first asset with a matching name wins among duplicates.
     * Assets with a null name never match, and a null list or no match gives null.
     */
    static BaseAsset getAsset(String name, ArrayList<BaseAsset> assets) {
        if (assets != null) {
            for (BaseAsset asset : assets) {
                if (asset.getName() != null && asset.getName().equals(name)) {
                    return asset;
                }
            }
        }
        return null;
    }

    /** Parses the skin, then tells the listener that it is ready, with the type given. */
    void loadSkin(String playerId, String skinJson, SkinListener listener, int type) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(Volley.newRequestQueue(context, new HurlStack(null, pinnedSocketFactory())), new ImageLoader.ImageCache() {
                // The cache counts entries, not bytes: it holds at most 32 bitmaps and evicts the
                // least recently used first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(32);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        // The assets are parsed first and handed to parseWidgets together with the widgets array.
        ArrayList<BaseAsset> assets = parser.parseAssets(skinJson);
        try {
            // The skin JSON is parsed again here only to pull out its "widgets" array as a string;
            // malformed JSON or a missing array throws a JSONException.
            ArrayList<Widget> parsed = parser.parseWidgets(playerId, new JSONObject(skinJson).getJSONArray("widgets").toString(), assets, imageLoader);
            widgets = parsed != null ? parsed : new ArrayList<Widget>();
        } catch (JSONException e) {
            Log.e(TAG, "No widgets in the skin: " + e.getMessage());
            // After a failure, the previous skin's widgets are discarded rather than kept.
            widgets = new ArrayList<>();
        }
        // The listener is called on every path, including when no widgets were found.
        listener.onSkinReady(new WeakReference<>(mediaPlayer), type);
    }

    private static javax.net.ssl.SSLSocketFactory pinnedSocketFactory() {
        try {
            // Uses CertificateKeyManager's trust managers, with the default key managers and the
            // default source of randomness.
            SSLContext pinned = SSLContext.getInstance("TLS");
            pinned.init(null, CertificateKeyManager.getTrustManagerFactory().getTrustManagers(), null);
            return pinned.getSocketFactory();
        } catch (GeneralSecurityException | NullPointerException e) {
            Log.exception(e);
            return null;
        }
    }

    /** The controls' view tree: each widget on its control, plain widgets as containers. */
    View createNativeWidgetsView(Context context, PlayerControlsView controls) {
        // Each call builds a new root, and the controls' own views are moved into it from any
        // earlier parent.
        FrameLayout root = new FrameLayout(context);
        addWidgets(context, controls, root, widgets);
        return root;
    }

    private void addWidgets(Context context, PlayerControlsView controls, ViewGroup parent, ArrayList<Widget> children) {
        for (Widget widget : children) {
            View view = viewOf(context, controls, widget);
            // Controls reused from PlayerControlsView may still sit in an older tree; detaching
            // them first avoids addView's IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The view returned by setViewProperties is what gets added, while the nesting check
            // below still uses the original view.
            parent.addView(widget.setViewProperties(view));
            // Child widgets are nested only under views that are ViewGroups, such as the new
            // FrameLayouts; the children of a button widget are skipped.
            if (view instanceof ViewGroup && widget.getWidgets() != null) {
                addWidgets(context, controls, (ViewGroup) view, widget.getWidgets());
            }
        }
    }

    private View viewOf(Context context, PlayerControlsView controls, Widget widget) {
        // Control widgets map to the controls' existing views, so each control exists only once:
        // if a skin places the same type twice, the view ends up at the later place.
        switch (widget.getType()) {
            case PLAYBUTTON:
                return controls.getPlayButton();
            case PAUSE_BUTTON:
                return controls.getPauseButton();
            case NEXT_BUTTON:
                return controls.getNextButton();
            case PREVIOUS_BUTTON:
                return controls.getPreviousButton();
            case STOP_BUTTON:
                return controls.getStopButton();
            case FULLSCREEN_ENTER_BUTTON:
                return controls.getFullScreenButton();
            case FULLSCREEN_EXIT_BUTTON:
                return controls.getExitFullScreenButton();
            case SCRUB_BAR:
                return controls.getProgressSeekBar();
            case VOLUME_BAR:
                return controls.getVolumeSeekBar();
            case CLOSED_CAPTION_BUTTON:
                return controls.getClosedCaptionButton();
            case SKIP_ADVERTISEMENT_BUTTON:
                return controls.getAdOverlay();
            case SOUND_INDICATOR:
                return controls.attachWidgetHost((SoundIndicatorWidget) widget);
            case CURRENT_TIME_LABEL:
                // Each time label hands its widget's format to the controls before returning the
                // matching text view.
                controls.setCurrentTimeFormat(((WidgetFont) widget).getFormat());
                return controls.getCurrentTimeText();
            case REMAINING_TIME_LABEL:
                controls.setRemainingTimeFormat(((WidgetFont) widget).getFormat());
                return controls.getRemainingTimeText();
            case DURATION_LABEL:
                controls.setDurationFormat(((WidgetFont) widget).getFormat());
                return controls.getDurationText();
            case PLAY_BUTTON_OVERLAY:
                // The overlay and the spinner are registered with the controls as their overlay
                // views at the moment they are placed.
                controls.setPlayOverlayView(controls.getPauseOverlay());
                return controls.getPauseOverlay();
            case BUFFERING_OVERLAY:
                controls.setBufferingOverlayView(controls.getLoadingSpinner());
                return controls.getLoadingSpinner();
            case SUBTITLE_BUTTON:
                SubtitleButtonWidget subtitles = (SubtitleButtonWidget) widget;
                controls.setSubtitleListTitle(subtitles.getTitle());
                controls.setSubtitleOffLabel(subtitles.getOffLabel());
                controls.setClosedCaptionLabel(subtitles.getOnLabel());
                // A null language asset passes null as the name list, through names().
                controls.setSubtitleList(names(subtitles.getLanguageAsset()));
                return controls.getSubtitleButton();
            case SOUNDTRACK_BUTTON:
                SoundtrackButton soundtracks = (SoundtrackButton) widget;
                controls.setSoundtrackListTitle(soundtracks.getTitle());
                controls.setSoundtrackList(names(soundtracks.getAsset()));
                return controls.getSoundtrackButton();
            case SOUNDTRACK_SUBTITLE_BUTTON:
                SoundtrackSubtitleButton both = (SoundtrackSubtitleButton) widget;
                // The combined button fills both lists from its one language asset and uses its
                // audio and subtitle labels as the section titles.
                controls.setCombinedSoundtrackSubtitle(true);
                controls.setSoundtrackSubtitleListTitle(both.getTitle());
                controls.setSoundtrackListTitle(both.getAudioLabel());
                controls.setSubtitleListTitle(both.getSubtitleLabel());
                controls.setSubtitleOffLabel(both.getOffLabel());
                controls.setClosedCaptionLabel(both.getOnLabel());
                controls.setSoundtrackList(names(both.getLanguageAsset()));
                controls.setSubtitleList(names(both.getLanguageAsset()));
                return controls.getSoundtrackSubtitleButton();
            case LABEL:
                TextView label = new TextView(context);
                label.setText(((LabelWidget) widget).getText());
                return label;
            case HYPERLINK_BUTTON:
                return new ImageButton(context);
            case AUTOHIDE:
                FrameLayout autohide = new FrameLayout(context);
                // The widget's text holds the autohide delay as an integer; for example, "5" gives
                // 5. The new FrameLayout becomes the view that hides.
                controls.setAutohideDelay(Integer.parseInt(((AutoHideWidget) widget).getText()));
                controls.setAutohideView(autohide);
                return autohide;
            case PA_OVERLAY:
                FrameLayout announcement = new FrameLayout(context);
                // Starts hidden and is handed to the controls to show later.
                announcement.setVisibility(View.GONE);
                controls.setPAOverlayView(announcement);
                return announcement;
            default:
                // Any other type becomes an empty FrameLayout that can hold child widgets. A delay
                // of 0 or more also sets the controls' widget autohide delay; a negative delay
                // leaves that setting untouched.
                if (widget.getWidgetAutohideDelay() >= 0) {
                    controls.setWidgetAutohideDelay(widget.getWidgetAutohideDelay());
                }
                return new FrameLayout(context);
        }
    }

    private static HashMap<String, String> names(AssetLanguageNames asset) {
        return asset != null ? asset.getLanguageNames() : null;
    }
}
