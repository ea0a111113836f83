package com.brasalix.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brasalix.Bindings;
import com.brasalix.Constants;
import com.brasalix.R;
import com.brasalix.exception.BadDataException;
import com.brasalix.fragment.BaseFragment;
import com.brasalix.presentation.BaseViewModel;
import com.brasalix.service.UserDialogService;
import com.brasalix.util.ViewUtils;
import com.brasalix.view.ACToolbar;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.Serializable;

import org.robobinding.ViewBinder;
import org.robobinding.viewattribute.AttributeBindingException;

/**
 * Base Activity class that removes a lot of boilerplate and simplifies the process of launching
 * an Activity.
 * 
 * To use a sub-class:
 * 1. Override the initializeActivity method to initialize any objects that are needed at creation
 *    time.
 * 2. Override the getViewModel method to return an instance of the ViewModel that will override
 * 	  the default ViewModel that is created by the BaseActivity.
 */
public abstract class BaseActivity extends AppCompatActivity implements Thread.UncaughtExceptionHandler {

	/**
	 * All subclasses log under the BaseActivity category, not their own class.
	 */
	protected final Logger log = LoggerFactory.getLogger(BaseActivity.class);
	
	private ViewBinder viewBinder;

	private boolean isRunning;
	private boolean hideStatusBar;
	
	private Runnable postResumeDialogAction;

	protected UserDialogService userDialogService;
	protected ACToolbar acToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The service and binder must be ready before initializeActivity, because subclasses may
		// inflate and bind views inside it.
		userDialogService = UserDialogService.getService();

		viewBinder = Bindings.viewBinder(this);

