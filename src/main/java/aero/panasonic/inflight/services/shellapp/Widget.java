package aero.panasonic.inflight.services.shellapp;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class representing a Widget from the config file.
 */
class Widget {

    /**
     * Horizontal alignment of the Widget.
     */
    public enum HORIZONTAL_ALIGNMENT {
        /**
         * generate() sets these from the config strings "left", "center" and "right"; the enum
         * spells CENTRE while the config string is "center".
         */
        LEFT,
        CENTRE,
        RIGHT
    }

    /**
     * Vertical alignment of the Widget.
     */
    public enum VERTICAL_ALIGNMENT {
        /**
         * generate() maps "top" and "bottom" directly, and maps both "center" and "middle" to
         * CENTRE.
         */
        TOP,
        CENTRE,
        BOTTOM,
        MIDDLE
    }

    /**
     * Widget types.
     */
    protected enum WIDGET_TYPE {
        /**
         * Subclasses override getType() to return their own constant; a plain Widget reports
         * WIDGET.
         */
        WIDGET,
        AUTOHIDE,
        BUFFERING_OVERLAY,
        CURRENT_TIME_LABEL,
        REMAINING_TIME_LABEL,
        DURATION_LABEL,
        HYPERLINK_BUTTON,
        LABEL,
        NEXT_BUTTON,
        PAUSE_BUTTON,
        PLAYBUTTON,
        PLAY_BUTTON_OVERLAY,
        PREVIOUS_BUTTON,
        SCRUB_BAR,
        SOUND_INDICATOR,
        STOP_BUTTON,
        VOLUME_BAR,
        FULLSCREEN_ENTER_BUTTON,
        FULLSCREEN_EXIT_BUTTON,
        BORDER,
        SUBTITLE_BUTTON,
        SOUNDTRACK_BUTTON,
        SOUNDTRACK_SUBTITLE_BUTTON,
        PA_OVERLAY,
    }

    /**
     * Basic type of the widget.
     */
    protected enum WIDGET_BASE_TYPE {
        /**
         * getBaseType() reports the abstract parent, e.g. VolumeBarWidget, a WidgetScrubbable,
         * reports WIDGET_SCRUBBABLE.
         */
        WIDGET_CLICKABLE,
        WIDGET_SCRUBBABLE,
        WIDGET,
        WIDGET_FONT
    }

    /**
     * Percent height of the Widget.
     */
    private int percentHeight;

    /**
     * Height of the Widget.
     */
    private int height = -1;

    /**
     * Percent width of the Widget.
     */
    private int percentWidth;

    /**
     * Width of the Widget.
     */
    private int width = -1;

    /**
     * Id of the player to which this widget belong to.
     */
    private String playerId;

    /**
     * Id of the widget.
     */
    private String id;

    /**
     * Top value of the widget.
     */
    private int top;

    /**
     * Left value of the widget.
     */
    private int left;

    /**
     * Right value of the widget.
     */
    private int right;

    /**
     * Bottom value of the widget.
     */
    private int bottom;

    /**
     * Background asset of the widget.
     */
    private BaseAsset backgroundAsset;

    /**
     * Padding bottom of the widget.
     */
    private int paddingBottom;

    /**
     * Padding left of the widget.
     */
    private int paddingLeft;

    /**
     * Padding right of the widget.
     */
    private int paddingRight;

    /**
     * Padding top of the widget.
     */
    private int paddingTop;

    /**
     * Vertical alignment of the widget.
     */
    private String verticalAlign = "";

    /**
     * Horizontal alignment of the  widget.
     */
    private String horizontalAlign = "";

    /**
     * Horizontal alignment of the widget.
     */
    private HORIZONTAL_ALIGNMENT horAlignment = HORIZONTAL_ALIGNMENT.LEFT;

    /**
     * Vertical alignment of the widget.
     */
    private VERTICAL_ALIGNMENT verticalAlignment = VERTICAL_ALIGNMENT.TOP;

    /**
     * list of sub widgets.
     */
    private ArrayList<Widget> widgets = new ArrayList<>();

    /**
     * @return Percent height.
     */
    public int getPercentHeight() {
        return percentHeight;
    }

    /**
     * @return height.
     */
    public int getHeight() {
        // Returns -1 until setHeight is called.
        return height;
    }

    /**
     * @return Percent width.
     */
    public int getPercentWidth() {
        return percentWidth;
    }

    /**
     * @return Width.
     */
    public int getWidth() {
        // Returns -1 until setWidth is called.
        return width;
    }

    /**
     * @return Id of the player to which this widget belongs to.
     */
    public String getPlayerId() {
        return playerId;
    }

