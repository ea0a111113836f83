package com.adobe.mediacore;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.adobe.mediacore.drm.DRMManager;
import com.adobe.mediacore.metadata.Metadata;
import com.adobe.mediacore.metadata.Notification;
import com.adobe.mediacore.qos.metrics.PlaybackMetrics;
import com.adobe.mediacore.system.NetworkStateReceiver;
import com.adobe.mediacore.timeline.Timeline;
import com.adobe.mediacore.timeline.advertising.CustomAdHandler;
import com.adobe.mediacore.utils.TimeRange;

import java.util.List;

/**
 * A media player is responsible for running the model of a media presentation.
 * 
 */
public class MediaPlayer {
	
	/*
	 * Public enums 
	 */
	/**
	 * Specification of whether 'cue' data should be visibly rendered or not
	 */
	public enum Visibility
	{
		/** Visible */
		VISIBLE,
		/** Invisible */
		INVISIBLE
	};
	
	/**
	 * Predefined value for identifying live point
	 * <p> 
	 * This value is used for setting playback position 
	 * only during pending playbacks, 
	 * i.e. prepareToPlay and replace current item. 
	 * After successful prepareToplay 
	 * you can get playbackRange 
	 * @see {@link MediaPlayer#getPlaybackRange()} or 
	 * 		{@link MediaPlayer#getSeekableRange()} 
	 * 		to seek inside the window
	 */
	public final static long LIVE_POINT = -2; 
	