		try {
			log.debug("[UI] Initializing " + this.getClass().getName());
			// Always passes false, even when the activity is recreated from saved state.
			initializeActivity(false);
			// hideStatusBar must be set during initializeActivity to take effect here; in that
			// case the toolbar is never set up.
			if (isHideStatusBar()) {
				View decorView = getWindow().getDecorView();
				int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
				decorView.setSystemUiVisibility(uiOptions);
			}
			else {
				// The toolbar is found only if initializeActivity already set a content view
				// containing R.id.toolbar.
				View viewToolbar = findViewById(R.id.toolbar);
				if (viewToolbar != null && viewToolbar instanceof Toolbar) {
					if (viewToolbar instanceof ACToolbar) {
						acToolbar = (ACToolbar) viewToolbar;
					}
					setSupportActionBar((Toolbar) viewToolbar);
					// Initial state: the activity's title, a home button, and no back or more
					// button.
					setToolbarOptions(getToolbarTitle(), false, true, false);
				}
			}
		} catch (Exception e) {
			// Any exception, not only BadDataException, finishes the activity; only the message is
			// logged.
			handleBadDataException(e);
		}
	}

	@Override
	public void onBackPressed() {
		// With at most one back-stack entry, back closes the activity instead of leaving the
		// container empty.
		if (getFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		}
		else {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isRunning is true only between onResume and onPause.
		isRunning = true;
	}

	/**
	 * Runs the dialog action stored while the activity was not running, once.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		Runnable action = postResumeDialogAction;
		postResumeDialogAction = null;
		if (action != null) {
			action.run();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar's up arrow behaves exactly like the back key.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Override this method to initialize necessary resources prior to presenting the activity to
	 * the user
	 */
	protected abstract void initializeActivity(boolean savedInstanceState) throws BadDataException;

	/**
	 * Handles any bad data that may be found when launching an activity that requires data.
	 * The default implementation simply logs the resulting exception, and finishes the current
	 * activity.
	 * 
	 * @param e The exception that was thrown when loading the data
	 */
	private void handleBadDataException(Exception e) {
		log.error("Activity finishing due to bad data: " + e.getMessage());
		finish();
	}
	
	/**
	 * Get the data object that was serialized into the intent this activity was launched with.
	 * 
	 * @param type The class of the type of object to return
	 * @param <T> The type of the object that is returned
	 * 
	 * @return The object that was attached to the intent when being launched
	 * 
	 */
	protected <T> T getDataExtra(Class<T> type) throws BadDataException {
		return getDataExtra(getIntent(), type);
	}

	/**
	 * Get the data object that was serialized into the specified intent.
	 * 
	 * @param intent The Intent object that contains the data object to retrieve
	 * @param type The class of the type of object to return
	 * @param <T> The type of the object that is returned
	 * 
	 * @return The object that was attached to the intent
	 * 
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getDataExtra(Intent intent, Class<T> type) throws BadDataException {
		Serializable obj = intent.getSerializableExtra(Constants.DATA_EXTRA);
		// Never returns null; a missing extra or one of the wrong type throws BadDataException.
		if (obj != null && type.isInstance(obj)) {
			return (T) obj;
		} else {
			throw new BadDataException(obj, type);
		}
	}
	
	/**
	 * Gets the default title for the toolbar. By default, this is the title that is set in 
	 * the Activity definition. This can be overridden by child classes to customize the 
	 * title of the Toolbar.
	 */
	protected String getToolbarTitle() {
		return getTitle().toString();
	}

	/**
	 * Determine whether this activity has had any data added as an extra
	 * @return True of the intent has data extra added to it, false otherwise
	 */
	protected boolean isDataExtraAdded() {
		// True even when the stored value is null or of another type, so getDataExtra may still
		// throw.
		return getIntent().hasExtra(Constants.DATA_EXTRA);
	}

	/**
	 * Determine whether Activity is currently running in the foreground.
	 * @return True if the activity is currently running, false otherwise
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Sets an action that should be performed once the activity of the dialog has gone back to the foreground
	 * @param postResumeDialogAction The action to perform
	 */
	public void setPostResumeDialogAction(Runnable postResumeDialogAction) {
		this.postResumeDialogAction = postResumeDialogAction;
	}

	/**
	 * Set the BoundView as the content of the Activity, using the resource id of a View Layout then
	 * binding the Java object to simply development
	 * @param resId The resource id of the layout to inflate
	 * @param model The model for the view
	 */
	protected void setBoundContentView(int resId, BaseViewModel model) {
		View v = inflateAndBind(resId, model);
		setContentView(v);
	}

	/**
	 * Inflates and if the model is not null binds the View
	 * @param resId The resource id of the layout to inflate
	 * @param model The model for the view
	 * @return A databound View based on the resource id that was provided
	 */
	public View inflateAndBind(int resId, BaseViewModel model) {
		try {
			View view = viewBinder.inflateAndBind(resId, model);
			ViewUtils.addHapticFeedbackForChildren(view);
			return view;
		} catch(AttributeBindingException e) {
			// Logs the failing attribute name, then rethrows so the failure is not hidden.
			log.error("Error binding attribute " + e.getAttributeName());
			throw e;
		}
	}

	/**
	 * Inflates and if the model is not null binds the View
	 * @param resId The resource id of the layout to inflate
	 * @param model The model for the view
	 * @return A databound View based on the resource id that was provided
	 */
	public View inflateAndBind(int resId, BaseViewModel model, ViewGroup parent) {
		try {
			View view = viewBinder.inflateAndBindWithoutAttachingToRoot(resId, model, parent);
			ViewUtils.addHapticFeedbackForChildren(view);
			return view;
		} catch(AttributeBindingException e) {
			log.error("Error binding attribute " + e.getAttributeName());
			log.error("Caused by " + e.getCause() + ": " + (e.getCause() == null ? "null" : e.getCause().getMessage()));
			throw e;
		}
	}

	/**
	 * Inflates and if the model is not null binds the View....for a non-laucnching BaseViewModel that removes initialization in order to save memory and performance
	 * @param resId The resource id of the layout to inflate
	 * @param model The model for the view
	 * @return A databound View based on the resource id that was provided
	 */
	public View inflateAndBindForAdapter(int resId, BaseViewModel model, ViewGroup parent) {
		// Uses the shared non-initializing binder; binding errors here are rethrown without being
		// logged.
		View view = Bindings.nonInitializingViewBinder(this).inflateAndBindWithoutAttachingToRoot(resId, model, parent);
		ViewUtils.addHapticFeedbackForChildren(view);
		return view;
	}

	protected int getFragmentContainerId() {
		return R.id.fragment_container;
	}

	/**
	 * Add the first given fragment to the fragment manager
	 * 
	 * @param fragments
	 *            The fragment objects; only the first is added to the manager
	 */
	public void addFragmentWithBackStack(BaseFragment... fragments) {

		// Clears the whole back stack at once, so the added fragment becomes the only entry. Only
		// fragments[0] is used, and an empty call throws.
		getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		BaseFragment fragment = fragments[0];

		log.debug("[UI] Adding " + fragment.getClass().getName());
        // Each back-stack entry is named after its fragment's class.
        newTransaction(fragment).add(getFragmentContainerId(), fragment).addToBackStack(fragment.getClass().getName()).commit();
	}

	/**
	 * Add the first given fragment to the fragment manager
	 *
	 * @param fragments
	 *            The fragment objects; only the first is added to the manager
	 */
	public void addFragmentWithBackStackWithoutAnimation(BaseFragment... fragments) {

		getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		BaseFragment fragment = fragments[0];

		log.debug("[UI] Adding " + fragment.getClass().getName());
		newTransactionWithoutAnimation(fragment).add(getFragmentContainerId(), fragment).addToBackStack(fragment.getClass().getName()).commit();
	}

	/**
	 * Replaces the current fragment with the provided one
	 * 
	 * @param fragment
	 *            The new fragment to set in the view
	 */
	public void replaceFragmentWithBackStack(BaseFragment fragment) {
		log.debug("[UI] Replacing " + fragment.getClass().getName());
        FragmentTransaction transaction = newTransaction(fragment);

		// Unlike the add methods, replace keeps earlier entries, so back returns to the previous
		// fragment.
		transaction.replace(getFragmentContainerId(), fragment).addToBackStack(fragment.getClass().getName()).commit();
	}

	/**
	 * Returns the viewModel associated with this Activity. The default implementation returns an
	 * BaseViewModel, but child classes can override this method to return their own ViewModel
	 * in order to add bindings between the Activity and the ViewModel
	 * 
	 * @see {@link BaseViewModel}
	 */
	public BaseViewModel getViewModel() {
		// Returns a new anonymous model on every call.
		return new BaseViewModel() {};
	}

	/**
	 * Pops the back stack, and if it holds at most one entry, closes the window
	 */
	public void popBackStack() {
		// Same rule as onBackPressed: at most one entry closes the activity.
		if (getFragmentManager().getBackStackEntryCount() > 1) {
			getFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	/**
	 * Set Toolbar title
	 * 
	 * @param title
	 *            The title for the Toolbar
	 * @param showBackButton
	 *            Whether to show a back button in the Toolbar
	 * @param showHomeButton
	 *            Whether to show a Home button in the Toolbar
	 * @param showMoreButton
	 *            Whether to show a More button in the Toolbar
	 */
	public void setToolbarOptions(String title, boolean showBackButton, boolean showHomeButton, boolean showMoreButton) {
        final ActionBar toolbarInstance = getSupportActionBar();
        // Does nothing when no action bar was set up, for example when the status bar is hidden or
        // the layout has no toolbar.
        if(toolbarInstance == null)
            return;
		toolbarInstance.setTitle(title);
		toolbarInstance.setDisplayHomeAsUpEnabled(showBackButton);
        if (acToolbar != null) {
            acToolbar.setIsBackButtonVisible(showBackButton);
        }
		showHomeButton(showHomeButton);
		showMoreButton(showMoreButton);
	}

	/**
	 * Show or hide the button that takes the user to the home page
	 * @param showHomeButton
	 */
	protected void showHomeButton(boolean showHomeButton) {
		if (acToolbar != null) {
			acToolbar.setHomeButtonVisible(showHomeButton);
		}
	}

	/**
	 * Show or hide the More button
	 * @param showMoreButton
	 */
	protected void showMoreButton(boolean showMoreButton) {
		if(acToolbar != null) {
			acToolbar.setShowMoreVisible(showMoreButton);
		}
	}

	private FragmentTransaction newTransaction(BaseFragment fragment) {
        // Enter, exit and pop animations come from the fragment being added.
        return getFragmentManager().beginTransaction().setCustomAnimations(
                fragment.getAnimations().enter,
                fragment.getAnimations().exit,
                fragment.getAnimations().popEnter,
                fragment.getAnimations().popExit);
    }

	private FragmentTransaction newTransactionWithoutAnimation(BaseFragment fragment) {
		return getFragmentManager().beginTransaction();
	}

	public boolean isHideStatusBar() {
		return hideStatusBar;
	}

	public void setHideStatusBar(boolean hideStatusBar) {
		this.hideStatusBar = hideStatusBar;
	}

	/**
	 * Request a permission from the user in order to continue
	 *
	 * @param permission The permission that is being requested
	 * @param requestCode The request code to respond with
	 */
	public void requestPermission(String permission, int requestCode) {
		// The result is delivered to onRequestPermissionsResult with requestCode; no action runs
		// here.
		ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
	}

	public void performPermissionAction(String permission, int requestCode, PermissionAction action) {
        // The action runs immediately only when the permission is already granted; otherwise the
        // caller must handle the result.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            action.perform();
        }
        else {
            requestPermission(permission, requestCode);
        }
	}

	/**
	 * Action performed directly when the permission is already granted
	 */
	public interface PermissionAction {

		/**
		 * Action to perform when the permission is granted
		 */
		void perform();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		log.error("*** CRASH REPORT ***");
		log.error("Exception class: " + ex.getClass().getName());
		log.error("Exception message: " + ex.getMessage());
		log.error("Exception toString: " + ex.toString());
		for (StackTraceElement trace : ex.getStackTrace()) {
			log.error(trace.toString());
		}
		log.error("*** END ***");
		Log.e("CRASH", "Uncaught exception", ex);

		// Ends the process with status 0 after logging, and no other handler runs afterward.
		System.exit(0);
	}
}
