/*
 * Routes media location requests from callers to the IFE service and hands the parsed answers back
 * on the main thread. requestLoad, requestMedia and requestStop store the latest request in shared
 * fields and ask the bound service for registered player instances. They then enqueue a parameter
 * map under a new job id; RequestThread carries it as a Message to RequestHandler, which builds a
 * MediaUrlBuilder and puts it in RequestQueue2 for a QueueWorkerThread. onResponse posts raw JSON
 * to the main looper, where handleResponse parses it with parseLocations and calls the matching
 * MediaManagerAdapter method. One shared instance is created by initialize, counted by
 * addReference and torn down by remove when the count reaches zero.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.advertisementlogger.v1.AdvertisementItem;
import aero.panasonic.inflight.services.ifeservice.aidl.IIfeServiceApi;
import aero.panasonic.inflight.services.media.MediaItemBase;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton client; every method that touches the request fields, the job counter or the reference
 * count synchronizes on the static lock, so request setup and response handling never interleave.
 */
final class MediaManagerClient2 {
    /**
     * Guards instance creation, refCount, jobCounter and the per-request fields; handleResponse
     * holds it while callbacks run on the main thread.
     */
    private static volatile Object lock = new Object();
    private static MediaManagerClient2 instance;
    private static String TAG = MediaManagerClient2.class.getSimpleName();

    /**
     * Shared between RequestHandler, which adds jobs while holding the queue's monitor, and the
     * worker thread built around it.
     */
    private RequestQueue2 queue = null;
    /**
     * Created in the constructor but started only by RequestHandler, which also replaces it once
     * its running flag goes false.
     */
    private QueueWorkerThread worker = null;

    /**
     * Null until onServiceConnected runs and again after a disconnect; each request method checks
     * it to choose between enqueueing now and rebinding.
     */
    private IIfeServiceApi service = null;
    private boolean bound;
    private Context context = null;
    /**
     * Comma-joined URIs of the last request; requestStop and onServiceConnected reuse them, so
     * they must reflect the most recent load or lookup.
     */
    private String mediaUris = "";
    private String mediaTypes = "";
    private MediaManagerAdapter callback = null;
    /**
     * Request code: 1 load, 2 stop, 3 realloc, 4 lookup, 5 adLoadLookup, 0 for any other name (see
     * requestMedia).
     */
    private int requestType = 0;
    private String ppvToken = "";
    /**
     * Last soundtrack language; RequestHandler falls back to it when a parameter map has no
     * soundtrack_lang entry.
     */
    private String mSoundtrackCode = "";
    /**
     * Incremented before use, so the first job id is 1 and a returned 0 means nothing was
     * enqueued.
     */
    private Integer jobCounter = 0;
    private int playerType = 0;
    /**
     * Set while handleResponse sorts locations, so a warning is sent only when some lookups failed
     * alongside successes.
     */
    private Boolean hasFailedLookup = false;

    /**
     * Bound to the main looper so that every adapter callback runs on the main thread.
     */
    private Handler mainHandler = null;

    private Intent intent;
    /**
     * Set when a request arrives before the service is bound; onServiceConnected then replays the
     * stored request once and clears it.
     */
    private boolean waitingForService = false;
    /**
     * Last adapter queued by RequestHandler, written inside the queue's monitor.
     */
    private MediaManagerAdapter callerRef = null;
    /**
     * Number of users registered through addReference; remove tears the client down when it
     * returns to zero.
     */
    private int refCount = 0;
    private RequestThread messageThread;
    /**
     * Comma-joined category ids of the last requestMedia call, built only from items that also had
     * a URI.
     */
    private String categoryIds = "";


