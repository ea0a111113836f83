/*
 * Runs player requests for an ExoWrapper one at a time, in arrival order, on a dedicated
 * background looper thread. Callers pass Bundle-tagged messages to sendRequest. Requests that
 * arrive before the looper exists wait in a queue, and onLooperPrepared creates the PlayerHandler
 * and forwards that backlog under the same lock. PlayerHandler reads Message.what as an index into
 * MessageType and the bundle's "MESSAGE_TYPE" int as a PlayerCommand ordinal, then calls the
 * matching ExoWrapper method on this thread. cleanup drops messages still pending in the handler.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

class ExoPlayerHandlerThread extends HandlerThread
{	
	private static final String TAG = "\ufe73";
	/**
	 * Created on the looper thread in onLooperPrepared and null until then; sendRequest uses that
	 * null to choose between sending and queueing.
	 */
	private PlayerHandler playerHandler;
	private ExoWrapper exoWrapper;
	/**
	 * Set true only after the backlog has been forwarded; volatile so the write is visible to
	 * threads calling sendRequest.
	 */
	private volatile boolean looperReady;
	/**
	 * Requests that arrive before the looper is ready; onLooperPrepared drains it once, in order.
	 */
	private ConcurrentLinkedQueue<Message> messageQueue;		
	private ReentrantLock queueLock;
	
	ExoPlayerHandlerThread(ExoWrapper exoPlayerWrapper) 
	{						
		super(TAG + ".HandlerThread", Process.THREAD_PRIORITY_BACKGROUND);	
		
		Log.v(TAG, "New ExoPlayerHandlerThread being created");
		queueLock = new ReentrantLock();
		messageQueue = new ConcurrentLinkedQueue<Message>();
		exoWrapper = exoPlayerWrapper;
	}
	
	@Override
	public void onLooperPrepared()
	{
		Log.v(TAG, "onLooperPrepared accessing lock");
		// Shares queueLock with sendRequest, so no request can be queued or sent while the
		// backlog is drained. That keeps the requests in arrival order.
		queueLock.lock();
		try {
			Log.v(TAG, "onLooperPrepared aquired lock");
			super.onLooperPrepared();				
			// Built here because getLooper() returns the looper only once it is prepared, and the
			// handler binds to it in its constructor.
			playerHandler = new PlayerHandler(this);
			
	        Log.v(TAG, "onLooperPrepared().. " + playerHandler + ": MessageQueue size: " + messageQueue.size());        
	        
	        // forward messages that were queued before the looper was ready
	        synchronized (this)
	        {
			    while(!messageQueue.isEmpty())
			    {
			        Message message = messageQueue.poll();
				    if (null != message) {
				        Bundle bundle = message.getData();
				        int command  = bundle.getInt("MESSAGE_TYPE");			
				        Log.v(TAG, "Message Queue has message before looper prep: " + PlayerCommand.getCommand(command));
				        this.playerHandler.sendMessage(message);
				    }
			    }
			    // Set before the lock is released, so the next sendRequest to take the lock finds
			    // both playerHandler and looperReady set.
			    looperReady = true;
			}
		} finally	{
			Log.v(TAG, "onLooperPrepared unlocking lock");
			queueLock.unlock();
		}
		
	}	

	/**
	 * Runs every request on the host's looper thread and reaches the player through
	 * hostThread.exoWrapper.
	 */
	static final class PlayerHandler extends Handler
	{	
		private ExoPlayerHandlerThread hostThread = null; 
		
		PlayerHandler(ExoPlayerHandlerThread host) 
		{
			super(host.getLooper());			 
			this.hostThread = host;								
			
		}
		
		@Override
		public final void handleMessage(final Message message)
		{
			int command; 
			int event;
		
			Log.v(TAG, "handleMessage() " + message.toString());

			// what holds an index, not a code: sendRequest stores MsgPlayerCommand - 1 = 0, and
			// values()[0] = 0x1 selects the command branch. A what outside 0..3 throws
			// ArrayIndexOutOfBoundsException.
			int messageType  = MessageType.values()[message.what];
			
			switch (messageType)
			{
			case MessageType.MsgPlayerCommand:					
			{			
				Bundle dataBundle = message.getData();			
				// Bundle.getInt returns 0 when the key is absent, and getCommand maps 0 to
				// SET_DATA_SOURCE.
				command = dataBundle.getInt("MESSAGE_TYPE");
				PlayerCommand playerCommand = PlayerCommand.getCommand(command);
				Log.v(TAG, "Message Type: " + playerCommand);

				switch(playerCommand)
				{
				case SET_DATA_SOURCE:						
					hostThread.exoWrapper.handleSetDataSource(message);				
					break;
				case PAUSE:
					hostThread.exoWrapper.pausePlayback();					
					break;
				// The fullscreen, surface and close commands are accepted but make no player call
				// here.
				case CANCEL_FULLSCREEN:
					break;
				case CURRENT_POSITION:
					hostThread.exoWrapper.updateElapsedTime();
					break;
				case SET_WAKEMODE:
					hostThread.exoWrapper.handleWakeMode(message);					
					break;
				case ENABLE_CC:
					hostThread.exoWrapper.handleClosedCaption(message);					
					break;
				case GET_BUFFER_PERCENT:
					hostThread.exoWrapper.updateBufferPercent();
					break;	
				case GET_BUFFER_DURATION:
					hostThread.exoWrapper.syncPlaybackPosition();
					break;
				case INITALIZE_PLAYER:
					Log.v(TAG, "INITIALIZE PLAYER called" );
					hostThread.exoWrapper.createPlayer();					
					break;
				case PREPARE:
					hostThread.exoWrapper.openMedia();
					break;
				case RELEASE:
					hostThread.exoWrapper.releasePlayer();
					break;
				// Both release commands end in the same releasePlayer call.
				case RELEASE_INTERNAL:
					hostThread.exoWrapper.releasePlayer();
					break;
				case REQUEST_FULLSCREEN:
					break;				
				case RESET:
					hostThread.exoWrapper.resetPlayer();					
					break;				
				case SET_AUDIO_STREAM:					
					hostThread.exoWrapper.handleAudioStream(message);
					break;
				case SET_TEXT_STREAM:					
					hostThread.exoWrapper.handleTextStream(message);
					break;
				case IS_SEEKABLE:
					hostThread.exoWrapper.handleSeekable();
					break;
				case CLOSE_PLAYER:					
					break;					
				case SEEK_TO:
					hostThread.exoWrapper.handleSeek(message);
					break;				
				case START:										
					hostThread.exoWrapper.handleStart();
					break;
				case STOP:
					hostThread.exoWrapper.stopPlayback();					
					break;								
				case SET_DISPLAY:
					hostThread.exoWrapper.refreshDisplay();
					break;
				case SET_SURFACE:
					break;
				case SET_VOLUME:
					hostThread.exoWrapper.handleVolume(message); 
					break;				
				// Event-like values such as PLAYBACK_COMPLETED or UNDEFINED reach this default and
				// are ignored.
				default:
					break;
				}				
				break;
			}
			case MessageType.MsgPlayerEvent:
			{
				Bundle dataBundle = message.getData();			
				event  = dataBundle.getInt("EVENT_TYPE");
				
				// getEvent turns the bundle's code into a PlayerEventType constant: 0 becomes
				// PLAYBACK_STATE (0x1), and any other value becomes UNDEFINED.
				switch(PlayerEventType.getEvent(event)) 
				{
				case PlayerEventType.PLAYBACK_STATE:
					String state = dataBundle.getString("STATE");					
					break;
				default:
					break;
				}				
				break;
			}			
			// MsgNotifyError and MsgCancelRequest have no branch, so messages of those kinds are
			// dropped.
			default:
				break;
			}
		}
	}
	
	/**
	 * Category codes start at 1, but Message.what holds a category's position in MESSAGE_VALUES,
	 * which is its code minus 1.
	 */
	final static class MessageType
    {
        public static final int MsgPlayerCommand = 0x1;
        public static final int MsgPlayerEvent = 0x2;
        public static final int MsgNotifyError = 0x3;
        public static final int MsgCancelRequest = 0x4;

        private final static int[] MESSAGE_VALUES = {
        	MsgPlayerCommand,
        	MsgPlayerEvent,
        	MsgNotifyError,
        	MsgCancelRequest,
        };
        
        /**
         * Returns a copy, so callers cannot change the table that handleMessage indexes.
         */
        public static int[] values()
        {
            return MESSAGE_VALUES.clone();
        }
    	protected MessageType() { }
    }



	
	/**
	 * Declaration order fixes the ordinals that getCommand maps to. Inserting or reordering
	 * constants changes which int selects which command.
	 */
	enum PlayerCommand
	{
		SET_DATA_SOURCE,
	    PREPARE,    
	    START,    
	    PAUSE,
	    STOP,
	    SEEK_TO,
	    SET_DISPLAY,
	    SET_SURFACE,
	    SET_VOLUME,
	    REQUEST_FULLSCREEN,
	    CANCEL_FULLSCREEN,
	    RELEASE,
	    RESET,
	    SET_WAKEMODE,
	    INITALIZE_PLAYER,
	    CURRENT_POSITION,
	    SET_AUDIO_STREAM,
	    SET_TEXT_STREAM,
	    CLOSE_PLAYER,
	    GET_BUFFER_DURATION,
	    GET_BUFFER_PERCENT,
	    IS_SEEKABLE,
	    
	    PLAYBACK_COMPLETED,
	    SERVER_DIED,
	    TIME_UPDATE,
        IO_ERROR,
        MEDIA_UNSUPPORTED,
        ERROR_UNKNOWN,
    	UNDEFINED,
        RELEASE_INTERNAL,
        METADATA_UPDATE,
        ENABLE_CC;
		
		/**
		 * For 0..31 this returns the constant whose ordinal equals value; 28, UNDEFINED's ordinal,
		 * gets there through default. Any other value, e.g. -1 or 32, yields UNDEFINED.
		 */
		static PlayerCommand getCommand(int value) 
		{
	        switch(value) {
	        case 0:  return SET_DATA_SOURCE;
	        case 1:  return PREPARE;
	        case 2:  return START;
	        case 3:  return PAUSE;
	        case 4:  return STOP;
	        case 5:  return SEEK_TO;
	        case 6:  return SET_DISPLAY;
	        case 7:  return SET_SURFACE;
	        case 8:  return SET_VOLUME;
	        case 9:  return REQUEST_FULLSCREEN;
	        case 10:  return CANCEL_FULLSCREEN;
	        case 11:  return RELEASE;
	        case 12:  return RESET;
	        case 13:  return SET_WAKEMODE;
	        case 14:  return INITALIZE_PLAYER;
	        case 15:  return CURRENT_POSITION;
	        case 16:  return SET_AUDIO_STREAM;
	        case 17:  return SET_TEXT_STREAM;
	        case 18:  return CLOSE_PLAYER;
	        case 19:  return GET_BUFFER_DURATION;
	        case 20:  return GET_BUFFER_PERCENT;
	        case 21:  return IS_SEEKABLE;
	        case 22:  return PLAYBACK_COMPLETED;
	        case 23:  return SERVER_DIED;
	        case 24:  return TIME_UPDATE;
	        case 25:  return IO_ERROR;
	        case 26:  return MEDIA_UNSUPPORTED;
	        case 27:  return ERROR_UNKNOWN;
	        case 29:  return RELEASE_INTERNAL;
	        case 30:  return METADATA_UPDATE;
	        case 31:  return ENABLE_CC;	        	
	        default: return UNDEFINED;
	        }
	    }
		
	}
	/**
	 * Event codes for MsgPlayerEvent messages, produced by getEvent from the bundle's
	 * "EVENT_TYPE".
	 */
	final static class PlayerEventType
	{
        public static final int PLAYBACK_STATE = 0x1;        
        public static final int UNDEFINED = 0x2;        
        private final static int[] EVENT_VALUES = {
        	PLAYBACK_STATE,         
        	UNDEFINED            
        };
        
            
        public static int[] values()
        {
            return EVENT_VALUES.clone();
        }
		public static int getEvent(int event) {
	        switch(event) {
	        case 0:  return PLAYBACK_STATE;	     	           
	        default: return UNDEFINED;
	        }
		}
    protected PlayerEventType() { }
}
	
	/**
	 * Removes messages not yet handled for each of the four what indexes 0..3. It leaves
	 * playerHandler and messageQueue as they are, and does nothing before the looper is ready.
	 */
	final void cleanup() 
	{
		Log.v(TAG, "Cleanup called");
		if(playerHandler != null) 
		{
			// Subtracting 1 matches the index form that sendRequest writes into what.
			playerHandler.removeMessages(MessageType.MsgPlayerEvent - 1);
			playerHandler.removeMessages(MessageType.MsgCancelRequest - 1);
			playerHandler.removeMessages(MessageType.MsgPlayerCommand - 1);
			playerHandler.removeMessages(MessageType.MsgNotifyError - 1);
			Log.v(TAG, "Making handler null");
		}
	}
	
	/**
	 * Holding queueLock, either sends the message to the handler or queues it for
	 * onLooperPrepared. Because of the lock, a request cannot overtake one sent earlier.
	 */
	final void sendRequest(Message message) 
	{
		Log.v(TAG, "sendRequest accessing lock");
		queueLock.lock();
		try {
			Log.v(TAG, "sendRequest aquired lock");
			Bundle bundle = message.getData();
	        // The command is read here only for logging; routing uses what and the bundle on the
	        // handler thread.
	        int command  = bundle.getInt("MESSAGE_TYPE");	
	        
	        if(playerHandler != null)
	        {	        	
		        Log.v(TAG, "sendRequest() " + PlayerCommand.getCommand(command));
		        message.what = MessageType.MsgPlayerCommand - 1;
		        // onLooperPrepared sets playerHandler and looperReady under this same lock. So a
		        // non-null handler here means the backlog has already been forwarded.
		        if(looperReady && playerHandler != null)
		    	{
		        	Log.v(TAG, "sendRequest() to handler: " + PlayerCommand.getCommand(command));
		    		playerHandler.sendMessage(message);
		    	}
	        } 
	        else 
	        {
	        	Log.v(TAG, "Putting message to queue" + PlayerCommand.getCommand(command) +
	        	" , Queue size: " + messageQueue.size());
	        	messageQueue.add(message);
	        }
		} finally	{
			Log.v(TAG, "sendRequest unlocking lock");
			queueLock.unlock();
		}
	}	
	
	
}
