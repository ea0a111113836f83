/*
 * Coordinates pay-per-view requests between client code, a bound remote data service and an
 * on-screen payment form fragment. Client calls such as requestPurchaseInfo or
 * startPaymentTransaction build request objects, and sendRequest holds them until the data service
 * is bound. RequestThread then turns them into Messages that RequestHandler runs on a background
 * looper through DataServiceConnection. Service results arrive on binder callbacks, are matched to
 * their request by id through activeRequests, and are posted back to the same handler, which calls
 * the request's success or error method. Payment state such as the purchasable bundle and the
 * tokens lives in IfePayPerViewServiceConnection, and completePaymentTransaction only proceeds
 * after checkPurchaseRequired has marked the payment as initiated.
 */
package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.ifedataservice.aidl.IDataApi;
import aero.panasonic.inflight.services.ifedataservice.aidl.IPayPerViewCallback;
import aero.panasonic.inflight.services.service.DataError;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.RequestType;
import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.selvarel.stream.BlockDecipher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Also acts as the connection listener of IfePayPerViewServiceConnection, so that connection
 * becoming ready is forwarded to the client's IPayPerViewReadyListener.
 */
class PayPerViewController implements IfePayPerViewServiceConnection.IAodConnectionListener {

    private static final String TAG = PayPerViewController.class.getSimpleName();
    /**
     * Four key characters handed to BlockDecipher by decodeString, in the order B, A, C, D; they
     * are assigned by the static initializer below.
     */
    private static char keyCharA;
    private static char keyCharB;
    private static char keyCharC;
    private static char keyCharD;

    static void initDecodeKey() {
        keyCharA = (char) 0xba4d;
        keyCharB = (char) 0x5ab6;
        keyCharC = (char) 0xc209;
        keyCharD = (char) 0xbe50;
    }
    static {
        // Runs once at class load, so the key characters are set before any constructor can call
        // decodeString.
        initDecodeKey();
    }

    /**
     * Handler configured to handle request of retrieving PayPerViewData. These
     * requests are processed by underlying IfeDataService.
     */
    static final class RequestHandler extends Handler {

        /**
         * Ordinals double as Message.what values: senders store ordinal() and handleMessage maps
         * back with values()[what], so both sides stay consistent as long as every sender uses
         * ordinal().
         */
        public static enum MessageId {
            MsgSendRequest, MsgNotifyResponse, MsgNotifyError, MsgCancelRequest
        }

        ;

        private DataServiceConnection dataServiceConnection;
        private PayPerViewController controller;

        public RequestHandler(Looper looper, DataServiceConnection connection, PayPerViewController controller) {
            super(looper);
            this.dataServiceConnection = connection;
            this.controller = controller;
        }

        @Override
        public final void handleMessage(Message msg) {
            Log.v(TAG, new StringBuilder("handleMessage() ").append(msg.toString()).toString());
            // msg.obj always carries the PayPerViewRequestBase the message was built for; the
            // Bundle carries only the response or the error details.
            MessageId msgId = MessageId.values()[msg.what];
            Bundle data = msg.getData();
            PayPerViewRequestBase request = (PayPerViewRequestBase) msg.obj;

            switch (msgId) {
                case MsgSendRequest:
                    dataServiceConnection.sendPayPerViewRequest(request);
                    break;
                case MsgCancelRequest:
                    dataServiceConnection.cancelPayPerViewRequest(request);
                    break;
                // The response Bundle was packed under "RESPONSE" by RequestThread.notifyResponse;
                // a null request means no active request matched the service's id, and the result
                // is dropped.
                case MsgNotifyResponse:
                    Bundle response = data.getParcelable("RESPONSE");
                    if (request != null) {
                        request.onPayPerViewDataReceived(response);
                    }
                    break;
                // Errors marked as payment errors come from local checks in the controller and use
                // the payment error table; all others carry a DataError id from the service and
                // are translated below.
                case MsgNotifyError:
                    if (request != null) {
                        int dataError = data.getInt("ERROR_ID");
                        boolean isPaymentError = data.getBoolean("IS_PAYMENT_ERROR");
                        PayPerViewV1.Error error = PayPerViewV1.Error.UNKNOWN_ERROR;
                        if (isPaymentError) {
                            error = PayPerViewV1.Error.getPaymentErrorById(dataError);
                        } else {
                            // Any DataError not listed in this switch leaves error at
                            // UNKNOWN_ERROR.
                            DataError obtainedError = DataError.getDataErrorById(dataError);

                            switch (obtainedError) {

                                case DATA_ERROR_SERVICE_NOT_FOUND:
                                    error = PayPerViewV1.Error.
                                            ERROR_SERVICE_NOT_FOUND;
                                    break;

                                case DATA_ERROR_SERVER_ERROR:
                                    error = PayPerViewV1.Error.
                                            ERROR_SERVER_ERROR;
                                    break;

                                case DATA_ERROR_REQUIRED_FIELD_MISSING:
                                    error = PayPerViewV1.Error.
                                            ERROR_REQUIRED_FIELD_MISSING;
                                    break;

                                case DATA_ERROR_UNKNOWN_ERROR:
                                    error = PayPerViewV1.Error.
                                            UNKNOWN_ERROR;
                                    break;

                                // Network failures and timeouts are reported to the client as
                                // ERROR_SERVER_ERROR, the same as a real server error.
                                case DATA_ERROR_NETWORK_ERROR:
                                    error = PayPerViewV1.Error.
                                            ERROR_SERVER_ERROR;
                                    break;

                                case DATA_ERROR_TIMEOUT:
                                    error = PayPerViewV1.Error.
                                            ERROR_SERVER_ERROR;
                                    break;
                            }
                        }
                        request.onPayPerViewError(error);
                    }
                    break;
            }
        }
    }

