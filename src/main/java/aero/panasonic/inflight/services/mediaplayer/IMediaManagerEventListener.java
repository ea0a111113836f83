package aero.panasonic.inflight.services.mediaplayer;

import java.util.ArrayList;

/**
 * Interface used for events from a MediaManager
 *
 */
interface IMediaManagerEventListener
{
    /**
     * Callback for when an LookUp for an item is complete
     * @param mediaItems - The array of MediaItems
     * @return n/a
     */
    public void OnLookUpComplete(ArrayList<MediaItem> mediaItems);

    /**
     * Delivers an ArrayList<MediaItem> like OnLookUpComplete. The two are separate callbacks, so
     * implementations must handle both.
     */
    public void OnLoadComplete(ArrayList<MediaItem> mediaItems);

    /**
     * These two carry no payload and only signal completion.
     */
    public void OnReallocationComplete();

    public void OnDeallocationComplete();

    /**
     * Unlike its neighbours, this name starts with a lower-case "on"; implementations must match
     * it exactly.
     */
    public void onMediaAdLoadLookUpComplete (ArrayList<MediaItem> mediaList);


    /**
     * Callback for when an error occurs for the MediaManager
     * @param errorType - The error code
     * @param errorMessage - The error message
     * @param parameters - The parameters for the message
     * @return n/a
     */
    public void OnMediaManagerError (int errorType, String errorMessage, ArrayList<String> parameters);

    /**
     * Callback for when a warning occurs for the MediaManager
     * @param warnType - The warning code
     * @param warnMessage - The warning message
     * @param parameters - The parameters for the message
     * @return n/a
     */
    public void OnMediaManagerWarning (int warnType, String warnMessage, ArrayList<String> parameters);


}
