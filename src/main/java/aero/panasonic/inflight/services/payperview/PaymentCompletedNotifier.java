/*
 * Runnable posted by CompletePaymentRequest that hands the finished bundle to the owner's
 * completeListener, which it reads when run rather than when created.
 */
package aero.panasonic.inflight.services.payperview;

final class PaymentCompletedNotifier implements Runnable {
    private CompletePaymentRequest owner;
    private PurchasableBundle bundle;

    PaymentCompletedNotifier(CompletePaymentRequest completePaymentRequest, PurchasableBundle purchasableBundle) {
        owner = completePaymentRequest;
        bundle = purchasableBundle;
    }

    @Override
    public final void run() {
        owner.completeListener.onPaymentCompleted(bundle);
    }
}
