/*
 * Value holder for a bitmap asset: a URL plus a clip rectangle given by top, left, height and
 * width, compared and hashed on all five fields.
 */
package aero.panasonic.inflight.services.mediaplayer;

/**
 * Bitmap file asset.
 */

class AssetBitmapFile extends BaseAsset {

    private String url;
    /**
     * Clip values default to 0 until set, and nothing here ties them to the bitmap's real size.
     */
    private int clipTop, clipLeft;
    private int clipHeight, clipWidth;

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final int getClipTop() {
        return clipTop;
    }

    public final void setClipTop(int clipTop) {
        this.clipTop = clipTop;
    }

    public final int getClipLeft() {
        return clipLeft;
    }

    public final void setClipLeft(int clipLeft) {
        this.clipLeft = clipLeft;
    }

    public final int getClipHeight() {
        return clipHeight;
    }

    public final void setClipHeight(int clipHeight) {
        this.clipHeight = clipHeight;
    }

    public final int getClipWidth() {
        return clipWidth;
    }

    public final void setClipWidth(int clipWidth) {
        this.clipWidth = clipWidth;
    }

    @Override
    public String toString() {
        return "AssetBitmapFile: Url: " + url + ", clip: " + clipHeight + ", " + clipWidth + ", " + clipTop + ", " + clipLeft;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AssetBitmapFile))
            return false;
        if (obj == this)
            return true;
        AssetBitmapFile rhs = (AssetBitmapFile) obj;
        // url must be set on this instance before comparing, as both equals and hashCode call
        // methods on it; the clip fields are compared as plain ints.
        return url.equals(rhs.url) &&
                (clipTop == rhs.clipTop) &&
                (clipLeft == rhs.clipLeft) &&
                (clipHeight == rhs.clipHeight) &&
                (clipWidth == rhs.clipWidth);
    }

    @Override
    public int hashCode() {
        // Folds the four clip values with multiplier 37 and adds the URL hash last; for clipTop 1
        // and the other clips 0 this is 37^4 = 1874161 plus the URL hash.
        return ((((0 + clipTop) * 37 + clipLeft) * 37 + clipHeight) * 37 + clipWidth) * 37 + url.hashCode();
    }
}
