/*
 * Looks up WebActivity's views by id, either under the window's decor view or under a given root,
 * and sends clicks on the back, forward and reload buttons to the activity's methods through
 * debouncing listeners. The reload button has no activity field, so this binding keeps the only
 * reference to it. unbind clears the fields and listeners once, and a second call throws.
 */
package com.brasalix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasalix.R;
import com.brasalix.view.BlurableFrameLayout;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  /**
   * The three button views are kept so unbind can remove their listeners later.
   */
  private View backView;

  private View forwardView;

  private View reloadView;

  @UiThread
  public WebActivity_ViewBinding(WebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    View view;
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.navigation = Utils.findRequiredView(source, R.id.navigation, "field 'navigation'");
    view = Utils.findRequiredView(source, R.id.button_back, "field 'back' and method 'back'");
    target.back = view;
    backView = view;
    // ButterKnife's debouncing listener filters out rapid repeated clicks before calling the
    // activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_forward, "field 'forward' and method 'forward'");
    target.forward = view;
    forwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forward();
      }
    });
    target.blurableMenuContainer = Utils.findRequiredViewAsType(source, R.id.blurable_menu_container, "field 'blurableMenuContainer'", BlurableFrameLayout.class);
    view = Utils.findRequiredView(source, R.id.button_reload, "method 'reload'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reload();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebActivity target = this.target;
    // Clearing target first makes a repeat unbind fail here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
    target.navigation = null;
    target.back = null;
    target.forward = null;
    target.blurableMenuContainer = null;

    // Removing the listeners stops the views from keeping the activity reachable through the click
    // callbacks after unbinding.
    backView.setOnClickListener(null);
    backView = null;
    forwardView.setOnClickListener(null);
    forwardView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
