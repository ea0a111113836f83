/*
 * A headless Android fragment that hosts a web portal view with a loading overlay inside a
 * container view that the host activity supplies. initService checks compatibility, then finds or
 * adds the fragment under a tag and hands it back through the callback; the host then calls load
 * with a URL and a container. load builds a RelativeLayout holding the PortalView with the
 * LoadingView above it, and pushes in settings kept in fields, so setters called before load still
 * take effect. A static instance, set in onCreate and cleared in onDestroy, backs
 * getParentActivity, which the lifecycle methods and load rely on.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightServices;
import aero.panasonic.inflight.services.utils.Log;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ShellAppV1 extends Fragment {

    public static final String SDK_VERSION = "03.91.00.1";


    protected String SERVICE_INSTANCE_ID = "shell_app_container";
    private String portalUrl;

    /**
     * These three resource ids are kept here so load can apply them to a splash view that does not
     * exist yet; they stay 0 until their setters run.
     */
    private int loadingScreenResId;
    private int errorScreenResId;
    private int splashSpinnerResId;
    private static final String TAG = "ShellAppV1";

    /**
     * Set in onCreate and cleared in onDestroy; the static helpers below reach the current
     * activity through it, so they return null outside that window.
     */
    private static ShellAppV1 instance;
    private View parentView;

    private RelativeLayout containerLayout;

    /**
     * -1 means no container id has been captured yet; load records the first container's id and
     * afterwards always looks the container up by that id in the current activity.
     */
    private int parentContainerId = -1;

    private PortalView portalView;
    private LoadingView splashView;

    /**
     * Set in onPause only for an ordinary pause, and consumed by onResume so the portal is resumed
     * once per such pause.
     */
    private boolean shouldResume;

    private boolean webViewShouldHandleBack;
    private boolean webViewShouldHandleForward;

    private boolean waitForPortalACK;

    private VideoFullScreenOrientationMode videoFullScreenMode;


    /**
     * The result arrives only through the callback: onInitServiceFailed when fragmentId is null,
     * onInitServiceComplete with the existing fragment when one is already tagged fragmentId, and
     * otherwise onInitServiceComplete after a new fragment has been added. If checkCompatibility
     * returns false, nothing further happens here. If the activity is finishing, no fragment is
     * added and no callback fires. A null inflight is replaced with a fresh InFlight.
     */
    public static void initService(Activity activity, String fragmentId, IInFlightCallback callback, InFlight inflight) {

        String serviceName = InFlightServices.SHELL_APP_V1_SERVICE.getServiceName();
        if (inflight == null) {
            inflight = new InFlight();
        }

        if (inflight.checkCompatibility(activity, serviceName, SDK_VERSION, callback)) {
            ShellAppV1 fragment;
            FragmentManager fragmentManager = activity.getFragmentManager();
            if (fragmentId == null) {
                Log.v(TAG, "Pass fragment ID to attach to " + TAG);
                if (callback != null) {
                    callback.onInitServiceFailed(serviceName, InFlight.Error.ERROR_SERVICE_INTERNAL);
                }
            } else {
                Log.d(TAG, "Creating " + TAG + " instance " + fragmentId);
                // The tag lookup means a second call with the same fragmentId reuses the fragment
                // the activity already holds instead of adding a duplicate.
                fragment = (ShellAppV1) fragmentManager.findFragmentByTag(fragmentId);
                if (fragment == null) {
                    Log.d(TAG, "Creating " + TAG + " instance " + fragmentId);
                    fragment = new ShellAppV1();

                    Bundle bundle = new Bundle();
                    // The tag is also stored in the fragment's arguments under "fragmentID".
                    bundle.putString("fragmentID", fragmentId);
                    fragment.setArguments(bundle);
                    if (!activity.isFinishing()) {
                        // The fragment is added with no container view, and
                        // commitAllowingStateLoss lets the add go ahead even after the activity
                        // has saved its state.
                        fragmentManager.beginTransaction().add(fragment, fragmentId).commitAllowingStateLoss();
                        final Handler handler = new Handler(Looper.getMainLooper());
                        final ShellAppV1 finalFragment = fragment;
                        // The callback is posted to the main looper, and the pending transaction
                        // is executed first so the fragment is already attached, with onCreate run
                        // and instance set, by the time the caller receives it.
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (activity != null && !activity.isFinishing()) {
                                    fragmentManager.executePendingTransactions();
                                }
                                if (callback != null) {
                                    callback.onInitServiceComplete(finalFragment, serviceName);
                                }
                            }
                        });
                    }
                } else if (callback != null) {
                    // An existing fragment is reported at once, on the calling thread, without
                    // posting.
                    callback.onInitServiceComplete(fragment, InFlightServices.SHELL_APP_V1_SERVICE.getServiceName());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "OnCreate in ShellAppV1");
        instance = this;
        // A retained fragment keeps its fields, including portalView, splashView and the stored
        // settings, when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle saveInstanceState) {
        // The fragment returns no view of its own and draws into the caller's container instead.
        // After a recreation, load runs again with the retained URL and container, and finds the
        // new container through parentContainerId.
        if (parentView != null) {
            Log.i(TAG, "OnCreateView in ShellAppV1");
            if (this.portalUrl != null) {
                load(this.portalUrl, parentView);
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "OnResume in ShellAppV1" + shouldResume);
        if (portalView != null) {
            Log.i(TAG, "OnResume in ShellAppV1..." + "1" + shouldResume);
            // The portal is resumed only when the previous onPause recorded an ordinary pause.
            if (getParentActivity() != null && shouldResume) {
                portalView.onResume();
                shouldResume = false;
            }

        }
    }

    @Override
    public void onPause() {
        if (getParentActivity() != null) {
            // shouldResume is false on a configuration change or when finishing. For a
            // configuration change the web view is paused here instead.
            shouldResume = !getParentActivity().isChangingConfigurations() && !getParentActivity().isFinishing();
            if (this.portalView != null && getParentActivity().isChangingConfigurations()) {
                Log.i(TAG, "onPause in ShellAppV1. Call orientation change.");
                this.portalView.pauseWebView();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Before the portal is dropped, portalView.onBackPressed is called. If it returns false,
        // the portal is cleared. If it returns true, the portal is cleared only when the activity
        // is not changing configuration. Any exception is logged, and super.onDestroy always runs
        // in the finally block.
        try {
            if (getParentActivity() != null) {
                if (portalView != null) {
                    if (!portalView.onBackPressed()) {
                        Log.v(TAG, "Removing ShellAppV1 fragment.");
                        portalView.clear();
                    } else if (!getParentActivity().isChangingConfigurations()) {
                        Log.v(TAG, "Removing ShellAppV1 fragment.");
                        portalView.clear();
                    }
                    portalView = null;
                }
                splashView = null;
            }
            instance = null;
        } catch (Exception e) {
            Log.e(TAG, "Error in OnDestroy(): " + e.getMessage());
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Each of the three splash setters stores the id and applies it right away when a splash view
     * exists; load applies all three again whenever it rebuilds the layout.
     */
    public void setLoadingScreen(int resourceId) {
        this.loadingScreenResId = resourceId;
        if (splashView != null) {
            splashView.setLoadingResId(resourceId);
        }
    }

    public void setErrorScreen(int resourceId) {
        if (splashView != null) {
            splashView.setErrorResId(resourceId);
        }
        this.errorScreenResId = resourceId;
    }

    public void setSplashSpinnerResId(int resourceId) {
        if (splashView != null) {
            splashView.setSplashSpinnerResId(resourceId);
        }
        this.splashSpinnerResId = resourceId;
    }

    /**
     * A new RelativeLayout is built on every call. The PortalView and LoadingView are reused once
     * created: each is detached from its old parent and re-added, portal first and splash second.
     * The container is then added to the view found by parentContainerId. If that view is missing,
     * nothing is attached, and any exception, such as having no activity, is only logged.
     */
    public void load(String url, View container) {
        try {
            this.portalUrl = url;
            this.parentView = container;

            if (parentContainerId < 0) {
                Log.v(TAG, "Getting parent container " + parentContainerId);
                // Only the first container's id is kept, so later calls with a different container
                // still attach to the first id.
                parentContainerId = container.getId();
            }
            Log.v(TAG, "Getting parent container " + parentContainerId);
            View parentContainer = getActivity().findViewById(parentContainerId);
            if (parentContainer != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if (containerLayout != null && containerLayout.getParent() != null) {
                    ((ViewGroup) containerLayout.getParent()).removeView(containerLayout);
                }
                containerLayout = new RelativeLayout(getParentActivity());
                containerLayout.setLayoutParams(params);
                if (this.portalView == null) {
                    Log.v(TAG, "PORTAL VIEW: Creating a portal View");
                    this.portalView = new PortalView(getParentActivity());
                    portalView.setId(99994);
                }
                if (this.portalView != null) {
                    Log.v(TAG, "attaching PortalView");
                    // An Android view can have only one parent, so each reused view is removed
                    // from its old parent before addView.
                    if (portalView.getParent() != null) {
                        ((ViewGroup) portalView.getParent()).removeView(portalView);
                    }
                    containerLayout.addView(portalView);
                }
                if (this.splashView == null) {
                    Log.v(TAG, "SPLASH VIEW: Creating a splash View");
                    this.splashView = new LoadingView(getParentActivity().getApplicationContext());
                    splashView.setId(99993);
                    Log.v(TAG, "SPLASH VIEW: Id: " + 99993);
                    Log.v(TAG, "SPLASH VIEW: splashView: " + splashView);
                } else {
                    // A reused splash view is cleared and initialised again before it is shown for
                    // the new load.
                    splashView.clearViews();
                    splashView.initialise();

                }
                splashView.setLoadingResId(loadingScreenResId);
                splashView.setErrorResId(errorScreenResId);
                splashView.setSplashSpinnerResId(splashSpinnerResId);
                if (this.splashView != null) {
                    if (this.splashView.getParent() != null) {
                        Log.v(TAG, "SPLASH VIEW: Removing view: ");
                        ((ViewGroup) this.splashView.getParent()).removeView(splashView);
                    }
                    Log.v(TAG, "SPLASH VIEW: Adding view: ");
                    // The splash is added after the portal, so in the RelativeLayout it draws on
                    // top of it.
                    containerLayout.addView(splashView);
                    this.splashView.setWaitForPortalACK(waitForPortalACK);
                }

                if (this.portalView != null) {
                    // The URL is applied only while the portal has none, so a later load with a
                    // new URL leaves the portal's URL unchanged; reload sets it explicitly through
                    // setPortalUrl.
                    if (this.portalView.getPortalUrl() == null) {
                        this.portalView.setPortalUrl(portalUrl);
                    }
                    this.portalView.setWebViewShouldHandleBack(webViewShouldHandleBack);
                    this.portalView.setWebViewShouldHandleForward(webViewShouldHandleForward);
                    Log.i(TAG, "Portal ACK.." + waitForPortalACK);
                    this.portalView.setWaitForPortalACK(waitForPortalACK);
                    this.portalView.setVideoFullScreenMode(videoFullScreenMode);
                }
                Log.v(TAG, "Adding PortalView to Parent View");
                if (containerLayout.getParent() != null) {
                    ((ViewGroup) containerLayout.getParent()).removeView(containerLayout);
                }
                ((ViewGroup) parentContainer).addView(containerLayout);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while loading portal. " + e.getMessage());
        }

    }

    public void clear() {
        if (this.portalView != null) {
            this.portalView.clear();
        }
    }

    public void show() {
        if (this.portalView != null) {
            this.portalView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (this.portalView != null) {
            this.portalView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the portal, reapplies the stored URL through setPortalUrl, then rebuilds the layout
     * into the same container through load.
     */
    public void reload() {
        if (this.portalView != null) {
            this.portalView.reset();
        }
        setPortalUrl(portalUrl);
        load(portalUrl, parentView);
    }

    public void reloadPage() {
        if (this.portalView != null) {
            portalView.reloadPage();
        }
    }

    /**
     * Returns false when there is no portal yet, leaving the back press to the caller.
     */
    public boolean onBackPressed() {
        Log.v(TAG, "onBackPressed " + "ShellAppV1");
        if (this.portalView != null) {
            return this.portalView.onBackPressed();
        }
        return false;
    }

    public boolean onForwardPressed() {
        Log.v(TAG, "onForwardPressed");
        if (this.portalView != null) {
            return this.portalView.onForwardPressed();
        }
        return false;
    }

    /**
     * This setter and the three below store their value for the next load and forward it at once
     * to an existing portal.
     */
    public void setWebViewShouldHandleBack(boolean handleBack) {
        webViewShouldHandleBack = handleBack;
        if (this.portalView != null) {
            this.portalView.setWebViewShouldHandleBack(handleBack);
        }
    }

    public void setWebViewShouldHandleForward(boolean handleForward) {
        webViewShouldHandleForward = handleForward;
        if (this.portalView != null) {
            this.portalView.setWebViewShouldHandleForward(handleForward);
        }
    }

    public void setWaitForPortalACK(boolean waitForPortalACK) {
        this.waitForPortalACK = waitForPortalACK;
        if (this.portalView != null) {
            this.portalView.setWaitForPortalACK(waitForPortalACK);
        }
    }

    public void setVideoFullScreenMode(VideoFullScreenOrientationMode videoFullScreenOrientationMode){
        videoFullScreenMode = videoFullScreenOrientationMode;
        if (this.portalView != null) {
            this.portalView.setVideoFullScreenMode(videoFullScreenMode);
        }
    }



    protected void setPortalUrl(String portalUrl) {
        this.portalUrl = portalUrl;
        if (portalView != null) {
            portalView.setPortalUrl(portalUrl);
        }
    }

    /**
     * Reads the portal's own URL rather than the field, so it returns null before the first load.
     */
    protected String getPortalUrl() {
        if (portalView != null) {
            return portalView.getPortalUrl();
        }
        return null;
    }

    protected static Activity getParentActivity() {
        if (instance != null) {
            return instance.getActivity();
        }
        return null;
    }

    /**
     * Unlike getParentActivity, this dereferences getActivity() with no null check.
     */
    protected static Context getApplicationContext() {
        if (instance != null) {
            return instance.getActivity().getApplicationContext();
        }
        return null;
    }



    protected void reset() {
        if (portalView != null) {
            portalView.reset();
        }
    }

}
