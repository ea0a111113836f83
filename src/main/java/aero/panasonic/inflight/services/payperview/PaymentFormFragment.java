package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.utils.Log;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Fragment which provides an empty view
 * Enables persistence of fragment across Activity restart.
 * The fragment is used to show the payment form
 *
 */
public class PaymentFormFragment extends Fragment
{
	private static final String TAG = PaymentFormFragment.class.getSimpleName();

	/**
	 * Used for tracking payment form visibility
	 */
	enum FormVisibility
	{
		VISIBLE,
		GONE,
		DEFAULT
	}

	// root view of the activity
	private View rootView;

	/**
	 * Track the visibility of the payment form
	 */
	FormVisibility visibility = FormVisibility.DEFAULT;

	/**
	 * The parent {@link PayPerViewController}
	 */
	private PayPerViewController controller;

	/**
	 * Instance of the fragment
	 */
	private static PaymentFormFragment instance;
	/**
	 * The web view that displays the form
	 */
	PaymentWebView webView;
	/***
	 * Handler to the Main Thread
	 */
	private Handler mHandler;
	/**
	 * Layout holding the {@link #webView}
	 */
	private RelativeLayout containerLayout;
	/**
	 * The payment form request
	 */
	StartPaymentRequest paymentForm;

	/**
	 * The Purchasable bundle received in the form
	 */
	private PurchasableBundle purchasableBundle;

	/**
	 * Default constructor
	 */
	public PaymentFormFragment() {}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreate(): ");
		super.onCreate(savedInstanceState); 
			// The retained instance survives activity recreation, so webView, paymentForm and
			// visibility carry over to the new activity.
			this.setRetainInstance(true); 
		// The static reference always points at the latest created fragment. getParentActivity and
		// getApplicationContext depend on it.
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView(): " + visibility);
		// showPaymentForm posts through this handler, so it can only be called after onCreateView
		// has run.
		mHandler = new Handler(Looper.getMainLooper());
		instance = this;

		// A retained form is placed over the new rootView directly. null is returned because the
		// fragment has no view of its own.
		if(visibility == FormVisibility.VISIBLE && webView != null)
		{
			attachWebView();
			return null;
		}
		else if(visibility == FormVisibility.VISIBLE && webView == null)
		{
			// Visible but without a web view: it is created on the main thread and the form URL is
			// loaded again. This needs paymentForm to be set.
			mHandler.post(new Runnable()
			{
				@Override
				public void run() {
					visibility = FormVisibility.VISIBLE;
					// create the webView if there is none yet
					if (webView == null)
					{
						webView = new PaymentWebView(PaymentFormFragment.getParentActivity());
						webView.setPaymentFormFragment(PaymentFormFragment.this);
					}

					attachWebView();
					webView.loadUrl(paymentForm.getRequestUrl());
				}
			});

			return null;
		}
		else
		{
			return null;
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
			// The container is detached so it does not stay inside the destroyed activity's view
			// hierarchy.
			Log.d(TAG, "Destroying the View");

			// detach the container view from its parent
			if(containerLayout != null && containerLayout.getParent() != null)
			{
				((ViewGroup) containerLayout.getParent()).removeView(containerLayout);
			}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// registers the activity as a listener if the form is still visible
		if (this.visibility == FormVisibility.VISIBLE && paymentForm != null &&
			getParentActivity() instanceof PayPerViewV1.StartPaymentTransactionListener )
		{
			// After recreation, the new activity takes over as the start listener, if it
			// implements the interface.
			paymentForm.setStartListener((PayPerViewV1.StartPaymentTransactionListener)getParentActivity());
		}
	}

	@Override
	public void onDestroy() 
	{
		try
		{
			Activity activity = getParentActivity();

			// On a configuration change the retained form state is kept. Only a real teardown
			// cleans up the web view and resets visibility to DEFAULT.
			if (activity != null && !activity.isChangingConfigurations())
			{
				// destroy the view
				if (containerLayout != null)
				{
					if (containerLayout.getParent() != null)
					{
						ViewGroup parent = ((ViewGroup) containerLayout.getParent());
						parent.removeView(containerLayout);
					}
				}

				if(webView != null)
				{
					webView.cleanup();
				}

				webView = null;
				visibility = FormVisibility.DEFAULT;
				containerLayout = null;
				rootView = null;
			}

			// clean the instance
			instance = null;
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error in OnDestroy(): " + e.getMessage());
		}
		finally
		{
			super.onDestroy();
		}
	}    

