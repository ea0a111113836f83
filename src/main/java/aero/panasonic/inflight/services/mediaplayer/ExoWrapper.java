/*
 * Wraps an ExoMediaPlayer behind the MediaPlayerBase control API. Each control call becomes a
 * Message whose Bundle carries a PlayerCommand ordinal under "MESSAGE_TYPE", and the Message is
 * sent to an ExoPlayerHandlerThread. The handler-side methods lower down read the same Bundle keys
 * and act on the player. The IExoPlayerClientEventListener callbacks receive player events, move
 * the shared PlayerState through PLAYER_FLOW_STATE values and post PlayerCommand events to
 * listeners through a ClientEventPostThread. A pending-action queue holds back display changes and
 * prepares requested during playback until a pause is reported, and a main-looper Handler retries
 * prepare five seconds after a stalled player goes idle.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.Player;
import aero.panasonic.inflight.services.exoplayer2.Timeline;
import aero.panasonic.inflight.services.mediaplayer.ExoPlayerHandlerThread.PlayerCommand;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds one player in the player field, which stays null until createPlayer runs. For that reason
 * the handler-side methods check player before use, while the request methods depend only on
 * messageThread and playbackService.
 */
class ExoWrapper extends MediaPlayerBase implements IExoPlayerClientEventListener {
    private static final String TAG = "ExoWrapper";
    private Context mContext;
    private PlayerEventListener eventDispatcher;
    private ExoPlayerHandlerThread messageThread;
    private ClientEventPostThread playbackService;
    private PlayerState mediaState;
    /**
     * Raw queue of PlayerCommand values that were put off while playback was active. Only
     * SET_DISPLAY and PREPARE are added here, and onPlayerStateChanged consumes the head when a
     * STATE_READY arrives with playWhenReady false.
     */
    private ConcurrentLinkedQueue pendingActions;
    /**
     * Flow states held in mediaState. The callbacks and handler methods compare against them to
     * choose which event to post: for example, STALLING gates the retry path and PREPARED
     * suppresses the pause event after prepare.
     */
    protected enum PLAYER_FLOW_STATE {
        IDLE,
        ERROR,
        STALLING,
        STALLED,
        PAUSED,
        RESUME,
        PLAYING,
        PREPARING,
        PREPARED,
        STOPPING,
        PLAYBACK_COMPLETED,
        SEEKING,
        STOPPED,
        IMPLICIT_PAUSE,
        INITIALIZED,
        INITIALIZATION_PROGRESS
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.v(TAG,"onLoadingChanged received:");
        Log.v(TAG,"Player state is: "+mediaState.getPlayerState() );
    }

    /**
     * Error code 0 enters the stall path once; the STALLING check stops a second such error from
     * posting SERVER_DIED again, and the STATE_IDLE that follows schedules the retry. Any other
     * code posts IO_ERROR and leaves the flow state unchanged.
     */
    @Override
    public void onPlayerError(int error, String message) {
        Log.v(TAG,"Error received is: "+message);
        Log.v(TAG,"Error received is: "+error);
        if (playbackService != null) {
            playbackService.stopSelf();
        }

        if (error == 0) {
            if (mediaState.getPlayerState() != PLAYER_FLOW_STATE.STALLING) {
                Log.v(TAG, "Player error: " + error);
                Log.v(TAG, "Player error: " + message);
                playbackService.stopSelf();
                mediaState.setPlayerState(PLAYER_FLOW_STATE.STALLING);
                playbackService.postEvent(PlayerCommand.SERVER_DIED);
            }
        }
        else {
            playbackService.postEvent(PlayerCommand.IO_ERROR);
        }
    }