    /**
     * Thread dedicated for handling PayPerViewRequests
     */
    static final class RequestThread extends HandlerThread {

        private DataServiceConnection dataServiceConnection;
        private PayPerViewController controller;
        private RequestHandler requestHandler;
        /**
         * Messages built while requestHandler is still null, in arrival order.
         */
        private List<Message> pendingMessages;

        public RequestThread(DataServiceConnection connection, PayPerViewController controller) {
            super
                    (new StringBuilder().
                    append(TAG).
                    append(".HandlerThread").toString(), android.os.Process.THREAD_PRIORITY_BACKGROUND);

            this.dataServiceConnection = connection;
            this.controller = controller;
            pendingMessages = new ArrayList<Message>();

            if (dataServiceConnection == null) {
                Log.e(TAG, "ifeDataServiceConnection is null!");
            }
        }

        @Override
        protected final void onLooperPrepared() {
            super.onLooperPrepared();
            requestHandler = new RequestHandler
                    (getLooper(), dataServiceConnection, controller);
            Log.v(TAG, new StringBuilder().
                    append("onLooperPrepared().. ").
                    append(requestHandler).
                    append(": MessageQueue size: ").
                    append(pendingMessages.size()).toString());

            while (!pendingMessages.isEmpty()) {
                requestHandler.sendMessage(pendingMessages.remove(0));
            }
        }

        /**
         * Removes queued messages of all four kinds and drops the handler; finalize calls it right
         * after quit, so nothing left in the queue is delivered.
         */
        protected final void cleanup() {
            if (requestHandler != null) {
                requestHandler.removeMessages(RequestHandler.MessageId.MsgNotifyResponse.ordinal
                        ());
                requestHandler.removeMessages(RequestHandler.MessageId.MsgCancelRequest.ordinal());
                requestHandler.removeMessages(RequestHandler.MessageId.MsgSendRequest.ordinal());
                requestHandler.removeMessages(RequestHandler.MessageId.MsgNotifyError.ordinal());
                requestHandler = null;

            }
        }