    /**
     * Receives bind results; on connect it replays a request that arrived while the service was
     * missing, on disconnect it drops the binder so the next request rebinds.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "Service connected");
            service = IIfeServiceApi.Stub.asInterface(binder);
            bound = true;
            // Replays the stored fields instead of a new call, so the replayed request carries the
            // last URIs, types and token but no soundtrack_lang or cids; RequestHandler then uses
            // the stored soundtrack code. The job id of this replay is never returned to the
            // original caller, who already got 0.
            if (waitingForService) {
                waitingForService = false;
                HashMap<String, Object> params = new HashMap<>();
                ArrayList<String> data = new ArrayList<>();
                Log.d(TAG, "Getting Registered Instances: ");
                try {
                    // Unlike the request methods, the second argument here is -1; if the call
                    // throws, data stays an empty list and the replay still proceeds.
                    data = (ArrayList<String>) service.getPlayerTypes(playerType, -1, false);
                } catch (RemoteException e) {
                    Log.exception(e);
                }
                Log.d(TAG, "Size of list is: " + data.size());
                String registeredInstances = TextUtils.join(",", data);
                Log.d(TAG, "Registered Instances: " + registeredInstances);
                params.put("media_uris", mediaUris);
                params.put("media_types", mediaTypes);
                params.put("registered_instances", registeredInstances);
                params.put("ppv_token", ppvToken);
                Log.d(TAG, "Send MediaLoadRequest in service connection");
                enqueue(callback, requestType, params);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "IFEService stopped unexpectedly");
            Log.d(TAG, "MediaManagerClient calling unbindService");

            // Unbinds only if still marked bound, so a later remove that calls unbindService again
            // hits the IllegalArgumentException it catches.
            if (context != null && serviceConnection != null) {
                if (bound) {
                    context.unbindService(serviceConnection);
                    bound = false;
                }
            }
            service = null;
        }
    };

    /**
     * Binds to the IFE service right away with auto-create and raised-priority flags, then builds
     * the queue, an unstarted worker and the message thread. Requests made before the bind
     * completes take the waiting-for-service path.
     */
    private MediaManagerClient2(Context context) {
        Log.v(TAG, "MediaManagerClient constructor called");
        // The early return leaves every field unset; initialize only calls this while instance is
        // null, under the same lock.
        synchronized (lock) {
            if (instance != null) {
                Log.d(TAG, "Instance already created..");
                return;
            }
        }
        this.context = context;
        InFlight.getUserAgentString(this.context);
        intent = new Intent("aero.panasonic.inflight.services.mediaplayer.MediaPlayerListManager");
        Log.v(TAG, "CRASH: Initializing Handler");
        mainHandler = new Handler(Looper.getMainLooper());
        new ServiceUtil(this.context).bindToIfeService(serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
        queue = new RequestQueue2();
        worker = new QueueWorkerThread(queue);
        jobCounter = 0;
        messageThread = new RequestThread();
        // Starting the HandlerThread triggers onLooperPrepared, which creates the handler and
        // flushes any requests already queued in pendingMessages.
        messageThread.start();

    }

    /**
     * Creates the shared client once; later calls keep the existing instance and ignore the new
     * context until remove clears it.
     */
    protected static void initialize(Context context) {
        synchronized (lock) {
            if (instance == null) {
                Log.v(TAG, "Instance is null; Creating new MediaManagerClient");
                instance = new MediaManagerClient2(context);
            }
        }
    }

    /**
     * May return null before initialize or after remove has dropped the last reference.
     */
    protected static MediaManagerClient2 getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    /**
     * Each user must call this once and balance it with one remove, otherwise teardown happens too
     * early or never.
     */
    protected final void addReference() {
        synchronized (lock) {
            refCount++;
            Log.d(TAG, "Reference count in update is: " + refCount);
        }

    }

    /**
     * When the count reaches zero this unbinds, clears the context, handler and worker, drops the
     * singleton and quits the message thread. After that only initialize gives a usable client,
     * because enqueue and onResponse need the message thread and main handler this clears.
     */
    protected final void remove() {
        synchronized (lock) {
            refCount--;
            Log.d(TAG, "Reference count in remove is: " + refCount);
            if (refCount == 0) {
                Log.v(TAG, "MediaManagerClient calling unbindService");
                try {
                    // Unbinding twice throws IllegalArgumentException, which is logged so teardown
                    // continues.
                    context.unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {
                    Log.exception(e);
                }
                bound = false;
                context = null;
                intent = null;
                Log.v(TAG, "CRASH: Hanlder becoming null");
                mainHandler = null;
                if (worker != null) {
                    // Interrupts the worker so a thread waiting on the queue can leave its wait.
                    worker.interrupt();
                }
                worker = null;
                instance = null;

                RequestThread thread = messageThread;
                // Messages use what = MSG_POST_IN_QUEUE - 1, which is 0, so this removes every
                // request not yet handled before the looper quits.
                thread.handler.removeMessages(MessageType.MSG_POST_IN_QUEUE - 1);
                thread.handler = null;
                thread.quit();
                messageThread = null;
            }
        }
    }

    /**
     * Increments and reads under the lock so two concurrent requests never share an id.
     */
    private int getJobId() {
        synchronized (lock) {
            jobCounter++;
            return jobCounter;
        }
    }

    /**
     * Stores the request in the shared fields, then either enqueues it at once with the service's
     * registered instances or, without a service, marks it waiting and rebinds. Returns the new
     * job id, or 0 when the request was deferred or getPlayerTypes threw, since all exceptions are
     * caught and logged.
     */
    protected final int requestLoad(String mediaUris,
                                       String mediaTypes,
                                       MediaManagerAdapter callback,
                                       int requestType,
                                       int playerType,
                                       String ppvToken, String mSoundtrackCode) {
        int jobId = 0;
        synchronized (lock) {
            try {
                this.mediaUris = mediaUris;
                this.mediaTypes = mediaTypes;
                this.callback = callback;
                this.requestType = requestType;
                this.ppvToken = ppvToken;
                this.mSoundtrackCode = mSoundtrackCode;
                HashMap<String, Object> params = new HashMap<>();
                ArrayList<String> data = new ArrayList<>();
                Log.v(TAG, "Getting Registered Instances: " + service);
                this.playerType = playerType;
                if (service != null) {
                    Log.v(TAG, "Getting Registered Instances: " + this.playerType);
                    // The list from the service is joined with commas, e.g. ["a","b"] becomes
                    // "a,b", and sent as registered_instances.
                    data = (ArrayList<String>) service.getPlayerTypes(this.playerType, playerType, false);
                    String registeredInstances = TextUtils.join(",", data);
                    Log.v(TAG, "Registered Instances: " + registeredInstances);
                    params.put("media_uris", this.mediaUris);
                    params.put("media_types", this.mediaTypes);
                    params.put("registered_instances", registeredInstances);
                    params.put("ppv_token", ppvToken);
                    params.put("soundtrack_lang", this.mSoundtrackCode);
                    Log.v(TAG, "Send MediaLoadRequest PPVToken: " + ppvToken + ", Soundtrack code: " + this.mSoundtrackCode);
                    jobId = enqueue(this.callback, this.requestType, params);
                } else {
                    this.playerType = playerType;
                    waitingForService = true;
                    // The request is replayed from the stored fields by onServiceConnected, so a
                    // second call before the bind completes overwrites the first one.
                    new ServiceUtil(context).bindToIfeService(serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
                }
            } catch (Exception ex) {
                Log.exception(ex);
            }
        }
        return jobId;
    }

    /**
     * Builds the URI and category lists from the request info, maps the request name to a numeric
     * type, then enqueues or defers exactly as requestLoad does. Returns 0 when deferred or on any
     * exception, including a request name that is null.
     */
    protected final int requestMedia(MediaRequestInfo mediaRequestInfo, MediaManagerAdapter callback, int playerType) {
        HashMap<String, Object> params = new HashMap<>();
        int jobId = 0;
        synchronized (lock) {
            try {
                this.mediaUris = "";
                this.categoryIds = "";
                // Base items take precedence; the plain MediaItem list is read only when the base
                // list is empty.
                if (mediaRequestInfo.getMediaItemBaseList().size() > 0) {
                    for (MediaItemBase mediaItemBase : mediaRequestInfo.getMediaItemBaseList()) {
                        // Items with a null or empty URI are skipped along with their category id,
                        // and a category id is added only for items that have a URI.
                        if (mediaItemBase.getMediaUri() != null && !mediaItemBase.getMediaUri().isEmpty()) {
                            this.mediaUris = this.mediaUris.concat(mediaItemBase.getMediaUri()).concat(",");
                            Log.v(TAG, "Getting mediaUri from base: " + this.mediaUris);
                            if (mediaItemBase.getCategoryId() != null && !mediaItemBase.getCategoryId().isEmpty()) {
                                this.categoryIds = this.categoryIds.concat(mediaItemBase.getCategoryId()).concat(",");
                            }
                        }

                    }
                } else if (mediaRequestInfo.getMediaItems().size() > 0) {
                    for (MediaItem mediaItem : mediaRequestInfo.getMediaItems()) {
                        if (mediaItem.getMediaUri() != null && !mediaItem.getMediaUri().isEmpty()) {
                            this.mediaUris = this.mediaUris.concat(mediaItem.getMediaUri()).concat(",");
                            Log.v(TAG, "Getting mediaUri from mediaItem: " + this.mediaUris);
                            if (mediaItem.getCategoryId() != null && !mediaItem.getCategoryId().isEmpty()) {
                                this.categoryIds = this.categoryIds.concat(mediaItem.getCategoryId()).concat(",");
                            }
                        }
                    }

                }
                // Drops the trailing comma from the join, e.g. URIs "a" and "b" give "a,b," and
                // end up as "a,b"; an empty result stays empty.
                this.mediaUris = (this.mediaUris.length() > 1) && this.mediaUris.endsWith(",") ? this.mediaUris.substring(0, this.mediaUris.length() - 1) : this.mediaUris;
                this.mediaTypes = mediaRequestInfo.getTypeList();
                this.callback = callback;
                String requestTypeName = mediaRequestInfo.getRequestType();
                // Exact, case-sensitive matches: "load" 1, "stop" 2, "realloc" 3, "lookup" 4,
                // "adLoadLookup" 5, anything else 0, for which RequestHandler builds no URL.
                requestType = requestTypeName.compareTo("load") == 0 ? 1 :
                        (requestTypeName.compareTo("stop") == 0 ? 2 :
                                (requestTypeName.compareTo("realloc") == 0 ? 3 : (requestTypeName.compareTo("lookup") == 0 ? 4 : (requestTypeName.compareTo("adLoadLookup") == 0 ? 5 : 0))));
                Log.v(TAG, "Request types: " + requestType);
                ppvToken = mediaRequestInfo.getPpvToken();

                // Same trailing-comma trim as the URIs, e.g. "c1,c2," becomes "c1,c2".
                this.categoryIds = (this.categoryIds.length() > 1) && this.categoryIds.endsWith(",") ? this.categoryIds.substring(0, this.categoryIds.length() - 1) : this.categoryIds;

                ArrayList<String> data = new ArrayList<>();
                Log.v(TAG, "Getting Registered Instances: " + service);
                this.playerType = playerType;
                if (service != null) {
                    Log.v(TAG, "Getting Registered Instances: " + this.playerType);
                    data = (ArrayList<String>) service.getPlayerTypes(this.playerType, playerType, false);
                    String registeredInstances = TextUtils.join(",", data);
                    Log.v(TAG, "Registered Instances: " + registeredInstances);
                    params.put("media_uris", this.mediaUris);
                    Log.v(TAG, "Media types: " + this.mediaTypes);
                    params.put("media_types", this.mediaTypes);
                    params.put("registered_instances", registeredInstances);
                    params.put("ppv_token", ppvToken);
                    params.put("cids", categoryIds);
                    // The soundtrack code sent is the one kept from the last load or last handled
                    // request; requestMedia itself never changes it.
                    params.put("soundtrack_lang", mSoundtrackCode);
                    Log.v(TAG, "Send MediaLoadRequest PPVToken: " + ppvToken + ", Soundtrack code: " + mSoundtrackCode);
                    jobId = enqueue(this.callback, this.requestType, params);
                } else {
                    this.playerType = playerType;
                    waitingForService = true;
                    new ServiceUtil(context).bindToIfeService(serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
                }
            } catch (Exception ex) {
                Log.exception(ex);
            }
        }
        return jobId;
    }
    /**
     * Sends a stop (type 2) for the last requested URIs, only when the service is bound and both
     * the registered instances and the stored URIs are non-empty. Returns 0 when nothing was
     * enqueued; without a service it only rebinds and does not mark the request as waiting, so the
     * stop is not replayed.
     */
    protected final int requestStop(String mediaTypes,
                                       MediaManagerAdapter callback,
                                       int playerType) {
        int jobId = 0;
        synchronized (lock) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                ArrayList<String> data = new ArrayList<>();

                if (service != null) {
                    Log.v(TAG, "Getting Registered Instances: " + this.playerType);
                    Log.v(TAG, "Getting Registered Instances: " );

                    // Passes true as the last argument, unlike the load and lookup paths, which
                    // pass false.
                    data = (ArrayList<String>) service.getPlayerTypes(this.playerType, playerType, true);

                    // Without registered instances the last requested media types are used
                    String registeredInstances = data.size() == 0 ? this.mediaTypes : TextUtils.join(",", data);
                    Log.v(TAG, "Registered Instances: " + registeredInstances);
                    // A stop with no stored URIs, for example before any load, is dropped with job
                    // id 0.
                    if (registeredInstances != null && !registeredInstances.isEmpty() && mediaUris != null && !mediaUris.isEmpty()) {
                        params.put("media_uris", this.mediaUris);
                        // Uses the mediaTypes argument here, while the fallback for registered
                        // instances above uses the stored types of the last request.
                        params.put("media_types", mediaTypes);

                        params.put("registered_instances", registeredInstances);
                        Log.v(TAG, "Send MediaStopRequest: 2");
                        Log.v(TAG, "Send MediaStopReques fort: " +callback);
                        jobId =  enqueue(callback, 2, params);

                    }
                } else {
                    new ServiceUtil(context).bindToIfeService(serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
                }
            } catch (Exception ex) {
                Log.exception(ex);
            }
        }
        return jobId;
    }

    /**
     * Assigns the job id before handing the map to the message thread, so the id returned to the
     * caller matches the one the builder and response carry.
     */
    protected final  int enqueue(MediaManagerAdapter callback, int requestType, HashMap<String, Object> params) {
        int jobId = getJobId();
        messageThread.enqueue(callback, requestType, params, jobId);
        return jobId;
    }

    /**
     * Moves a finished response from whatever thread calls this onto the main looper, so
     * handleResponse and the adapter callbacks always run there. Fails if remove has already
     * cleared mainHandler.
     */
    protected final void onResponse(String response,
                                  final MediaManagerAdapter callback,
                                  final Integer requestType,
                                  final Integer jobId) {
        final MediaManagerClient2 client = this;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "Job id of the response is: "+jobId);
                Log.v(TAG, "mMainHandler : " + client.mainHandler);
                Log.v(TAG, "mCallerRef : " + callback);
                client.handleResponse(response, callback, requestType, jobId);
            }
        });
    }

    /**
     * Turns the raw JSON into one adapter callback. A null or unparsable response gives
     * onMediaManagerError(800, null); an allocation code other than 200 gives an error carrying
     * every item. Otherwise items split on lookup code: successes go to the callback for the
     * request type, failures to a prior warning. With no successes, a stop reports
     * onDeallocComplete and other types report error 800.
     */
    protected final void handleResponse(String response,
                                  MediaManagerAdapter callback,
                                  Integer requestType, Integer jobId) {
        synchronized (lock) {
            if (response == null) {
                Log.e(TAG, "media manager response is null");
                LocationResponse locationResponse = new LocationResponse();
                locationResponse.statusCode = 800;
                Log.d(TAG, "Null response from media manager..");
                // This path calls the adapter before the null check below, so a null response
                // needs a non-null callback.
                callback.onMediaManagerError(800, null);
                return;
            }
            LocationResponse locationResponse = parseLocations(response);
            Log.d(TAG, "Got response from media manager...");
            if (callback == null) {
                Log.d(TAG, "No valid callback reference available. ");
                return;
            }
            if (locationResponse == null) {
                Log.d(TAG, "Null response from media manager..");
                callback.onMediaManagerError(800, null);
                return;
            }

            ArrayList<MediaItem> errorList = new ArrayList<>();
            ArrayList<MediaItem> dataList = new ArrayList<>();

            if (locationResponse.statusCode != 200) {
                Log.d(TAG, "Error from media manager...." + locationResponse.statusCode);

                // Every item is reported as failed here, whatever its own lookup code, because the
                // allocation itself failed.
                for (int i = 0; i < locationResponse.locations.size(); i++) {
                    Log.d(TAG, "Lookup code: "+ locationResponse.locations.get(i).lookupCode);
                    errorList.add(locationResponse.locations.get(i).mediaItem);
                }
                callback.onMediaManagerError(locationResponse.statusCode, errorList);
                return;
            }
            // Reset before sorting so a previous response cannot trigger a warning.
            hasFailedLookup = false;
            for (int i = 0; i < locationResponse.locations.size(); i++) {
                // For example codes [200, 404, 200] give two items in dataList and one in
                // errorList, so the warning below lists one URI.
                if (locationResponse.locations.get(i).lookupCode == 200) {
                    Log.v(TAG, "Temp : Added item to the list");
                    dataList.add(locationResponse.locations.get(i).mediaItem);
                } else {
                    hasFailedLookup = true;
                    errorList.add(locationResponse.locations.get(i).mediaItem);
                }
            }
            if ((dataList != null) && (dataList.size() > 0)) {
                // The warning with the failed URIs is sent before the completion callback, so the
                // adapter sees partial failures first.
                if (hasFailedLookup) {
                    ArrayList<String> locations = new ArrayList<>();
                    for (MediaItem mediaItem : errorList) {
                        locations.add(mediaItem.getMediaUri());
                    }if (callback != null) callback.onLookUpWarning(locations);
                    hasFailedLookup = false;
                }
                String reqStr = null;
                Log.v(TAG, "Temp : data size greater than 0: " + (requestType == 1 ? "load" : (requestType == 2 ? "stop" : (requestType == 3 ? "realloc" : (requestType == 4 ? "lookup" : (requestType == 5 ? "adLoadLookup" : reqStr))))));
                // A stop response that does return successful locations reaches the default branch
                // and only logs.
                switch (requestType) {
                    case 1:
                        Log.v(TAG, "Calling mediaLoadcomplete");
                        if (callback != null) callback.onLoadComplete(dataList, jobId);
                        break;
                    case 3:
                        if (callback != null) callback.onReallocComplete();
                        break;
                    case 4:
                        if (callback != null) callback.onLookUpComplete(dataList, jobId);
                        break;
                    case 5:
                        if (callback != null) callback.onAdLoadLookUpComplete(dataList, jobId);
                        break;
                    default:
                        Log.d(TAG, "Invalid request type for media manager request " + requestType);
                }
            } else {
                // Stop responses normally carry no successful locations, so an empty list here
                // counts as success for type 2.
                if (requestType == 2) {
                    Log.d(TAG, "mCallerRef " + callback);
                    if (callback != null) callback.onDeallocComplete();
                } else {
                    Log.d(TAG, "No valid locations returned from media manager..");
                    if (callback != null) callback.onMediaManagerError(800, null);
                }
            }
        }
    }

    /**
     * Parses the media manager JSON into a LocationResponse. Returns null when
     * bandwidth_allocation_code is absent or any required key is missing or malformed, so one bad
     * entry discards the whole response. A response without a locations array keeps the code and
     * an empty list.
     */
    private static LocationResponse parseLocations(String locationsJson) {
        LocationResponse locationResponse;
        try {
            JSONObject resp = new JSONObject(locationsJson);
            LocationResponse response = new LocationResponse();
            if (resp.has("bandwidth_allocation_code")) {
                response.statusCode = Integer.valueOf(resp.getInt("bandwidth_allocation_code"));
                if (resp.has("locations")) {
                    JSONArray jsonLocations = resp.getJSONArray("locations");
                    int length = jsonLocations.length();

                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject loc = jsonLocations.getJSONObject(i);
                            // lookup_code is required for every entry; a missing one throws and
                            // fails the whole parse.
                            int lookupCode = loc.getInt("lookup_code");
                            LocationResult location = new LocationResult();
                            location.lookupCode = lookupCode;
                            if (lookupCode == 200) {
                                // Successful entries must have media_url, media_uri and
                                // parent_uri; bt and dcap are optional and read as empty strings
                                // when absent.
                                String videoUrl = loc.getString("media_url");
                                ArrayList<MediaItem> childs = new ArrayList<>();
                                String bt = loc.optString("bt");
                                String dcap = loc.optString("dcap");
                                // Starts as "none" and is overwritten by each child, so after the
                                // loop it holds the last child's capability.
                                String dcaps = "none";
                                if (loc.has("media_url_list")) {
                                    JSONArray temp = loc.getJSONArray("media_url_list");
                                    if (temp != null) {
                                        for (int k = 0; k < temp.length(); k++) {
                                            JSONObject url = temp.getJSONObject(k);
                                            // Each child needs media_url, bt and seek_delay; cid
                                            // and license_server_url default to "".
                                            String childUrl = url.getString("media_url");
                                            String childBt = url.getString("bt");
                                            dcaps = url.optString("dcap");
                                            Log.v(TAG, "dcap is: " + dcaps);
                                            // Without a dcap, a child whose bt is exactly "1" is
                                            // marked "bt", any other value "none".
                                            if (dcaps.isEmpty()) {
                                                dcaps = ((childBt.compareTo("1") == 0) ? "bt" : "none");
                                            }

                                            int seekDelay = url.getInt("seek_delay");
                                            String lsUrl = "";
                                            String cId = url.optString("cid", "");
                                            lsUrl = url.optString("license_server_url", "");
                                            MediaItem childItem = new MediaItem(null, childUrl, null, dcaps, null, cId);
                                            Log.v(TAG, "Seek delay is: " + seekDelay);
                                            // The child's seek delay goes into its position and
                                            // the license server URL into its title, so later code
                                            // reads them from those fields.
                                            childItem.setPosition(seekDelay);
                                            childItem.setTitle(lsUrl);
                                            childs.add(childItem);
                                            // An entry with a non-null ad_id is an advertisement
                                            // with parsed details; otherwise a child is the main
                                            // content only if its URL equals the parent's
                                            // media_url, and any other URL counts as an ad without
                                            // details.
                                            if (url.has("ad_id") && !url.isNull("ad_id")) {
                                                childItem.setAdvertisementItem(parseAdvertisement(url));
                                                childItem.setAdvertisement(true);
                                            } else if (childUrl.equals(videoUrl)) {
                                                childItem.setAdvertisement(false);
                                            } else {
                                                childItem.setAdvertisement(true);
                                            }
                                        }
                                    }
                                }
                                String dcapzz;
                                // Without children, an explicit dcap wins, otherwise bt "1" gives
                                // "bt" and anything else "none"; e.g. dcap "" with bt "1" gives
                                // "bt". With children the parent takes the last child's
                                // capability.
                                if (childs.isEmpty()) {
                                    dcapzz = dcap.isEmpty() ? (bt.compareTo("1") == 0 ? "bt" : dcaps) : dcap;
                                } else {
                                    dcapzz = dcaps;
                                }
                                String mediaUri = loc.getString("media_uri");
                                String parentUri = loc.getString("parent_uri");
                                String cId = loc.optString("cid", "");
                                location.mediaItem = new MediaItem(mediaUri, videoUrl, parentUri, dcapzz, null, cId);

                                location.mediaItem.setChildren(childs);
                                Log.d(TAG, "Got media location for " + mediaUri + " location: " + videoUrl + " capability " + bt);
                                response.locations.add(location);
                            } else {
                                // Failed lookups keep only the URI and cid, with empty URL fields;
                                // capability is "none" for code 415 and empty for every other
                                // code.
                                String videoUrl = "";
                                String videoUrlzz = "";
                                String mediaUri = loc.getString("media_uri");
                                String cId = loc.optString("cid", "");

                                String dcaps = (lookupCode == 415) ? "none" : "";
                                location.mediaItem = new MediaItem(mediaUri, videoUrlzz, videoUrl, dcaps, null, cId);
                                Log.d(TAG, "Error in media manager lookup for : " + mediaUri + " code: " + lookupCode);
                                response.locations.add(location);

                            }
                        }
                        if (response.locations.size() == 0) {
                            Log.d(TAG, "No location data returned...");
                        }
                        locationResponse = response;

                    } else {
                        Log.d(TAG, "No location data returned from media manager..");
                        locationResponse = response;
                    }
                } else {
                    Log.d(TAG, "No location data returned from media manager..");
                    locationResponse = response;
                }
            } else {
                Log.d(TAG, "No b/w code returned from media manager..");
                locationResponse = null;
            }
            return locationResponse;
        } catch (JSONException ex) {
            Log.e(TAG, "Json error " + ex.getMessage());
            locationResponse = null;
        }
        return locationResponse;
    }

    /**
     * Reads an ad's details from a child entry: ad_id is required, while zone_path,
     * destination_type and destination_name become "" when missing or JSON null. The tag is always
     * passed as "". A null object or a JSON error yields a default AdvertisementItem.
     */
    private static AdvertisementItem parseAdvertisement(JSONObject url) {
        String adId = "";
        String zonePath = "";
        String destinationType = "";
        String destinationName = "";
        String adTag = "";
        if(url!=null){
            try {
                adId = url.getString("ad_id");
                zonePath = url.has("zone_path") && !url.isNull("zone_path") ? url.getString("zone_path") : "";
                destinationType = url.has("destination_type") && !url.isNull("destination_type") ? url.getString("destination_type") : "";
                destinationName = url.has("destination_name") && !url.isNull("destination_name") ? url.getString("destination_name") : "";

                return new AdvertisementItem(adId, zonePath, destinationType, destinationName, adTag);

            } catch (JSONException e) {
                Log.exception(e);

            }

        }

        return new AdvertisementItem();
    }

   /**
    * One parsed entry; lookupCode stays 800 unless parsing sets it, and 200 marks a successful
    * lookup.
    */
   static final class LocationResult {

        MediaItem mediaItem;

        int lookupCode = 800;

    }

   /**
    * Parsed result; statusCode starts at 800 so a response built but not filled reads as a
    * failure, and locations is never null.
    */
   static final class LocationResponse {

        ArrayList<LocationResult> locations;

        int statusCode;

        public LocationResponse() {
            statusCode = 800;
            locations = new ArrayList<>();
        }

	}

    /**
     * Runs on RequestThread's looper and turns each queued message into a MediaUrlBuilder job. It
     * picks builder arguments by request type, records the soundtrack code, then hands the job to
     * the worker queue under the queue's monitor.
     */
    final class RequestHandler extends Handler {
        private MediaManagerClient2 client;
        RequestHandler(Looper looper) {
            super(looper);
            client = MediaManagerClient2.this;
        }

        @Override
        public final void handleMessage(Message message) {
            Bundle data = message.getData();
            // message.what is an index into MessageType.values(): what 0 gives values()[0], which
            // is MSG_POST_IN_QUEUE (1); any other value throws ArrayIndexOutOfBoundsException.
            switch (MessageType.values()[message.what]) {
                case MessageType.MSG_POST_IN_QUEUE:
                    MediaManagerAdapter mediaManagerAdapter = null;
                    int requestType = 0;
                    HashMap<String, Object> queryParams = null;
                    mediaManagerAdapter = (MediaManagerAdapter) message.obj;
                    requestType = data.getInt("PARAM_REQ_TYPE");
                    queryParams = (HashMap<String, Object>)
                            data.getSerializable("PARAM_QUERY_PARAMS");
                    int jobId = data.getInt("PARAM_JOB_ID");
                    String ppvToken = null;
                    String categoryId = "";
                    String soundtrackCode = null;
                    MediaUrlBuilder msg = null;
                    if(queryParams.get("media_types") != null){
                        Log.v(TAG, "MediaTypes: " + queryParams.get("media_types").toString());
                    }
                    Log.v(TAG, "req type: " + requestType);
                    // The ppv token stays null when absent; for stops it is never passed to the
                    // builder.
                    if (queryParams.get("ppv_token") != null) {
                        Log.v(TAG, "PPVToken: " + queryParams.get("ppv_token").toString());
                        ppvToken = queryParams.get("ppv_token").toString();
                    }if (queryParams.get("soundtrack_lang") != null) {
                        Log.v(TAG, "Soundtrack code: " + queryParams.get("soundtrack_lang").toString());
                        // The soundtrack code from the request is kept in the client field and
                        // used for the builder below.
                        soundtrackCode = queryParams.get("soundtrack_lang").toString();
                        // A code present in the request replaces the stored one, so later requests
                        // without a code, such as replays from onServiceConnected, reuse it.
                        synchronized (lock) {
                            mSoundtrackCode = soundtrackCode;
                        }
                    }
                    if (soundtrackCode == null) {
                        synchronized (lock) {
                            soundtrackCode = mSoundtrackCode;
                        }
                    }
                    if (queryParams.get("cids") != null) {
                        Log.v(TAG, "CategoryId: " + queryParams.get("cids").toString());
                        categoryId = queryParams.get("cids").toString();
                    }

                    // Loads and reallocs send everything; stops send no URIs, token or category
                    // ids; lookups and ad lookups send no registered instances. For type 0, msg
                    // stays null and is queued as null.
                    if (requestType == 1 || requestType == 3) {
                        msg = new MediaUrlBuilder(jobId, requestType, queryParams.get("media_uris").toString(), queryParams.get("media_types").toString(), queryParams.get("registered_instances").toString(), ppvToken, categoryId, soundtrackCode);

                    } else if (requestType == 2) {
                        msg = new MediaUrlBuilder(jobId, requestType, null, queryParams.get("media_types").toString(), queryParams.get("registered_instances").toString(), null, "", soundtrackCode);

                    }else if (requestType == 4 || requestType == 5) {
                        msg = new MediaUrlBuilder(jobId, requestType, queryParams.get("media_uris").toString(), queryParams.get("media_types").toString(), null, ppvToken, categoryId, soundtrackCode);
                    }
                    Log.v(TAG, "Obtaining lock for the queue ");

                    // Enqueue and notify happen inside the queue's monitor, as Object.notify
                    // requires, and notify wakes a worker waiting on that monitor.
                    synchronized (queue) {
                        Log.v(TAG, "Put the msg to the queue: " + "");
                        callerRef = mediaManagerAdapter;
                        Log.v(TAG, "Current job id is: " + jobId);
                        Log.v(TAG, "Current job added for: " + callerRef);
                        Log.v(TAG, "Current job reqType for: " + requestType);
                        queue.enqueue(callerRef, requestType, msg);
                        Log.v(TAG, "Notifying queue: " + queue);
                        queue.notify();

                        // Restart the worker if it has stopped
                        if (worker != null) {
                            if (!worker.running ) {
                                Log.d(TAG, "Thread not alive. Start the thread");
                                worker = null;
                                worker = new QueueWorkerThread(queue);
                                worker.start();
                            }
                        } else {
                            worker = new QueueWorkerThread(queue);
                            worker.start();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Message codes for the request thread; a message's what field holds a code's index in values
     * rather than the code itself.
     */
    final static class MessageType {
         public static final int MSG_POST_IN_QUEUE = 1;
        private static final int[] values = {MSG_POST_IN_QUEUE};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared table that handleMessage
            // indexes.
            return values.clone();
        }

        protected MessageType() {
        }
    }

    /**
     * Background looper thread that feeds requests to RequestHandler; calls made before its looper
     * exists are kept in pendingMessages and sent in order once onLooperPrepared runs.
     */
    private class RequestThread extends HandlerThread {
        RequestHandler handler;
        private List<Message> pendingMessages = new ArrayList<>();
        private MediaManagerClient2 client;

        /**
         * Packs the adapter into message.obj and the type, parameter map and job id into a Bundle;
         * the map must be serializable, which the HashMap of strings built by the request methods
         * is.
         */
        public final void enqueue(MediaManagerAdapter mediaManagerAdapter, int requestType,
                     HashMap<String, Object> queryParams, int jobId) {
            Message message = Message.obtain();
            Bundle data = new Bundle();
            message.obj = mediaManagerAdapter;
            data.putInt("PARAM_REQ_TYPE", requestType);
            data.putSerializable("PARAM_QUERY_PARAMS", queryParams);
            data.putInt("PARAM_JOB_ID", jobId);

            // Equals 0, the index of MSG_POST_IN_QUEUE in MessageType.values(), which is what
            // handleMessage expects.
            message.what = MessageType.MSG_POST_IN_QUEUE - 1;
            message.setData(data);

            // Messages sent before the looper is ready are held until onLooperPrepared
            if (handler == null) {
                pendingMessages.add(message);
                return;
            }

            handler.sendMessage(message);
        }

        RequestThread() {
            super(RequestThread.class.getName());
            client = MediaManagerClient2.this;
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // The handler is created on this thread after the looper is prepared, so it handles
            // messages on the background looper and not the caller's thread.
            handler = new RequestHandler(getLooper());
            // Removing from the front keeps the original order, so jobs reach the queue in job-id
            // order.
            while (!pendingMessages.isEmpty()) {
                handler.sendMessage(pendingMessages.remove(0));
            }
        }
    }

}
