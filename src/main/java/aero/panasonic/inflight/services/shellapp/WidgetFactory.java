/*
 * createWidgetView first stores the skin's image loader in a static field, paints a root
 * FrameLayout and then walks the widget tree depth first through addWidgets. For each widget,
 * viewOf either reuses the matching SkinView control (registering overlays, lists and delays on
 * SkinView as it goes) or makes a new view, which is then detached from any old parent, added with
 * layout parameters from place, padded, painted and labelled for accessibility. Only FrameLayout
 * results get the widget's children. Bitmap images are not loaded during the build: ImageLoadTasks
 * are posted to the main looper, and percentage sizes are resolved later by layout listeners on
 * the parent.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Utils;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the view tree of a player's skin from its widget tree (SkinManager.getPlayerSkin): each
 * control widget becomes the SkinView control of its type, other widgets containers of their own
 * widgets; each is placed, sized and padded as the widget says (in dp, or in percent of its
 * container) and painted with its background asset. Bitmap assets come through the skin's image
 * loader.
 */
final class WidgetFactory {

    /** The image loader of the skin built last, which ImageLoadTask fetches with. */
    static ImageLoader imageLoader;

    /**
     * Posting to the main looper runs image loads on the UI thread, after the current build has
     * returned.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static View createWidgetView(String playerId, Widget root, IAvod avod, Context context, SkinView skinView,
            IJsCallbacks jsCallbacks, ImageLoader loader, String baseUrl) {
        // Stored before any widget is built, since the SOUND_INDICATOR case and ImageLoadTask read
        // the static; building another skin replaces it for both.
        imageLoader = loader;
        FrameLayout view = new FrameLayout(context);
        // The root only gets its background here; its own type, size and alignment are not
        // applied.
        paint(view, root, context);
        addWidgets(view, root.getWidgets(), context, skinView, jsCallbacks, baseUrl);
        return view;
    }

    private static void addWidgets(ViewGroup parent, ArrayList<Widget> widgets, Context context, SkinView skinView,
            IJsCallbacks jsCallbacks, String baseUrl) {
        // A widget without children leaves its container empty.
        if (widgets == null) {
            return;
        }
        // Children are added in list order, so in a FrameLayout later widgets draw over earlier
        // ones.
        for (Widget widget : widgets) {
            View view = viewOf(widget, context, skinView, jsCallbacks, baseUrl);
            // SkinView hands out the same control instances on every build, and addView throws
            // IllegalStateException for a view that still has a parent, so a control from an
            // earlier skin is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // place may register a listener on this parent to resolve percentage sizes later.
            parent.addView(view, place(parent, view, widget, context));
            // Padding goes through dp, so zero or negative padding becomes 0.
            view.setPadding(dp(widget.getPaddingLeft(), context), dp(widget.getPaddingTop(), context),
                    dp(widget.getPaddingRight(), context), dp(widget.getPaddingBottom(), context));
            paint(view, widget, context);
            if (widget.getAccessibilityLabel() != null && !widget.getAccessibilityLabel().isEmpty()) {
                view.setContentDescription(widget.getAccessibilityLabel());
            }
            // Only containers (AUTOHIDE and the default case) take nested widgets; children of a
            // control widget are ignored.
            if (view instanceof FrameLayout) {
                addWidgets((FrameLayout) view, widget.getWidgets(), context, skinView, jsCallbacks, baseUrl);
            }
        }
    }

    private static View viewOf(Widget widget, Context context, SkinView skinView, IJsCallbacks jsCallbacks, String baseUrl) {
        switch (widget.getType()) {
            case PLAYBUTTON:
                return clickable(widget, skinView.getPlayButton());
            case PAUSE_BUTTON:
                return clickable(widget, skinView.getPauseButton());
            case NEXT_BUTTON:
                return clickable(widget, skinView.getNextButton());
            case PREVIOUS_BUTTON:
                return clickable(widget, skinView.getPrevButton());
            case STOP_BUTTON:
                return clickable(widget, skinView.getStopButton());
            case FULLSCREEN_ENTER_BUTTON:
                return clickable(widget, skinView.getFullScreenButton());
            case FULLSCREEN_EXIT_BUTTON:
                return clickable(widget, skinView.getFullScreenExitButton());
            case PLAY_BUTTON_OVERLAY:
                // The paused icon is registered as the play overlay before it is styled and placed
                // like any other button.
                skinView.setPlayOverlayView(skinView.getPausedIcon());
                return clickable(widget, (ImageButton) skinView.getPausedIcon());
            case BUFFERING_OVERLAY:
                skinView.setBufferingOverlayView(skinView.getBufferingIcon());
                return skinView.getBufferingIcon();
            case SCRUB_BAR:
                return scrubbable(widget, (SeekBar) skinView.getSeekBar(), context);
            case VOLUME_BAR:
                return scrubbable(widget, (SeekBar) skinView.getVolumeBar(), context);
            case CURRENT_TIME_LABEL:
                return font(widget, skinView.getCurrentTimeView());
            case DURATION_LABEL:
                return font(widget, skinView.getDurationView());
            case REMAINING_TIME_LABEL:
                return font(widget, (TextView) skinView.getRemainingTimeView());
            case LABEL:
                TextView label = new TextView(context);
                label.setText(((LabelWidget) widget).getText());
                return font(widget, label);
            case SOUND_INDICATOR:
                // SkinView attaches the listener and returns the indicator, which must be bound to
                // the listener before setSoundIndicatorWidget hands it the image loader.
                WidgetImageListener listener = new WidgetImageListener(context);
                SoundIndicatorView indicator = skinView.attachOverlayListener(listener);
                listener.bindWidget(indicator, widget);
                indicator.setSoundIndicatorWidget((SoundIndicatorWidget) widget, imageLoader, listener, baseUrl);
                indicator.setSoundIndicatorAsset();
                return indicator;
            case SUBTITLE_BUTTON:
                SubtitleButton subtitles = (SubtitleButton) widget;
                // The asset maps each track code to the skin's display name; without an asset the
                // list is null, and the popup then shows the player's own names.
                skinView.setSubtitleList(names(subtitles.getAsset()));
                skinView.setSubtitleListTitle(subtitles.getTitle());
                skinView.setSubtitleOffLabel(subtitles.getOffLabel());
                return clickable(widget, skinView.getSubtitleButton());
            case SOUNDTRACK_BUTTON:
                SoundtrackButton soundtracks = (SoundtrackButton) widget;
                skinView.setSoundtrackList(names(soundtracks.getAsset()));
                skinView.setSoundtrackListTitle(soundtracks.getTitle());
                return clickable(widget, skinView.getSoundtrackButton());
            case SOUNDTRACK_SUBTITLE_BUTTON:
                SoundtrackSubtitleButton both = (SoundtrackSubtitleButton) widget;
                // One button serves both lists: its on label titles the soundtrack group, its
                // alternate label the subtitle group, and both groups are named from the same
                // asset.
                skinView.setCombinedSoundtrackSubtitle(true);
                skinView.setSoundtrackSubtitleListTitle(both.getTitle());
                skinView.setSoundtrackListTitle(both.getOnLabel());
                skinView.setSubtitleListTitle(both.getAlternateLabel());
                skinView.setSubtitleOffLabel(both.getOffLabel());
                skinView.setSoundtrackList(names(both.getAsset()));
                skinView.setSubtitleList(names(both.getAsset()));
                return clickable(widget, skinView.getSubtitleSoundtrackButton());
            case HYPERLINK_BUTTON:
                // Captured for the click lambda, which passes it to the page through
                // loadHyperlinkUrl.
                final String url = ((HyperlinkButton) widget).getUrl();
                ImageButton link = new ImageButton(context);
                link.setOnClickListener(v -> jsCallbacks.loadHyperlinkUrl(url));
                return clickable(widget, link);
            case PA_OVERLAY:
                ImageButton announcement = new ImageButton(context);
                // The announcement overlay starts hidden and takes no layout space until SkinView
                // shows it.
                announcement.setVisibility(View.GONE);
                skinView.setPAOverlayView(announcement);
                return clickable(widget, announcement);
            case AUTOHIDE:
                FrameLayout autohide = new FrameLayout(context);
                // Only a positive whole number replaces SkinView's delay, so "5" gives 5 seconds
                // while "0" or "abc" keep the current one.
                if (seconds(((AutoHideWidget) widget).getLabel()) > 0) {
                    skinView.setAutohideDelay(seconds(((AutoHideWidget) widget).getLabel()));
                }
                skinView.setAutohideView(autohide);
                return autohide;
            default:
                // Unlike AUTOHIDE, a delay of 0 is accepted here; a missing or non-numeric delay
                // gives -1 and is skipped.
                if (seconds(widget.getWidgetAutohideDelay()) >= 0) {
                    skinView.setWidgetAutohideDelay(seconds(widget.getWidgetAutohideDelay()));
                }
                return new FrameLayout(context);
        }
    }

    /** A delay of the skin in whole seconds; -1 when it has none. */
    private static int seconds(String delay) {
        // Only plain digits parse, so "-3", "2.5" and "" all give -1; a digit string beyond int
        // range makes parseInt throw NumberFormatException.
        return delay != null && delay.matches("\\d+") ? Integer.parseInt(delay) : -1;
    }

