package com.brasalix.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasalix.R;
import com.brasalix.activity.BaseActivity;
import com.brasalix.animation.FragmentAnimation;
import com.brasalix.presentation.BaseViewModel;
import com.brasalix.util.ViewUtils;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import org.robobinding.ViewBinder;
import org.robobinding.viewattribute.AttributeBindingException;

/**
 * Base Implementation of the Fragments in this module.
 * Contains common fragment code.
 */
public abstract class BaseFragment extends Fragment {

    private ViewBinder viewBinder;
    protected final Logger log = LoggerFactory.getLogger(BaseFragment.class);
    boolean isFirstFragment = false;
    boolean showBackButton = true;
    boolean showHomeButton = true;

    public View inflateAndBind(int layoutId, BaseViewModel viewModel)
    {
        try
        {
            View inflated = ((BaseActivity)getActivity()).inflateAndBind(layoutId, viewModel);
            ViewUtils.addHapticFeedbackForChildren(inflated);
            return inflated;
        }
        catch(AttributeBindingException e)
        {
            // Logs which attribute failed, then rethrows so the failure still surfaces.
            log.error("Error binding attribute "+e.getAttributeName());
            throw e;
        }
    }

    /**
     * Should be implemented by child class. Provide the integer key of desired layout.
     *
     * @return The desired layout to inflate
     */
    protected abstract int getLayoutId();

    /**
     * Optional callback to allow the derived class to initialize other elements from the inflated view
     * @param view The inflated view created with the specified layout
     */
    protected void initializeView(View view) {
        // Do nothing
    }

    /**
     * Android control that handles the creation of the fragment view.
     *
     * @param inflater Additional Android control
     * @param container Additional Android control
     * @param savedInstanceState saved state
     * @return The view created.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This method is final; subclasses customize through getLayoutId, getViewModel and
        // initializeView. The view is null when the activity is finishing or no view model exists,
        // and then initializeView is skipped.
        View view = createView(inflater, container);
        if (view != null)
        {
            initializeView(view);
            ViewUtils.addHapticFeedbackForChildren(view);
        }
        return view;
    }

    private View createView(LayoutInflater inflater, ViewGroup container)
    {
        //if we are already being led to not be here, don't bother looking up a view Model
        if(getActivity().isFinishing())
        {
            return null;
        }

        // Screens with the ellipsis menu show home instead of back; all others show back only.
        // This must run before setActionBar, which reads these flags.
        if (getShowMore()) {
            setShowBackButton(false);
            setShowHomeButton(true);
        }
        else {
            setShowBackButton(true);
            setShowHomeButton(false);
        }

        // Action bar setup runs before the view model lookup, so it also happens when the fragment
        // then pops itself.
        setActionBar();
        BaseViewModel viewModel = getViewModel();
        if (viewModel == null)
        {
            //couldn't build a view Model, pop back to prev
            ((BaseActivity)getActivity()).popBackStack();
            // The fragment has already been popped, so no view is created.
            return null;
        }

        // With no container, the layout is inflated without a parent.
        if (container == null)
        {
            return ((BaseActivity)getActivity()).inflateAndBind(getLayoutId(), viewModel);
        }
        else
        {
            // Old children are cleared first so views from an earlier fragment do not stack in the
            // container.
            container.removeAllViews();
            return ((BaseActivity)getActivity()).inflateAndBind(getLayoutId(), viewModel, container);
        }
    }

    protected void setActionBar()
    {
        // Toolbar options and the options menu are applied only when a support action bar exists.
        // The cast requires an AppCompatActivity.
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((BaseActivity)getActivity()).setToolbarOptions(getToolbarTitle(), showBackButton(), showHomeButton(), getShowMore());
            setHasOptionsMenu(true);
        }
    }

    protected int getOptionsMenu() {
        return R.menu.menu_empty;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(getOptionsMenu(), menu);
    }

    /**
     * To be overridden in subclasses to determine whether to show the ellipsis menu
     * @return - false by default unless overridden
     */
    protected boolean getShowMore() {
        return false;
    }

    /**
     * Defaults to the activity's view model. A null result makes createView pop this fragment.
     */
    protected BaseViewModel getViewModel() {
        return ((BaseActivity) getActivity()).getViewModel();
    }

    /**
     * May be overridden by the child class
     * @return The title to be displayed in Toolbar, the activity title by default
     */
    protected String getToolbarTitle() {
        return getActivity().getTitle().toString();
    }

    public boolean isFirstFragment()
    {
        return isFirstFragment;
    }

    public void setIsFirstFragment(boolean isFirstFragment)
    {
        this.isFirstFragment = isFirstFragment;
    }

    public final boolean showBackButton() {
        return showBackButton;
    }

    public final boolean showHomeButton() {
        return showHomeButton;
    }

    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    public void setShowHomeButton(boolean showHomeButton) {
        this.showHomeButton = showHomeButton;
    }

    /**
     * By default we use a horizontal slide which moves right to left; the first fragment does not slide in.
     *
     * @return Default of a SLIDE animation.
     */
    public FragmentAnimation getAnimations() {
        // The first fragment uses SLIDE_WEST_FIRST so it appears without animating in.
        return isFirstFragment() ? FragmentAnimation.SLIDE_WEST_FIRST : FragmentAnimation.SLIDE_WEST;
    }

    /**
     * Per-Fragment animator - replaces the transition with a fade in/out when animations are overridden.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (FragmentAnimation.overrideAnimations) {
            // The fade runs on this fragment's view, alpha 0 to 1 when entering and 1 to 0 when
            // exiting. Its duration comes from the fragment_fast_transition integer resource.
            return ObjectAnimator.ofFloat(getView(), View.ALPHA, enter ? 0f : 1f, enter ? 1f : 0f)
                    .setDuration(getResources().getInteger(R.integer.fragment_fast_transition));
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    protected boolean getHideKeyboardOnExit() {
        return true;
    }

}
