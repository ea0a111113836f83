/*
 * Marks a scrubbable widget as the volume bar; its track, progress and scrubber assets come from
 * WidgetScrubbable.
 */
package aero.panasonic.inflight.services.shellapp;

/**
 * Class representing the Volume Bar widget.
 */
final class VolumeBarWidget extends WidgetScrubbable {

    @Override
    public final WIDGET_TYPE getType() {
        return WIDGET_TYPE.VOLUME_BAR;
    }

    @Override
    public final WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_SCRUBBABLE;
    }
}
