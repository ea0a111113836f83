/*
 * Tests PayPerViewV1 against the simulated IFE system. Each test starts that system, hosts the
 * service in a fresh activity, and records every listener callback as a line of text in answers.
 * Results are then checked by count and exact wording. Bundles from purchase info are also kept so
 * later calls can use them. The last test drives the payment form fragment's web view through its
 * JavaScript bridge.
 */
package aero.panasonic.inflight.services.payperview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.ifeaodservice.IfeAodService;
import aero.panasonic.inflight.services.jsbridgeinterface.BridgeInterface;
import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ife.IfeSystem;

@RunWith(RobolectricTestRunner.class)
public class PayPerViewV1Test {

    /**
     * One line per callback in arrival order; await counts these lines.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Filled by itemPurchaseInfo so a payment can be started with a received bundle.
     */
    private final List<PurchasableBundle> bundles = new ArrayList<>();
    private Activity activity;
    private FrameLayout root;
    private PayPerViewV1 payPerView;

    /** The listener of every call: it writes down what it is told. */
    private final class Answers implements PayPerViewV1.PurchaseInfoListener, PayPerViewV1.StartPaymentTransactionListener,
            PayPerViewV1.CompletePaymentTransactionListener, PayPerViewV1.CancelPaymentTransactionListener {
        @Override
        public void itemPurchaseInfo(boolean isPurchaseRequired, List<PurchasableBundle> purchaseInfoList) {
            bundles.addAll(purchaseInfoList);
            answers.add("required " + isPurchaseRequired + " " + purchaseInfoList);
        }

        @Override
        public void onPaymentTransactionStarted(PurchasableBundle bundle) {
            answers.add("started " + bundle);
        }

        @Override
        public void onPaymentCompleted(PurchasableBundle bundle) {
            answers.add("completed " + bundle);
        }

        @Override
        public void onPaymentCanceled(PurchasableBundle bundle) {
            // Only the bundle id is written for a cancel, so a bundle without one shows as
            // "canceled null".
            answers.add("canceled " + bundle.getBundleId());
        }

        @Override
        public void onPayPerViewError(PayPerViewV1.Error error) {
            answers.add("error " + error);
        }
    }

    /** The host activity with its root view group, and the service as it calls initService. */
    @Before
    public void initService() {
        IfeSystem.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // The callback stores the service, and idling the main looper afterwards delivers it
        // before any test body runs.
        PayPerViewV1.initService(activity, root, new IInFlightCallback() {
            @Override
            public void onInitServiceComplete(Object service, String serviceName) {
                assertEquals("PayPerViewV1", serviceName);
                payPerView = (PayPerViewV1) service;
            }

            @Override
            public void onInitServiceFailed(String serviceName, InFlight.Error error) {
                fail(serviceName + " " + error);
            }
        }, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles and sleeps 10 ms up to 500 times, about 5 s, until count answers have arrived. It then
     * asserts the exact count, so an extra answer fails the test as well as a missing one.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(answers.toString(), count, answers.size());
    }

    @Test
    public void aPurchaseEndsUnpaid() throws Exception {
        Answers listener = new Answers();
        payPerView.requestPurchaseInfo("ppv-movie-1", listener);
        await(1);
        // The first answer marks the purchase as required, with two prices (5.99 USD and 5.49 EUR)
        // and status PAYMENT_REQUIRED.
        assertEquals("required true [[ BundleId: ppv-movie-1price: [amount: 5.99, Currency: USD, amount: 5.49, Currency: EUR]"
                + "Payment Status: PAYMENT_REQUIRED ]]", answers.get(0));

        // The payment form's path is a hidden string that the first commit left empty: no form opens.
        assertThrows(StringIndexOutOfBoundsException.class, () -> payPerView.startPaymentTransaction(bundles.get(0), listener));
        // Completing and then cancelling give the second and third answers: a declined-purchase
        // error, then a cancel whose bundle id is null.
        payPerView.completePaymentTransaction(listener);
        await(2);
        payPerView.cancelPaymentTransaction(listener);
        await(3);
        assertEquals("error ERROR_PURCHASE_DECLINED", answers.get(1));
        assertEquals("canceled null", answers.get(2));
    }

    @Test
    public void mediaNotForSaleAndMissingIdsAreAnsweredWithoutAPurchase() throws Exception {
        // The two requests may answer in either order, so only presence is checked. The item not
        // for sale gives required false with an empty list, and the empty id gives
        // ERROR_REQUIRED_FIELD_MISSING.
        payPerView.requestPurchaseInfo("free-movie", new Answers());
        payPerView.requestPurchaseInfo("", new Answers());
        await(2);
        assertTrue(answers.toString(), answers.contains("required false []"));
        assertTrue(answers.toString(), answers.contains("error ERROR_REQUIRED_FIELD_MISSING"));
    }

    @Test
    public void aPpvTokenThatDoesNotCoverTheMediaLeavesThePaymentRequired() throws Exception {
        final List<IfeAodService> aod = new ArrayList<>();
        // Binding through ServiceUtil and idling the main looper delivers the local binder, which
        // gives the in-process IfeAodService that holds the PPV token.
        new ServiceUtil(activity).bindToIfeAodService(IfeAodService.AOD_SERVICE_ACTION, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                aod.add(((IfeAodService.LocalBinder) service).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The token belongs to another purchase, so ppv-movie-2 still reports a purchase required.
        aod.get(0).updatePpvToken("token-of-another-purchase");

        payPerView.requestPurchaseInfo("ppv-movie-2", new Answers());
        await(1);
        assertEquals("ppv-movie-2", bundles.get(0).getBundleId());
        assertTrue(answers.get(0), answers.get(0).startsWith("required true"));
    }

    @Test
    public void theFormsPageClosesTheFormThroughTheBridge() {
        // The fragment is looked up by the tag made from the package name's hash code.
        PaymentFormFragment form = (PaymentFormFragment) activity.getFragmentManager()
                .findFragmentByTag(String.valueOf(activity.getPackageName().hashCode()));
        // As showPaymentForm leaves it once the form's page is loaded.
        form.visibility = PaymentFormFragment.FormVisibility.VISIBLE;
        form.webView = new PaymentWebView(activity);
        form.webView.setPaymentFormFragment(form);
        // Attaching adds the web view as the root's only child.
        form.attachWebView();
        assertEquals(1, root.getChildCount());

        BridgeInterface page = (BridgeInterface) shadowOf(form.webView).getJavascriptInterface("BridgeInterface");
        // The page's call goes through the registered BridgeInterface and closePopup returns null.
        // Once the looper is idled, the form is hidden and the web view is detached from its
        // parent.
        assertNull(page.call("{\"method\":\"ifapi.closePopup\",\"method_arguments\":\"{}\",\"uid\":\"1\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(form.isFormVisible());
        assertNull(form.webView.getParent());
    }
}