        /**
         * Wraps a request in a MsgSendRequest message, or buffers it if the looper is not ready
         * yet. Only the five request types listed below are forwarded; any other type falls to the
         * default branch and is silently ignored.
         */
        public final void sendRequest(final PayPerViewRequestBase request) {
            Log.v(TAG, new StringBuilder("sendPayPerViewRequest() ").append
                    (request.getRequestType()).toString());

            Message message = new Message();
            message.obj = request;
            Bundle bundle = new Bundle();
            RequestType requestType = request.getRequestType();



            switch (requestType) {
                case REQUEST_PAYPER_VIEW_CHECK_PURCHASE_REQUIRED:
                case REQUEST_PAYPER_VIEW_CHECK_PAYMENT_REQUIRED:
                case REQUEST_PAYPER_VIEW_START_PAYMENT_TRANSACTION:
                case REQUEST_PAYPER_VIEW_COMPLETE_PAYMENT_TRANSACTION:
                case REQUEST_PAYPER_VIEW_CANCEL_PAYMENT_TRANSACTION:
                    Log.v(TAG, new StringBuilder("sendPayPerViewRequest() ").append
                            (requestHandler).toString());
                    message.setData(bundle);
                    message.what = RequestHandler.MessageId.MsgSendRequest.ordinal();

                    // A null handler means onLooperPrepared has not run yet; the message is
                    // buffered and later sent by that method.
                    if (requestHandler != null) {
                        Log.v(TAG, new StringBuilder("sendPayPerViewRequest() to handler")
                                .append(request.getRequestType()).toString());
                        requestHandler.sendMessage(message);
                    } else {
                        pendingMessages.add(message);
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Same path as sendRequest but with MsgCancelRequest, and limited to the same five request
         * types; the handler cancels the request by the id that was set when it was sent.
         */
        public final void cancelRequest(final PayPerViewRequestBase request) {
            Log.v(TAG, new StringBuilder().append("sendPayPerViewCancelRequest() ").append
                    (request.toString()).toString());

            Message message = new Message();
            message.obj = request;
            Bundle bundle = new Bundle();
            RequestType requestType = request.getRequestType();
            switch (requestType) {
                case REQUEST_PAYPER_VIEW_CHECK_PURCHASE_REQUIRED:
                case REQUEST_PAYPER_VIEW_CHECK_PAYMENT_REQUIRED:
                case REQUEST_PAYPER_VIEW_START_PAYMENT_TRANSACTION:
                case REQUEST_PAYPER_VIEW_COMPLETE_PAYMENT_TRANSACTION:
                case REQUEST_PAYPER_VIEW_CANCEL_PAYMENT_TRANSACTION:
                    message.setData(bundle);
                    message.what = RequestHandler.MessageId.MsgCancelRequest.ordinal();
                    if (requestHandler != null) {
                        requestHandler.sendMessage(message);
                    } else {
                        pendingMessages.add(message);
                    }

                    break;

                default:
                    break;
            }

        }

        /**
         * Called from a binder thread by the data service callback. Unlike sendRequest it does not
         * buffer, so it relies on onLooperPrepared having created the handler.
         */
        protected final void notifyResponse(PayPerViewRequestBase request, Bundle response) {
            Log.v(TAG, "notifyResponse()");
            if (request == null) {
                Log.v(TAG, "Request is null");
                return;
            }

            Message message = new Message();
            message.obj = request;

            Bundle data = new Bundle();
            data.putParcelable("RESPONSE", response);
            message.setData(data);
            message.what = RequestHandler.MessageId.MsgNotifyResponse.ordinal();
            requestHandler.sendMessage(message);

        }

        /**
         * Also used by the controller's own argument checks, with isPaymentError true. The error
         * message is stored in the bundle, but handleMessage reads only ERROR_ID and
         * IS_PAYMENT_ERROR; a null request produces no message at all.
         */
        protected final void notifyError(PayPerViewRequestBase request, int errorId, String
                errorMsg, boolean isPaymentError) {
            Log.v(TAG, "notifyError(): " + errorMsg);

            if (request == null) {
                return;
            }

            Message message = new Message();
            message.obj = request;

            Bundle data = new Bundle();
            data.putInt("ERROR_ID", errorId);
            data.putString("ERROR_MSG", errorMsg);
            data.putBoolean("IS_PAYMENT_ERROR", isPaymentError);
            message.setData(data);
            message.what = RequestHandler.MessageId.MsgNotifyError.ordinal();
            requestHandler.sendMessage(message);
        }
    }

    /**
     * Inner, non-static class so it can reach the controller's requestThread, activeRequests,
     * pendingRequests and ownerHashCode.
     */
    class DataServiceConnection implements ServiceConnection {

        private final String TAG = DataServiceConnection.class.getSimpleName();

        private IDataApi dataApi = null;
        /**
         * Binder callbacks for results of sent requests. Each one removes its request from
         * activeRequests by id and hands it to the handler thread, so an id is consumed once and a
         * second callback for the same id finds null and is dropped.
         */
        private IPayPerViewCallback payPerViewCallback = new
                IPayPerViewCallback.Stub() {
                    @Override
                    public void onPayPerViewRequestSuccess(String requestId, Bundle response)
                            throws RemoteException {
                        Log.v(TAG, "onPayPerViewRequestSuccess: " + response);

                        if (requestThread != null) {
                            PayPerViewRequestBase request = activeRequests.remove
                                    (requestId);
                            requestThread.notifyResponse(request, response);
                        }
                    }

                    @Override
                    public void onPayPerViewRequestError(String requestId, int errorId,
                                                         final String errorMessage) throws RemoteException {
                        Log.d(TAG, "onPayPerViewRequestError: " + errorMessage);

                        if (requestThread != null) {
                            PayPerViewRequestBase request = activeRequests.remove
                                    (requestId);
                            requestThread.notifyError(request, errorId, errorMessage, false);
                        }
                    }
                };

        /**
         * The controller uses this to decide between forwarding a request now and queuing it in
         * pendingRequests.
         */
        public final boolean isConnected() {
            return dataApi != null;
        }

        @Override
        public void onServiceConnected(final ComponentName name, IBinder service) {
            Log.v(TAG, new StringBuilder("onServiceConnected(").append(name).append(")").toString
                    ());
            if (service != null) {
                dataApi = IDataApi.Stub.asInterface(service);
            }
            if (dataApi != null) {
                Log.v(TAG, "Service bound succeed!");
                try {
                    dataApi.registerPayPerView(payPerViewCallback, ownerHashCode);
                    // Flushed requests go through requestThread.sendRequest, which itself buffers
                    // them if the handler thread's looper is not ready yet.
                    for (PayPerViewRequestBase base : pendingRequests) {
                        requestThread.sendRequest(base);
                    }

                    pendingRequests.clear();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "aidl call error!");
                }
                Log.v(TAG, "register callback succeed!");
            }
        }

        /**
         * Runs on the handler thread. The service returns an id for the request, which is stored
         * on the request and used as the key in activeRequests so the binder callback can find it
         * again. When disconnected the request is dropped without any callback.
         */
        public final void sendPayPerViewRequest(PayPerViewRequestBase request) {
            if (request == null || dataApi == null) {
                return;
            }
            Log.v(TAG, "sendPayPerViewRequest..");

            try {
                String requestId = dataApi.sendPayPerViewRequest(request.toPayPerViewRequestParcelable(),
                        ownerHashCode);
                request.setRequestId(requestId);
                activeRequests.put(requestId, request);
            } catch (RemoteException e) {
                Log.e(TAG, new StringBuilder("Error in sendPayPerViewRequest..").append(e
                        .getMessage()).toString());
                e.printStackTrace();
            }

        }

        /**
         * Uses the id set by sendPayPerViewRequest; this catches every Exception, not only
         * RemoteException.
         */
        public final void cancelPayPerViewRequest(PayPerViewRequestBase request) {

            if (request == null || dataApi == null) {
                return;
            }
            Log.v(TAG, "cancelPayPerViewRequest..");
            try {
                dataApi.cancelPayPerViewRequest(ownerHashCode, request.getRequestId());
            } catch (Exception e) {
                Log.e(TAG, new StringBuilder("Error in cancelPayPerViewRequest..").append(e
                        .getMessage()).toString());
                e.printStackTrace();
            }
        }

        /**
         * Removes this controller's callback registration, keyed by ownerHashCode; does nothing
         * when the service is not bound.
         */
        public final void unregister() {
            Log.v(TAG, "unregister()");
            if (dataApi != null) {
                try {
                    dataApi.unregisterPayPerView(ownerHashCode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v(TAG, new StringBuilder("onServiceDisconnected(").append(name).append(")")
                    .toString());
            dataApi = null;

        }
    }

    interface IPayPerViewReadyListener {
        public void onPayPerViewReady();
    }

    /**
     * Maps the service's request id to the request in flight. It is wrapped as synchronized
     * because it is written on the handler thread and read and cleared on binder threads.
     */
    private Map<String, PayPerViewRequestBase> activeRequests;

    /**
     * Static, so every controller in the process shares it and each constructor overwrites it; it
     * is the fragment manager tag and also the prefix of every form id.
     */
    private static String fragmentTag;
    private long mCurrentThreadId;
    private DataServiceConnection dataServiceConnection;
    private RequestThread requestThread;
    private IfePayPerViewServiceConnection payPerViewConnection = null;
    private IPayPerViewReadyListener readyListener;
    private PaymentFormFragment paymentFormFragment;
    /**
     * Identifies this controller to the data service in every register, send, cancel and
     * unregister call.
     */
    private int ownerHashCode;
    private Activity activity;
    private View rootView;
    private Handler mClientHandler;
    private Context mContext;
    /**
     * Requests submitted before the data service is bound; onServiceConnected flushes and clears
     * them.
     */
    private ArrayList<PayPerViewRequestBase> pendingRequests;
    /**
     * Static and atomic, so form ids stay unique across controllers and threads; with fragmentTag
     * "-123" and the counter at 4, the next form id is "-1235".
     */
    private static AtomicInteger formCounter = new AtomicInteger();
    private String formLanguage;
    private String themeId;
    /**
     * Set by the listener in checkPurchaseRequired when a purchase-required answer arrives.
     */
    private boolean itemPurchasable;

    /**
     * The order matters: the request thread and both request collections exist before the data
     * service bind, whose callback uses them, and the form fragment is attached last. new
     * Handler() without a Looper argument needs the calling thread to have a Looper, so this must
     * run on such a thread.
     */
    PayPerViewController(Activity activity, View attachView, IPayPerViewReadyListener listener) {
        this.activity = activity;
        mContext = this.activity.getApplicationContext();
        rootView = attachView;
        ownerHashCode = hashCode();
        readyListener = listener;

        // Tag derived from the package name's hash, so a controller created later in the same app
        // finds the same PaymentFormFragment instead of adding a second one.
        if (mContext != null && mContext.getPackageName() != null) {
            fragmentTag = String.valueOf(mContext.getPackageName().hashCode());
        } else {
            fragmentTag = String
                    .valueOf(decodeString(
                            "")
                            .intern().hashCode());

        }

        dataServiceConnection = new DataServiceConnection();
        requestThread = new RequestThread(dataServiceConnection, this);
        payPerViewConnection = new IfePayPerViewServiceConnection(mContext.
                getApplicationContext());
        payPerViewConnection.setConnectionListener(this);
        requestThread.start();
        pendingRequests = new ArrayList<PayPerViewRequestBase>();
        activeRequests = Collections.synchronizedMap(new HashMap<String, PayPerViewRequestBase>());
        mCurrentThreadId = -1;

        if (Thread.currentThread().getId() != mCurrentThreadId) {
            // If the handler is not created by the client application thread
            // then create a new handler. And store the current thread ID
            // as the new ID.
            mClientHandler = new Handler();
            mCurrentThreadId = Thread.currentThread().getId();
        }

        ServiceUtil serviceUtil = new ServiceUtil(mContext);
        // The binding delivers onServiceConnected to dataServiceConnection, which registers the
        // callback and flushes pendingRequests.
        serviceUtil.bindToIfeDataService
                ("catalog", dataServiceConnection);
        attachPaymentForm(rootView);
    }

    @Override
    public void onAodServiceConnected() {

        Log.v(TAG, "onAodServiceConnected. " + (payPerViewConnection != null &&
                payPerViewConnection.isConnected()));
        if (readyListener != null) {
            readyListener.onPayPerViewReady();
        }
    }

    /**
     * Finds the payment form fragment by fragmentTag, or creates and adds it. An existing
     * fragment, for example one kept after the activity was recreated, is pointed at the new root
     * view and this controller.
     */
    private void attachPaymentForm(View attachView) {
        android.app.FragmentManager
                fragmentManager;
        fragmentManager = activity.getFragmentManager();

        if (fragmentManager != null) {
            paymentFormFragment =
                    (PaymentFormFragment) fragmentManager.
                            findFragmentByTag(
                                    fragmentTag);

            if (paymentFormFragment == null) {

                paymentFormFragment =
                        new PaymentFormFragment();
                paymentFormFragment.setRootView(attachView);
                paymentFormFragment.setPayPerViewController(this);


                // commitAllowingStateLoss lets the add go through even if the activity has already
                // saved its state; it is skipped while the activity is finishing.
                if (activity != null && !activity.isFinishing()) {
                    fragmentManager.beginTransaction().
                            add
                                    (paymentFormFragment,
                                            fragmentTag).
                            commitAllowingStateLoss();
                }

                // Posts executePendingTransactions to the main looper so the commit is applied
                // soon afterwards, and checks again that the activity is still alive when it runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        if (activity != null && !activity.isFinishing
                                () && activity.getFragmentManager() !=
                                null) {
                            activity.getFragmentManager
                                    ().executePendingTransactions();
                        }
                    }
                });
            } else {
                paymentFormFragment.setRootView(attachView);
                paymentFormFragment.setPayPerViewController(this);
            }
        }
    }