    /**
     * Setter for player id to which this widget belong to.
     *
     * @param playerId player id to which this widget belong to.
     */
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    /**
     * @return Id of the widget.
     */
    public String getId() {
        return id;
    }

    /**
     * Setter for the id of the widget.
     *
     * @param id id of the widget.
     */

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return top.
     */
    public int getTop() {
        // Returns 0 until setTop is called; generate() treats any value of 0 or more as anchoring
        // to the top.
        return top;
    }

    /**
     * @return left.
     */
    public int getLeft() {
        return left;
    }

    /**
     * @return right.
     */
    public int getRight() {
        return right;
    }

    /**
     * @return bottom.
     */
    public int getBottom() {
        return bottom;
    }

    /**
     * @return Background asset.
     */
    public BaseAsset getBackgroundAsset() {
        return backgroundAsset;
    }

    /**
     * @return padding bottom.
     */
    public int getPaddingBottom() {
        return paddingBottom;
    }

    /**
     * @return padding left.
     */
    public int getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * @return padding right.
     */
    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * @return padding top.
     */
    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * @return Vertical Alignment.
     */
    public String getVerticalAlign() {
        return verticalAlign;
    }

    /**
     * @return Horizontal Alignment.
     */
    public String getHorizontalAlign() {
        return horizontalAlign;
    }

    /**
     * @return list of widgets which can be added to this widget.
     */
    public ArrayList<Widget> getWidgets() {
        // Returns the live list, not a copy, so adding to it changes this widget's children.
        return widgets;
    }

    /**
     * Setter for percent height.
     *
     * @param percentHeight percent height.
     */
    public void setPercentHeight(String percentHeight) {
        // Integer.parseInt throws NumberFormatException for null, empty, decimal or non-numeric
        // text such as "50%"; the previous value is then kept. The same holds for every int setter
        // here.
        this.percentHeight = Integer.parseInt(percentHeight);
    }

    /**
     * Setter for height.
     *
     * @param height height.
     */
    public void setHeight(String height) {
        this.height = Integer.parseInt(height);
    }

    /**
     * Setter for percent width.
     *
     * @param percentWidth percent width.
     */
    public void setPercentWidth(String percentWidth) {
        this.percentWidth = Integer.parseInt(percentWidth);
    }

    /**
     * Setter for width.
     *
     * @param width width.
     */
    public void setWidth(String width) {
        this.width = Integer.parseInt(width);
    }

    /**
     * Setter for top.
     *
     * @param top top.
     */
    public void setTop(String top) {
        // A negative top lets generate() fall back to bottom when no vertical alignment string is
        // set.
        this.top = Integer.parseInt(top);
    }

    /**
     * Setter for left.
     *
     * @param left left.
     */
    public void setLeft(String left) {
        // A negative left lets generate() fall back to right when no horizontal alignment string
        // is set.
        this.left = Integer.parseInt(left);
    }

    /**
     * Setter for right.
     *
     * @param right right.
     */
    public void setRight(String right) {
        this.right = Integer.parseInt(right);
    }

    /**
     * Setter for bottom.
     *
     * @param bottom bottom.
     */
    public void setBottom(String bottom) {
        this.bottom = Integer.parseInt(bottom);
    }

    /**
     * Setter for Background asset.
     *
     * @param backgroundAsset Background asset.
     */
    public void setBackgroundAsset(BaseAsset backgroundAsset) {
        this.backgroundAsset = backgroundAsset;
    }

    /**
     * Setter for padding bottom.
     *
     * @param paddingBottom padding bottom.
     */
    public void setPaddingBottom(String paddingBottom) {
        this.paddingBottom = Integer.parseInt(paddingBottom);
    }

    /**
     * Setter for padding left.
     *
     * @param paddingLeft padding left.
     */
    public void setPaddingLeft(String paddingLeft) {
        this.paddingLeft = Integer.parseInt(paddingLeft);
    }

    /**
     * Setter for padding right.
     *
     * @param paddingRight padding right.
     */
    public void setPaddingRight(String paddingRight) {
        this.paddingRight = Integer.parseInt(paddingRight);
    }

    /**
     * Setter for padding top.
     *
     * @param paddingTop padding top.
     */
    public void setPaddingTop(String paddingTop) {
        this.paddingTop = Integer.parseInt(paddingTop);
    }

    /**
     * Setter for vertical alignment.
     *
     * @param alignment vertical alignment.
     */
    public void setVerticalAlign(String alignment) {
        // Must not be null when generate() runs, because generate() calls equals on it; matching
        // there is case-sensitive.
        this.verticalAlign = alignment;
    }