    /**
     * Maps ExoPlayer playback states onto flow states and client events. How a state is read
     * depends on the flow state set by the request side, so the same STATE_READY can mean started,
     * paused, implicitly paused or just prepared.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.v(TAG, "Player state: " + playbackState);
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                //buffing progress
                Log.v(TAG, "Player state: STATE_BUFFERING" + playWhenReady);
                if (playbackService != null) {
                    playbackService.stopSelf();
                }

                // Buffering is answered by sending a GET_BUFFER_PERCENT request to the handler
                // thread rather than by reading the player here; updateBufferPercent is the method
                // that posts the matching GET_BUFFER_PERCENT event.
                Bundle dataSet = new Bundle();
                dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.GET_BUFFER_PERCENT.ordinal());
                Message startMsg = new Message();
                startMsg.setData(dataSet);
                messageThread.sendRequest(startMsg);

                break;
            case Player.STATE_ENDED:
                //ended
                Log.v(TAG, "Player state: STATE_ENDED" + playWhenReady);
                // Completion is reported only when the state was PLAYING and playWhenReady is set;
                // an ended state reached any other way posts nothing. Because stopPlayback turns
                // PLAYBACK_COMPLETED into STOPPING, the next STATE_IDLE posts STOP.
                if ((mediaState.getPlayerState() == PLAYER_FLOW_STATE.PLAYING) && (playWhenReady == true)) {
                    if (playbackService != null) {
                        playbackService.stopSelf();
                    }
                    mediaState.setPlayerState(PLAYER_FLOW_STATE.PLAYBACK_COMPLETED);
                    playbackService.postEvent(PlayerCommand.PLAYBACK_COMPLETED);
                    stop();
                }
                break;
            case Player.STATE_READY:
                //Start playback
                Log.v(TAG, "Player state: STATE_READY" + playWhenReady);
                Log.v(TAG, "Player state: " + mediaState.getPlayerState());

                // isPlaying() mirrors playWhenReady from the latest READY state, and setDisplay
                // and openMedia use it to decide whether a pause must come first.
                mediaState.setPlaying(playWhenReady);
                if (playWhenReady) {
                    //Start
                    Log.v(TAG, "Post started");
                    mediaState.setPlayerState(PLAYER_FLOW_STATE.PLAYING);
                    playbackService.postEvent(PlayerCommand.START);
                    if (playbackService != null) {
                        playbackService.postEvent(PlayerCommand.CURRENT_POSITION );
                    }
                }
                else {
                    // A non-empty queue means setDisplay or openMedia issued this pause. The head
                    // is removed before the deferred call so that call runs once, and
                    // IMPLICIT_PAUSE lets onExoPlayerViewChanged resume afterwards. For example,
                    // setDisplay during playback queues SET_DISPLAY and pauses; this READY
                    // dequeues it and calls setDisplay again, which now takes the non-playing
                    // branch because setPlaying(false) ran just above.
                    if (pendingActions.peek() != null) {
                        //Start reactivating
                        Log.v(TAG, "Paused due to implicit pause");
                        if (pendingActions.peek() == PlayerCommand.SET_DISPLAY) {
                            Log.v(TAG, "Call SET_DISPLAY");
                            pendingActions.remove();
                            mediaState.setPlayerState(PLAYER_FLOW_STATE.IMPLICIT_PAUSE);
                            this.setDisplay(mediaState.getAnchorView());
                        }
                        else if (pendingActions.peek() == PlayerCommand.PREPARE) {
                            Log.v(TAG, "Call PREPARE");
                            pendingActions.remove();
                            mediaState.setPlayerState(PLAYER_FLOW_STATE.IMPLICIT_PAUSE);
                            prepare();
                        }
                    }
                    else {
                        Log.v(TAG, "state:" + mediaState.getPlayerState());
                        // A READY without playWhenReady straight after prepare is the normal
                        // prepared state and not a user pause, so no PAUSE event is posted.
                        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.PREPARED) {
                            break;
                        }
                        Log.v(TAG, "Send paused event");
                        mediaState.setPlayerState(PLAYER_FLOW_STATE.PAUSED);
                        playbackService.postEvent(PlayerCommand.PAUSE);
                    }
                }
                break;
            case Player.STATE_IDLE:
                Log.v(TAG, "Player state: STATE_IDLE" + playWhenReady);
                mediaState.setPlaying(false);
                // Stalled: a retry is scheduled in 5000 ms on the main looper, and the resume
                // point is kept in whole seconds, e.g. an elapsed 125400 gives 125; outside a
                // playback state the position is -1.
                if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.STALLING) {
                    mainHandler.postDelayed(stallRetryTask, 5000);
                    int position = -1;
                    if (mediaState.isInPlaybackState()) {
                        position = (int) (mediaState.getElapsedDuration() / 1000);
                    }
                    mediaState.setPosition(position);
                    Log.v(TAG, "State is stalled. Call retry: " + position);
                } else if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.STOPPING) {
                    Log.v(TAG, "State changed to IDLE due to Stop API");
                    playbackService.postEvent(PlayerCommand.STOP);
                    mediaState.setPlayerState(PLAYER_FLOW_STATE.STOPPED);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A timeline change sends an IS_SEEKABLE request; handleSeekable answers it and supplies one
     * of the two conditions that prepare completion waits for.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.v(TAG,"Requesting seekability");
        Bundle soundtrackDataSet = new Bundle();
        soundtrackDataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.IS_SEEKABLE.ordinal());
        Message soundtrackMsg = new Message();
        soundtrackMsg.setData(soundtrackDataSet);
        messageThread.sendRequest(soundtrackMsg);
    }

    @Override
    public void onPositionDiscontinued() {

    }

    /**
     * Gate prepare completion; openMedia and stopPlayback clear both. onTracksReceived sets
     * tracksReceived and handleSeekable sets seekable, and whichever of the two runs second moves
     * PREPARING to PREPARED and posts PREPARE.
     */
    private boolean tracksReceived = false;
    private boolean seekable = true;
    @Override
    public void onSeekProcessed() {
        Log.v(TAG,"Player state is: "+mediaState.getPlayerState() );
        // Only seeks made through seekTo, which sets SEEKING, are reported. The wrapper's own seek
        // to 0 during prepare happens while the state is PREPARING and posts nothing.
        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.SEEKING) {
            playbackService.postEvent(PlayerCommand.SEEK_TO);
        }
    }

    /**
     * Copies the new track lists into the shared track state and posts one event per changed
     * selection: SET_AUDIO_STREAM, ENABLE_CC or SET_TEXT_STREAM. Before each index is replaced,
     * its old value is kept in chapterIndex, audioCount or subtitleCount.
     */
    @Override
    public void onTracksReceived(TrackSelection2 tracks) {
        Log.v(TAG,"TrackInfo received: "+tracks.mediaOptions);
        Log.v(TAG,"TrackInfo received: "+tracks.mediaAttributes);
        //Audio Tracks received

        mediaState.getTrackState().mediaOptions = tracks.mediaOptions;
        mediaState.getTrackState().mediaAttributes = tracks.mediaAttributes;

        Log.v(TAG,"Current video index: " + mediaState.getTrackState().videoIndex);
        if (mediaState.getTrackState().videoIndex != tracks.videoIndex) {
            mediaState.getTrackState().chapterIndex = mediaState.getTrackState().videoIndex;
            mediaState.getTrackState().videoIndex = tracks.videoIndex;
        }

        Log.v(TAG,"Prev soundtrack index: " + mediaState.getTrackState().audioCount);
        Log.v(TAG,"Recv current soundtrack index: " + tracks.audioIndex);
        // Example: the audio index moves from 0 to 1. audioCount becomes 0, audioIndex becomes 1,
        // the new audioCode is stored for getSoundTrack, and listeners get SET_AUDIO_STREAM.
        if(mediaState.getTrackState().audioIndex  != tracks.audioIndex) {
            mediaState.getTrackState().audioCount = mediaState.getTrackState().audioIndex;
            mediaState.getTrackState().audioIndex = tracks.audioIndex;
            mediaState.setAudioCode(tracks.audioCode);
            playbackService.postEvent(PlayerCommand.SET_AUDIO_STREAM);
        }

        Log.v(TAG,"Prev subtitle index: " + mediaState.getTrackState().subtitleCount);
        Log.v(TAG,"Current subtitle index: " + mediaState.getTrackState().subtitleIndex);
        Log.v(TAG,"New current subtitle index: " + tracks.subtitleIndex);
        // ENABLE_CC is posted on any change of the ready flag; getSubtitle returns null while that
        // flag is true.
        if (mediaState.getTrackState().isReady() != tracks.isReady()) {
            mediaState.getTrackState().setReady(tracks.isReady());
            playbackService.postEvent(PlayerCommand.ENABLE_CC);
        }

        if (mediaState.getTrackState().subtitleIndex != tracks.subtitleIndex) {
            mediaState.getTrackState().subtitleCount = mediaState.getTrackState().subtitleIndex;
            mediaState.getTrackState().subtitleIndex = tracks.subtitleIndex;
            mediaState.setSubtitleCode(tracks.subtitleCode);
            playbackService.postEvent(PlayerCommand.SET_TEXT_STREAM);
        }



        // The block above has already made the indices equal, so this branch runs only when the
        // new index is -1, and it then sets chapterIndex to -1 as well.
        if ((mediaState.getTrackState().videoIndex == -1) || (mediaState.getTrackState().videoIndex != tracks.videoIndex)) {
            Log.v(TAG,"Video index changed: " + tracks.videoIndex);
            mediaState.getTrackState().chapterIndex = mediaState.getTrackState().videoIndex;
            mediaState.getTrackState().videoIndex = tracks.videoIndex;
        }

        tracksReceived = true;

        // tracksReceived was set just above, so prepare completes here if handleSeekable has
        // already run; if not, handleSeekable completes it later. The return skips METADATA_UPDATE
        // for this first report.
        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.PREPARING && seekable && tracksReceived) {
            //If seekable and track info available , then mark prepare done and reset state
            Log.v(TAG,"Send Prepared state");
            Log.v(TAG,"This is the first time after prepare, call prepared");
            if (this.isSeekable()) {
                player.seekTo(0);
            }
            mediaState.setPlayerState(PLAYER_FLOW_STATE.PREPARED);
            playbackService.postEvent(PlayerCommand.PREPARE);
            return;
        }
        // Later track reports are forwarded as METADATA_UPDATE while mediaState reports a playback
        // state.
        if (mediaState.isInPlaybackState()) {
            //Post meta data
            playbackService.postEvent(PlayerCommand.METADATA_UPDATE);
        }
    }

    @Override
    public void onPrepared() {
    }

    /**
     * Playback resumes only after an implicit pause set by the pending-action path, so a view
     * change does not undo a pause the user asked for.
     */
    @Override
    public void onExoPlayerViewChanged() {
        Log.v(TAG,"ExoPlayerView changed");
        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.IMPLICIT_PAUSE) {
            this.start();
        }
    }

    /**
     * Each elapsed-time tick posts CURRENT_POSITION to listeners.
     */
    @Override
    public void onElapsedTimeChanged(int elapsedTime) {
        playbackService.postEvent(PlayerCommand.CURRENT_POSITION);
    }
    private ExoMediaPlayer player;

    /**
     * Creates the queue, state, event thread and main-looper handler before starting the handler
     * thread, and sends INITALIZE_PLAYER as the first request. Everything the callbacks and
     * handler methods touch therefore exists before any request is sent.
     */
    ExoWrapper(Context context) {
        Log.v(TAG,"new ExoWrapper constructor called");
        this.mContext = context;
        pendingActions = new ConcurrentLinkedQueue();
        mediaState = new PlayerState();
        mediaState.reset();

        playbackService = new ClientEventPostThread(this);
        playbackService.start();

        //Start Handler thread
        mainHandler = new Handler( Looper.getMainLooper());
        if (messageThread == null) {
            messageThread = new ExoPlayerHandlerThread(this);
        }
        if (messageThread.isAlive() == false) {
            messageThread.start();
        }

        Bundle dataSet = new Bundle();
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.INITALIZE_PLAYER.ordinal());
        Message startMsg = new Message();
        startMsg.setData(dataSet);
        messageThread.sendRequest(startMsg);
    }

    private Handler mainHandler;
    /**
     * Scheduled only from the STALLING branch of onPlayerStateChanged. openMedia,
     * handleSetDataSource, stopPlayback, handleStart, pausePlayback and handleSeek each cancel it
     * when the state is STALLING, and releasePlayer always cancels it.
     */
    private final Runnable stallRetryTask = new Runnable() {
        @Override
        public final void run() {
            retryPrepare();
        }
    };

    /**
     * Resumes from the saved position. seekTo takes whole seconds, which handleSeek multiplies by
     * 1000, so 125 becomes a seek to 125000 ms. Both calls only queue requests, SEEK_TO ahead of
     * PREPARE, and seekTo also replaces STALLING with SEEKING.
     */
    protected final void retryPrepare() {
        if (player == null) {
            return;
        }
        Log.v(TAG,"Calling prepare with :" + mediaState.getPosition());
        seekTo((int)mediaState.getPosition());
        prepare();
    }

    final PlayerState getMediaState() {
        return mediaState;
    }

    final ExoPlayerHandlerThread getMessageThread() {
        return messageThread;
    }

    /**
     * Must run before the handler methods can do anything, since each of them skips its work while
     * player is null. The wrapper registers itself on the new PlayerEventListener so that player
     * events reach the callbacks above.
     */
    protected final void createPlayer() {
        Log.v(TAG,"CreatePlayer called");
        mediaState.setPlayerState(PLAYER_FLOW_STATE.INITIALIZATION_PROGRESS);
        this.eventDispatcher = new PlayerEventListener();

        player = new ExoMediaPlayer(mContext, eventDispatcher);
        eventDispatcher.setClientListener(this);
        player.initializePlayer();
    }

    /**
     * Afterwards playbackService and messageThread are null, so none of the request methods or
     * event-posting callbacks may be called on this instance again.
     */
    final void releasePlayer() {
        mainHandler.removeCallbacks(stallRetryTask, null);
        player.release();
        playbackService.stopSelf();
        playbackService = null;
        messageThread.cleanup();
        messageThread.quit();
        messageThread = null;
        mediaState.setPlayerState(PLAYER_FLOW_STATE.IDLE);
    }

    /**
     * Handles three cases. During active playback the prepare is queued behind an implicit pause;
     * a prepare already in progress is ignored; otherwise a URI containing "://" is prepared, and
     * a URI without it leaves the state unchanged. Track state and both gate flags are cleared
     * before player.prepare(), so completion waits for fresh reports.
     */
    final void openMedia() {
        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.STALLING) {
            mainHandler.removeCallbacks(stallRetryTask, null);
        }
        Log.v(TAG, "Player state in prepare is: " + mediaState.getPlayerState() + mediaState.isPlaying());
        if (mediaState.isActive() && mediaState.isPlaying()) {
            Log.v(TAG, "Player is in Active state. Call an implicit Pause");
            pendingActions.add(ExoPlayerHandlerThread.PlayerCommand.PREPARE);
            pausePlayback();
        }
        else if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.PREPARING) {
            Log.d(TAG, "Prepare : Open in progress ..");
        }
        else {
            String mediaUri = mediaState.getMediaUri();
            if (mediaUri.indexOf("://") >= 0) {
                mediaState.setPlayerState(PLAYER_FLOW_STATE.PREPARING);
                try {
                    Log.v(TAG,"ExoPlayer prepareA" + mediaUri);
                    mediaState.getTrackState().reset();
                    seekable = false;
                    tracksReceived = false;
                    if(this.isSeekable()) {
                        player.seekTo(0);
                    }
                    player.prepare();
                } catch (IllegalArgumentException ex) {
                    mediaState.setPlayerState(PLAYER_FLOW_STATE.ERROR);
                    playbackService.postEvent(PlayerCommand.ERROR_UNKNOWN);
                }
            }
        }
    }

    /*
     * sets the media URI for media file to be played
     */
    final void handleSetDataSource(Message msg) {

        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.STALLING) {
            mainHandler.removeCallbacks(stallRetryTask, null);
        }
        // Reads the "mediaUri" and "licenceUrl" keys written by setDataSourceWithTitle. The URIs
        // are stored even when no player exists yet, and are passed to the player only when one
        // exists.
        Bundle dataSet = msg.getData();
        String mediaUri = dataSet.getString("mediaUri");
        String licenceUrl = dataSet.getString("licenceUrl");
        Log.v(TAG,"MediaUri in setDataSource: " + mediaUri);
        Log.v(TAG,"licenceUrl in setDataSource: " + licenceUrl);
        mediaState.setAltMediaUri(licenceUrl);
        mediaState.setMediaUri(mediaUri);
        if (player != null) {
            player.setDataSource(mediaUri, licenceUrl);
        }
    }



    /*
     * Stops media player playback
     */
    final void stopPlayback() {
        Log.v(TAG, "Stop : Media Play Back stopped");
        if (player == null) {
            return;
        }

        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.STALLING) {
            mainHandler.removeCallbacks(stallRetryTask, null);
        }

        // A stop during prepare goes through PREPARED to STOPPING, so a late track or seekability
        // report no longer finds PREPARING and cannot complete the prepare. STALLING and ERROR are
        // left as they are.
        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.PREPARING) {
            mediaState.setPlayerState(PLAYER_FLOW_STATE.PREPARED);
        }

        if ((mediaState.getPlayerState() != PLAYER_FLOW_STATE.STALLING)
                 && (mediaState.getPlayerState() != PLAYER_FLOW_STATE.ERROR)) {
            mediaState.setPlayerState(PLAYER_FLOW_STATE.STOPPING);
        }

        if (player != null) {
            Log.v(TAG,"XPlayer stopped");
            // Clearing both flags here means the next prepare has to wait for both reports again.
            tracksReceived = false;
            seekable = false;
            player.stop();
        }
    }
    /*
     * Starts media player for the playback
     */
    final void handleStart() {
        Log.v(TAG,"_processStart");
        if(player== null)
        {
            return;
        }
        Log.v(TAG,"isinPlaybackState: " + mediaState.isInPlaybackState());
        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.STALLING) {
            mainHandler.removeCallbacks(stallRetryTask, null);
        }
        // Start is ignored outside a playback state. During a seek the state stays SEEKING, so
        // onSeekProcessed still posts SEEK_TO.
        if (mediaState.isInPlaybackState() == true && player != null) {
            //run media player
            Log.v(TAG,"Starting the player");
            player.start();
            if (mediaState.getPlayerState() != PLAYER_FLOW_STATE.SEEKING) {
                mediaState.setPlayerState(PLAYER_FLOW_STATE.PLAYING);
            }
        }
    }

    /*
     * Pauses media player for the playback
     */
    final void pausePlayback() {

        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.STALLING) {
            mainHandler.removeCallbacks(stallRetryTask, null);
        }

        // The player is paused only when mediaState reports a playback state and playing;
        // otherwise the request never reaches the player.
        if (mediaState.isInPlaybackState() == true && player != null
                && mediaState.isPlaying()) {
            //pause media player
            Log.v(TAG,"XPlayer paused");
            player.pause();
        }
    }

    final void handleSeek(Message msg) {

        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.STALLING) {
            mainHandler.removeCallbacks(stallRetryTask, null);
        }
        Bundle dataSet = msg.getData();
        // SEEK_POS holds seconds despite the name of the seekTo parameter, e.g. seekTo(90) arrives
        // here as 90 and seeks to 90000.
        int msec = dataSet.getInt("SEEK_POS") * 1000;    //represents the millisecond time we want to move into playback
        Log.v(TAG,"Seek called with: " + msec);
        if (mediaState.isInPlaybackState() == true && player != null) {

            player.seekTo(msec);  //move the playback to the movie time referenced with msec
        }

    }

    final void refreshDisplay() {
        Log.v(TAG,"Calling Player SetDisplay: " + player);
        // Applies the anchor view that setDisplay stored in mediaState.
        if (player != null) {

            player.setDisplay(mediaState.getAnchorView());
        }
    }


    final  void handleWakeMode(Message msg) {

        //Request for the wakeMode
        Bundle dataSet = msg.getData();
        // setWakeMode always writes 1 under this key.
        int mode = dataSet.getInt("WAKE_MODE");

        if (player != null) {
            player.setWakeMode(mode);

        }
    }

    final void handleVolume(Message msg) {

        Bundle dataSet = msg.getData();
        float leftVol = dataSet.getFloat("LEFT_VOLUME");
        float rightVol = dataSet.getFloat("RIGHT_VOLUME");
        if (player != null) {
            player.setVolume(leftVol);

        }
    }



    final void resetPlayer() {
        if (player != null) {
            player.reset();
        }
    }

    final void updateElapsedTime() {
        if (player != null) {
            // Stores the raw player position; getCurrentPosition divides it by 1000 when read.
            mediaState.setElapsedDuration(player.getCurrentPosition());
            playbackService.postEvent(PlayerCommand.TIME_UPDATE);
        }
    }

    final void syncPlaybackPosition() {
        if (player != null) {
            // The buffered position is stored as the seek time, and getPlayerPosition returns it
            // unchanged.
            mediaState.setSeekTime(player.getBufferedPosition());
        }
    }

    final void updateBufferPercent() {
        if (player != null) {
            // The buffered position, cast to int, is stored through setVolumeLevel.
            // GET_BUFFER_PERCENT is posted even when there is no player.
            mediaState.setVolumeLevel((int)player.getBufferedPosition());
        }
        playbackService.postEvent(PlayerCommand.GET_BUFFER_PERCENT);
    }
    /*
     * Process Media Functions
     */

    final void handleAudioStream(Message msg) {
        if (player == null) {
            return;
        }
        Bundle dataSet = msg.getData();
        // AUDIO_CODE is written by setSoundTrack, just as TEXT_CODE and ENABLE_CC below are
        // written by setSubtitle and enableClosedCaption.
        String audioCode = dataSet.getString("AUDIO_CODE");
        player.setAudioLanguage(audioCode);
    }

    final void handleTextStream(Message msg) {
        if (player == null) {
            return;
        }
        Bundle dataSet = msg.getData();
        String subtitleCode = dataSet.getString("TEXT_CODE");
        Log.v(TAG,"Subtitle code to set: " + subtitleCode);
        player.setTextStream(subtitleCode);
    }

    final void handleClosedCaption(Message msg) {
        if (player == null) {
            return;
        }
        Bundle dataSet = msg.getData();
        boolean isCloseCaptionEnabled  = dataSet.getBoolean("ENABLE_CC");
        player.enableClosedCaption(isCloseCaptionEnabled);
    }

    final void handleSeekable() {
        if (player == null) {
            return;
        }
        Log.v(TAG,"Is seekable in player to be called");

        if (mediaState != null) {
            // The local variable shadows the field and holds the player's answer, which goes into
            // mediaState. The field is set true whatever that answer is. The inner check uses the
            // local value, so the seek to 0 happens only for seekable content.
            boolean seekable = player.isSeekable();
            Log.v(TAG,"Setting seek state to: " + seekable);
            this.seekable = true;
            mediaState.setSeekable(seekable);
            mediaState.setContentDuration(player.getDuration());
            // Mirrors the completion check in onTracksReceived for the case where the track report
            // came first.
            if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.PREPARING) {
                if (this.seekable) {
                    if (tracksReceived) {
                        //If seekable and track info available , then mark prepare done and reset state
                        Log.v(TAG,"Send Prepared state");
                        Log.v(TAG,"This is the first time after prepare, call prepared");
                        if(seekable) {
                            player.seekTo(0);
                        }
                        mediaState.setPlayerState(PLAYER_FLOW_STATE.PREPARED);
                        playbackService.postEvent(PlayerCommand.PREPARE);
                    }
                }
            }
        }
    }

    final int getPlayerType() {
        return 1;
    }

    /********************************************************************************
     *  Control Methods => MediaControl API */

    /*
     * Prepares media to be played. This triggers loading of media content
     */
    @Override
    final void prepare() {
        // The control methods from here on never touch the player directly: each builds a Bundle
        // with its command ordinal under MESSAGE_TYPE and hands the Message to the handler thread.
        Log.v(TAG,"prepare() called");
        Bundle dataSet = new Bundle();
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.PREPARE.ordinal());
        Message startMsg = new Message();
        startMsg.setData(dataSet);

        messageThread.sendRequest(startMsg);
    }

    @Override
    final void stop() {
        Log.v(TAG,"stop() called");
        playbackService.stopSelf();
        Bundle dataSet = new Bundle();
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.STOP.ordinal());
        Message startMsg = new Message();
        startMsg.setData(dataSet);

        messageThread.sendRequest(startMsg);
    }

    @Override
    final int getDuration() {
        // The stored duration is returned divided by 1000, e.g. 5400000 becomes 5400; outside a
        // playback state the result is -1.
        if (mediaState.isInPlaybackState()) {
            return (int)mediaState.getContentDuration()/1000;
        }
        else return -1;
    }

    @Override
    final int getCurrentPosition() {
        if (mediaState.isInPlaybackState()) {
            return (int) (mediaState.getElapsedDuration()/1000);
        }
        else return -1;
    }

    @Override
    final boolean  isPlaying() {
        return mediaState.isPlaying();
    }

    @Override
    final void pause() {
        playbackService.stopSelf();
        Bundle dataSet = new Bundle();
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.PAUSE.ordinal());
        Message startMsg = new Message();
        startMsg.setData(dataSet);

        messageThread.sendRequest(startMsg);
    }

    @Override
    final void start() {
        Log.v(TAG,"Start called in ExoWrapper");
        Bundle dataSet = new Bundle();
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.START.ordinal());
        Log.v(TAG,"Send start message to thread");
        Message startMsg = new Message();
        startMsg.setData(dataSet);

        messageThread.sendRequest(startMsg);
    }

    @Override
    final void seekTo(int msec) {
        Log.v(TAG,"SEek called with msec: " + msec);
        Log.v(TAG,"SEek called when player state: " + mediaState.getPlayerState());
        Bundle dataSet = new Bundle();
        dataSet.putInt("SEEK_POS", msec);
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.SEEK_TO.ordinal());

        // A seek right after prepare queues START ahead of SEEK_TO. The state is then set to
        // SEEKING whatever it was before, and onSeekProcessed and handleStart both check for that
        // state.
        if (mediaState.getPlayerState() == PLAYER_FLOW_STATE.PREPARED) {
            Log.v(TAG,"Happend during activation stage: Move to setPlay when ready");
            start();
        }
        mediaState.setPlayerState(PLAYER_FLOW_STATE.SEEKING);
        Message startMsg = new Message();
        startMsg.setData(dataSet);
        messageThread.sendRequest(startMsg);
    }

    @Override
    final void setDataSource(String propertyArray) {
        // Always throws; setDataSourceWithTitle is the only way to supply a source.
        throw new UnsupportedOperationException("");
    }

    @Override
    final void setDataSourceWithTitle(String propertyArray, String altUrl) {
        Bundle dataSet = new Bundle();
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.SET_DATA_SOURCE.ordinal());
        Message startMsg = new Message();

        // The URIs are stored in mediaState straight away, so openMedia can read the URI even
        // before handleSetDataSource runs.
        mediaState.setMediaUri(propertyArray);
        mediaState.setAltMediaUri(altUrl);
        Log.v(TAG,"setData source received is: " + propertyArray );
        Log.v(TAG,"setData source licence received is: " + altUrl );
        dataSet.putString("mediaUri", propertyArray);
        dataSet.putString("licenceUrl", altUrl);

        startMsg.setData(dataSet);
        messageThread.sendRequest(startMsg);
    }

    @Override
    final void setDisplay(View surface) {
        // The lock covers the playing check together with the enqueue-and-pause or send step.
        synchronized (this) {
            // During playback the display change waits: the view is saved, SET_DISPLAY is queued
            // and a pause is requested. The paused STATE_READY branch then calls setDisplay again.
            if (mediaState.isPlaying()) {
                Log.v(TAG,"Player is active.First call Pause");
                mediaState.setAnchorView(surface);
                pendingActions.add(ExoPlayerHandlerThread.PlayerCommand.SET_DISPLAY);
                pause();
            }
            else {
                mediaState.setAnchorView(surface);
                Bundle dataSet = new Bundle();
                dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.SET_DISPLAY.ordinal());
                Message startMsg = new Message();
                startMsg.setData(dataSet);

                messageThread.sendRequest(startMsg);
            }
        }
    }

    @Override
    final void setWakeMode() {
        Bundle dataSet = new Bundle();
        dataSet.putInt("WAKE_MODE", 1);
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.SET_WAKEMODE.ordinal());
        Message startMsg = new Message();
        startMsg.setData(dataSet);

        messageThread.sendRequest(startMsg);
    }

    @Override
    final void release() {
        Bundle dataSet = new Bundle();
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.RELEASE.ordinal());
        Message startMsg = new Message();
        startMsg.setData(dataSet);

        messageThread.sendRequest(startMsg);
    }

    @Override
    final boolean requestFullScreen() {
        // REQUEST_FULLSCREEN is sent only on an actual change, and the return value says whether
        // it was; a repeated call returns false. cancelFullScreen works the same way in reverse.
        if (mediaState.isFullscreen() == false) {
            mediaState.setFullscreen(Boolean.TRUE);
            Bundle dataSet = new Bundle();
            dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.REQUEST_FULLSCREEN.ordinal());
            Message startMsg = new Message();
            startMsg.setData(dataSet);

            messageThread.sendRequest(startMsg);
            return true;
        }
        return false;
    }

    @Override
    final boolean cancelFullScreen() {
        if (mediaState.isFullscreen()) {
            mediaState.setFullscreen(Boolean.FALSE);
            Bundle dataSet = new Bundle();
            dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.CANCEL_FULLSCREEN.ordinal());
            Message startMsg = new Message();
            startMsg.setData(dataSet);

            messageThread.sendRequest(startMsg);
            return true;
        }
        return false;
    }

    @Override
    final boolean isFullScreen() {
        return (mediaState.isFullscreen());
    }

    /* Media Stream API */
    @Override
    final void setSoundTrack(String audioCode) {

        Bundle dataSet = new Bundle();
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.SET_AUDIO_STREAM.ordinal());
        dataSet.putString("AUDIO_CODE", audioCode);
        Message startMsg = new Message();
        startMsg.setData(dataSet);
        messageThread.sendRequest(startMsg);

    }

    @Override
    final void setSubtitle(String textCode) {

        Bundle dataSet = new Bundle();
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.SET_TEXT_STREAM.ordinal());
        dataSet.putString("TEXT_CODE", textCode);
        Message startMsg = new Message();
        startMsg.setData(dataSet);
        messageThread.sendRequest(startMsg);
    }

    @Override
    final void enableClosedCaption(boolean enable) {

        Bundle dataSet = new Bundle();
        dataSet.putBoolean("ENABLE_CC", enable);
        dataSet.putInt("MESSAGE_TYPE", ExoPlayerHandlerThread.PlayerCommand.ENABLE_CC.ordinal());
        Message startMsg = new Message();
        startMsg.setData(dataSet);
        messageThread.sendRequest(startMsg);
    }

    @Override
    final boolean hasClosedCaption() {
        if (player != null) {
            return (player.hasClosedCaption());
        }
        return false;
    }

    @Override
    final boolean isClosedCaptionEnabled() {
        // Returns false when there is no player or it reports no closed captions.
        if ((player != null) && (player != null
                && player.hasClosedCaption()))
            return (player.isClosedCaptionEnabled());
        return false;
    }

    @Override
    final String getSoundTrack() {
        return mediaState.getAudioCode();
    }

    @Override
    final String getSubtitle() {
        // Returns null while the track state's ready flag is true; otherwise it returns the code
        // stored by onTracksReceived.
        if (mediaState.getTrackState().isReady() == true) {
            return null;
        }
        return mediaState.getSubtitleCode();
    }

    @Override
    final void setPlayBackEventListener(IMediaPlayBackEventListener listener) {
        // The listener receives the events that the callbacks post through playbackService.
        playbackService.setListener(listener);
    }


    @Override
    final long getPlayerPosition() {
        return mediaState.getSeekTime();
    }

    @Override
    final Map<String, String> getAdditionalInfo() {
        Log.v(TAG,"Return subtitles all: " + mediaState.getTrackState().mediaAttributes);
        // Returns the map held in the track state itself, which onTracksReceived replaces on each
        // report; getMetadata does the same with mediaOptions.
        return mediaState.getTrackState().mediaAttributes;
    }

    @Override
    final Map<String,String> getMetadata()  {
        Log.v(TAG,"Return soundtracks all: " + mediaState.getTrackState().mediaOptions);
        return mediaState.getTrackState().mediaOptions;
    }

    @Override
    final  boolean  isSeekable() {
        Log.v(TAG,"Seekable : " + mediaState.isSeekable());
        return mediaState.isSeekable();
    }

    @Override
    public ExoMediaPlayer getPlayer() {
        return player;
    }
}