    /**
     * Forwards the request only while the data service is bound; otherwise it queues it in
     * pendingRequests, and onServiceConnected sends it later.
     */
    protected final void sendRequest(PayPerViewRequestBase request) {

        if (requestThread == null) {

            Log.e(TAG, "Request Handler Thread is not created.");

        } else {
            if (dataServiceConnection.isConnected()) {
                requestThread.sendRequest(request);
            } else {
                pendingRequests.add(request);
            }
        }

    }

    /**
     * A cancel made while the data service is unbound is ignored rather than queued.
     */
    protected final void cancelRequest(PayPerViewRequestBase request) {
        if (requestThread == null) {
            Log.e(TAG, "Request Handler Thread is not created.");
        } else {
            if (dataServiceConnection.isConnected()) {
                requestThread.cancelRequest(request);
            }
        }
    }

    /**
     * Get the PurchasableBundle information from service connection
     *
     * @return PurchasableBundle
     */
    protected final PurchasableBundle getPurchasableBundle() {
        if (payPerViewConnection != null) {
            return payPerViewConnection.getPurchasableBundle();
        }

        final PurchasableBundle purchaseInfo = new PurchasableBundle();
        purchaseInfo.setPaymentStatus(PayPerViewV1.
                PaymentStatus.PAYMENT_FAILED);
        return purchaseInfo;
    }

