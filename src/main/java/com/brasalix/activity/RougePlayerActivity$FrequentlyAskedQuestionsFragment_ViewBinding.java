/*
 * Binds the FAQ fragment's topics container to the view with that id in a given root, and unbind
 * later clears that field. ButterKnife's required lookup throws if the id is missing or is not a
 * LinearLayout.
 */
package com.brasalix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brasalix.R;

public class RougePlayerActivity$FrequentlyAskedQuestionsFragment_ViewBinding implements Unbinder {
  private RougePlayerActivity.FrequentlyAskedQuestionsFragment target;

  @UiThread
  public RougePlayerActivity$FrequentlyAskedQuestionsFragment_ViewBinding(
      RougePlayerActivity.FrequentlyAskedQuestionsFragment target, View source) {
    this.target = target;

    target.topicsContainer = Utils.findRequiredViewAsType(source, R.id.topics_container, "field 'topicsContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RougePlayerActivity.FrequentlyAskedQuestionsFragment target = this.target;
    // Clearing target before the fields makes a second unbind throw here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicsContainer = null;
  }
}
