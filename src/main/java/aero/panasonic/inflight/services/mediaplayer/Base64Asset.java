/*
 * Holds an image as base64 text together with a crop rectangle (top, left, width, height).
 * Equality and hashing cover the text and all four crop values, so two assets with the same text
 * and crop compare equal and hash alike. Base64BitmapLoader reads the text through getBase64Data.
 */
package aero.panasonic.inflight.services.mediaplayer;

class Base64Asset extends BaseAsset {

    private String base64Data;
    private int clipTop;
    private int clipLeft;
    private int clipWidth;
    private int clipHeight;

    public final String getBase64Data() {
        return base64Data;
    }

    public final void setBase64Data(final String base64Data) {
        this.base64Data = base64Data;
    }

    public final void setClipTop(final int clipTop) {
        this.clipTop = clipTop;
    }

    public final void setClipLeft(final int clipLeft) {
        this.clipLeft = clipLeft;
    }

    public final void setClipHeight(final int clipHeight) {
        this.clipHeight = clipHeight;
    }

    public final void setClipWidth(final int clipWidth) {
        this.clipWidth = clipWidth;
    }

    @Override
    public String toString() {
        return "AssetBitmapBase64File: Url: " + base64Data + ", clip: " + clipHeight
                + ", " + clipWidth + ", " + clipTop + ", " + clipLeft;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null, before base64Data is dereferenced.
        if (!(obj instanceof Base64Asset)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        Base64Asset obj1 = (Base64Asset) obj;

        // base64Data must be non-null on this object, because its equals is called directly.
        return this.base64Data.equals(obj1.base64Data)
                && clipTop == obj1.clipTop
                && clipLeft == obj1.clipLeft
                && clipHeight == obj1.clipHeight
                && clipWidth == obj1.clipWidth;
    }

    @Override
    public int hashCode() {
        // Example: with all four clip values 0, result stays 0 through the first four steps and
        // ends as base64Data.hashCode().
        int result = 0;
        result = 37 * result + clipTop;
        result = 37 * result + clipLeft;
        result = 37 * result + clipHeight;
        result = 37 * result + clipWidth;
        result = 37 * result + base64Data.hashCode();
        return result;
    }
}
