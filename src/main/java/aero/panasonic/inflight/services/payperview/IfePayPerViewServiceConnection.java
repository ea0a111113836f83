package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.ifeaodservice.IfeAodService;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Class responsible the setup/teardown logic for {@link IfeAodService} in the context
 * of this service.
 */
final class IfePayPerViewServiceConnection implements ServiceConnection
{
	private static final String TAG = IfePayPerViewServiceConnection.class.getSimpleName();

	/**
	 * Notified when the connection to the {@link IfeAodService} is established.
	 *
	 */
	interface IAodConnectionListener
	{
		void onAodServiceConnected();
	}

	/**
	 * The {@link IfeAodService} instance
	 */
	private IfeAodService ifeAodService = null;

	/**
	 * The connection listener
	 */
	private IAodConnectionListener connectionListener;

	/**
	 * The application context
	 */
	private Context mContext;

	/**
	 * Constructor. Sets up the connection with the {@link IfeAodService}.
	 * @param context
	 */
	protected IfePayPerViewServiceConnection(Context context)
	{
		this.mContext = context;
		Log.v(TAG, "Binding to IfeAodService");
		// Binding only starts here. ifeAodService stays null until onServiceConnected runs, so
		// every accessor checks isConnected() first.
		new ServiceUtil(context).bindToIfeAodService(IfeAodService.AOD_SERVICE_ACTION, this, 73);
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Log.v(TAG, "onServiceDisconnected(" +name+")");
		// After a disconnect the getters fall back to their defaults and the setters do nothing
		// until the service connects again.
		ifeAodService = null;
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast to IfeAodService.LocalBinder, so this connection only works with a
		// binder of that type.
		Log.v(TAG, "onServiceConnected("+name+", " + service.toString() +")");

		// get the instance object to access public methods
		ifeAodService = ((IfeAodService.LocalBinder)service).getService();

		// now call the callback for AOD service connected
		if (connectionListener != null)
		{
			// Only a listener set before the connection completes is notified. One set later gets
			// no callback for this connection.
			connectionListener.onAodServiceConnected();
		}
	}

	/**
	 * Sets an {@link IAodConnectionListener}.
	 * @param listener
	 */
	final void setConnectionListener(IAodConnectionListener listener)
	{
		// Set this before the service connects if the connection callback is needed.
		this.connectionListener = listener;
	}

	/**
	 * 
	 * @return true if connected to {@link IfeAodService}, else false
	 */
	final boolean isConnected()
	{
		return ifeAodService != null;
	}

	/**
	 * Set a payment token to the {@link IfeAodService} instance. In case of an error, it is
	 * suppressed.
	 * @param paymentToken
	 */
	final void setPaymentToken(String paymentToken)
	{
		try
		{
			if (isConnected())
			{
				// While not connected the token is dropped silently, and no error reaches the
				// caller.
				ifeAodService.updatePaymentToken(paymentToken);
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Gets the payment token from the {@link IfeAodService} instance. In case of an error, it is
	 * suppressed and an empty string is returned.
	 * @return the payment token
	 */
	final String getPaymentToken()
	{
		// An empty string is returned when not connected, or when the service call throws.
		String paymentToken = "";

		try
		{
			if (isConnected())
			{
				paymentToken = ifeAodService.getPaymentToken();
			}
		}
		catch(Exception e)
		{
		}

		return paymentToken;
	}

	/**
	 * Sets the PPV token to the {@link IfeAodService} instance and marks the payment as completed.
	 * In case of an error, it is suppressed.
	 * @param ppvToken
	 */
	final void completePayment(String ppvToken)
	{
		try
		{
			if (isConnected())
			{
				// The PPV token is stored before the status. If storing the token throws, the
				// status is not marked completed.
				ifeAodService.updatePpvToken(ppvToken);
				// flag the transaction has been completes
				ifeAodService.updatePaymentStatus(PayPerViewV1.PaymentStatus.PAYMENT_COMPLETED.ordinal());
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Gets the PPV token from the {@link IfeAodService} instance. In case of an error, it is
	 * suppressed and an empty string is returned.
	 * @return the PPV token
	 */
	protected final String getPpvToken()
	{
		String mPpvToken = "";

		try
		{
			if (isConnected())
			{
				mPpvToken = ifeAodService.getPpvToken();
			}
		}
		catch(Exception e)
		{
		}

		return mPpvToken;
	}

	/**
	 * Gets the locally stored PurchasableBundle from the {@link IfeAodService} instance. In case of an error,
	 * it is suppressed.
	 * If it cannot be read, a new object is returned.
	 * @return the stored bundle
	 */

	final PurchasableBundle getPurchasableBundle()
	{
		// A fresh empty bundle is returned when not connected, or when reading or parsing the
		// stored JSON fails.
		PurchasableBundle bundle = new PurchasableBundle();

		try
		{
			if (isConnected())
			{
				bundle = PurchasableBundle.fromJson((ifeAodService.getPurchasableBundle()));
			}
		}
		catch(Exception e)
		{
		}

		return bundle;
	}

	/**
	 * Updates the payment status to the locally maintained {@link IfeAodService} instance.
	 * @param paymentStatus
	 */
	final void updatePaymentStatus(PayPerViewV1.PaymentStatus paymentStatus)
	{
		if (isConnected())
		{
			// The status is stored as its ordinal, so PaymentStatus constants must keep their
			// order. Unlike the other methods, exceptions here reach the caller.
			ifeAodService.updatePaymentStatus(paymentStatus.ordinal());
		}
	}

	/**
	 * Stores the purchasable bundle in the {@link IfeAodService} instance. In case of an error,
	 * it is suppressed.
	 * @param purchasableBundle
	 */
	final void setPurchasableBundle(PurchasableBundle purchasableBundle)
	{
		try
		{
			if (isConnected())
			{
				ifeAodService.setPurchasableBundle(purchasableBundle.toJson());
			}
		}
		catch(Exception e)
		{
		}

	}

	/**
	 * Destroys this connection. Unbinds from the {@link IfeAodService} and cleans up.
	 */
	protected final void onDestroy()
	{
		try
		{
			Log.v(TAG, "Unbinding the service connection");

			if (mContext != null && isConnected())
			{
				mContext.unbindService(this);
			}

			// Clearing the listener stops a later connection from calling back into a destroyed
			// owner.
			connectionListener = null;
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error in OnDestroy(): " + e.getMessage());
		}
	}
}