    /**
     * Get payment token from service connection
     *
     * @return String
     */
    protected final String getPaymentToken() {

        return payPerViewConnection != null ?
                payPerViewConnection.getPaymentToken() : "";
    }

    /**
     * set payment token in service connection
     *
     * @param paymentToken String
     */
    protected final void setPaymentToken(String paymentToken) {
        if (payPerViewConnection != null) {
            payPerViewConnection.setPaymentToken(paymentToken);
        }
    }

    /**
     * Get the ppvToken from service connection
     *
     * @return String
     */
    protected final String getPpvToken() {
        String ppvToken = "";

        if (payPerViewConnection != null) {
            ppvToken = payPerViewConnection.getPpvToken();
        }

        return ppvToken;
    }

    /**
     * Passes the raw transaction response to completePayment on the payment-state connection; does
     * nothing without a connection.
     */
    protected final void updatePpvToken(String transactionResponse) {
        if (payPerViewConnection != null) {
            payPerViewConnection.completePayment(transactionResponse);
        }
    }

    /**
     * @param bundleId     String
     * @param infoListener PurchaseInfoListener
     */
    protected final void requestPurchaseInfo(final String bundleId,
                                             final PayPerViewV1.
                                                     PurchaseInfoListener infoListener) {

        String ppvToken = payPerViewConnection != null ?
                payPerViewConnection.getPpvToken() : "";

        if (ppvToken == null || ppvToken.isEmpty()) {

            requestPurchaseRequired(bundleId, infoListener);

        } else {
            PaymentRequiredRequest request = new PaymentRequiredRequest(this,
                    infoListener);
            if (bundleId == null || bundleId.isEmpty() || infoListener == null) {

                requestThread.notifyError
                        (request, PayPerViewV1.Error.ERROR_REQUIRED_FIELD_MISSING
                                        .getErrorId(),
                                PayPerViewV1.Error.ERROR_REQUIRED_FIELD_MISSING.name(), true);

            } else {

                request.setMediaId(bundleId);
                request.executeAsync();
            }
        }


    }

