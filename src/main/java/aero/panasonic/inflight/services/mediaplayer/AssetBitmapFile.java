package aero.panasonic.inflight.services.mediaplayer;

/**
 * Bitmap file asset.
 */

class AssetBitmapFile extends BaseAsset {

    private String url;
    private int clipWidth, clipHeight;
    private int clipX, clipY;

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final int getClipWidth() {
        return clipWidth;
    }

    public final void setClipWidth(int clipWidth) {
        this.clipWidth = clipWidth;
    }

    public final int getClipHeight() {
        return clipHeight;
    }

    public final void setClipHeight(int clipHeight) {
        this.clipHeight = clipHeight;
    }

    public final int getClipX() {
        return clipX;
    }

    public final void setClipX(int clipX) {
        this.clipX = clipX;
    }

    public final int getClipY() {
        return clipY;
    }

    public final void setClipY(int clipY) {
        this.clipY = clipY;
    }

    @Override
    public String toString() {
        return "AssetBitmapFile: Url: " + url + ", clip: " + clipX + ", " + clipY + ", " + clipWidth + ", " + clipHeight;
    }

    /**
     * Equality and hashing use the same five fields, so equal assets always hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AssetBitmapFile))
            return false;
        if (obj == this)
            return true;
        AssetBitmapFile rhs = (AssetBitmapFile) obj;
        return url.equals(rhs.url) &&
                (clipWidth == rhs.clipWidth) &&
                (clipHeight == rhs.clipHeight) &&
                (clipX == rhs.clipX) &&
                (clipY == rhs.clipY);
    }

    @Override
    public int hashCode() {
        // Fields fold with factor 37. For example, clip 1, 2, 3, 4 gives ((1*37+2)*37+3)*37+4 =
        // 53506, then 53506*37 plus the URL hash.
        return ((((0 + clipWidth) * 37 + clipHeight) * 37 + clipX) * 37 + clipY) * 37 + url.hashCode();
    }
}
