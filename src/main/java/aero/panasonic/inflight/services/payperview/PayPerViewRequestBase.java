package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.ifedataservice.aidl.PayPerViewRequestParcelable;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.RequestType;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The base class for all the requests in {@link PayPerViewController} needs to extend this class.
 * It's purpose is to provide a common interface for all the requests and perform operations like
 * callbacks, error handling, etc.
 * 
 */
abstract class PayPerViewRequestBase
{
    private static final String TAG = PayPerViewRequestBase.class.getSimpleName();

    /**
     * The instance of the {@link PayPerViewController}
     */
    protected PayPerViewController controller;

    /**
     * The {@link PayPerViewV1.Listener} for this request
     */
    protected PayPerViewV1.Listener listener;

    /**
     * The associated PPV token
     */
    protected String ppvToken;

    /**
     * The associated payment token
     */
    protected String paymentToken;

    /**
     * The unique identifier for this request. It is set by {@link #setRequestId(String)}
     */
    private String mRequestId;

    /**
     * The type of request
     */
    private RequestType mRequestType;

    /**
     * The private handler which runs on the client's Looper
     */
    private Handler mClientHandler;

    /**
     * Constructor
     * @param controller
     * @param type
     * @param listener
     */
    public PayPerViewRequestBase(PayPerViewController controller, RequestType type, PayPerViewV1.Listener listener)
    {
        this.controller = controller;
        this.mRequestType = type;
        this.listener = listener;

        // Without a controller the constructor stops here. No handler is created and both tokens
        // stay null, which the getters turn into empty strings.
        if (this.controller == null)
        {
            Log.e(TAG, "PayPerViewController cannot be null!");
            return;
        }

        if (controller == null)
        {
            Log.w(TAG, "PayPerViewController is null!");
            return;
        }

        // Callbacks are delivered on the Looper of the thread that built the request. Without one,
        // they go to the main thread.
        if(mClientHandler == null) {
            // if the constructor is invoked from a thread that has Looper that can be used
            // create Handler with the Looper of that thread
            if (Looper.myLooper() != null) {
                // The no-argument Handler binds to the current thread's Looper, which was just
                // checked to exist.
                mClientHandler = new Handler();
            }
            else {
                // otherwise callbacks on the listener run on the main-thread
                mClientHandler = new Handler(Looper.getMainLooper());
            }
        }

        if (this.controller != null)
        {
            // Both tokens are copied once at construction, so later changes in the controller are
            // not seen by this request.
            ppvToken = this.controller.getPpvToken();

            paymentToken = this.controller.getPaymentToken();
        }
    }

    /**
     * Get the unique identifier of this request.
     * @return the requestId, or null if it has not been set yet
     */
    protected String getRequestId() {
        return mRequestId;
    }

    /**
     * Get the request type
     * @return
     */
    protected RequestType getRequestType() {
        return mRequestType;
    }

    /**
     * Gets the associated PPV token.
     * @return The PPV token, or empty string
     */
    protected String getPpvToken()
    {
        return ppvToken == null ? "" : ppvToken;
    }

    /**
     * Gets the associated payment token
     * @return The payment token, or empty string
     */
    protected String getPaymentToken()
    {
        return paymentToken == null ? "" : paymentToken;
    }

    /**
     * Sets the special request identifier for this request parcelable.
     * @param id
     */
    protected void setRequestId(String id) {
        mRequestId = id;
    }

    /**
     * Dispatch the error to the listener
     * @param error
     */
    protected void onPayPerViewError(final PayPerViewV1.Error error)
    {
        // run on the client's Looper
        post(new Runnable()
        {
            @Override
            public void run() {
                // The listener is read when the runnable runs on the client Looper, not when it is
                // posted.
                if (listener != null)
                {
                    Log.e(TAG, "error received: " + error.name());
                    listener.onPayPerViewError(error);
                }
                else
                {
                    Log.e(TAG, "error received, but the listener is null. error: " + error.toString());
                }
            }
        });
    }

    /**
     * Parses the received JSON data using the specific parser.
     * @param json
     * @return
     */
    protected abstract Object parsingJson(String json);

    /**
     * Hands this request to the {@link PayPerViewController} for execution.
     */
    protected void executeAsync()
    {
        // Execution is handed to the controller. This requires a non-null controller.
        this.controller.sendRequest(this);
    }

    /**
     * Abort the processing of this request
     */
    protected void cancel() {
        this.controller.cancelRequest(this);
    }

    /**
     * Runs the runnable on the client's Looper
     * @param r
     */
    protected void post(Runnable r) {
        // Every listener callback of a request goes through this handler, so it lands on the
        // client's thread.
        mClientHandler.post(r);
    }

    /**
     * Invoked when the data for this request is received.
     * @param data
     */
    protected abstract void onPayPerViewDataReceived(Bundle data);

    /**
     * Dispatch the error to the listener
     * @param status
     */
    protected void handleError(int status)
    {
        // map the status code to an error
        switch(status)
        {
            // Codes are matched by these cases, not looked up from Error's stored values. A code
            // without a case, such as 412 or 415, becomes UNKNOWN_ERROR.
            case 404:
                post(PayPerViewV1.Error.ERROR_MEDIA_NOT_FOUND);
                break;

            case 405:
                post(PayPerViewV1.Error.ERROR_INVALID_PARAMETER_VALUE);
                break;

            case 406:
                post(PayPerViewV1.Error.ERROR_PURCHASE_DECLINED);
                break;

            case 407:
                post(PayPerViewV1.Error.ERROR_SERVER_ERROR);
                break;

            case 408:
                post(PayPerViewV1.Error.ERROR_PURCHASE_NOT_ALLOWED_FOR_CARD_TYPE);
                break;

            // 500, 501 and 502 all map to the same error.
            case 501:
                post(PayPerViewV1.Error.ERROR_SERVICE_NOT_FOUND);
                break;

            case 500:
                post(PayPerViewV1.Error.ERROR_SERVICE_NOT_FOUND);
                break;

            case 502:
                post(PayPerViewV1.Error.ERROR_SERVICE_NOT_FOUND);
                break;

            case 400:
                post(PayPerViewV1.Error.ERROR_REQUIRED_FIELD_MISSING);
                break;

            default:
                post(PayPerViewV1.Error.UNKNOWN_ERROR);
                break;
        }
    }

    /**
     * Dispatch the error to the listener
     * @param error
     */
    protected void post(final PayPerViewV1.Error error)
    {
        // Unlike onPayPerViewError, nothing is logged, and the error is dropped silently when
        // there is no listener.
        post(new Runnable()
        {
            @Override
            public void run() {
                if (listener != null)
                {
                    listener.onPayPerViewError(error);
                }
            }
        });
    }

    /**
     * Convert the request object to its parcelable representation and return
     * the same.
     * @return {@link PayPerViewRequestParcelable}
     */
    protected abstract PayPerViewRequestParcelable toPayPerViewRequestParcelable();

    /**
     * Ends a request. Called by {@link #finalize()}
     */
    protected abstract void onStop();

    /**
     * Called when the request is destroyed.
     * @see java.lang.Object#finalize() 
     */
    @Override
    protected void finalize() throws Throwable {
        Log.v(TAG, "finalized called: ");
        // This runs only when the garbage collector finalizes the request, so the time at which
        // onStop is called is not predictable.
        onStop();
        super.finalize();
    }
}
