/*
 * Full-screen overlay that stacks a spinner, a loading image and an error image, and switches
 * between them as portal loading events arrive on the local broadcast bus. The receiver listens
 * while the view is attached: a load start shows the loading and spinner images, an error shows
 * only the error image, and completion or a portal notification hides all three. The
 * isSplashHidden and showingError flags, set by the receiver, let the resource setters apply a
 * drawable to whichever phase is current. The images are built in the constructors, and the
 * setters and the receiver use them until clearViews drops them.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.InFlightIntentActions;
import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

/**
 * Use to display a loading screen
 */
class LoadingView extends RelativeLayout
{
    private String TAG = LoadingView.class.getSimpleName();
    private Context mContext;
    private ImageView loadingImage;
    private ImageView errorImage;
    private ImageView splashSpinnerImage;
    /**
     * Zero means "no resource" for all three id fields; each setter ignores a zero id.
     */
    private int loadingResId;
    private int errorResId;
    /**
     * When true, PORTAL_LOADING_COMPLETE leaves the images as they are and only
     * PORTAL_NOTIFICATION hides them.
     */
    private boolean waitForPortalAck;
    private String portalUrl;
    private final String versionKey = "ifapi.portal.version";
    private int splashSpinnerResId = 0;
    /**
     * True from a load start or load error until completion without ack or a notification; the
     * setters assign drawables only while it is true.
     */
    private boolean isSplashHidden = false;
    /**
     * Set by PORTAL_LOADING_ERROR and cleared by a load start or a notification; it decides
     * whether a setter shows the error image or the loading images.
     */
    private boolean showingError = false;


    public LoadingView(Context context)
    {
        super(context);
        mContext = context;
        initialise();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialise();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialise();
    }

