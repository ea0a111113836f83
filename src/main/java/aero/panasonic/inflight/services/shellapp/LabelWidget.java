/*
 * Holds a label's text, which WidgetFactory sets on a new TextView styled by the inherited font
 * asset; its type reports LABEL and its base type WIDGET_FONT.
 */
package aero.panasonic.inflight.services.shellapp;

/**
 * A text of the skin, in its font asset.
 */
final class LabelWidget extends WidgetFont {

    private String text;

    final String getText() {
        return text;
    }

    final void setText(String text) {
        this.text = text;
    }

    @Override
    public final WIDGET_TYPE getType() {
        return WIDGET_TYPE.LABEL;
    }

    @Override
    public final WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_FONT;
    }
}
