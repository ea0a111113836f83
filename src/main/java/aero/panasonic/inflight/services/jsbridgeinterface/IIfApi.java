package aero.panasonic.inflight.services.jsbridgeinterface;

/** The IfApi calls of a page, carried out on the views of its popup container. */
interface IIfApi {

    void closePopup(PacWebView sourceView);

    void reset();

    void cleanup();
}