    protected final void initialise()
    {
        try
        {
             // One params object is shared by all three images, so each fills the whole layout and
             // they overlap exactly.
             final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                     ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Loading image shown while the portal loads
            loadingImage = new ImageView(mContext);
            loadingImage.setScaleType(ScaleType.FIT_XY);
            if(loadingResId != 0)
            {
                loadingImage.setImageResource(loadingResId);
                loadingImage.setVisibility(View.VISIBLE);
            }
            loadingImage.setLayoutParams(rl);
             
            // Spinner image, added below the loading image
            splashSpinnerImage = new ImageView(mContext);
            splashSpinnerImage.setScaleType(ScaleType.FIT_XY);
            if(splashSpinnerResId != 0)
            {
                splashSpinnerImage.setVisibility(View.VISIBLE);
                splashSpinnerImage.setImageResource(splashSpinnerResId);
            }
            splashSpinnerImage.setLayoutParams(rl);


            errorImage = new ImageView(mContext);
            errorImage.setScaleType(ScaleType.FIT_XY);
            errorImage.setVisibility(View.GONE);
            errorImage.setLayoutParams(rl);
            
            // Children added later draw on top, so the error image covers the loading image, which
            // covers the spinner.
            this.addView(splashSpinnerImage);
            this.addView(loadingImage);
            this.addView(errorImage);
            // The layout stays hidden until a setter receives a nonzero id and makes it visible.
            this.setVisibility(View.GONE);      

        }
        catch(Exception e)
        {
            // The failure is only logged; any image not created before the exception stays null.
            Log.e(TAG,"Error while initializing LoadingView. " + e.getMessage());
        }
       
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // portalReceiver is set by a field initializer, which runs before the constructor body, so
        // this check passes once construction has finished.
        if(null != portalReceiver)
        {
            // The receiver is registered only here. clearViews and onDetachedFromWindow
            // unregister it.
            LocalBroadcastManager.getInstance(this.getContext()).
                    registerReceiver(portalReceiver, new IntentFilter(InFlightIntentActions.ACTION_SHELLAPP_EVENT.getIntentAction()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(null != portalReceiver)
        {
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(portalReceiver);
        }
    }
    
    /**
     * Unregisters the receiver, removes the three images from their parent and drops the
     * references; the setters and the receiver branches dereference these fields, so they are
     * meant to run only before this.
     */
    protected final void clearViews()
    {
        try
        {
                if(null != portalReceiver)
                {
                    LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(portalReceiver);
                }
                if(null != loadingImage && null != loadingImage.getParent())
                {
                    ((ViewGroup)loadingImage.getParent()).removeView(loadingImage);
                }
                
                if(null != errorImage && null != errorImage.getParent())
                {
                    ((ViewGroup)errorImage.getParent()).removeView(errorImage);
                }
                
                if(null != splashSpinnerImage && null != splashSpinnerImage.getParent())
                {
                    ((ViewGroup)splashSpinnerImage.getParent()).removeView(splashSpinnerImage);
                }
                
                loadingImage = null;
                errorImage = null;
                splashSpinnerImage = null;
        }
        catch(Exception ex)
        {
            Log.e(TAG,"Error while clearing LoadingView. "+ex.getMessage());
        }
        
    }


    /**
     * Example: called before any load start (isSplashHidden false), the id is stored, the layout
     * becomes visible and the loading image stays hidden; a later PORTAL_LOADING_STARTED then
     * shows the stored image. Called during an error, the drawable is updated but the error image
     * stays in front.
     */
    protected final void setLoadingResId(int resId)
    {
        Log.i("setLoadingResId: ", String.valueOf(resId));
        if(resId != 0)
        {
            this.setVisibility(View.VISIBLE);
            this.loadingResId = resId;
            // The error image is hidden first; the branch below shows it again if an error is in
            // progress.
            errorImage.setVisibility(View.GONE);
            if(isSplashHidden) {
                loadingImage.setImageResource(loadingResId);
                loadingImage.setScaleType(ScaleType.FIT_XY);
                if (!showingError) {
                    loadingImage.setVisibility(View.VISIBLE);
                    errorImage.setVisibility(View.GONE);
                } else {
                    loadingImage.setVisibility(View.GONE);
                    errorImage.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                loadingImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the id and sets the drawable only while an error is showing; otherwise
     * PORTAL_LOADING_ERROR applies it. When no error is
     * showing, the loading and spinner images are made visible instead.
     */
    protected final void setErrorResId(int resId)
    {
        Log.i("setErrorResId: ", String.valueOf(resId));
        if(resId != 0) {
            this.setVisibility(View.VISIBLE);
            this.errorResId = resId;
            // Hidden first so that the branch below decides its visibility from the current phase.
            errorImage.setVisibility(View.GONE);
            if(isSplashHidden) {
                errorImage.setScaleType(ScaleType.FIT_XY);
                if (showingError) {
                    errorImage.setImageResource(errorResId);
                    errorImage.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                    splashSpinnerImage.setVisibility(View.GONE);
                } else {
                    errorImage.setVisibility(View.GONE);
                    loadingImage.setVisibility(View.VISIBLE);
                    splashSpinnerImage.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Before any load start, only the id is stored; the drawable is applied later by
                // PORTAL_LOADING_ERROR.
                errorImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works like setLoadingResId for the spinner: the id is always stored, and the drawable is set
     * only during a loading phase with no error showing; during an error the spinner is hidden and
     * the error image shown.
     */
    protected final void setSplashSpinnerResId(int resId)
    {
        if(resId != 0)
        {
            this.setVisibility(View.VISIBLE);
            this.splashSpinnerResId = resId;
            errorImage.setVisibility(View.GONE);
            if(isSplashHidden) { // Show spinner only if we are showing initial splash
                splashSpinnerImage.setScaleType(ScaleType.FIT_XY);
                if (!showingError) {
                    errorImage.setVisibility(View.GONE);
                    splashSpinnerImage.setImageResource(splashSpinnerResId);
                    splashSpinnerImage.setVisibility(View.VISIBLE);
                } else {
                    errorImage.setVisibility(View.VISIBLE);
                    splashSpinnerImage.setVisibility(View.GONE);
                }
            }
            else
            {
                splashSpinnerImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only read by the PORTAL_LOADING_COMPLETE branch of the receiver.
     */
    protected final void setWaitForPortalACK(boolean isAckEnabled)
    {
        waitForPortalAck = isAckEnabled;
    }

    /**
     * Handles the four portal events by name; any other event name leaves the view unchanged.
     */
    private BroadcastReceiver portalReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventName = intent.getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName());
            Log.i(TAG,"Portal recieved.." + eventName + " isSplashHidden " + isSplashHidden);

            if(eventName.equals(ShellAppV1Events.PORTAL_LOADING_COMPLETE.toString()))
            {
                // Stored so that a later PORTAL_NOTIFICATION can rebroadcast completion with the
                // same URL, even when the ack wait postpones hiding the images.
                portalUrl = intent.getStringExtra(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName());
                if(!waitForPortalAck)
                {
                    // remove spinner and loading resource if no ack
                    isSplashHidden = false;
                    loadingImage.setVisibility(View.GONE);
                    splashSpinnerImage.setVisibility(View.GONE);
                    errorImage.setVisibility(View.GONE);
                }
            }
            else if (eventName.equals(ShellAppV1Events.PORTAL_LOADING_STARTED.toString())) {
                // A new load clears any earlier error and enters the loading phase, so the setters
                // called from now on apply their drawables.
                showingError = false;
                isSplashHidden = true;
                errorImage.setVisibility(View.GONE);
                if (loadingResId != 0) {
                    loadingImage.setVisibility(View.VISIBLE);
                    loadingImage.setImageResource(loadingResId);
                }
                else
                    loadingImage.setVisibility(View.GONE);
                if(splashSpinnerResId != 0) {
                    splashSpinnerImage.setImageResource(splashSpinnerResId);
                    splashSpinnerImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    splashSpinnerImage.setVisibility(View.GONE);
                }
            }
            else if (eventName.equals(ShellAppV1Events.PORTAL_LOADING_ERROR.toString())) {
                showingError = true;
                isSplashHidden = true;
                // With no error id stored yet, nothing is shown here; a later setErrorResId shows
                // the error image because showingError is now true.
                if( 0 !=  errorResId) {
                    errorImage.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(errorResId);
                }
                loadingImage.setVisibility(View.GONE);

                splashSpinnerImage.setVisibility(View.GONE);
            }
            else if(eventName.equals(ShellAppV1Events.PORTAL_NOTIFICATION.toString()))
            {
                Log.i(TAG,"Portal notification recieved..");

                Bundle bundle = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
                // Missing keys fall back to "n/a", so a notification without a message still gets
                // past the version check and completes loading below.
                String message = bundle.getString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE.getKeyName(), "n/a");
                String value = bundle.getString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_VALUE.getKeyName(), "n/a");

                // Only the version notification updates the portal version used by Log; every
                // notification, whatever its message, then ends loading.
                if(message.equals(versionKey))
                {
                    Log.i(TAG,"Recieved : " + message + "value: " + value);
                    Log.setPortalVersion(value);
                }

                // Re-broadcast loading complete with the stored portal URL
                Bundle bnd = new Bundle();
                bnd.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName(), portalUrl);
                ShellAppEventSender.broadcastEvent(ShellAppV1Events.PORTAL_LOADING_COMPLETE.name(),bnd,getContext());
                // Leaves the loading phase, so later setter calls store their ids without showing
                // the images.
                isSplashHidden = false;
                showingError = false;
                loadingImage.setVisibility(View.GONE);
                splashSpinnerImage.setVisibility(View.GONE);
                errorImage.setVisibility(View.GONE);
            }
        }
    };
}
