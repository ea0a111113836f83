package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.media.MediaItemBase;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class MediaManagerAdapter {

    /**
     * The lock is static, so every adapter in the process shares one monitor. Requests and
     * callbacks from different adapters therefore never run at the same time.
     */
    private static volatile Object lock = new Object();
    //media manager client
    private MediaManagerClient2 client;
    private String ppvToken;
    /**
     * This counts requests sent but not yet answered. remove() tears down only when it is exactly
     * 0. Each answer lowers it once, whatever the number of listeners; a lookup warning comes
     * before its request's answer and does not lower it.
     */
    private int pendingCount = 0;
    private int mediaSource = 0;
    private Boolean capabilityInProgress = false;
    /**
     * Each request overwrites this, so it holds only the latest job id. Within this class it is
     * read only for logging.
     */
    private int currentJobId = 0;
    private Context context = null;
    /**
     * This is set by remove() while requests are outstanding. Every callback checks it after
     * notifying listeners and retries the removal.
     */
    private boolean stopPending = false;
    private String TAG = MediaManagerAdapter.class.getSimpleName();
    private String soundtrackCode = "";

    // list of registered MediaManager Listeners to send response to
    private List<IMediaManagerEventListener> listeners = new ArrayList<>();

    // Parameters of the last URI based lookup or load request
    private ArrayList<String> requestParams = new ArrayList<>();

    /**
     * Constructor.
     */
    protected MediaManagerAdapter(Context ctx, int mediaSrc) {
        context = ctx;
        mediaSource = mediaSrc;
        // The client is a shared singleton. Only the first adapter creates it, and later adapters
        // reuse that instance.
        if (MediaManagerClient2.getInstance() == null) {
            Log.d(TAG, "call MediaManagerClient initInstance ");
            MediaManagerClient2.initialize(context);
        }
        client = MediaManagerClient2.getInstance();
        // Every adapter adds one reference here. It is matched by the single client.remove() call
        // in remove().
        client.addReference();
        Log.v(TAG, "After MediaManagerClient initInstance: " + client);
    }

    /**
     * Remove responsible to remove the MediaManagerClient Instance.
     * While requests are pending the removal is deferred until a response arrives.
     */
    protected final void remove() {
        Log.v(TAG, "MediaManagerClient remove called: ");
        // The monitor is reentrant. Callbacks already hold the lock when they call remove(), and
        // they do not deadlock.
        synchronized (lock) {
            // Teardown nulls the client, the listeners and requestParams. Later callbacks then
            // skip notification because listeners is null.
            if (pendingCount == 0) {
                Log.i(TAG, "MediaManagerClient remove executed");
                client.remove();
                requestParams = null;
                client = null;
                if (listeners != null) {
                    listeners = null;
                }
            } else {
                // Removal is deferred, not dropped. If the count is still above 0 when a callback
                // retries, this flag is set again. That repeats until a response brings the count
                // to 0.
                stopPending = true;
            }
        }
    } //End remove

    protected final void onLoadComplete(ArrayList<MediaItem> mediaItems, Integer responseId) {
        Log.v(TAG, "MediaLoadComplete : ");
        Log.v(TAG, "MediaLoadComplete responseID: " + responseId);
        Log.v(TAG, "MediaLoadComplete mCurrentJobId: " + currentJobId);
        synchronized (lock) {
            --pendingCount;
            if (listeners != null) {
                for (IMediaManagerEventListener listener : listeners) {
                    listener.OnLoadComplete(mediaItems);
                }
            }
            // The flag is cleared before remove() is called. If remove() defers again, it sets the
            // flag itself.
            if (stopPending) {
                stopPending = false;
                remove();
            }
        }

    } //End onLoadComplete

    protected final void onReallocComplete() {
        synchronized (lock) {
            --pendingCount;
            if (listeners != null) {
                Log.d(TAG, "BWReallocComplete : ");
                for (IMediaManagerEventListener listener : listeners) {
                    listener.OnReallocationComplete();

                }
            }
            if (stopPending) {
                stopPending = false;
                remove();
            }
        }
    } //End onReallocComplete

    protected final void onDeallocComplete() {
        synchronized (lock) {
            --pendingCount;
            if (listeners != null) {
                Log.d(TAG, "BWDeallocComplete : ");
                for (IMediaManagerEventListener listener : listeners) {
                    Log.v(TAG, "Sending BWDeallocComplete  to : " + listener);
                    listener.OnDeallocationComplete();
                }
            }
            if (stopPending) {
                stopPending = false;
                remove();
            }
        }
    } //End onDeallocComplete

    protected final void onLookUpComplete(ArrayList<MediaItem> mediaItems, Integer jobId) {
        Log.v(TAG, "MediaLookUpComplete jobId : " + jobId);
        synchronized (lock) {
            --pendingCount;
            if (listeners != null) {
                Log.d(TAG, "MediaLookUpComplete : ");
                for (IMediaManagerEventListener listener : listeners) {
                    listener.OnLookUpComplete(mediaItems);
                }
            }
            if (stopPending) {
                stopPending = false;
                remove();
            }
        }
    } //End onLookUpComplete

    protected final void onAdLoadLookUpComplete(ArrayList<MediaItem> mediaItems, Integer jobId) {
        Log.v(TAG, "onMediaAdLoadLookUpComplete jobId : " + jobId);
        synchronized (lock) {
            --pendingCount;
            if (listeners != null) {
                Log.d(TAG, "onMediaAdLoadLookUpComplete : ");
                for (IMediaManagerEventListener listener : listeners) {
                    listener.onMediaAdLoadLookUpComplete(mediaItems);
                }
            }
            if (stopPending) {
                stopPending = false;
                remove();
            }
        }
    } //End onAdLoadLookUpComplete

    static final class ErrorInfo {
        String message;
        /**
         * Status codes not handled by the switch keep this code, and their message stays null.
         */
        int code = 2002;

        public ErrorInfo() {
        }

    }

    protected final void onMediaManagerError(int statusCode, ArrayList<MediaItem> mediaItems) {
        synchronized (lock) {
            --pendingCount;
            ArrayList<String> uriList = new ArrayList<>();
            ErrorInfo errorInfo = new ErrorInfo();
            // Map the service status code to a player error code and message
            switch (statusCode) {

                // Both the service statuses 400 and 405 map to the same player error.
                case 400:
                case 405:
                    errorInfo.message = "Bad Request";
                    errorInfo.code = 1003;
                    break;
                case 500:
                    errorInfo.message = "Network Bandwidth Allocation Service Unavailable";
                    errorInfo.code = 2002;
                    break;
                case 505:
                    errorInfo.message = "AOD/VOD Service Unavailable";
                    errorInfo.code = 1009;
                    break;
                case 800:
                    errorInfo.message = "Media service not available at this time. Please try again.";
                    errorInfo.code = 2002;
                    break;

                case 502:
                    errorInfo.message = "Location Lookup Error. The MIDs provided are invalid.";
                    errorInfo.code = 1002;
                    break;

                case 503:
                    errorInfo.message = "Bandwidth Allocation Error";
                    errorInfo.code = 1001;
                    break;
                case 401:
                    errorInfo.message = "MID's rating exceeded user set rating";
                    errorInfo.code = 1010;
                    break;
                case 402:
                    errorInfo.message = "Purchase required to play this media";
                    errorInfo.code = 1006;
                    break;
                case 403:
                    errorInfo.message = "Device is blacklisted";
                    errorInfo.code = 1007;
                    break;
                case 415:
                    errorInfo.message = "The media player requires additional software to play the current media.";
                    errorInfo.code = 1005;
                    break;
                // Unknown statuses fall through with the defaults from ErrorInfo.
                default:
            }

            // The item list is scanned for every status. It always supplies the URI list passed to
            // listeners, but the capability check only matters for 502.
            boolean hasNoneItems = false;

            if (mediaItems != null) {
                for (MediaItem item : mediaItems) {
                    uriList.add(item.getMediaUri());
                    if (item.getCapability().equals("none")) {
                        hasNoneItems = true;
                    }
                }
            }
            // This overrides the 502 mapping above. If any item reports capability "none", the
            // error becomes a DRM error instead of a location error.
            if (statusCode == 502 && hasNoneItems) {
                errorInfo.message = "DRM Initialization Error.";
                errorInfo.code = 1008;
            }
            if (listeners != null) {
                Log.d(TAG, "MediaLookUpError : ");
                for (IMediaManagerEventListener listener : listeners) {
                    Log.i(TAG, "Received Media Manager error: " + statusCode);
                    listener.OnMediaManagerError(errorInfo.code, errorInfo.message, uriList);
                }
            }
            if (stopPending) {
                stopPending = false;
                remove();
            }
        }
    }

    protected final void onLookUpWarning(ArrayList<String> mediaItems) {
        synchronized (lock) {
            if (listeners != null) {
                Log.d(TAG, "MediaLookUpWarning : ");
                for (IMediaManagerEventListener listener : listeners) {
                    listener.OnMediaManagerWarning(2003,
                            "When loading multiple items to a playlist, its possible that one or several of the media URIs that are sent fail", mediaItems);
                }
            }
            if (stopPending) {
                stopPending = false;
                remove();
            }
        }
    }

    /**
     * Method to register a listener for Media Manager response.
     */
    protected final void registerListener(IMediaManagerEventListener listener) {
        Log.v(TAG, "Got registration for media manager notification...: " + listener);
        listeners.add(listener);
    } //End registerListener

    /**
     * Lookup the given URIs.
     *
     * @param uriList        : URI list
     * @param playerTypeList : player type, repeated once per URI
     * @return true if a request can be sent
     */
    protected final boolean requestLookupByUri(ArrayList<String> uriList, String playerTypeList) {
        // The list and the type must not be null, because they are dereferenced before any check.
        if (uriList.size() == 0 || playerTypeList.isEmpty()) {
            Log.d(TAG, "Invalid input params");
            return false;
        }
        // Check if a capability retrieval is already in progress
        if (capabilityInProgress) {
            Log.e(TAG, "Capability retrival is in progress. Rejecting any more reuests at this time.");
            return false;
        } else {
            String uris = TextUtils.join(",", uriList);
            StringBuffer typeBuffer = new StringBuffer();
            // The one player type is repeated once per URI, comma separated. For example, 3 URIs
            // with type "T" give "T,T,T", so both lists have the same length.
            for (int i = 0; i < uriList.size(); i++) {
                typeBuffer.append(playerTypeList);
                if (i < uriList.size() - 1) {
                    typeBuffer.append(",");
                }
            }
            Log.v(TAG, "uri list " + uris + " sending media manager service req...");
            // Add the request params to the arraylist in case if needed
            requestParams.clear();
            // clear() must come first. Indexed add() on a list that is not empty would shift the
            // old entries, and add(1, ...) on a list that holds nothing would throw. Index 0 holds
            // the URIs, 1 the types and 2 the request kind.
            requestParams.add(0, uris);
            requestParams.add(1, typeBuffer.toString());
            requestParams.add(2, "lookup");

            Log.v(TAG, "Setting mIsRequestInProgress to true");
            // perform a lookup on the uri
            synchronized (lock) {
                // The count is raised under the same lock that callbacks take. A response arriving
                // on another thread cannot lower it before it has been raised.
                pendingCount++;
                // Lookup and load by URI use the same client call, told apart by the fourth
                // argument: 4 here and 1 in requestLoadByUri.
                currentJobId = client.requestLoad(uris, typeBuffer.toString(), this, 4, mediaSource, ppvToken, soundtrackCode);
            }
        }
        return true;
    } //End requestLookupByUri

    /**
     * Lookup the given media items.
     *
     * @param mediaItems     : MediaItemBase list
     * @param playerTypeList : player type, repeated once per item
     * @return true if a request can be sent
     */
    protected final boolean requestLookupItems(List<MediaItemBase> mediaItems, String playerTypeList) {
        if (mediaItems.isEmpty() || playerTypeList.isEmpty()) {
            Log.d(TAG, "Invalid input params");
            return false;
        }
        // Check if a capability retrieval is already in progress
        if (capabilityInProgress) {
            Log.e(TAG, "Capability retrival is in progress. Rejecting any more reuests at this time.");
            return false;
        } else {
            // Each item is converted to text only for the log line below. The request itself
            // carries the item list.
            String uris = TextUtils.join(",", mediaItems);
            StringBuffer typeBuffer = new StringBuffer();
            for (int i = 0; i < mediaItems.size(); i++) {
                typeBuffer.append(playerTypeList);
                if (i < mediaItems.size() - 1) {
                    typeBuffer.append(",");
                }
            }
            Log.v(TAG, "uri list " + uris + " sending media manager service req...");

            // Build the request
            MediaRequestInfo item = new MediaRequestInfo();
            item.setMediaItemBaseList(mediaItems);
            item.setTypeList(typeBuffer.toString());
            item.setRequestType("lookup");
            item.setPpvToken(ppvToken);
            item.setSoundtrackCode(this.soundtrackCode);
            Log.v(TAG, "Setting mIsRequestInProgress to true");

            // perform a lookup on the uri
            synchronized (lock) {
                pendingCount++;
                currentJobId = client.requestMedia(item, this, mediaSource);
            }
        }
        return true;
    } //End requestLookupItems


    /**
     * To lookup media items and having categoryId for ads.
     *
     * @param mediaItem      :MediaItem object
     * @param playerTypeList : player type
     * @return true if a request can be sent
     */
    protected final boolean requestAdLoadLookup(MediaItem mediaItem, String playerTypeList) {
        // This sends exactly one item, built from the URI and category id. The player type is
        // passed through as is, not repeated.
        if (mediaItem == null || playerTypeList.isEmpty()) {
            Log.d(TAG, "Invalid input params");
            return false;
        }
        // Check if a capability retrieval is already in progress
        if (capabilityInProgress) {
            Log.e(TAG, "Capability retrival is in progress. Rejecting any more reuests at this time.");
            return false;
        } else {
            Log.v(TAG, "uri = " + mediaItem.getMediaUri() + ", sending media manager service req...");

            // Build the request

            MediaRequestInfo item = new MediaRequestInfo();
            List<MediaItemBase> itemList = new ArrayList<MediaItemBase>();
            itemList.add(new MediaItemBase(mediaItem.getMediaUri(), mediaItem.getCategoryId()));
            item.setMediaItemBaseList(itemList);
            item.setTypeList(playerTypeList);
            item.setRequestType("adLoadLookup");
            item.setPpvToken(ppvToken);

            Log.v(TAG, "Setting mIsRequestInProgress to true");
            // perform a lookup on the uri
            synchronized (lock) {
                pendingCount++;
                currentJobId = client.requestMedia(item, this, mediaSource);
            }
        }
        return true;
    } ///End requestAdLoadLookup

    /**
     * Load media item.
     *
     * @param uriList        : URI list
     * @param playerTypeList : player type, repeated once per URI
     * @return true if request is issued successfully.
     */
    protected final boolean requestLoadByUri(ArrayList<String> uriList,
                                             String playerTypeList) {
        if (uriList.size() == 0
                || playerTypeList.isEmpty()) {
            Log.d(TAG, "Invalid input params");
            return false;
        }
        // Check if a capability retrieval is already in progress
        if (capabilityInProgress) {
            Log.e(TAG, "Capability retrival is in progress. Rejecting any more reuests at this time.");
            return false;
        } else {
            // call the load API
            String uris = TextUtils.join(",", uriList);
            StringBuffer typeBuffer = new StringBuffer();
            for (int i = 0; i < uriList.size(); i++) {
                typeBuffer.append(playerTypeList);
                if (i < uriList.size() - 1) {
                    typeBuffer.append(",");
                }
            }
            Log.v(TAG, "uri list " + uris + " sending media manager service req...");
            // Add the request params to the arraylist in case if needed
            requestParams.clear();
            requestParams.add(0, uris);
            requestParams.add(1, typeBuffer.toString());
            requestParams.add(2, "load");
            // A load records the PPV token as a fourth entry, captured at call time. A later
            // setPpvToken() does not change it.
            requestParams.add(3, ppvToken);

            Log.v(TAG, "Setting mIsRequestInProgress to true");
            synchronized (lock) {
                pendingCount++;
                currentJobId = client.requestLoad(uris, typeBuffer.toString(), this, 1, mediaSource, ppvToken, soundtrackCode);
            }
        }
        return true;
    } //End requestLoadByUri

    /**
     * Load Media Items.
     *
     * @param mediaItems     : MediaItemBase list
     * @param playerTypeList : player type, repeated once per item
     * @return true if request is issued successfully.
     */
    protected final boolean requestLoadItems(List<MediaItemBase> mediaItems, String playerTypeList) {
        if (mediaItems.size() == 0 || playerTypeList.isEmpty()) {
            Log.d(TAG, "Invalid input params");
            return false;
        }
        // Check if a capability retrieval is already in progress
        if (capabilityInProgress) {
            Log.e(TAG, "Capability retrival is in progress. Rejecting any more reuests at this time.");
            return false;
        } else {
            // call the load API
            StringBuilder uris = new StringBuilder();
            for (MediaItemBase mediaItem : mediaItems) {
                uris.append(mediaItem.getMediaUri()).append(",");
            }
            // This trims the trailing comma appended in the loop, so "a,b," becomes "a,b". The
            // list is known to be non-empty here, so a comma always exists and substring() cannot
            // get -1.
            String urisList = uris.substring(0, uris.lastIndexOf(","));

            StringBuffer typeBuffer = new StringBuffer();
            for (int i = 0; i < mediaItems.size(); i++) {
                typeBuffer.append(playerTypeList);
                if (i < mediaItems.size() - 1) {
                    typeBuffer.append(",");
                }
            }
            Log.v(TAG, "uri list " + urisList + " sending media manager service req...");

            // Build the request
            MediaRequestInfo item = new MediaRequestInfo();
            item.setMediaItemBaseList(mediaItems);
            item.setTypeList(typeBuffer.toString());
            item.setRequestType("load");
            item.setPpvToken(ppvToken);

            Log.v(TAG, "Setting mIsRequestInProgress to true");
            synchronized (lock) {
                pendingCount++;
                currentJobId = client.requestMedia(item, this, mediaSource);
            }
        }
        return true;
    } //End requestLoadItems

    /**
     * Request reallocation for media items.
     *
     * @param mediaItems     : MediaItem list
     * @param playerTypeList : player type, repeated once per item
     * @return true if request is issued successfully.
     */
    protected final boolean requestRealloc(List<MediaItem> mediaItems,
                                           String playerTypeList) {
        // Check the input and if a capability retrieval is already in progress
        if (mediaItems.isEmpty()
                || playerTypeList.isEmpty()) {
            Log.d(TAG, "Invalid input params");
            return false;
        } else if (capabilityInProgress) {
            Log.e(TAG, "Capability retrival is in progress. Rejecting any more reuests at this time.");
            return false;
        } else {
            // call the realloc API
            StringBuilder uris = new StringBuilder();
            for (MediaItem mediaItem : mediaItems) {
                uris.append(mediaItem.getMediaUri()).append(",");
            }
            // This is the same trim as in requestLoadItems. The empty check above guarantees at
            // least one comma.
            String urisList = uris.substring(0, uris.lastIndexOf(","));
            StringBuffer typeBuffer = new StringBuffer();
            for (int i = 0; i < mediaItems.size(); i++) {
                typeBuffer.append(playerTypeList);
                if (i < mediaItems.size() - 1) {
                    typeBuffer.append(",");
                }
            }
            Log.v(TAG, "uri list " + urisList + ", player types: "
                    + typeBuffer
                    + " sending media manager service req...");
            MediaRequestInfo item = new MediaRequestInfo();
            item.setMediaItems(mediaItems);
            item.setTypeList(typeBuffer.toString());
            item.setRequestType("realloc");
            item.setPpvToken(ppvToken);
            Log.v(TAG, "Setting mIsRequestInProgress to true");
            synchronized (lock) {
                pendingCount++;
                currentJobId = client.requestMedia(item, this, mediaSource);
            }
        }
        return true;
    } //End requestRealloc

    /**
     * Interrupt a lookup, load, or realloc request.
     */
    protected final boolean requestStop(String list) {
        // The list must not be null. Unlike the other requests, a stop request is not blocked by
        // the capability check.
        if (list.isEmpty()) {
            Log.d(TAG, "Invalid input params");
            return false;
        }
        Log.v(TAG, "Send media stop request: " + pendingCount);
        Log.v(TAG, "Send media stop request: " + list);
        Log.v(TAG, "Setting mIsRequestInProgress to true");
        synchronized (lock) {
            // A stop request counts as pending too. remove() therefore waits for its response as
            // well.
            pendingCount++;
            Log.v(TAG, "Send stop request for: " + this);
            currentJobId = client.requestStop(list, this, mediaSource);
        }
        return true;
    } //End requestStop

    /**
     * To set ppv token.
     *
     * @param ppvToken : ppv token string
     */
    protected final void setPpvToken(String ppvToken) {
        // The token is applied only to requests built after this call.
        this.ppvToken = ppvToken;

    }

    public final void setSoundtrackCode(String soundtrackCode) {
        this.soundtrackCode = soundtrackCode;

    }
}
