package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.utils.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hold information about a purchasable entity, this gives you the bundleId of the entity, the prices
 * and the payment status
 */
public class PurchasableBundle {
    private static final String TAG = PurchasableBundle.class.getSimpleName();

    private String bundleId;

    private List<Price> prices;

    private PayPerViewV1.PaymentStatus paymentStatus;

    /**
     * Gets the paymentStatus
     * @return The payment status
     */
    public PayPerViewV1.PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Sets the PaymentStatus
     * @param paymentStatus PaymentStatus to set
     */
    protected void setPaymentStatus(PayPerViewV1.PaymentStatus paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * Gets the price for this bundle
     * @return list of prices for this bundle
     */
    public List<Price> getPrice() {
        // With no prices this returns a new empty list on every call, so additions to it are not
        // kept. Otherwise it returns the bundle's own list.
        if (prices != null) {
            return this.prices;
        }
        return new ArrayList<Price>();
    }

    /**
     * Adds another price to this bundle
     * @param price to add
     */
    protected void addPrice(Price price) {
        // The list is created on the first add, so a bundle that never gets a price keeps prices
        // null.
        if (prices == null) {
            prices = new ArrayList<>();
        }
        prices.add(price);
    }

    /**
     * Gets the bundle id
     * @return the bundle id
     */
    public String getBundleId() {
        return bundleId;
    }

    /**
     * Sets the bundle id
     * @param bundleId to set
     */
    protected void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    /**
     * Constructs a new instance of this class based on values held in the given
     * Json object.
     *
     * @param json Json
     * @return a new instance of {@link PurchasableBundle}
     */
    static PurchasableBundle fromJson(JSONObject json) {
        // Builds a bundle from JSON. A null json gives an empty bundle with every field null. On a
        // JSONException the error is logged and the partly filled bundle is still returned.
        Log.v(TAG, "Purchasable Bundle from json: " + json);
        final PurchasableBundle purchasableBundle = new PurchasableBundle();
        try {
            if (json != null) {
                if (json.has("media_uri")) {
                    // Checking has() first leaves bundleId null when the key is absent, instead of
                    // the empty string optString would give.
                    final String bundleId = json.optString("media_uri");
                    purchasableBundle.setBundleId(bundleId);
                }

                if (json.has("price")) {
                    JSONArray priceArray = json.optJSONArray("price");
                    for (int i = 0; i < priceArray.length(); i++) {
                        // A price entry that is not an object throws here. Prices added before it
                        // are kept, but later entries and payment_status are skipped.
                        JSONObject priceJSON = priceArray.getJSONObject(i);
                        final Price price = new Price(priceJSON);
                        purchasableBundle.addPrice(price);
                    }
                }

                if (json.has("payment_status")) {
                    // payment_status holds the enum ordinal, the same value toJson writes.
                    // Out-of-range values such as -1 leave the status null instead of throwing.
                    final int paymentStatus = json.optInt("payment_status");
                    if (paymentStatus >= 0 && paymentStatus < PayPerViewV1.PaymentStatus.values().length) {
                        purchasableBundle.setPaymentStatus(PayPerViewV1.PaymentStatus.values()[paymentStatus]);
                    }
                }
            }
            Log.v(TAG, "Purchasable Bundle from json: " + purchasableBundle);
        } catch (JSONException e) {
            Log.exception(e);
        }
        return purchasableBundle;
    }

    /**
     * Status is written as its ordinal so fromJson can map it back. Reordering PaymentStatus
     * constants changes what stored values mean.
     */
    final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("media_uri", bundleId);

            JSONArray priceArray = new JSONArray();
            for (Price price : getPrice()) {
                priceArray.put(price.toJson());
            }

            json.put("price", priceArray);
            json.put("payment_status", paymentStatus.ordinal());
        } catch (JSONException e) {
            Log.exception(e);
        }
        Log.v(TAG, "Purchasable Bundle in json: " + json);
        return json;
    }

    @Override
    public String toString() {
        return "[ BundleId: " + bundleId +
                "price: " + prices +
                "Payment Status: " + paymentStatus
                + " ]";
    }

    /**
     * Simple class holding price information
     */
    public static class Price {
        private BigDecimal amount;
        private String currency;

        protected Price() { }

        /**
         * If amount is not numeric, BigDecimal throws and the catch leaves amount null. Currency
         * is read after amount, so it also stays null in that case.
         */
        protected Price(JSONObject json) {
            try {
                if (json != null && json.has("amount")) {
                    String amountString = json.optString("amount");
                    amount = new BigDecimal(amountString);
                }

                if (json != null && json.has("currency")) {
                    final String currency = json.optString("currency");
                    this.currency = currency;
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        }

        /**
         * Gets the amount
         * Deprecated as this returns the amount as a String, use {@link #getExactAmount()} instead
         *
         * @return the amount
         */
        @Deprecated
        public String getAmount() {
            // Returns an empty string rather than null when no amount is set.
            return amount != null ? amount.toString() : "";
        }

        /**
         * Gets the amount as a {@link BigDecimal} instance.
         * @return The raw amount value.
         */
        public BigDecimal getExactAmount() {
            return amount;
        }

        /**
         * Sets the amount
         * Deprecated as this expects an amount in String format.
         * Please use {@link #setAmount(BigDecimal)} instead
         *
         * @param amount to set
         */
        @Deprecated
        public void setAmount(String amount) {
            this.amount = new BigDecimal(amount);
        }

        /**
         * Sets the amount
         *
         * @param amount to set
         */
        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        /**
         * Gets the currency
         *
         * @return the currency
         */
        public String getCurrency() {
            return currency;
        }

        /**
         * Sets the currency
         *
         * @param currencyCode to set
         */
        public void setCurrency(String currencyCode) {
            currency = currencyCode;
        }

        final JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // The amount is written as a string so its exact digits and scale survive, e.g.
                // "9.90" stays "9.90" when read back by the constructor.
                if (amount != null) {
                    json.put("amount", amount.toString());
                }
                json.put("currency", currency);
            } catch (JSONException e) {
                Log.exception(e);
            }
            return json;
        }

        @Override
        public String toString() {
            return "amount: " + amount
                    + ", Currency: " + currency;
        }
    }
}
