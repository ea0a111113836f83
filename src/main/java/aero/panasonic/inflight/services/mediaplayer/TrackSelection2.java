package aero.panasonic.inflight.services.mediaplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holder for the state of the
 * playoptions like language, subtitle selected 
 */
class TrackSelection2 {
	
	/**
	 * Media selection attributes
	 */
	Map<String, String> mediaAttributes = new ConcurrentHashMap<String, String>();
	
	/**
	 * Media selection options
	 */
	Map<String, String> mediaOptions = new ConcurrentHashMap<String, String>();
	
	/*
	 * Track States
	 */
	int subtitleIndex = -1;
	/**
	 * -1 marks an index or count as not yet known, and reset() restores it.
	 */
	int audioIndex = -1;
	int subtitleCount = -1;
	int audioCount = -1;
	int videoIndex = -1;
	int chapterIndex = -1;

	String subtitleCode;
	String audioCode;
	
	/*
	 * Cache state
	 */
	private boolean ready = false;
	
	/**
	 * Empties both maps and resets the indices and the ready flag, but subtitleCode and audioCode
	 * keep their values.
	 */
	final void reset() {
		if (mediaAttributes != null) {
			mediaAttributes.clear();
		}
		
		if (mediaOptions != null) {
			mediaOptions.clear();
		}
		
		subtitleIndex = -1;
		audioIndex = -1;
		subtitleCount = -1;
		audioCount = -1;
		videoIndex = -1;
		chapterIndex = -1;
		ready = false;
	}

	/**
	 * @return the ready
	 */
	final boolean isReady() {
		return ready;
	}

	/**
	 * @param ready the ready to set
	 */
	final void setReady(boolean ready) {
		this.ready = ready;
	}

}
