/*
 * Shows the URL passed as the intent's String data extra in a JavaScript-enabled WebView, with
 * back, forward and reload buttons. A touch listener tracks vertical drags: dragging up more than
 * the threshold slides the navigation bar out, and dragging down slides it back. Links that
 * StringUtils recognizes as Gogo URIs go to GogoPlayerService instead of loading in the page. The
 * page callbacks enable the back and forward buttons only when the WebView has history in that
 * direction.
 */
package com.brasalix.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brasalix.R;
import com.brasalix.exception.BadDataException;
import com.brasalix.service.GogoPlayerService;
import com.brasalix.service.NetworkService;
import com.brasalix.service.UserDialogService;
import com.brasalix.util.StringUtils;
import com.brasalix.view.BlurableFrameLayout;

public class WebActivity extends BaseActivity {
    /**
     * Raw pixels of vertical travel, measured from the last direction change, needed before a drag
     * shows or hides the bar.
     */
    private static final float DRAG_TO_SHOW_THRESHOLD = 32;

    public enum WebViewMode {
        OTHER (R.string.app_name);

        private final int resourceId;

        WebViewMode(int resourceId) {
            this.resourceId = resourceId;

        }
        public int getResourceId() {
            return resourceId;
        }
    }

    private String url;

    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.navigation)
    View navigation;
    @BindView(R.id.button_back)
    View back;
    @BindView(R.id.button_forward)
    View forward;

    @BindView(R.id.blurable_menu_container)
    BlurableFrameLayout blurableMenuContainer;

    WebViewMode mode;

    private float dragStart;
    /**
     * Boxed so that null can mean no direction has been decided yet in the current gesture.
     */
    private Boolean draggingUp;
    /**
     * True while the slide-out runs. The bar stays VISIBLE until that animation ends.
     */
    private boolean hidingNavigation;

    @Override
    protected void initializeActivity(boolean recreation) throws BadDataException {
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        webview.getSettings().setJavaScriptEnabled(true);

        WebActivity that = this;

        webview.setOnTouchListener((view, event) -> {
            int action = event.getAction();
            float y = event.getRawY();

            if (action == MotionEvent.ACTION_DOWN) {

                that.dragStart = y;
                that.draggingUp = null;

            } else if(action == MotionEvent.ACTION_MOVE) {

                // The first move after a down fixes the direction. For example, a down at y 500
                // and a move to 490 sets draggingUp to true.
                if (that.draggingUp == null) {
                    that.draggingUp = y < that.dragStart;
                }

                // Still moving the same way: from a start of 500, a move to 460 is 40 px, which is
                // past 32, so an upward drag hides the bar. Later move events call again, and the
                // animate methods ignore repeat calls.
                if ((y < that.dragStart) == that.draggingUp) {

                    if (Math.abs(y - that.dragStart) > DRAG_TO_SHOW_THRESHOLD) {

                        if (that.draggingUp) {
                            that.animateHideNavigation();
                        } else {
                            that.animateShowNavigation();
                        }
                    }
                } else {
                    // The direction has reversed, so measuring restarts here, and the new
                    // direction must also travel more than 32 px.
                    that.dragStart = y;
                    that.draggingUp = !that.draggingUp;
                }
            }

            // Returning false leaves the event to the WebView, so scrolling and taps still work.
            return false;
        });
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated at page start too, so the buttons match the history while the new page
                // loads.
                back.setEnabled(webview.canGoBack());
                forward.setEnabled(webview.canGoForward());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page forces the bar visible, without animation, even if a drag
                // had hidden it.
                navigation.setVisibility(View.VISIBLE);
                back.setEnabled(webview.canGoBack());
                forward.setEnabled(webview.canGoForward());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                log.info("shouldOverrideUrlLoading: " + url);
                // Returning true keeps the WebView from loading a Gogo link. Every other URL falls
                // through to the default handling.
                if (StringUtils.isGogoUri(url)) {
                    GogoPlayerService gogoPlayerService =
                            GogoPlayerService.getService(
                                    that,
                                    UserDialogService.getService(),
                                    NetworkService.getService(that));
                    gogoPlayerService.handlePortalUri(that, Uri.parse(url));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        webview.setWebViewClient(webViewClient);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        url = getDataExtra(String.class);
        webview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The system back key walks the page history first and only leaves the activity when there
        // is no history left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.button_back)
    public void back() {
        webview.goBack();
    }

    @OnClick(R.id.button_forward)
    public void forward(){
        webview.goForward();
    }

    @OnClick(R.id.button_reload)
    public void reload() {
        webview.reload();
    }

    private void animateShowNavigation() {

        if (navigation.getVisibility() == View.VISIBLE) return;

        navigation.setVisibility(View.VISIBLE);
        back.setEnabled(webview.canGoBack());
        forward.setEnabled(webview.canGoForward());

        // Slides from one bar-height below the resting spot up into place, and fill-after holds
        // the end position.
        TranslateAnimation animation = new TranslateAnimation(0, 0, navigation.getHeight(), 0);
        animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        navigation.startAnimation(animation);

    }

    private void animateHideNavigation() {

        // The bar becomes GONE only when the slide-out ends, so a hide request during that
        // animation is skipped by the hiding flag instead.
        if (navigation.getVisibility() == View.GONE || hidingNavigation) return;
        hidingNavigation = true;

        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, navigation.getHeight());
        // No fill-after is set, because the bar is set to GONE in onAnimationEnd and is not drawn
        // anyway.
        animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hidingNavigation = false;
                navigation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        navigation.startAnimation(animation);
    }
}
