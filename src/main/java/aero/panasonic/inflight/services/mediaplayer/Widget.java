/*
 * Holds a widget's layout values, parsed from strings, and applies them to an Android view. The
 * setters store raw values, generate() turns the alignment strings and offsets into a gravity, and
 * setViewProperties() builds FrameLayout parameters, padding, content description and background
 * from them. generate() must run before setViewProperties(), or the view keeps the TOP|START
 * default gravity. Offsets and sizes of -1 mean not set, and dp() turns any non-positive value
 * into a zero margin or padding.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Utils;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A widget of the skin JSON: its place in its parent (size, offsets, padding and alignment, in
 * dp), its background asset and its child widgets. setViewProperties gives a view these. A plain
 * widget is a container of its children.
 */
class Widget {

    enum WIDGET_TYPE {
        WIDGET, AUTOHIDE, BUFFERING_OVERLAY, CURRENT_TIME_LABEL, REMAINING_TIME_LABEL, DURATION_LABEL, HYPERLINK_BUTTON, LABEL,
        NEXT_BUTTON, PAUSE_BUTTON, PLAYBUTTON, PLAY_BUTTON_OVERLAY, PREVIOUS_BUTTON, SCRUB_BAR, SOUND_INDICATOR, STOP_BUTTON,
        VOLUME_BAR, FULLSCREEN_ENTER_BUTTON, FULLSCREEN_EXIT_BUTTON, BORDER, SUBTITLE_BUTTON, SOUNDTRACK_BUTTON,
        SOUNDTRACK_SUBTITLE_BUTTON, PA_OVERLAY, CLOSED_CAPTION_BUTTON, SKIP_ADVERTISEMENT_BUTTON
    }

    enum WIDGET_BASE_TYPE {
        WIDGET_CLICKABLE, WIDGET_SCRUBBABLE, WIDGET, WIDGET_FONT
    }

    protected Context mContext;
    protected ImageLoader imageLoader;
    private String id;
    private String playerId;
    private String accessibilityLabel;
    private String widgetAutohideDelay;
    /**
     * A value of 0 or less counts as unset in size(), so the size then comes from the percent
     * field, or falls back to WRAP_CONTENT.
     */
    private int width = -1;
    private int height = -1;
    private int percentWidth;
    private int percentHeight;
    /**
     * generate() treats a negative offset as absent and 0 or more as present. So right = 0 with
     * left = -1 still picks END, even though dp(0) gives no margin.
     */
    private int top = -1;
    private int left = -1;
    private int right = -1;
    private int bottom = -1;
    private int paddingTop;
    private int paddingLeft;
    private int paddingRight;
    private int paddingBottom;
    /**
     * Empty strings match no alignment word, so generate() decides from the offsets alone.
     */
    private String verticalAlign = "";
    private String horizontalAlign = "";
    private int gravity = Gravity.TOP | Gravity.START;
    private BaseAsset backgroundAsset;
    private ArrayList<Widget> widgets = new ArrayList<>();

