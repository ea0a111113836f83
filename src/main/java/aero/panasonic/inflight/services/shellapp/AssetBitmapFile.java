/*
 * Holds a bitmap URL plus an optional clip rectangle, and compares by value. The clip fields
 * default to 0, and ImageFetchTask crops only when both width and height are positive.
 */
package aero.panasonic.inflight.services.shellapp;

/**
 * Represents a bitmap file asset with an optional clip area.
 */
final class AssetBitmapFile extends BaseAsset {
    /**
     * Url of the asset.
     */
    private String url;
    private int top;
    private int left;
    private int height;
    private int width;

    @Override
    public final String toString() {
        return "AssetBitmapFile: Url: " + url + ", clip: " + height + ", " + width +
                ", " + top + ", " + left;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int clip) {
        this.height = clip;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int clip) {
        this.width = clip;
    }

    public final int getTop() {
        return top;
    }

    public final void setTop(int clip) {
        this.top = clip;
    }

    public final int getLeft() {
        return left;
    }

    public final void setLeft(int clip) {
        this.left = clip;
    }

    @Override
    public final boolean equals(Object o) {
        // instanceof is false for null, so a null argument returns false before the identity
        // check.
        if (!(o instanceof AssetBitmapFile)) {
            return false;
        }
        if (o == this) {
            return true;
        }

        AssetBitmapFile other = (AssetBitmapFile) o;
        // Requires url to be set on this object; it is compared first, then the four clip values.
        return this.url.equals(other.url)
                && this.top == other.top
                && this.left == other.left
                && this.height == other.height
                && this.width == other.width
                ;
    }

    @Override
    public final int hashCode() {
        // Folds in the same five fields that equals compares, so equal objects hash equally.
        // Example with top=1 and the rest 0: 1, 37, 1369, 50653, then 37*50653 = 1874161 plus
        // url.hashCode().
        int result = 0;
        result = 37 * result + this.top;
        result = 37 * result + this.left;
        result = 37 * result + this.height;
        result = 37 * result + this.width;
        result = 37 * result + this.url.hashCode();
        return result;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
