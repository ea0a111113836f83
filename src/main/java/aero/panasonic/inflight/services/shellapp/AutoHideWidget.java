/*
 * A plain widget of AUTOHIDE type, under the WIDGET base type, that only stores an optional text
 * label; its toString reports the id inherited from Widget.
 */
package aero.panasonic.inflight.services.shellapp;

final class AutoHideWidget extends Widget{

    private String label;

    public AutoHideWidget() {
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    @Override
    public final String toString(){
        return "WidgetAutoHide: " + super.getId();
    }

    @Override
    public final WIDGET_TYPE getType() {
        return WIDGET_TYPE.AUTOHIDE;
    }

    @Override
    public final WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET;
    }
}
