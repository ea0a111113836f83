/*
 * Each pass of the loop takes the queue lock only long enough to dequeue one entry and read its
 * builder's index, URL and action. It then sends the request and dispatches the response after the
 * lock is released, so other threads can use the queue during the network call. The running flag
 * keeps the loop going. hasPending carries one dequeued entry from the locked step to the unlocked
 * step, so at most one request is in flight per pass.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;

/**
 * Drains a RequestQueue2 on its own thread. Each entry is turned into a URL and sent, and the raw
 * response goes to MediaManagerClient2. The thread ends once it finds the queue empty, so later
 * requests need a new thread.
 */
class QueueWorkerThread extends Thread {

    /**
     * Set true when run starts and cleared by run only when the queue is found empty. Because it
     * is protected, code in the same package can also clear it, which ends the loop after the
     * current request.
     */
    protected boolean running = false;

    private RequestQueue2 queue;
    /**
     * requestType and resultCode carry the dequeued entry's action and index from the locked step
     * to the dispatch that follows it.
     */
    private Integer requestType = 0;
    private MediaManagerClient2 dispatcher = null;
    private Integer resultCode = 0;
    private Handler mainHandler = null;
    private String TAG = "QueueWorkerThread";

    public QueueWorkerThread(RequestQueue2 q) {
        queue = q;
        TAG = QueueWorkerThread.class.getSimpleName();
        Log.v(this.TAG, "Worker thread constructor");
        dispatcher = MediaManagerClient2.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * True from the moment an entry is dequeued until it is sent; this lets the send happen after
     * the synchronized block has been left.
     */
    private boolean hasPending = false;

    @Override
    public void run() {
        Log.v(TAG, "queueWorker thread started: " + queue);

        running = true;
        MediaManagerAdapter mmRef = null;
        String urlString = null;

        while (running) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    Log.d(TAG, "Queue empty.Stop the thead: ");
                    running = false;
                } else {
                    Log.v(TAG, "Obtaining lock for the queue ");
                    Log.v(TAG, "Msg available in the Queue");
                    @SuppressWarnings("unchecked")
                    LinkedHashMap<MediaManagerAdapter, MediaUrlBuilder> msgAndRef = (LinkedHashMap<MediaManagerAdapter, MediaUrlBuilder>) queue.dequeue();
                    if (msgAndRef != null) {
                        // Each dequeued entry is a map holding an adapter and its builder; only
                        // the first key is read.
                        mmRef = msgAndRef.keySet().iterator().next();
                        Log.v(TAG, "mmRef got is: " + mmRef);
                        Log.v(TAG, "mCurrentReqType got is: " + requestType);
                        MediaUrlBuilder mediaUrlBuilder = msgAndRef.get(mmRef);

                        // The builder's index is sent back alongside the response as the result
                        // code passed to onResponse.
                        resultCode = mediaUrlBuilder.index;
                        urlString = mediaUrlBuilder.buildUrlFromState();
                        requestType = mediaUrlBuilder.action;
                        hasPending = true;
                        // Wakes one thread that may be waiting on the queue's monitor; calling
                        // notify is allowed here only because the queue lock is held.
                        queue.notify();
                    }
                }
            }
            if (hasPending) {
                hasPending = false;
                // The request runs on this worker thread, outside the queue lock, with an empty
                // string as the second argument.
                String rawRespMsg = MediaManagerClient.sendRequest(urlString, "");
                Log.v(TAG, "Sending response to media manager client: " + dispatcher);
                Log.v(TAG, "Sending response to media manager client: " + resultCode);
                Log.d(TAG, "Sending response to media manager client: " + rawRespMsg);

                Log.d(TAG, "Sending response to media manager controller: " + mmRef);
                // Re-fetches the singleton if it was still null when the constructor ran.
                if (dispatcher == null) {
                    dispatcher = MediaManagerClient2.getInstance();
                }
                // onResponse is called on this worker thread, with the adapter that queued the
                // request, so the response goes back to its sender.
                dispatcher.onResponse(rawRespMsg, mmRef, requestType, resultCode);
            }
        }
        Log.d(TAG, "Leaving the thread");

    }
}
