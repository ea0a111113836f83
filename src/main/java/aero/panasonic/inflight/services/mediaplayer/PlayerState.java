package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.mediaplayer.ExoWrapper.PLAYER_FLOW_STATE;
import aero.panasonic.inflight.services.utils.Log;

import android.view.View;

/**
 * This object is used for storing the last known state 
 * of the exo player. 
 */
class PlayerState {
	
	private static final String TAG = "\u1427";
	
	/** Contains different media states like ERROR, STALLED etc */
	private PLAYER_FLOW_STATE playerState;
	/** Player Volume setting */
	private int volumeLevel;
	/** The anchor view of the player */
	private View anchorView;
	/** The current media position */
	private long position;
	/** The last media URI */
	private String mMediaUri;
	/** Alternate media URI */
	private String altMediaUri;
	/** Last known Duration of the movie*/
	private long contentDuration;
	/** The elapsed time */
	private long elapsedDuration;
	/** playing/paused */
	private boolean playing;
	/** loading/loaded */
	private boolean loading;
	/** Whether the media is seekable */
	private boolean seekable;
	/** If it is fullscreen or not*/
	private Boolean fullscreen = false;
	/** Time of the last seek operation */
	private long seekTime;
	/** State of the selected tracks */
	private TrackSelection2 trackState;
	
	/**
	 * Starts in IDLE with an empty track selection, so both isInPlaybackState() and isActive()
	 * return false until a state is set.
	 */
	PlayerState() {
		playerState = PLAYER_FLOW_STATE.IDLE;
		trackState = new TrackSelection2();
	}

	final TrackSelection2 getTrackState() {
		return trackState;
	}

	final long getPosition() {
		return position;
	}
	final void setPosition(long position) {
		this.position = position;
	}
	
	/**
	 * Audio and subtitle codes live in the shared TrackSelection2 rather than in this object, so
	 * reset() here leaves them unchanged.
	 */
	final String getAudioCode() {
		Log.v(TAG, "Current Audio Code: "+trackState.audioCode);
		return trackState.audioCode;
	}

	final void setAudioCode(String audiocode) {
		trackState.audioCode = audiocode;
	}

	final String getSubtitleCode() {
		Log.v(TAG, "Current Subtitle Code: "+trackState.subtitleCode);
		return trackState.subtitleCode;
	}
	final void setSubtitleCode(String subtitleCode) {
		Log.v(TAG, "Set Subtitle Code: "+subtitleCode);
		trackState.subtitleCode = subtitleCode;
	}
	
	final View getAnchorView(){
		return anchorView;
	}
	final void setAnchorView(View view){
		anchorView = view;
	}
	
    final int getVolumeLevel() {
        return volumeLevel;
    }

    final void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }
    /**
     * The flag is a boxed Boolean, so setFullscreen(null) stores null, and unboxing that result
     * into a boolean throws.
     */
    final Boolean isFullscreen() {
		Log.v(TAG, "Returning isFullscreen: "+fullscreen);
        return fullscreen;
    }

    final void setFullscreen(Boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
    
	final long getContentDuration() {
		Log.v(TAG, "Returning duration: "+ contentDuration);
		return contentDuration;
	}
	
	final void setContentDuration(long duration) {
		Log.v(TAG, "Set duration to: "+ duration);
		this.contentDuration = duration;
	}
	
	/**
	 * @return the elapsedDuration
	 */
	protected final long getElapsedDuration() {
		return elapsedDuration;
	}

	/**
	 * @param elapsedDuration the elapsedDuration to set
	 */
	protected final void setElapsedDuration(long elapsedDuration) {
		this.elapsedDuration = elapsedDuration;
	}

	/**
	 * @return the playing
	 */
	protected final boolean isPlaying() {
		Log.v(TAG, "is Playing: "+playing);
		return playing;
	}

	/**
	 * @param playing the playing to set
	 */
	protected final void setPlaying(boolean playing) {
		this.playing = playing;
	}

	protected final String getMediaUri(){
		Log.v(TAG,  "Get mediaUri: "+mMediaUri);
		return mMediaUri;
	}

	final void setMediaUri(String uri){
		this.mMediaUri = uri;
		Log.v(TAG,  "SEt mediaUri: "+uri);
	}
	
	final PLAYER_FLOW_STATE getPlayerState(){
		return playerState;
	}
	
	final void setPlayerState(PLAYER_FLOW_STATE state){
		this.playerState = state;
	}
	
	/**
	 * Every state except ERROR, IDLE and PREPARING counts as playback, so a newly added flow state
	 * is treated as playback by default.
	 */
	final boolean isInPlaybackState() {
		return (playerState != PLAYER_FLOW_STATE.ERROR &&
				playerState != PLAYER_FLOW_STATE.IDLE &&
				playerState != PLAYER_FLOW_STATE.PREPARING);
	}
	
	final boolean isSeekable(){
		return seekable;
	}

	final void setSeekable(boolean seekable) {
		Log.v(TAG, "Seeting seekability to: "+seekable);
		this.seekable = seekable;
	}
	final long getSeekTime() {
		return seekTime;
	}
	
	final void setSeekTime(long time) {
		this.seekTime = time;
	}
	
	public final void setAltMediaUri(String altUri){
		altMediaUri = altUri;
	}

	/**
	 * Unlike isInPlaybackState(), this lists the states that count, so a newly added flow state is
	 * inactive here until it is added.
	 */
	final boolean isActive() {
		return (playerState == PLAYER_FLOW_STATE.PLAYING
				|| playerState == PLAYER_FLOW_STATE.PREPARED
				|| playerState == PLAYER_FLOW_STATE.STOPPED
				|| playerState == PLAYER_FLOW_STATE.PLAYBACK_COMPLETED
				|| playerState == PLAYER_FLOW_STATE.RESUME
				|| playerState == PLAYER_FLOW_STATE.STALLED);
	}

	/**
	 * Clears only the per-media fields and returns to IDLE. Volume, anchor view, position,
	 * seekability, alternate URI and track state all keep their values.
	 */
	final void reset() {
        fullscreen = false;
        contentDuration = 0;
        elapsedDuration = 0;
        loading = false;
        playing = false;
        mMediaUri = null;
        seekTime = 0;
        playerState = PLAYER_FLOW_STATE.IDLE;
	}

}
