/*
 * Runnable posted by StartPaymentRequest that reports one fixed PayPerViewV1.Error to the owner's
 * startListener, which it reads when run rather than when created.
 */
package aero.panasonic.inflight.services.payperview;

final class PaymentErrorNotifier implements Runnable {
    private StartPaymentRequest owner;
    private PayPerViewV1.Error error;

    PaymentErrorNotifier(StartPaymentRequest startPaymentRequest, PayPerViewV1.Error error) {
        owner = startPaymentRequest;
        this.error = error;
    }

    @Override
    public final void run() {
        owner.startListener.onPayPerViewError(error);
    }
}