    /**
     * Runs a purchase-required query for bundleId. Invalid arguments are turned into an
     * asynchronous ERROR_REQUIRED_FIELD_MISSING on the handler thread instead of an exception.
     */
    private void requestPurchaseRequired
            (final String bundleId, PayPerViewV1.PurchaseInfoListener infoListener) {

        PurchaseRequiredRequest request = new
                PurchaseRequiredRequest
                (this, infoListener);

        if (bundleId == null || bundleId.isEmpty() || infoListener == null) {
            requestThread.notifyError
                    (request, PayPerViewV1.Error.ERROR_REQUIRED_FIELD_MISSING
                                    .getErrorId(),
                            PayPerViewV1.Error.ERROR_REQUIRED_FIELD_MISSING.name(), true);
            return;
        }

        request.setMediaId(bundleId);
        request.executeAsync();

    }

    final void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    final void setFormLanguage(String formLanguage) {
        this.formLanguage = formLanguage;
    }

    /**
     * Opens the payment form for purchasableBundle. A null listener is rejected first; then the
     * form is shown only if the fragment exists and is not already showing, and otherwise the
     * listener gets ERROR_PAYMENT_TRANSACTION_ALREADY_IN_PROGRESS.
     */
    final void startPaymentTransaction(final PurchasableBundle purchasableBundle, final
    PayPerViewV1.StartPaymentTransactionListener paymentTransactionListener) {
        StartPaymentRequest request = new StartPaymentRequest(this, paymentTransactionListener);
        if (paymentTransactionListener == null) {
            requestThread.notifyError(request, PayPerViewV1.Error.ERROR_REQUIRED_FIELD_MISSING
                            .getErrorId(), PayPerViewV1.Error.ERROR_REQUIRED_FIELD_MISSING.name()
                    , true);
            return;
        }

        boolean isPaymentFormVisible = paymentFormFragment != null && paymentFormFragment
                .isFormVisible();
        Log.v(TAG, "mPaymentFormFragment.isPaymentFormVisible(): " + isPaymentFormVisible);
        if (paymentFormFragment != null && !paymentFormFragment.isFormVisible()) {
            if (payPerViewConnection != null) {
                // Stores the bundle on the payment-state connection first; checkPurchaseRequired
                // and completePaymentTransaction later read it back from there.
                payPerViewConnection.setPurchasableBundle(purchasableBundle);
            }
            // A fresh id for each form shown: fragmentTag plus the next counter value.
            request.setFormId(new StringBuilder(fragmentTag).
                    append(formCounter.incrementAndGet()).
                    toString());
            request.setPurchasableBundle(purchasableBundle);
            request.setThemeId(themeId);
            request.setFormLanguage(formLanguage);
            // Sets the request up for fetching the form before its URL is rebuilt, so the URL
            // matches the form request.
            request.setSubRequestType(RequestType.REQUEST_PAYPER_VIEW_GET_PAYMENT_FORM);
            request.refreshRequestUrl();

            if (paymentFormFragment != null) {
                paymentFormFragment.showPaymentForm(request);
            } else {
                attachPaymentForm(rootView);
                paymentFormFragment.showPaymentForm(request);
            }

        } else {
            requestThread.notifyError(request, PayPerViewV1.Error.ERROR_PAYMENT_TRANSACTION_ALREADY_IN_PROGRESS.
                            getErrorId(), PayPerViewV1.Error.ERROR_PAYMENT_TRANSACTION_ALREADY_IN_PROGRESS
                    .name()
                    , true);
        }
    }