    /**
     * Setter for horizontal alignment.
     *
     * @param alignment horizontal alignment.
     */
    public void setHorizontalAlign(String alignment) {
        this.horizontalAlign = alignment;
    }

    /**
     * Setter for list of widgets.
     *
     * @param widgets list of widgets.
     */
    public void setWidgets(ArrayList<Widget> widgets) {
        // Keeps the passed list itself, so later changes to that list show up in this widget.
        this.widgets = widgets;
    }

    /**
     * toString method of the Widget.
     *
     * @return String
     */
    @Override
    public String toString() {
        // Children print through their own toString, so the whole subtree nests, e.g. "Widget: a,
        // [Widget: b, []]".
        return "Widget: " + id + ", " + Arrays.toString(widgets.toArray());
    }

    /**
     * Method which return the Widget type.
     *
     * @return default as the WIDGET type.
     */
    public WIDGET_TYPE getType() {
        // Default for widgets that have no more specific type.
        return WIDGET_TYPE.WIDGET;
    }

    /**
     * Method to get the base type of the widget.
     */
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET;
    }

    /**
     * Method to compute the alignments from the parsed values.
     */
    public void generate() {
        // Call after all setters; the alignment getters return LEFT and TOP until then. Comparison
        // is case-sensitive, so "Left" falls through to the position fallback below.
        if (horizontalAlign.equals("left")) {
            horAlignment = HORIZONTAL_ALIGNMENT.LEFT;
        } else if (horizontalAlign.equals("center")) {
            horAlignment = HORIZONTAL_ALIGNMENT.CENTRE;
        } else if (horizontalAlign.equals("right")) {
            horAlignment = HORIZONTAL_ALIGNMENT.RIGHT;
        } else {
            // no known alignment given, now depends on left and right
            if (left >= 0) {
                horAlignment = HORIZONTAL_ALIGNMENT.LEFT;
            } else if (right >= 0) {
                // Reached only when left is negative; since left defaults to 0, a widget with only
                // right set still ends up LEFT. If both are negative the previous value, LEFT by
                // default, is kept.
                horAlignment = HORIZONTAL_ALIGNMENT.RIGHT;
            }
        }

        if (verticalAlign.equals("top")) {
            verticalAlignment = VERTICAL_ALIGNMENT.TOP;
        } else if (verticalAlign.equals("center")) {
            verticalAlignment = VERTICAL_ALIGNMENT.CENTRE;
        } else if (verticalAlign.equals("bottom")) {
            verticalAlignment = VERTICAL_ALIGNMENT.BOTTOM;
        } else if (verticalAlign.equals("middle")) {
            // "middle" is accepted as a synonym of "center" and also gives CENTRE.
            verticalAlignment = VERTICAL_ALIGNMENT.CENTRE;
        } else {
            // no known alignment given, now depends on top and bottom
            if (top >= 0) {
                verticalAlignment = VERTICAL_ALIGNMENT.TOP;
            } else if (bottom >= 0) {
                // Reached only for a negative top; if top and bottom are both negative the
                // previous value, TOP by default, is kept.
                verticalAlignment = VERTICAL_ALIGNMENT.BOTTOM;
            }
        }
    }

    /**
     * @return VerticalAlignment.
     */
    public VERTICAL_ALIGNMENT getVerticalAlignment() {
        // TOP until generate() has run.
        return verticalAlignment;
    }

    /**
     * @return Horizontal Alignment.
     */
    public HORIZONTAL_ALIGNMENT getHorAlignment() {
        // LEFT until generate() has run.
        return horAlignment;
    }

    /**
     * Accessibility label of the widget.
     */
    private String accessibilityLabel;

    public String getAccessibilityLabel(){
        return accessibilityLabel;
    }

    /**
     * Setter method to set the accessibility label.
     * @param label The accessibility label
     */
    public void setAccessibilityLabel(String label){
        accessibilityLabel = label;
    }

    /**
     * Widget autohide delay value.
     */
    private String widgetAutohideDelay;

    /**
     * Returns the widgetAutoHideDelay value.
     * @return the widgetAutoHideDelay of this widget, or null if it is not set or empty.
     */
    public String getWidgetAutohideDelay() {
        // An empty string is reported as null, so callers need only a null check.
        if (widgetAutohideDelay != null && !widgetAutohideDelay.isEmpty())
            return widgetAutohideDelay;
        return null;
    }

    /**
     * Setter method to set the widgetAutoHideDelay value.
     *
     * @param value Value to be set.
     */
    public void setWidgetAutohideDelay(String value) {
        widgetAutohideDelay = value;
    }
}
