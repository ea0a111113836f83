package aero.panasonic.inflight.services.shellapp;

/** The portal's notifications to its host (exit, version, or an event of its own). */
interface IPortal {

    void notification(String message, String value);
}