	/*
	 * Public Methods
	 */
	/**
	 * Constructor
	 * @param context : Application context. Must not be <code>null</code>.
	 * @throws MediaPlayerException with  
	 * 			{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if constructor is called from a worker thread
	 * @see android.content.Context
	 */
	public MediaPlayer(Context context) throws MediaPlayerException {
		
		// The thread check runs before anything is created, so a call from a worker thread
		// allocates no view, native player or receiver.
		failIfNotUIThread();
		
		mContext = context;
		MediaPlayerView theView = new MediaPlayerView(context, this);
		mMediaPlayerView = theView;
		// The view is created first because the native player is built around it.
		nativeCreateMediaPlayer(theView, context);
		mDRMManager = new DRMManager(mContext);
		// assign local storage path
		nativeSetLocalStoragePath(context.getFilesDir().getAbsolutePath());
		// Registration goes through a native call, so it has to come after the native player
		// exists.
		addEventListener(MediaPlayerEvent.STATUS_CHANGED, statusChangeEventListener);
		// Register for notification about network connection state changes
		mNetworkStateReceiver = new NetworkStateReceiver(new MediaPlayerNetworkReceiver());
		mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	/**
	 * Removes the status listener and releases the native player when this object is collected.
	 */
	@Override
	protected void finalize(){
		mInternalTimer = null;
		// Finalization must not fail just because the status listener is already gone, so any
		// exception from the removal is ignored.
		try{ // the listener may already have been removed
			removeEventListener(MediaPlayerEvent.STATUS_CHANGED, statusChangeEventListener);
        } catch(Exception e) {
        }
		// The DRM manager is detached from the native object before the native player is
		// finalized.
		mDRMManager.setPeerObject(0);
		nativeFinalize(); 
	}
	/**
	 * Prepares the media player for entry-point, stream resolution, buffering, and, if enabled, DRM 
	 * authentication asynchronously.
	 * <P>
	 * It is used to prepare to play the item from the beginning.
	 * @throws MediaPlayerException with  
	 * 			{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public void prepareToPlay() throws MediaPlayerException {
		failIfNotUIThread();
		// With no playhead given, the native side prepares to play toward the live point.
		nativePrepareToPlayToLive();
	}
	
	/**
	 * Prepares the media player for entry-point, stream resolution, buffering, and, if enabled, DRM 
	 * authentication asynchronously.
	 * <P>
	 * It is used to prepare to play the item from specific playhead.
	 * @param playhead for prepareToPlay in time units of duration 
	 * offset definition [start,start+duration)
	 * @throws MediaPlayerException with  
	 * 			{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public void prepareToPlay(long playhead) throws MediaPlayerException{
		failIfNotUIThread();
		nativePrepareToPlay(playhead);
	}
	
	/**
	 * The play method is used to start playback or to restart playback after it has been paused.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 * @see #pause
	 */
	public void play() throws MediaPlayerException {
		failIfNotUIThread();
		nativePlay();
	}

	/**
	 * The pause method is used to pause the playback. 
	 * <p> <b>Note:</b> Playback can be restarted using {@link #play} method.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * @see #play
	 */
	public void pause() throws MediaPlayerException {
		failIfNotUIThread();
		nativePause();
	}

	/**
	 * The seek method is used to set a seek position independent of playback status.
	 * 
	 * @param seekPosition - Seek position in time units of duration offset definition 
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 */
	public void seek(long seekPosition) throws MediaPlayerException {
		failIfNotUIThread();
		nativeSeek(seekPosition);
	}

	/**
	 * The reset method is used to stop an ongoing playback so that another item could be set
	 * for playback.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public void reset() throws MediaPlayerException {
		// The timer flags are cleared before the thread check, so a call from a worker thread
		// still marks the timer stopped even though it then throws.
		stopInternalTimer();
		failIfNotUIThread();
		nativeReset();
	}

	/**
	 * The release method is used to stop an ongoing playback and release the player.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public void release() throws MediaPlayerException {
		stopInternalTimer();
		failIfNotUIThread();
		if( mNetworkStateReceiver != null )
		{
			mContext.unregisterReceiver(mNetworkStateReceiver);
			mNetworkStateReceiver = null;
		}
		nativeRelease();
	}

	/**
	 * The suspend method is used to suspend usage of all valuable resources. This is typically used
	 * if the application goes to background.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public void suspend() throws MediaPlayerException {
		stopInternalTimer();
		failIfNotUIThread();
		nativeSuspend();
	}

	/**
	 * The restore method is used to resume usage of all valuable resources. This is typically used
	 * when returning to foreground from background.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public void restore() throws MediaPlayerException {
		failIfNotUIThread();
		nativeRestore();
	}

	/**
	 * The replaceCurrentItem method asynchronously replaces current item and all associated resources for
	 * playback.
	 * 
	 * @param item - Item to be set for playback.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public void replaceCurrentItem(MediaPlayerItem item) throws MediaPlayerException {
		failIfNotUIThread();
		// Only MediaPlayerItemImpl instances are accepted. Any other MediaPlayerItem
		// implementation throws ClassCastException here.
		long itemPeerObject = ((MediaPlayerItemImpl)item).getPeerObj();
		nativeReplaceCurrentItem(itemPeerObject, mMediaPlayerView);
	}

	/**
	 * Replace current item with a new item created from the given resource.
	 * 
	 * @param mediaResource
	 *            {@link MediaResource} to be set for playback.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 
	 */
	public void replaceCurrentResource(MediaResource mediaResource) throws MediaPlayerException{
		failIfNotUIThread();
		// This overload passes a null item config to the native side.
		nativeReplaceCurrentResource(mediaResource.getUrl(), mediaResource.getType().getValue(), mediaResource.getMetadata(), null, mMediaPlayerView);
	}
	
	/**
	 * Replace current item with a new item created from the given resource.
	 * 
	 * @param mediaResource
	 *            {@link MediaResource} to be set for playback.
	 * @param config
	 *            {@link MediaPlayerItemConfig} to be set for this MediaPlayerItem.
	 *            
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 
	 */
	public void replaceCurrentResource(MediaResource mediaResource, MediaPlayerItemConfig config) throws MediaPlayerException {
		failIfNotUIThread();
		nativeReplaceCurrentResource(mediaResource.getUrl(), mediaResource.getType().getValue(), mediaResource.getMetadata(), config, mMediaPlayerView);
	}

	/**
	 * The getPlaybackRange method provides the playback range associated with the current item.
	 *  
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 * @return Playback range as {@link TimeRange}
	 */
	public TimeRange getPlaybackRange() throws MediaPlayerException {
		failIfNotUIThread();
		return nativeGetPlaybackRange();
	}

	/**
	 * The getSeekableRange method provides the seekable range associated with the current item.
	 *  
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 * @return Seekable range as {@link TimeRange}
	 */
	public TimeRange getSeekableRange() throws MediaPlayerException {
		failIfNotUIThread();
		return nativeGetSeekableRange();
	}

	/**
	 * The getCurrentTime method provides the current time associated with the player.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 * @return Current time as long 
	 */
	public long getCurrentTime() throws MediaPlayerException {
		failIfNotUIThread();
		return nativeGetCurrentTime();
	}
	
	/**
	 * The getBufferedRange method provides the buffered range associated with the player.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 * @return Buffered range as {@link TimeRange}
	 */
	public TimeRange getBufferedRange() throws MediaPlayerException {
		failIfNotUIThread();
		return nativeGetBufferedRange();
	}
	
	/**
	 * Method provides the current playback timeline.
	 * 
	 * @throws MediaPlayerException with 
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 * @return Current timeline
	 */
	public Timeline getTimeline() throws MediaPlayerException {
		failIfNotUIThread();
		return nativeGetTimeline();
	}
	
	/**
	 * The getCurrentItem method provides the currently set item.
	 * A new wrapper is created only when the native current item changes.
	 * 			
	 * @return Reference to the current item
	 */
	public MediaPlayerItem getCurrentItem() {
		long curItemPeerObj = this.nativeGetCurrentItem();
		
		// A new wrapper is created when none is cached or when the native item changes. After
		// COMPLETE the cached wrapper is cleared, so the next call builds a fresh one even if the
		// native item is the same.
		if(mMediaPlayerItem == null || mPrevItemPeerObj != curItemPeerObj)
			mMediaPlayerItem = new MediaPlayerItemImpl(curItemPeerObj);
		mPrevItemPeerObj = curItemPeerObj;
		return mMediaPlayerItem;
	}

	/**
	 * The getStatus method provides the player status.
	 * 			
	 * @return Player status as MediaPlayerStatus
	 */
	public MediaPlayerStatus getStatus() {
		// The native status is used as an index into the declaration order of MediaPlayerStatus,
		// so the two orders must match. A value outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		return MediaPlayerStatus.values()[nativeGetStatus()];
	}

	/**
	 * The setVolume method sets the volume of audio playback.
	 * 
	 * @param volume
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public void setVolume(float volume) throws MediaPlayerException {
		failIfNotUIThread();
		// The cast truncates toward zero, so a volume of 0.9f is sent as 0 and 1.7f as 1.
		this.nativeSetVolume((int)volume);
	}

	/**
	 * The getVolume method returns the volume of audio playback.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 * @return Volume
	 */
	public float getVolume() throws MediaPlayerException {
		failIfNotUIThread();
		// The native volume is an int, so a value read back is always whole even if a fractional
		// value was set.
		return this.nativeGetVolume();
	}

	/**
	 * The seekToLocal method is used to set a seek position independent of playback status.
	 * 
	 * @param seekLocalPosition : Seek position in local time units 
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 */
	public void seekToLocal(long seekLocalPosition) throws MediaPlayerException {
		failIfNotUIThread();
		nativeSeekToLocal(seekLocalPosition);
	}

	/**
	 * The getLocalTime method provides the local time associated with the player.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 * @return Local time
	 */
	public long getLocalTime() throws MediaPlayerException {
		failIfNotUIThread();
		return this.nativeGetLocalTime();
	}

	/**
	 * The enableAudioPlaybackInBackground method allows/disallows audio playback when the App
	 * enters background.
	 * @param enable - True -> enable; False -> Disable
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 * @see #isBackgroundAudioEnabled
	 */
	public void enableAudioPlaybackInBackground(boolean enable) throws MediaPlayerException {
		failIfNotUIThread();
		// This only updates a Java-side flag. Nothing is passed to the native player;
		// setPlayBackgroundAudio is the separate native setting.
		mBackgroundAudioEnabled = enable;
	}

	/**
	 * The isBackgroundAudioEnabled method returns True if the AudioPlayback in background is
	 * allowed.
	 * 
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 * 			
	 * @return True -> Allowed; False -> Disallowed.
	 * 
	 * @see #enableAudioPlaybackInBackground
	 */
	public boolean isBackgroundAudioEnabled() throws MediaPlayerException {
		failIfNotUIThread();
		return mBackgroundAudioEnabled;
	}

	/**
	 * The getContext method provides the context associated with the player.
	 * 
	 * @return context
	 */
	Context getContext() {
		return mContext;
	}

	/**
	 * The getView method provides the MediaPlayerView associated with the player.
	 * 
	 * @return MediaPlayerView
	 * 
	 * @see MediaPlayerView
	 */
	public MediaPlayerView getView()
	{
		return mMediaPlayerView;
	}

	/**
	 * Get the current custom ad associated with the MediaPlayer
	 * @return View to be displayed. <code>null</code> if there is no view.
	 * @see CustomAdView
	 * @see CustomAdPlaybackHandler
	 */
	public CustomAdView getCustomAdView()
	{
		// A handler is cached only once native returns one. A null result is not cached, so later
		// calls ask native again.
		if( mCustomAdPlaybackHandler == null )
		{
			CustomAdPlaybackHandler tmpCustomAdPlaybackHandler = nativeGetCustomAdView();
			if( tmpCustomAdPlaybackHandler != null )
			{
				mCustomAdPlaybackHandler = tmpCustomAdPlaybackHandler;
			}
			else
			{
				return null;
			}
		}
		
		return mCustomAdPlaybackHandler.getCustomAdView();
	}
	/**
	 * Dispose custom ad view whatever state it is currently in.
	 * @throws MediaPlayerException with 
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public void disposeCustomAdView()
	{	
		// Thread violations are signalled through MediaPlayerException. This method declares no
		// throws clause, so that exception type must be unchecked.
		failIfNotUIThread();
		Log.i("MediaPlayer","inside disposeCustomAdView");
		if( mCustomAdPlaybackHandler != null )
		{
			mCustomAdPlaybackHandler.dispose();
		}
	}
	
	/**
	 * Sets the timeout of the active custom ad handler, or of the first custom ad
	 * handler of the current item.
	 * 
	 * @param timeout in milliseconds
	 */
	public void setCustomAdTimeout(int timeout)
	{
		Log.i("MediaPlayer","inside setCustomAdTimeout");
		// An already active handler takes precedence. Otherwise the timeout goes to the first
		// handler from the current item's advertising factory.
		if( mCustomAdPlaybackHandler != null )
		{
			mCustomAdPlaybackHandler.setTimeout(timeout);
		}
		else
		{
			MediaPlayerItem currentItem = getCurrentItem();
			if(currentItem == null)
			{
				return;
			}
			
			MediaPlayerItemConfig config = currentItem.getConfig(); 
			if(config == null)
			{
				return;
			}
			
			List<CustomAdHandler> handlers = config.getAdvertisingFactory().retrieveCustomAdPlaybackHandlers(currentItem);
			
			// An empty handler list leaves every timeout unchanged. The first entry must be a
			// CustomAdPlaybackHandler, or the cast throws.
			if(handlers.size()>0)
			((CustomAdPlaybackHandler) handlers.get(0)).setTimeout(timeout);
		}
	}
	
	/**
	 * The setView method sets the view used by the player.
	 * 
	 * @param view
	 * @see MediaPlayerView
	 */
	public void setView(MediaPlayerView view) throws MediaPlayerException
	{
		// Only the Java reference changes. Items replaced later receive this view, but the native
		// player is not told about it here.
		mMediaPlayerView = view;
	}

	/**
	 * The getCurrentTimeUpdateInterval method provides the update interval for the time units
	 * reported through {@link MediaPlayerEvent#CURRENT_TIME_CHANGED} event.
	 * 
	 * @return long Update interval in milliseconds.
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public long getCurrentTimeUpdateInterval() throws MediaPlayerException {
		failIfNotUIThread();
		return nativeGetCurrentTimeUpdateInterval();
	}

	/**
	 * The setCurrentTimeUpdateInterval method provides mechanism for overriding update interval
	 * for Current Time.
	 * @param interval
	 *            in milliseconds.
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public void setCurrentTimeUpdateInterval(long interval) throws MediaPlayerException {
		failIfNotUIThread();
		nativeSetCurrentTimeUpdateInterval(interval);
	}

	/**
	 * Method for setting ABR control params for Media Player instance.
	 * 
	 * @param abrControlParameters
	 *            {@link ABRControlParameters} object. One may obtain new ABR Control Parameters object
	 *            by creating a {@link ABRControlParametersBuilder} and setting the appropriate
	 *            parameters.
	 * @throws MediaPlayerException with {@link com.adobe.mediacore.PSDKErrorCode#INVALID_ARGUMENT}, 
	 * 			if ABRControlParameters is passed as null 
	 */
	public void setABRControlParameters(ABRControlParameters abrControlParameters)
			throws MediaPlayerException {
		failIfNotUIThread();

		if( abrControlParameters == null )
		{
			throw new MediaPlayerException(PSDKErrorCode.INVALID_ARGUMENT,
					"ABRControlParameters cannot be null.");
		}
		
		// The parameters are stored before the native call. If the native call throws,
		// getABRControlParameters still returns the new object.
		this.mABRControlParameters = abrControlParameters;
		
		Log.d("MediaPlayer",
						"Setting ABR Params initial: "
								+ mABRControlParameters.getInitialBitRate() + ", min: "
								+ mABRControlParameters.getMinBitRate() + ", Max: "
								+ mABRControlParameters.getMaxBitRate() + ", policy: "
								+ mABRControlParameters.getPolicyType());

		nativeSetABRControlParameters(mABRControlParameters.getInitialBitRate(),
										mABRControlParameters.getMinBitRate(),
										mABRControlParameters.getMaxBitRate(),
										mABRControlParameters.getPolicyType(),
										mABRControlParameters.getMinTrickPlayBitRate(),
										mABRControlParameters.getMaxTrickPlayBitRate(),
										mABRControlParameters.getMaxTrickPlayBandwidthUsage(),
										mABRControlParameters.getMaxPlayoutRate());
	}

	/**
	 * Method for getting ABR control params associated with this Media Player instance. The returned
	 * object is immutable, to change the ABR control params one must update the ABR control params 
	 * using setABRControlParameters/ABRControlParametersBuilder.
	 * 
	 * @return ABRControlParameters object.
	 */
	public ABRControlParameters getABRControlParameters() throws MediaPlayerException {
		//Create a new ABR Control Parameters Object only if necessary.
		if( mABRControlParameters != null )
		{
			return mABRControlParameters;
		}
		
		ABRControlParametersBuilder abrControlParametersBuilder = new ABRControlParametersBuilder();
		mABRControlParameters = abrControlParametersBuilder.toABRControlParameters();
		
		return mABRControlParameters;
	}

	/**
	 * Method for setting the playback rate of the stream.
	 * 
	 * @param rate
	 *            of playback relative to normal speed.
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public void setRate(float rate) throws MediaPlayerException {
		failIfNotUIThread();
		nativeSetRate(rate);
	}

	/**
	 * Method for getting the playback rate of the stream relative to normal speed.
	 * 
	 * @return rate of playback.
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if called from a worker thread
	 */
	public float getRate() {
		failIfNotUIThread();
		return nativeGetRate();
	}

	/**
	 * Method for setting Buffer Control Parameters for Media Player instance.
	 * 
	 * @param bufferControlParameters
	 *            {@link BufferControlParameters} object. One may obtain new Buffer Control Parameters
	 *            object by creating a {@link BufferControlParametersBuilder} and setting
	 *            the appropriate parameters.
	 * @throws MediaPlayerException with  {@link PSDKErrorCode#INVALID_ARGUMENT}, 
	 * 			if bufferControlParameters is passed as null 
	 */
	public void setBufferControlParameters(
			BufferControlParameters bufferControlParameters) throws MediaPlayerException {
		failIfNotUIThread();
		
		if( bufferControlParameters == null )
		{
			throw new MediaPlayerException(PSDKErrorCode.INVALID_ARGUMENT,
					"BufferControlParameters cannot be null.");
		}
		
		// Unlike the ABR setter, the parameters are stored only after the native call returns
		// without throwing.
		nativeSetBufferControlParameters(bufferControlParameters.getInitialBufferTime(),
				bufferControlParameters.getPlayBufferTime());
		
		mBufferControlParameters = bufferControlParameters;
	}

	/**
	 * Method for getting buffer control parameters for Media Player instance.
	 * 
	 * @return BufferControlParameters object associated with this player.
	 * @throws MediaPlayerException with  
	 * 				{@link PSDKErrorCode#ACCESS_FROM_DIFFERENT_THREAD}
	 * 			if default parameters have to be created from a worker thread
	 */
	public BufferControlParameters getBufferControlParameters() throws MediaPlayerException {
		// The thread check applies only when defaults have to be built. Returning an already set
		// object works from any thread.
		if( mBufferControlParameters != null )
		{
			return mBufferControlParameters;
		}
		else {
			failIfNotUIThread();
			BufferControlParametersBuilder builder = new BufferControlParametersBuilder();
			mBufferControlParameters = builder.toBufferControlParameters();
		}

		return mBufferControlParameters;
	}

	/**
	 * Method to retrieve the revenue optimization reporting level setting of the player which determines
	 * the minimum level of {@link com.adobe.mediacore.metadata.Notification} events which
	 * are to be reported.
	 * 
	 * @return type type will be one of: INFO, WARNING, ERROR, or NONE. See {@link com.adobe.mediacore.metadata.Notification.Type}
	 * 			NONE indicates reporting is disabled
	 * @throws MediaPlayerException
	 */
	public String getRevenueOptimizationReportingLevel() throws MediaPlayerException {
		return nativeGetRevenueOptimizationReportingLevel();
	}

	/**
	 * Setter of Revenue Optimization Reporting level.
	 * 
	 * @param level revenue optimization reporting level must be one of: INFO, WARNING, ERROR, or NONE
	 */
	public void setRevenueOptimizationReportingLevel(Notification.Type level)
																					throws MediaPlayerException
	{
		// A null level throws NullPointerException from the switch. A constant not listed here
		// leaves the native level unchanged.
		switch (level)
		{
			case INFO:
				nativeSetRevenueOptimizationReportingLevel("INFO");
				break;
			case WARNING:
				nativeSetRevenueOptimizationReportingLevel("WARNING");
				break;
			case ERROR:
				nativeSetRevenueOptimizationReportingLevel("ERROR");
				break;
			case NONE:
				nativeSetRevenueOptimizationReportingLevel("NONE");
				break;
		}
	}
	
	/**
	 * Getter of Closed Caption Visibility
	 * 
	 * @return  Visibility
	 * @see  Visibility
	 * @throws MediaPlayerException MediaPlayerException
	 */
	public Visibility getCCVisibility() throws MediaPlayerException
	{
		// Any false answer from native is reported as INVISIBLE.
		if( nativeGetCCVisibility() )
		{
			return Visibility.VISIBLE;
		}
		else 
		{
			return Visibility.INVISIBLE;
		}
	}

	/**
	 * Setter of Closed Caption Visibility
	 * <p>
	 * The possible values of {@link Visibility} are VISIBLE, and INVISIBLE.
	 * </p>
	 * @param visibility 
	 * 	<ul>
	 * 	<li> VISIBLE - showing {@code closed caption/ subtitle/ description/ forced/ metadata} tracks
	 * <li> INVISIBLE - All tracks above are not shown, Audio,Video tracks shown
	 * </ul>
	 *  
	 * @throws MediaPlayerException MediaPlayerException
	 */
	public void setCCVisibility(Visibility visibility) throws MediaPlayerException
	{
		// Only VISIBLE maps to true. Any other value, including INVISIBLE, hides the tracks.
		nativeSetCCVisibility( visibility == Visibility.VISIBLE );
	}	
	
	/**
	 * Setter of background audio playback
	 * @param playBackgroundAudio whether audio should keep playing in background
	 */
	public void setPlayBackgroundAudio(boolean playBackgroundAudio) throws MediaPlayerException {
		nativeSetPlayBackgroundAudio(playBackgroundAudio);
	}

	/**
	 * Getter of Partial Ad Break Preference.
	 * 
	 * @return Partial Ad Break Preference value
	 * @see MediaPlayerItemConfig#getPartialAdBreakUse()
	 * 
	 * @throws MediaPlayerException
	 */
	public boolean getPartialAdBreakPref() throws MediaPlayerException
	{
		return nativeGetPartialAdBreakPref();
	}	
	
	
	/**
	 * Setter of Partial Ad Break Preference.
	 * 
	 * @param use whether seeking inside an ad break is allowed
	 * @see MediaPlayerItemConfig#getPartialAdBreakUse()
	 * @see MediaPlayerItemConfig
	 * throws MediaPlayerException MediaPlayerException
	 */
	public void setPartialAdBreakPref(boolean use) throws MediaPlayerException
	{
		nativeSetPartialAdBreakPref( use );
	}	

	/**
	 * Sets whether the audio output latency is always used.
	 * Apply the setting before play.
	 * @param value boolean value
	 * @throws MediaPlayerException
	 */
	public void alwaysUseAudioOutputLatency(boolean value)
			throws MediaPlayerException {
			nativeAlwaysUseAudioOutputLatency(value);
	}
	
	/**
	 * Explicitly use AC3 decoder when using audio formats supported by AC3 passthrough.
	 * @param enable boolean value
	 * @throws MediaPlayerException 
	 */
	public void alwaysUseAC3OnSupportedDevices(boolean enable) throws MediaPlayerException {
		nativeAlwaysUseAC3OnSupportedDevices(enable);
	}
	

	/**
	 * Set the style to be used for rendering the text on Video
	 * @param ccStyle {@link TextFormat}
	 */
	public void setCCStyle(TextFormat ccStyle) throws MediaPlayerException{
		failIfNotUIThread();
		mTextFormat = ccStyle;
		nativeSetCCStyle(ccStyle);
	}
	
	/**
	 * Get the style used for rendering the text on Video
	 * @return {@link TextFormat}
	 */
	public TextFormat getCCStyle() throws MediaPlayerException{
		failIfNotUIThread();
		// The default style is built and cached here but is not passed to nativeSetCCStyle.
		if(mTextFormat == null)
			mTextFormat = new TextFormatBuilder().toTextFormat();
		return mTextFormat;
	}
	

	/**
	 * Returns the DRM manager bound to the native player, or null if the native
	 * DRM manager is not available.
	 * 
	 * @return DRMManager or null
	 * @throws MediaPlayerException
	 */
	public DRMManager getDRMManager() throws MediaPlayerException
	{
		failIfNotUIThread();
		
		long peerObject = nativeGetDRMManager();
		
		// The peer is updated even when it is 0, so a missing native manager also detaches the
		// Java manager before null is returned.
		mDRMManager.setPeerObject(peerObject);
		
		if( peerObject == 0 )
		{
			return null;
		}
		else
		{
			return mDRMManager;
		}
	}

	/**
	 * Marks the internal timer as running.
	 */
	private void startInternalTimer() {
		// Repeated starts are ignored while the timer is marked running. Only the flags change; no
		// task is scheduled here.
		if (mInternalTimerRunning) {
			return;
		} else {			
			mShouldStopInternalTimer = false;
			mInternalTimerRunning = true;
		}
	}

	/**
	 * Marks the internal timer as stopped.
	 */
	private void stopInternalTimer() {
		// Both flags are reset on every call, so stopping an already stopped timer is harmless.
		mShouldStopInternalTimer = true;
		mInternalTimerRunning = false;
	}	
	
	/**
	 * @return PlaybackMetrics object with the latest data
	 */
	public PlaybackMetrics getPlaybackMetrics() throws MediaPlayerException
	{
		failIfNotUIThread();
		// The same metrics object is reused and refreshed on every call, so a reference a caller
		// kept earlier shows the latest values.
		if( mMediaPlayerPlaybackMetrics == null )
		{
			mMediaPlayerPlaybackMetrics = new MediaPlayerPlaybackMetrics();
		}
		
		mMediaPlayerPlaybackMetrics.update();
		
		return mMediaPlayerPlaybackMetrics;
	}
	
	/**
	 * Passes a custom configuration string to the player.
	 * 
	 * @param configuration
	 * 		   				Custom Player configuration
	 * 
	 */
	public void setCustomConfiguration(String configuration)
			throws MediaPlayerException
	{
		// The deprecation notice is logged before the thread and null checks, so it appears even
		// if the call then throws.
		if( null != configuration && configuration.equalsIgnoreCase("forceOMXAL") )
		{
			Log.i("MediaPlayer", "setCustomConfiguration function with configuration \"forceOMXAL\" is depracated and should not be used");
		}
		
		failIfNotUIThread();
		// A null configuration is rejected with NULL_POINTER rather than INVALID_ARGUMENT, as the
		// ABR and buffer setters use.
		if( configuration == null )
		{
			throw new MediaPlayerException(PSDKErrorCode.NULL_POINTER,
					"Custom Configuration parameter cannot be null.");
		}
		nativeSetCustomConfiguration(configuration);
	}	
	
	/**
	 * The addEventListener method provides a mechanism for registering listeners for the events
	 * provided by the media player.
	 * @param event - {@link MediaPlayerEvent} event type to listen for.
	 * @param listener - Event handler.
	 * 
	 * @see MediaPlayerEvent
	 */
	public void addEventListener(MediaPlayerEvent event, EventListener listener) {
		nativeAddEventListener(event.getMediaPlayerEvent(), listener);
	}

	/**
	 * The removeEventListener method removes the corresponding listener for the events.
	 * 
	 * @param event
	 * @param listener
	 * 
	 * @see MediaPlayerEvent
	 */
	public void removeEventListener(MediaPlayerEvent event, EventListener listener) {
		nativeRemoveEventListener(event.getMediaPlayerEvent(), listener);
	}

	/**
	 * The notifyClick method should be called by the app to indicate a click.
	 */
	public void notifyClick() throws MediaPlayerException {
		failIfNotUIThread();
		nativeNotifyClick();
	}
	
	/**
	 * Method to register the currently playing item so it can be played in the background.
	 * @param config - Config to be applied for this background item.
	 */
	public void registerCurrentItemInBackground(MediaPlayerItemConfig config)
	{
		nativeRegisterCurrentItemInBackground(config);
	}
	
	/**
	 * Method to unregister the currently registered background item.
	 */
	public void unregisterCurrentBackgroundItem()
	{
		nativeUnregisterCurrentBackgroundItem();
}

	/**
     * Method to prepare the MediaPlayer buffer information before starting the playback.
     * @throws MediaPlayerException
     */
    public void prepareBuffer() throws MediaPlayerException {
        // No thread check is made here, unlike prepareToPlay.
        nativePrepareBuffer();
    }
	
	class MediaPlayerNetworkReceiver implements NetworkStateReceiver.NetworkStateListener
	{

		@Override
		public void onConnectionStateChanged(NetworkInfo info, boolean connected) {
			Log.i("MediaPlayerNetworkReceiver", "Connection State changed: " + (connected ? "connected" : "not connected"));
			nativeNotifyConnectionStateChanged(connected);
		}
		
	}

	static class DRMScheme {
		static final String PLAYREADY = "com.microsoft.playready";
		static final  String WIDEVINE = "com.widevine.alpha";
	}

	
	public void setDRMScheme(String drmScheme) throws MediaPlayerException
	{
		// normalize the case of known scheme names
		if( drmScheme.equalsIgnoreCase("com.microsoft.playready") )
		{
			drmScheme = DRMScheme.PLAYREADY;
		}
		else if( drmScheme.equalsIgnoreCase("com.widevine.alpha") )
		{
			drmScheme = DRMScheme.WIDEVINE;
		}
		
		nativeSetDRMScheme(drmScheme);
	}
	
	
	/*
	 * Internal Methods
	 */
	class MediaPlayerPlaybackMetrics extends PlaybackMetrics
	{
		/**
		 * Every field is overwritten together, so one update never mixes values from two different
		 * readings.
		 */
		void updateMetrics(long time, TimeRange playbackRange, TimeRange seekableRange,
				TimeRange bufferedRange, float frameRate, long droppedFramesCount, long bitrate,
				long bufferTime, long bufferLength)
		{
			_time 				= time;
			_playbackRange		= playbackRange;
			_seekableRange		= seekableRange;
			_bufferedRange		= bufferedRange;
			_frameRate			= frameRate;
			_droppedFramesCount = droppedFramesCount;
			_bitrate 			= bitrate;
			_bufferTime 		= bufferTime;
			_bufferLength 		= bufferLength;
		}
		
		@Override
		protected void doUpdate() {
			// Any failure while reading native metrics is ignored, so the fields keep the values
			// from the previous update.
			try
			{
				nativeGetPlaybackMetrics(this);	
			}
			catch( Exception e )
			{
			}
		}
	}

	private boolean mInternalTimerRunning;
	private boolean mShouldStopInternalTimer;
	private Runnable mInternalTimer;
	private boolean mBackgroundAudioEnabled;
	private ABRControlParameters mABRControlParameters = null;
	private BufferControlParameters mBufferControlParameters = null;
	private Context mContext = null;
	private MediaPlayerView mMediaPlayerView = null;
	private MediaPlayerPlaybackMetrics mMediaPlayerPlaybackMetrics = null;
	private MediaPlayerItemImpl mMediaPlayerItem = null;
	private DRMManager mDRMManager = null;
	private CustomAdPlaybackHandler mCustomAdPlaybackHandler = null;
	private NetworkStateReceiver mNetworkStateReceiver = null;
	
	private long mPrevItemPeerObj = 0;
	
	@SuppressWarnings("unused")
	// The address of the peer object is used by JNI - leave as long
	private long peerObject = 0;
	static Handler mHandler;
	private TextFormat mTextFormat = null;

	/*
	 * Native Methods and callbacks
	 */

	private native void nativeCreateMediaPlayer(MediaPlayerView mediaPlayerView, Context context) throws MediaPlayerException;

	private native void nativeFinalize();

	private native void nativePrepareToPlayToLive() throws MediaPlayerException;
	
	private native void nativePrepareToPlay(long position) throws MediaPlayerException;

	private native void nativePlay() throws MediaPlayerException;

	private native void nativePause() throws MediaPlayerException;

	private native void nativeReset() throws MediaPlayerException;

	private native void nativeRelease() throws MediaPlayerException;

	private native void nativeSuspend() throws MediaPlayerException;

	private native void nativeRestore() throws MediaPlayerException;

	private native void nativeReplaceCurrentItem(long peerObj, MediaPlayerView mediaPlayerView) throws MediaPlayerException;

	private native void nativeSeek(long seekPosition) throws MediaPlayerException;

	private native void nativeSetVolume(int volume);

	private native int nativeGetVolume();

	private native void nativeSeekToLocal(long seekLocalPosition) throws MediaPlayerException;

	private native long nativeGetLocalTime();

	private native long nativeGetCurrentTime();

	private native int nativeGetStatus();

	private native TimeRange nativeGetPlaybackRange();

	private native TimeRange nativeGetSeekableRange();
	
	private native TimeRange nativeGetBufferedRange();
	
	private native Timeline nativeGetTimeline();

	private native long nativeGetCurrentItem();

	private native long nativeGetCurrentTimeUpdateInterval();

	private native void nativeSetCurrentTimeUpdateInterval(long interval) throws MediaPlayerException;

	private native void nativeAddEventListener(String eventName, EventListener listener);

	private native void nativeRemoveEventListener(String eventName, EventListener listener);

	private static final native void nativeInitMediaPlayer();

	private native CustomAdPlaybackHandler nativeGetCustomAdView();	
	
	private native long nativeGetDRMManager();
	
	private native void nativeSetABRControlParameters(long initialBitrate, long minBitRate,
			long maxBitRate, int type, long minTrickPlayBitRate, long maxTrickPlayBitRate,
			long maxTrickPlayBandwidthUsage, double maxPlayoutRate) throws MediaPlayerException;

	private native void nativeSetRate(float rate) throws MediaPlayerException;

	private native float nativeGetRate();

	private native void nativeSetBufferControlParameters(long initialBufferTime, long playBufferTime) throws MediaPlayerException;

	private native void nativeGetPlaybackMetrics(PlaybackMetrics playbackMetrics) throws MediaPlayerException;

	private native void nativeSetCustomConfiguration(String configuration) throws MediaPlayerException;

	private native void nativeSetDRMScheme(String drmScheme) throws MediaPlayerException;

	private native void nativeNotifyClick();
	
	private native String nativeGetRevenueOptimizationReportingLevel();
	
	private native void nativeSetRevenueOptimizationReportingLevel(String level);
	
	private native boolean nativeGetCCVisibility();	
	
	private native void nativeSetCCVisibility(boolean visible);	
	
	private native void nativeSetPlayBackgroundAudio(boolean playBackground);
	
	private native boolean nativeGetPartialAdBreakPref();	
	
	private native void nativeSetPartialAdBreakPref(boolean use);
	
	private native void nativeAlwaysUseAudioOutputLatency(boolean use);
	
	private native void nativeSetCCStyle(TextFormat ccStyle);
	
	private native void nativeRegisterCurrentItemInBackground(MediaPlayerItemConfig config);
	
	private native void nativeUnregisterCurrentBackgroundItem();

	private native void nativePrepareBuffer() throws MediaPlayerException;

	private native void nativeAlwaysUseAC3OnSupportedDevices(boolean use);

    private native void nativeReplaceCurrentResource(String media_url, String mime_type, Metadata metaData, MediaPlayerItemConfig config, MediaPlayerView mediaPlayerView) throws MediaPlayerException;

	static void EventPosted() {
		// Each call queues one empty message, and each message makes the handler drain the posted
		// native events once on the handler's thread.
		mHandler.sendMessage(mHandler.obtainMessage());
	}

	/**
	 * Calls are accepted only on the thread whose Looper is the main Looper. A thread with no
	 * Looper also fails, since myLooper() returns null there.
	 */
	private void failIfNotUIThread() throws MediaPlayerException
	{
		if (Looper.myLooper() != Looper.getMainLooper())
		{	
			throw new MediaPlayerException(PSDKErrorCode.ACCESS_FROM_DIFFERENT_THREAD, "Called from wrong thread.");
		}
	}
	
	private native static void nativeFirePostedEvents();

	private native void nativeNotifyConnectionStateChanged(boolean connected);
	
	static {
		// The library must be loaded before nativeInitMediaPlayer or any other native method runs,
		// so this stays first in the static block.
		System.loadLibrary("AVEAndroid");
		nativeInitMediaPlayer();
		// The no-argument Handler binds to the Looper of the thread that initializes this class,
		// so posted events are always fired on that thread. If that thread has no Looper, the
		// Handler constructor throws and class initialization fails.
		mHandler = new Handler() {
			@Override
			public final void handleMessage(Message message) {
				nativeFirePostedEvents();
			}
		};
	}
	
	private static final native void nativeSetLocalStoragePath(String path);
	
	private final long INTERNAL_TIMER_PERIOD = 250;
	
	private StatusChangeEventListener statusChangeEventListener = new StatusChangeEventListener()
	{
		@Override
		public void onStatusChanged(MediaPlayerStatusChangeEvent event)
		{
			MediaPlayerStatus currentStatus = event.getStatus();
			
			switch( currentStatus )
			{
				// Playing keeps the screen on and marks the timer running. The check makes a
				// repeated PLAYING status a no-op for the timer.
				case PLAYING:
					mMediaPlayerView.setKeepScreenOn(true);
					if( !mInternalTimerRunning )
					{
						startInternalTimer();
					}
					break;
					
				// PAUSED and COMPLETE both stop the timer and let the screen turn off. Only
				// COMPLETE also drops the cached item wrapper.
				case PAUSED:
				case COMPLETE:
					stopInternalTimer();
					mMediaPlayerView.setKeepScreenOn(false);
					if(currentStatus == MediaPlayerStatus.COMPLETE){
						mMediaPlayerItem = null;
					}
					break;
				default:
					break;
			}
		}	
	};
}