    Widget(Context context, ImageLoader imageLoader) {
        this.mContext = context;
        this.imageLoader = imageLoader;
    }

    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.WIDGET;
    }

    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET;
    }

    /** The alignment in the parent: the given one, else the sides it is offset from. */
    public void generate() {
        // Example: horizontalAlign "", left -1, right 20 gives END with a 20 dp right margin. If
        // left is also set (for example, 10), the result is START.
        int horizontal = "center".equals(horizontalAlign) ? Gravity.CENTER_HORIZONTAL
                : "right".equals(horizontalAlign) || (!"left".equals(horizontalAlign) && left < 0 && right >= 0) ? Gravity.END : Gravity.START;
        // Example: verticalAlign "", top -1, bottom 0 gives BOTTOM. An explicit "top" always gives
        // TOP, whatever the offsets are.
        int vertical = "center".equals(verticalAlign) || "middle".equals(verticalAlign) ? Gravity.CENTER_VERTICAL
                : "bottom".equals(verticalAlign) || (!"top".equals(verticalAlign) && top < 0 && bottom >= 0) ? Gravity.BOTTOM : Gravity.TOP;
        gravity = horizontal | vertical;
    }

    protected View setViewProperties(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width, percentWidth), size(height, percentHeight), gravity);
        // Margins are set on all four sides. An unset side gets 0, so only the offsets that were
        // given push the view.
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        view.setLayoutParams(params);
        view.setPadding(dp(paddingLeft), dp(paddingTop), dp(paddingRight), dp(paddingBottom));
        view.setContentDescription(accessibilityLabel);
        // A color is checked first, then a gradient, then a bitmap. A null or other asset type
        // leaves the view's existing background untouched.
        if (backgroundAsset instanceof AssetColor) {
            view.setBackgroundColor(((AssetColor) backgroundAsset).getColor());
        } else if (backgroundAsset instanceof AssetGradient) {
            // The list of colors is copied into an int array in list order, so the first color is
            // drawn at the top.
            int[] colors = new int[((AssetGradient) backgroundAsset).getColorInts().size()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = ((AssetGradient) backgroundAsset).getColorInts().get(i);
            }
            view.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        } else if (backgroundAsset instanceof AssetBitmapFile && imageLoader != null) {
            // The listener is bound to the view and this widget before the request is made. The
            // get() call is posted to the main looper, so it runs on the UI thread even when
            // setViewProperties() is called from another thread.
            final WidgetImageListener listener = new WidgetImageListener(mContext);
            listener.bind(view, this);
            new Handler(Looper.getMainLooper()).post(() -> imageLoader.get(((AssetBitmapFile) backgroundAsset).getUrl(), listener));
        }
        return view;
    }

    /** A size in dp; a size in percent of the parent fills it. */
    private int size(int dp, int percent) {
        // Example: size(40, 0) gives 40 dp converted to pixels, size(-1, 50) gives MATCH_PARENT,
        // and size(-1, 0) gives WRAP_CONTENT. The percent value itself never scales the view.
        return dp > 0 ? dp(dp) : percent > 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private int dp(int value) {
        return value > 0 ? Utils.convertSizeToDeviceDependent(value, mContext) : 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text, so each numeric
     * setter needs a plain integer string.
     */
    public void setWidth(String width) {
        this.width = Integer.parseInt(width);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = Integer.parseInt(height);
    }

    public void setPercentWidth(String percentWidth) {
        this.percentWidth = Integer.parseInt(percentWidth);
    }

    public void setPercentHeight(String percentHeight) {
        this.percentHeight = Integer.parseInt(percentHeight);
    }

    public void setTop(String top) {
        this.top = Integer.parseInt(top);
    }

    public void setLeft(String left) {
        this.left = Integer.parseInt(left);
    }

    public void setRight(String right) {
        this.right = Integer.parseInt(right);
    }

    public void setBottom(String bottom) {
        this.bottom = Integer.parseInt(bottom);
    }

    public void setPaddingTop(String paddingTop) {
        this.paddingTop = Integer.parseInt(paddingTop);
    }

    public void setPaddingLeft(String paddingLeft) {
        this.paddingLeft = Integer.parseInt(paddingLeft);
    }

    public void setPaddingRight(String paddingRight) {
        this.paddingRight = Integer.parseInt(paddingRight);
    }

    public void setPaddingBottom(String paddingBottom) {
        this.paddingBottom = Integer.parseInt(paddingBottom);
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public void setHorizontalAlign(String horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public BaseAsset getBackgroundAsset() {
        return backgroundAsset;
    }

    public void setBackgroundAsset(BaseAsset backgroundAsset) {
        this.backgroundAsset = backgroundAsset;
    }

    public ArrayList<Widget> getWidgets() {
        // Returns the live list, so adding to it changes this widget's children directly.
        return widgets;
    }

    public void setWidgets(ArrayList<Widget> widgets) {
        this.widgets = widgets;
    }

    public String getAccessibilityLabel() {
        return accessibilityLabel;
    }

    public void setAccessibilityLabel(String accessibilityLabel) {
        this.accessibilityLabel = accessibilityLabel;
    }

    /** The delay of a container after which the controls hide, in milliseconds; -1: none. */
    public int getWidgetAutohideDelay() {
        // Example: "250" gives 250. Non-numeric text throws NumberFormatException rather than
        // returning -1.
        return widgetAutohideDelay == null || widgetAutohideDelay.isEmpty() ? -1 : Integer.parseInt(widgetAutohideDelay);
    }

    public void setWidgetAutohideDelay(String widgetAutohideDelay) {
        this.widgetAutohideDelay = widgetAutohideDelay;
    }
}