    /**
     * Switches the start-payment request to checking the payment transaction and runs it again.
     */
    final void checkPaymentTransaction(StartPaymentRequest request) {

        if (request == null) {
            requestThread.notifyError(request, PayPerViewV1.Error.ERROR_REQUIRED_FIELD_MISSING
                            .getErrorId(), PayPerViewV1.Error.ERROR_REQUIRED_FIELD_MISSING.name()
                    , true);
            return;
        } else {
            request.setSubRequestType(RequestType.REQUEST_PAYPER_VIEW_CHECK_PAYMENT_TRANSACTION);
            request.executeAsync();
        }

    }

    /**
     * Reruns the purchase-required query for the bundle stored by startPaymentTransaction and
     * wraps the start listener. The flag returned is the field's value at the time of the call;
     * the local listener updates it when the asynchronous answer arrives.
     */
    final boolean checkPurchaseRequired(final StartPaymentRequest request) {
        request.setSubRequestType(RequestType.REQUEST_PAYPER_VIEW_CHECK_PURCHASE_REQUIRED);

        if (payPerViewConnection == null) {
            request.onPayPerViewError(PayPerViewV1.Error.UNKNOWN_ERROR);
            return itemPurchasable;
        }

        PayPerViewV1.PurchaseInfoListener localListener =
                new PayPerViewV1.PurchaseInfoListener() {

                    @Override
                    public void itemPurchaseInfo(boolean purchasable,
                                                 List<PurchasableBundle> purchaseIds) {
                        Log.v(TAG, "startPaymentTransaction(): Item" +
                                " purchasable ? " + purchasable);
                        // A purchasable item moves the stored payment status to PAYMENT_INITIATED,
                        // which is the only status completePaymentTransaction accepts, then
                        // reports the start with the stored bundle. Not purchasable with an empty
                        // id list gives ERROR_PURCHASE_NOT_REQUIRED; not purchasable with a
                        // non-empty list produces no callback here.
                        if (purchasable) {
                            itemPurchasable = true;
                            payPerViewConnection.updatePaymentStatus
                                    (PayPerViewV1.PaymentStatus.PAYMENT_INITIATED);
                            request.notifyPaymentStarted(getPurchasableBundle());
                        } else if (!purchasable && purchaseIds.size() == 0) {
                            itemPurchasable = false;
                            request.onPayPerViewError
                                    (PayPerViewV1.Error.ERROR_PURCHASE_NOT_REQUIRED);
                        }

                    }

                    @Override
                    public void onPayPerViewError(PayPerViewV1.Error payPerViewError) {
                        // Any query error also clears the purchasable flag before it is passed on
                        // to the start request.
                        itemPurchasable = false;
                        request.onPayPerViewError(payPerViewError);

                    }
                };

        requestPurchaseRequired(payPerViewConnection.getPurchasableBundle().getBundleId(), localListener);
        return itemPurchasable;
    }

