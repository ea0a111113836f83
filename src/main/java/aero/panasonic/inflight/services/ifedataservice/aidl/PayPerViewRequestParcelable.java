/*
 * Carries one pay-per-view request across a binder as an immutable value. The three public
 * constructors each fill a different subset of the six fields through the private constructor and
 * leave the rest null, and the getters read them back. writeToParcel and CREATOR must list the
 * fields in the same order: the two request types cross as enum ordinals and the four ids as
 * nullable strings.
 */
package aero.panasonic.inflight.services.ifedataservice.aidl;

import aero.panasonic.inflight.services.utils.RequestType;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pay-per-view request to the IFE data service: its type and, as the type needs them, the media
 * (or bundle) id, the payment and pay-per-view tokens, or the payment form and the step of the
 * payment transaction.
 */
public class PayPerViewRequestParcelable implements Parcelable {

    /**
     * Must not be null by the time the object is written, because writeToParcel reads its ordinal;
     * the other five fields may stay null.
     */
    private final RequestType requestType;
    private final String mediaId;
    private final String paymentToken;
    private final String ppvToken;
    private final String formId;
    private final RequestType subRequestType;

    public PayPerViewRequestParcelable(RequestType requestType) {
        this(requestType, null, null, null, null, null);
    }

    public PayPerViewRequestParcelable(RequestType requestType, String mediaId, String paymentToken, String ppvToken) {
        this(requestType, mediaId, paymentToken, ppvToken, null, null);
    }

    /**
     * The id passed as bundleId is stored in mediaId. The argument order here, formId before
     * bundleId, differs from the field order, so swapping the two strings at a call site still
     * compiles but sends the wrong ids.
     */
    public PayPerViewRequestParcelable(RequestType requestType, String formId, String bundleId, RequestType subRequestType) {
        this(requestType, bundleId, null, null, formId, subRequestType);
    }

    private PayPerViewRequestParcelable(RequestType requestType, String mediaId, String paymentToken, String ppvToken,
                                        String formId, RequestType subRequestType) {
        this.requestType = requestType;
        this.mediaId = mediaId;
        this.paymentToken = paymentToken;
        this.ppvToken = ppvToken;
        this.formId = formId;
        this.subRequestType = subRequestType;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    /** The media id, or the bundle id of a payment transaction. */
    public String getMediaId() {
        return mediaId;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public String getPpvToken() {
        return ppvToken;
    }

    public String getFormId() {
        return formId;
    }

    public RequestType getSubRequestType() {
        return subRequestType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sent as an ordinal, so both processes need the same order of RequestType constants;
        // reordering the enum changes which type a number decodes to.
        dest.writeInt(requestType.ordinal());
        dest.writeString(mediaId);
        dest.writeString(paymentToken);
        dest.writeString(ppvToken);
        dest.writeString(formId);
        // -1 marks an absent sub-type, since an ordinal is never negative. For example, null is
        // written as -1 and read back as null, while ordinal 2 is written as 2 and read back as
        // values()[2].
        dest.writeInt(subRequestType != null ? subRequestType.ordinal() : -1);
    }

    public static final Creator<PayPerViewRequestParcelable> CREATOR = new Creator<PayPerViewRequestParcelable>() {
        @Override
        public PayPerViewRequestParcelable createFromParcel(Parcel in) {
            // Reads the values in exactly the order writeToParcel wrote them: the type, the four
            // strings, then the sub-type.
            RequestType type = RequestType.values()[in.readInt()];
            String mediaId = in.readString();
            String paymentToken = in.readString();
            String ppvToken = in.readString();
            String formId = in.readString();
            int sub = in.readInt();
            return new PayPerViewRequestParcelable(type, mediaId, paymentToken, ppvToken, formId, sub < 0 ? null : RequestType.values()[sub]);
        }

        @Override
        public PayPerViewRequestParcelable[] newArray(int size) {
            return new PayPerViewRequestParcelable[size];
        }
    };
}