	@Override
	public void onDetach() 
	{
		super.onDetach();
	}

	/**
	 *  Gets the Activity associated with this Fragment or Null if there is no
	 *  fragment instance. This is using a static instance.
	 * @return
	 */
	protected static Activity getParentActivity() {
		if (instance != null)
			return instance.getActivity();
		else 
			return null;
	}

	/**
	 *  Gets the Application context
	 * @return
	 */
	protected static Context getApplicationContext() {
		if (instance != null)
			return instance.getActivity().getApplicationContext();
		else 
			return null;
	}

	/**
	 * Set the parent controller
	 * @param controller
	 */
	protected void setPayPerViewController(PayPerViewController controller)
	{
		this.controller = controller;
	}

	/**
	 * Method called by the {@link PayPerViewController} to indicate visiblity of a payment form
	 * @param request
	 */
	protected void showPaymentForm(final StartPaymentRequest request)
	{
		// The form is shown only when the bundle's status is PAYMENT_REQUIRED and it is not
		// already visible. Otherwise the request is just stored.
		this.paymentForm = request;
		this.purchasableBundle = paymentForm.getPurchasableBundle();

		// show the web form only if the payment is required
		if(this.purchasableBundle.getPaymentStatus() == PayPerViewV1.PaymentStatus.PAYMENT_REQUIRED &&
			visibility != FormVisibility.VISIBLE)
		{
			// posting to the Main Thread
			mHandler.post(new Runnable()
			{
				@Override
				public void run() {
					visibility = FormVisibility.VISIBLE;
					// create the webView if there is none yet
					if (webView == null)
					{
						// An existing web view is reused, so later requests only reload the URL.
						webView = new PaymentWebView(getParentActivity());
						webView.setPaymentFormFragment(PaymentFormFragment.this);
					}

					attachWebView();
					webView.loadUrl(paymentForm.getRequestUrl());
				}
			});
		}
	}

	/***
	 *  Method to attach the {@link PaymentWebView} to this fragment for laying it out over the existing activty
	 */
	final void attachWebView()
	{
		// create a parent container for the webview
		RelativeLayout.LayoutParams relParams =new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				// A new container is built on each attach, and the web view is moved into it from
				// any earlier parent.
				containerLayout = new RelativeLayout(getParentActivity());
				// set the root layout params
				containerLayout.setLayoutParams(relParams);

			// Remove any existing parent view for the WebView
			if (webView.getParent() != null)
			{
				ViewGroup parent = ((ViewGroup) webView.getParent());
				parent.removeView(webView);
			}

		// set the params for webView
		webView.setLayoutParams(relParams);
		// give a handle to to webView
		webView.setPopupViewGroup(containerLayout);
		// add this over the root container
		containerLayout.addView(webView);

		// Remove its parent view if set before
		if(containerLayout.getParent() != null)
		{
			// Remove the parent view
			((ViewGroup) containerLayout.getParent()).removeView(containerLayout);
		}

		// rootView must have been set through setRootView and must be a ViewGroup, or this cast
		// fails.
		final ViewGroup currentContainer = (ViewGroup) rootView;

		// finally add the webView container to the activity
		currentContainer.addView(containerLayout);
	}

	/**
	 * Called when the form needs to be hidden
	 */
	final void hidePaymentForm()
	{
		// update the flag
		visibility = FormVisibility.GONE;
		// notify the controller 
		if (controller != null) {
			// This only marks the form GONE and notifies the controller. The views are not removed
			// here.
			controller.checkPaymentTransaction(paymentForm);
		}
	}

	/**
	 * Check for form visibility
	 * @return
	 */
	final boolean isFormVisible()
	{
		return visibility == FormVisibility.VISIBLE;
	}

	/**
	 * Sets the root view of the current Activity
	 * @param view
	 */
	final void setRootView(View view)
	{
		this.rootView = view;
	}
}