    /** The button shows the widget's state images as they arrive (ImageFetchTask). */
    private static View clickable(Widget widget, ImageButton button) {
        ((WidgetClickable) widget).setImageDrawable(button);
        return button;
    }

    /** The bar's track and progress in their colours, its thumb in the scrubber's images. */
    private static View scrubbable(Widget widget, SeekBar bar, Context context) {
        // SCRUB_BAR and VOLUME_BAR widgets must be WidgetScrubbable, otherwise the cast throws
        // ClassCastException.
        WidgetScrubbable scrubbable = (WidgetScrubbable) widget;
        Drawable track = drawable(scrubbable.getTrackAsset(), context);
        Drawable progress = drawable(scrubbable.getProgressAsset(), context);
        // The bar keeps its existing progress drawable unless both track and progress assets are
        // colours or gradients.
        if (track != null && progress != null) {
            // The ClipDrawable reveals the progress colour from the left in proportion to its
            // level, which the bar sets from its progress.
            LayerDrawable layers = new LayerDrawable(new Drawable[] {track, new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
            // These ids let the SeekBar find its track layer and the layer whose level follows
            // progress.
            layers.setId(0, android.R.id.background);
            layers.setId(1, android.R.id.progress);
            bar.setProgressDrawable(layers);
        }
        // A digit-only track height sets the minimum and maximum height alike, fixing the bar's
        // height, for example "4" gives 4 dp.
        if (scrubbable.getTrackHeight() != null && scrubbable.getTrackHeight().matches("\\d+")) {
            bar.setMinHeight(dp(Integer.parseInt(scrubbable.getTrackHeight()), context));
            bar.setMaxHeight(dp(Integer.parseInt(scrubbable.getTrackHeight()), context));
        }
        // The thumb image is only fetched when the scrubber's up asset is a bitmap; other assets
        // leave the thumb as it is.
        if (scrubbable.getScrubber().getUpAsset() instanceof AssetBitmapFile) {
            WidgetImageListener listener = new WidgetImageListener(context);
            listener.bindWidget(bar, widget);
            mainHandler.post(new ImageLoadTask(((AssetBitmapFile) scrubbable.getScrubber().getUpAsset()).getUrl(), listener));
        }
        return bar;
    }

    private static View font(Widget widget, TextView text) {
        AssetFontFormat font = ((WidgetFont) widget).getFontAsset();
        if (font != null) {
            // The font size is applied in sp, so it follows the user's text scale.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
            text.setTextColor(font.getColor());
        }
        // Vertical centring is always added to the widget's own gravity, for example LEFT becomes
        // LEFT | CENTER_VERTICAL.
        text.setGravity(((WidgetFont) widget).getGravity() | Gravity.CENTER_VERTICAL);
        return text;
    }

    /** Layout parameters from the widget's size, alignment and offsets. */
    private static FrameLayout.LayoutParams place(ViewGroup parent, final View view, final Widget widget, Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(widget.getWidth(), widget.getPercentWidth(), context),
                size(widget.getHeight(), widget.getPercentHeight(), context));
        // Centred widgets ignore horizontal offsets; RIGHT uses the right offset as a margin; any
        // other alignment is treated as LEFT with the left offset.
        switch (widget.getHorAlignment()) {
            case CENTRE:
                params.gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case RIGHT:
                params.gravity = Gravity.RIGHT;
                params.rightMargin = dp(widget.getRight(), context);
                break;
            default:
                params.gravity = Gravity.LEFT;
                params.leftMargin = dp(widget.getLeft(), context);
        }
        // The vertical case works the same way: CENTRE and MIDDLE centre without a margin, BOTTOM
        // uses the bottom offset, and anything else is TOP with the top offset.
        switch (widget.getVerticalAlignment()) {
            case CENTRE:
            case MIDDLE:
                params.gravity |= Gravity.CENTER_VERTICAL;
                break;
            case BOTTOM:
                params.gravity |= Gravity.BOTTOM;
                params.bottomMargin = dp(widget.getBottom(), context);
                break;
            default:
                params.gravity |= Gravity.TOP;
                params.topMargin = dp(widget.getTop(), context);
        }
        // A size of 0 comes either from a pending percentage or from a zero dp size; in the second
        // case the listener keeps the current value.
        if (params.width == 0 || params.height == 0) {
            // a percentage of the container, once its size is known
            parent.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                ViewGroup.LayoutParams own = view.getLayoutParams();
                int width = widget.getPercentWidth() > 0 ? (right - left) * widget.getPercentWidth() / 100 : own.width;
                int height = widget.getPercentHeight() > 0 ? (bottom - top) * widget.getPercentHeight() / 100 : own.height;
                // Updating only on change stops the listener from requesting layout again and
                // again.
                if (width != own.width || height != own.height) {
                    own.width = width;
                    own.height = height;
                    // The request is posted so it runs after the current layout pass has finished.
                    view.post(view::requestLayout);
                }
            });
        }
        return params;
    }

    /** dp, a whole container (100%), 0 until a percentage is known, or the content's size. */
    private static int size(int dp, int percent, Context context) {
        // A negative dp means none is set; then percent 100 gives MATCH_PARENT, percent 50 gives 0
        // (resolved later by place's listener) and percent 0 gives WRAP_CONTENT.
        if (dp >= 0) {
            return dp(dp, context);
        }
        return percent >= 100 ? ViewGroup.LayoutParams.MATCH_PARENT : percent > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private static int dp(int value, Context context) {
        // Zero and negative values give 0 without conversion.
        return value > 0 ? Utils.convertSizeToDeviceDependent(value, context) : 0;
    }

    private static void paint(View view, Widget widget, Context context) {
        BaseAsset asset = widget.getBackgroundAsset();
        // Bitmap backgrounds are only loaded for plain containers, labels and borders; for other
        // types a bitmap gives no drawable, so their background is left unchanged.
        if (asset instanceof AssetBitmapFile && (widget.getType() == Widget.WIDGET_TYPE.WIDGET
                || widget.getType() == Widget.WIDGET_TYPE.LABEL || widget.getType() == Widget.WIDGET_TYPE.BORDER)) {
            WidgetImageListener listener = new WidgetImageListener(context);
            listener.bindWidget(view, widget);
            mainHandler.post(new ImageLoadTask(((AssetBitmapFile) asset).getUrl(), listener));
        } else if (drawable(asset, context) != null) {
            view.setBackground(drawable(asset, context));
        }
    }

    /** A colour or a gradient, with its corner radius. */
    private static Drawable drawable(BaseAsset asset, Context context) {
        GradientDrawable drawable = null;
        if (asset instanceof AssetColor) {
            drawable = new GradientDrawable();
            drawable.setColor(((AssetColor) asset).getColor());
            // The colour asset's top value, converted from dp, serves as the corner radius.
            drawable.setCornerRadius(dp(((AssetColor) asset).getTop(), context));
        } else if (asset instanceof GradientAsset) {
            GradientAsset gradient = (GradientAsset) asset;
            // The parsed colours are copied into the int array that GradientDrawable takes, in
            // top-to-bottom order.
            List<Integer> colors = gradient.getParsedColors();
            int[] values = new int[colors.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = colors.get(i);
            }
            drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, values);
            // The gradient's direction value is used as the GradientDrawable gradient type, while
            // the orientation stays fixed at top to bottom.
            drawable.setGradientType(gradient.getDirection());
            if (gradient.getColorValues() != null && !gradient.getColorValues().isEmpty()) {
                // The first of the colour values, converted from dp, becomes the corner radius.
                drawable.setCornerRadius(dp(gradient.getColorValues().get(0), context));
            }
        }
        return drawable;
    }

    private static HashMap<String, String> names(AssetLanguageNames asset) {
        // Without an asset the SkinView setters receive null.
        return asset != null ? asset.getLanguageNames() : null;
    }
}
