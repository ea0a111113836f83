package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightServices;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Provides an interface for using the Pay-Per-View service in the IFE. The service allows for the purchasing of pay-per-view
 * content through the in-flight service provider. <br><br>
 * The steps for using the pay-per-view service are as follows: <br>
 * <ol type="1">
 * <li>Initialize the PayPerView service with {@link PayPerViewV1#initService(Activity, View, IInFlightCallback, InFlight)}.</li>
 * <li>Call {@link #requestPurchaseInfo(String, PurchaseInfoListener)} to find out whether a purchase is required.</li>
 * <li>Call {@link #startPaymentTransaction(PurchasableBundle, StartPaymentTransactionListener)} to start the payment process,
 *     passing in the selected purchasable bundle.</li>
 * <li>Call {@link #completePaymentTransaction(CompletePaymentTransactionListener)} to complete the payment, or
 *     {@link #cancelPaymentTransaction(CancelPaymentTransactionListener)} to cancel it.</li>
 * </ol>
 */
public class PayPerViewV1
{
	private static final String TAG = PayPerViewV1.class.getSimpleName();

	private PayPerViewController controller;
	private IPayPerViewReadyListener readyListener;

	/**
	 * Creates a new instance of the PayPerView class.
	 * @param activity
	 * @param rootView
	 * @param listener
	 */
	private PayPerViewV1(Activity activity, View rootView, final IPayPerViewReadyListener listener) {
		// This is assigned before the controller is built, so the ready callback finds it even if
		// it fires during construction.
		readyListener = listener;

		// Inside the anonymous listener, "this" would mean the listener itself, so the outer
		// instance is captured here.
		final PayPerViewV1 self = this;
		controller = new PayPerViewController(activity, rootView, new PayPerViewController.IPayPerViewReadyListener() {

			@Override
			public void onPayPerViewReady() {
				if(self.readyListener != null) {
					self.readyListener.onPayPerViewReady(self);
				}
			}
		});
	}

	/**
	 * Initialize the PayPerView service.
	 * @param activity The parent activity for the pay-per-view service.
	 * @param rootView The root view of the activity.
	 * @param callback The IFE callback. This will be called when initialization completes or fails.
	 * @param inFlight The IFE instance. If null, a new one is created.
	 */
	public static void initService(final Activity activity, View rootView, final IInFlightCallback callback, InFlight inFlight) {

		final String serviceName = InFlightServices.PAY_PER_VIEW_V1_SERVICE.getServiceName();
		Log.d(TAG, "Service: "+serviceName);

		if(inFlight == null) {
			inFlight = new InFlight();
		}

		// Returns without creating an instance when the compatibility check fails.
		if (!inFlight.checkCompatibility(activity, serviceName, "03.91.00.1", callback))
			return;

		// Pay-per-view is refused on seatback devices. The callback receives
		// ERROR_SERVICE_UNAVAILABLE instead of an instance.
		if (ServiceUtil.isOnSeatback())
		{
			Log.e(TAG, "Service: " + serviceName + " is not available for seatback. ");
			callback.onInitServiceFailed(serviceName, InFlight.Error.ERROR_SERVICE_UNAVAILABLE);
			return;
		}

		// The new instance is not kept here. The caller only receives it through
		// onInitServiceComplete once the controller reports ready.
		new PayPerViewV1(activity, rootView, new IPayPerViewReadyListener()
		{
			@Override
			public void onPayPerViewReady(PayPerViewV1 payPerViewInstance)
			{
				if(callback != null) {
					callback.onInitServiceComplete(payPerViewInstance, serviceName);
				}
			}
		});
	}

	/**
	 * Set the theme ID that will be used to determine the styling of the pay-per-view form.
	 * @param themeId A theme ID recognized by the PPV service.
	 */
	public void setThemeId(String themeId) {
		controller.setThemeId(themeId);
	}

	/**
	 * Set the language for the payment form.
	 * @param language An ISO standard language code
	 */
	public void setFormLanguage(String language) {
		controller.setFormLanguage(language);
	}

	/**
	 * This call is used to request product purchase information.
	 * The <b>PurchaseInfoListener</b> receives the response data
	 * @param language
	 * @param listener
	 */
	public void requestPurchaseInfo(String language, PurchaseInfoListener listener)
	{
		controller.requestPurchaseInfo(language, listener);
	}

	/**
	 * Called to start a payment transaction.
	 * When the payment transaction is started successfully, {@link StartPaymentTransactionListener}s
	 * {@link StartPaymentTransactionListener#onPaymentTransactionStarted(PurchasableBundle)} will be called.
	 * This will be followed by a call to {@link #completePaymentTransaction(CompletePaymentTransactionListener)} to activate
	 * the bundle.
	 * @param paymentInfo PurchasableBundle identified for purchase.
	 * @param listener The completion listener which will be called after the payment transaction has been started.
	 */
	public void startPaymentTransaction(PurchasableBundle paymentInfo, StartPaymentTransactionListener listener) {
		controller.startPaymentTransaction(paymentInfo, listener);
	}

	/**
	 * Called to complete and activate package purchases.
	 * @param listener The completion listener which will be called after the payment transaction has been completed.
	 */
	public void completePaymentTransaction(CompletePaymentTransactionListener listener) {
		controller.completePaymentTransaction(listener);
	}

	/**
	 * Try to cancel a payment transaction which has been started.
	 * @param listener
	 */
	public void cancelPaymentTransaction(CancelPaymentTransactionListener listener) {
		controller.cancelPaymentTransaction(listener);
	}

	/**
	 * An interface used for the callback method {@link PayPerViewV1#startPaymentTransaction(PurchasableBundle, StartPaymentTransactionListener)}.
	 *
	 */
	public static interface StartPaymentTransactionListener extends Listener {

		/**
		 * <b>StartPaymentTransactionListener</b> is used to signify start of the payment transaction.<br>
		 * After calling the StartPaymentTransaction, you need to call completePaymentTransaction API in order to complete the payment transaction
		 * @param bundle The bundle for which the payment transaction is being started.
		 */
		public void onPaymentTransactionStarted(PurchasableBundle bundle);
	}

	/**
	 * An interface used for the callback method {@link PayPerViewV1#completePaymentTransaction(CompletePaymentTransactionListener)}.
	 *
	 */
	public static interface CompletePaymentTransactionListener extends Listener
	{
		/**
		 * <b>CompletePaymentTransactionListener onPaymentCompleted</b> is used to signify completion of the payment transaction through listener
		 * @param bundle The bundle for which the payment transaction was completed.
		 */
		public void onPaymentCompleted(PurchasableBundle bundle);
	}

	/**
	 * An interface used for the callback method {@link PayPerViewV1#requestPurchaseInfo(String, PurchaseInfoListener)}.
	 *
	 */
	public static interface PurchaseInfoListener extends Listener
	{
		/**
		 * To indicate payment/purchase is required or not for the specified MID(s)
		 * @param isPurchaseRequired Whether purchase is required or not
		 * @param purchaseInfoList The list of {@link PurchasableBundle} objects containing the purchase info.
		 */
		public void itemPurchaseInfo(boolean isPurchaseRequired, List<PurchasableBundle> purchaseInfoList);
	}

	/**
	 * An interface used for the callback method {@link PayPerViewV1#cancelPaymentTransaction(CancelPaymentTransactionListener)}.
	 */
	public static interface CancelPaymentTransactionListener extends Listener
	{
		/**
		 * To indicate payment/purchase is cancelled.
		 * @param purchasableBundle The bundle that is having the payment cancelled.
		 */
		public void onPaymentCanceled(PurchasableBundle purchasableBundle);
	}

	/**
	 * Internal bridge between the controller's ready signal and initService. It is not public.
	 */
	interface IPayPerViewReadyListener {
		void onPayPerViewReady(PayPerViewV1 instance);
	}

	/**
	 * Provides PayPerView error codes.
	 */
	public static enum Error {
		/** General server side error. */
		ERROR_SERVER_ERROR(5001),

		/** Service not found. */
		ERROR_SERVICE_NOT_FOUND(500),

		/** A required field was missing from the request. */
		ERROR_REQUIRED_FIELD_MISSING(400),

		/** Media not found. */
		ERROR_MEDIA_NOT_FOUND(404),

		/** Invalid parameter. */
		ERROR_INVALID_PARAMETER_VALUE(405),

		/** The purchase was declined. */
		ERROR_PURCHASE_DECLINED(406),

		/** The media isn't purchasable. */
		ERROR_MID_NOT_PURCHASABLE(412),

		/** A payment transaction is already in progress. */
		ERROR_PAYMENT_TRANSACTION_ALREADY_IN_PROGRESS(415),

		/** Purchase not required. */
		ERROR_PURCHASE_NOT_REQUIRED(475),

		/** The card could not be validated. */
		ERROR_INVALID_CARD(480),

		/** The purchase is not allowed for the specified card type. */
		ERROR_PURCHASE_NOT_ALLOWED_FOR_CARD_TYPE(485),

		/** Unknown error. */
		UNKNOWN_ERROR(5000);


		/**
		 * The numeric code carried by each constant. It is separate from getErrorId(): for
		 * example, ERROR_SERVER_ERROR has value 5001 but id 0.
		 */
		private int value;

		Error(int value)
		{
			this.value = value;
		}

		/**
		 * Gets an approximate message which summarizes the error and what it means.
		 * @param error An Error instance
		 * @return The string description of the error.
		 */
		public static String getErrorMessage(Error error)
		{
			switch(error) {

				case ERROR_SERVER_ERROR:
					return "General server side error.";

				case ERROR_SERVICE_NOT_FOUND:
					return "Service not found";

				case ERROR_REQUIRED_FIELD_MISSING:
					return "Payment request was not successful due to missing required field.";

				case ERROR_INVALID_CARD:
					return "Card could not be validated.";

				case ERROR_INVALID_PARAMETER_VALUE:
					return "Invalid parameter.";

				case ERROR_MEDIA_NOT_FOUND:
					return "Media not found.";

				case ERROR_MID_NOT_PURCHASABLE:
					return "Media is not purchasable.";

				case ERROR_PURCHASE_DECLINED:
					return "Purchase declined. Insufficient funds.";

				case ERROR_PURCHASE_NOT_ALLOWED_FOR_CARD_TYPE:
					return "Purchase is not allowed for card type. ";

				case ERROR_PURCHASE_NOT_REQUIRED:
					return "Purchase not required.";

				// ERROR_PAYMENT_TRANSACTION_ALREADY_IN_PROGRESS and UNKNOWN_ERROR have no case and
				// end up here. A null error throws NullPointerException at the switch.
				default:
					return "Error code not found.";
			}
		}

		/**
		 * Gets the integer value of this Error instance for use when needing to represent an Error as an int.
		 * @return The ordinal of this Error instance.
		 */
		public final int getErrorId() {
			// The id depends on declaration order, so inserting or reordering constants changes
			// every id after that point. For example, ERROR_MEDIA_NOT_FOUND has id 3 but value
			// 404.
			return this.ordinal();
		}

		/**
		 * Gets an Error instance based of the passed in id.
		 * @param id The ordinal of an error, as returned by {@link #getErrorId()}.
		 * @return The Error instance associated with id. If the id doesn't match an existing error, an
		 *         {@link ArrayIndexOutOfBoundsException} is thrown.
		 */
		public static Error getPaymentErrorById(int id)
		{
			// Valid ids are 0 to 11. A negative id or one of 12 or more throws
			// ArrayIndexOutOfBoundsException.
			return Error.values()[id];
		}
	}

	/**
	 * Denotes a pay-per-view payment status.
	 */
	public static enum PaymentStatus {
		/**
		 * The ordinals of these constants are what IfePayPerViewServiceConnection stores, so new
		 * values must be appended and existing ones not reordered.
		 */
		PAYMENT_INITIATED, PAYMENT_COMPLETED, PAYMENT_CANCELED, PAYMENT_NOT_STARTED, PAYMENT_REQUIRED, PAYMENT_NOT_REQUIRED, MEDIA_NOT_PURCHASABLE, PAYMENT_FAILED
	}

	/**
	 * Thrown when an error is found during a pay-per-view application.
	 */
	static public class PayPerViewException extends Exception
	{
		private Error mError;

		/**
		 * Creates an exception based off of an error.
		 * @param error An error instance.
		 */
		public PayPerViewException(Error error) {
			// The exception message is the text from getErrorMessage for the same error.
			super(Error.getErrorMessage(error));
			mError = error;
		}

		/**
		 * Returns the error associated with this exception.
		 * @return The error associated with this exception.
		 */
		public Error getError() {
			return mError;
		}
	}

	/**
	 * The base listener for all callbacks coming from the {@link PayPerViewV1} class.
	 */
	public static interface Listener
	{
	   /**
	    * Called when an error is encountered.
	    * @param error An instance of {@link Error} containing the error code.
	    */
	   public void onPayPerViewError(Error error);
	}
}
