package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Queue to hold the pending requests to MediaManager.
 * Also each entry in queue is merged if same Request type is
 * there.
 * 
 * Map{
 * 		Key1-> ControllerRef
 * 		Value1 -> Map{
 * 						MsgType -> Msgdata(url, mediaTypes, mediauri)
 * 
 * 					}
 *      ....				
 * 	}
 * 
 * Message types: 1 = load, 2 = stop, 4 = lookup
 */
class RequestQueue2 {
	
	private String TAG = RequestQueue2.class.getSimpleName();
	
	/**
	 * The outer map keeps controllers in the order they were first queued, and each inner map
	 * keeps message types in insertion order. dequeue() takes the first of each.
	 */
	private LinkedHashMap<MediaManagerAdapter, LinkedHashMap<Integer,MediaUrlBuilder>> requests = new LinkedHashMap<MediaManagerAdapter, LinkedHashMap<Integer,MediaUrlBuilder>>();
	
	/**
	 * enqueue the data to Queue
	 */
	protected final void enqueue(MediaManagerAdapter mmRef, int reqType, MediaUrlBuilder reqData) {
		printQueue();
		if (requests.containsKey(mmRef)) {
			Log.d(TAG, "Key exists already.Adding to the list");
			switch (reqType) {
			// A load replaces everything pending for this controller. Removing it before put()
			// moves the controller to the back of the queue, because re-putting an existing key
			// keeps its old position.
			case 1:
				//Remove all the msgs  for that controller and add the LOAD msg
				Log.d(TAG, "ReqType is load.Remove all the messages in the queue for this controller");
				LinkedHashMap<Integer,MediaUrlBuilder> message = new LinkedHashMap<Integer,MediaUrlBuilder>();
				message.put(reqType, reqData);
				requests.remove(mmRef);
				requests.put(mmRef, message);
				break;

			// A lookup is folded into an existing lookup and/or load. When neither is pending,
			// the lookup is queued after the pending messages.
			case 4:
				Log.d(TAG, "ReqType is lookup.Combine lookups and load.");
				if (requests.get(mmRef).containsKey(4)) {
					Log.d(TAG, "Already lookup exists.Combine them.");
					LinkedHashMap<Integer,MediaUrlBuilder> msg = new LinkedHashMap<Integer,MediaUrlBuilder>();
					msg.put(reqType, reqData);
					requests.get(mmRef);
					//add the new entry to existing msg
					mergeRequests(mmRef, msg, 4);
				} else if (requests.get(mmRef).containsKey(1)) {
					Log.d(TAG, "Already load exists.Combine them.");
					LinkedHashMap<Integer,MediaUrlBuilder> msg = new LinkedHashMap<Integer,MediaUrlBuilder>();
					msg.put(reqType, reqData);
					//add the new entry to existing msg
					mergeRequests(mmRef, msg, 1);
				} else {
					requests.get(mmRef).put(reqType, reqData);
				}
				break;

			// A second stop overwrites the first one and keeps the first one's place in the order.
			case 2:
				Log.d(TAG, "ReqType is Stop.");
				requests.get(mmRef).put(reqType, reqData);
				break;
			}
		} else {
			Log.d(TAG, "Key does not exist.Create a new entry in the list: " + reqType);
			LinkedHashMap<Integer,MediaUrlBuilder> message = new LinkedHashMap<Integer, MediaUrlBuilder>();
			message.put(reqType, reqData);
			requests.put(mmRef, message);
		}
		printQueue();
	}
	
	
	/**
	 *  Default method to check if the request queue is empty
	 * 
	 * @return
	 */
	protected final Boolean isEmpty() {
		return requests.isEmpty();
	}
	
	/**
	 * 
	 * Merges reqDataToAdd into the existing load and lookup requests of mmRef
	 * 
	 * @param mmRef
	 * @param reqDataToAdd
	 * @param missingReq
	 */
	private void mergeRequests(MediaManagerAdapter mmRef, LinkedHashMap<Integer, MediaUrlBuilder> reqDataToAdd, int missingReq) {	
		// Only the first entry of reqDataToAdd is read, so it must hold at least one entry. Its
		// URIs and types are appended, comma-separated, to every pending load and lookup. For
		// example, "a" and "b" become "a,b". The tag URL is rebuilt with each entry's own type as the action.
		LinkedHashMap<Integer, MediaUrlBuilder> message = requests.get(mmRef);
		for (Map.Entry<Integer, MediaUrlBuilder> m : message.entrySet()) {
			switch (m.getKey()) {
			case 1:
			case 4:
				MediaUrlBuilder reqData = m.getValue();
				Iterator i1 = reqDataToAdd.entrySet().iterator();
				Map.Entry entry1 = (Map.Entry) i1.next();
				Integer key = (Integer) entry1.getKey();
				MediaUrlBuilder reqData1 = reqDataToAdd.get(key);
				Log.d(TAG, "Key received is: "+key);
				Log.d(TAG, "reqDataToAdd received is: "+reqData1.tag);
				String mediaUri = reqData.mediaUris + ",";
				mediaUri = mediaUri + reqData1.mediaUris;
				Log.d(TAG, "msgData.mReqURITypeList: "+reqData.mediaTypes);
				String reqType = reqData.mediaTypes + ",";
				reqType = reqType + reqData1.mediaTypes;
				String lookupUrl = reqData.buildUrlForAction(m.getKey(), reqData.registeredInstances, mediaUri, reqType);
				reqData.index = reqData1.index;
				reqData.tag = lookupUrl;
				reqData.mediaUris = mediaUri;
				reqData.mediaTypes = reqType;
				reqData.action = m.getKey();
				break;
			case 2:
			default:
				//do nothing
				break;
			}
		}
	}

	
	/**
	 * Returns the oldest controller's first message as a one-entry map, or null when the queue is
	 * empty. The controller is removed once it has no messages left.
	 */
	protected final Map<MediaManagerAdapter, MediaUrlBuilder> dequeue() {
		Log.d(TAG, "Get next Request from the Queue");
		Map<MediaManagerAdapter, MediaUrlBuilder> reqs = new LinkedHashMap<MediaManagerAdapter, MediaUrlBuilder>();
		if (requests.isEmpty()) {
			Log.d(TAG, "Queue empty");
			return null;
		}
		MediaManagerAdapter key = requests.keySet().iterator().next();
		LinkedHashMap<Integer, MediaUrlBuilder> entry = requests.get(key);
		Integer msgType = entry.keySet().iterator().next();
		reqs.put(key, entry.get(msgType));
		//Remove the message from the queue for that controller
		entry.remove(msgType);
		if (requests.get(key).isEmpty()) {
			Log.d(TAG, "No more msg for the MMCRef: "+key);
			requests.remove(key);
		}
		return reqs;
	}

	private void printQueue(){
		if (!requests.isEmpty()) {
			Log.d(TAG, "-------PRINTQUEUE-----------");
			for (Map.Entry<MediaManagerAdapter, LinkedHashMap<Integer,MediaUrlBuilder>> entry: requests.entrySet()) {
				MediaManagerAdapter mediaManagerSrv = entry.getKey();
				Log.d(TAG, "mmRef returned is: "+mediaManagerSrv);
				LinkedHashMap<Integer,MediaUrlBuilder> messageValue = entry.getValue();
				for (Map.Entry<Integer,MediaUrlBuilder> m: messageValue.entrySet()) {
					Log.d(TAG, "msg type is: "+m.getKey());
					Log.d(TAG, "msg value is: "+m.getValue());
				}
			}
		}
	}

}