    /**
     * Accept completion of a Payment Transaction.
     *
     * @param paymentTransactionListener
     */
    final void completePaymentTransaction(final PayPerViewV1.CompletePaymentTransactionListener
                                                  paymentTransactionListener) {

        CompletePaymentRequest request = new
                CompletePaymentRequest(this, paymentTransactionListener);

        if (payPerViewConnection != null
                && payPerViewConnection.getPurchasableBundle() != null) {
            if (payPerViewConnection.getPurchasableBundle().getPaymentStatus() ==
                    PayPerViewV1
                            .PaymentStatus.PAYMENT_INITIATED) {

                if (paymentTransactionListener == null) {
                    requestThread.notifyError(request, PayPerViewV1.Error.
                            ERROR_REQUIRED_FIELD_MISSING.getErrorId(), PayPerViewV1.Error.
                            ERROR_REQUIRED_FIELD_MISSING.name(), true);
                } else if (payPerViewConnection == null) {
                    requestThread.notifyError(request, PayPerViewV1.Error.
                            UNKNOWN_ERROR.getErrorId(), PayPerViewV1.Error.
                            UNKNOWN_ERROR.name(), true);
                } else {
                    // Copies the bundle and both tokens from the payment-state connection onto the
                    // request before it runs.
                    request.setPurchasableBundle(payPerViewConnection.getPurchasableBundle());
                    request.setPaymentToken(payPerViewConnection != null ?
                            payPerViewConnection.getPaymentToken() : "");
                    request.setPpvToken(payPerViewConnection != null ?
                            payPerViewConnection.getPpvToken() : "");

                    request.executeAsync();
                }
            } else {
                requestThread.notifyError(request,
                        PayPerViewV1.Error.ERROR_PURCHASE_DECLINED.
                                getErrorId(), PayPerViewV1.Error.ERROR_PURCHASE_DECLINED.
                                name(), true);
            }
        }
    }

    /**
     * Runs the cancel request directly; a null listener is reported asynchronously as
     * ERROR_REQUIRED_FIELD_MISSING.
     */
    final void cancelPaymentTransaction(final PayPerViewV1.
            CancelPaymentTransactionListener paymentTransactionListener) {
        CancelPaymentRequest request = new
                CancelPaymentRequest(this, paymentTransactionListener);

        if (paymentTransactionListener == null) {
            requestThread.notifyError(request,
                    PayPerViewV1.Error.ERROR_REQUIRED_FIELD_MISSING.
                            getErrorId(),
                    PayPerViewV1.Error.ERROR_REQUIRED_FIELD_MISSING.
                            name(),
                    true);
        } else {
            request.executeAsync();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        Log.v(TAG, "onStop()");
        if (dataServiceConnection != null) {
            dataServiceConnection.unregister();
            mContext.unbindService(dataServiceConnection);
        }

        if (payPerViewConnection != null) {
            payPerViewConnection.onDestroy();
        }

        if (requestThread != null) {
            // quit stops the looper, and cleanup then removes any queued messages and drops the
            // handler.
            requestThread.quit();
            requestThread.cleanup();
            requestThread = null;
        }
        dataServiceConnection = null;
        mContext = null;
        mClientHandler = null;
        super.finalize();
    }

    /**
     * Decrypts input encrypted string
     *
     * @param _enc encrypted string
     * @return decrypted string
     */
    private static String decodeString(final String _enc) {
        final char[] enc = (_enc != null) ? _enc.toCharArray() : (char[]) null;
        final char[] dec = new char[enc.length];
        char[] block = new char[2];
        for (int i = 0; i < enc.length; i += 2) {
            block[0] = enc[i];
            block[1] = enc[i + 1];
            BlockDecipher.decipherBlock(block, keyCharB, keyCharA, keyCharC, keyCharD);
            dec[i] = block[0];
            dec[i + 1] = block[1];
        }
        return new String(dec, 1, dec[0]);
    }

}
