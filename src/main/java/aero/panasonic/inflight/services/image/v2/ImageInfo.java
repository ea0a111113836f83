/*
 * Holds one image's URL, an optional pixel width and height, and a type code that marks it as a
 * synopsis or a poster image. One constructor takes string fields and an explicit type. The other
 * reads a JSON element and keeps the synopsis default until setType changes it. Dimensions stay
 * null when a string is missing, empty or not a number.
 */
package aero.panasonic.inflight.services.image.v2;

import aero.panasonic.inflight.services.utils.Log;

import org.json.JSONObject;

public class ImageInfo {
    private Integer width;
    private Integer height;
    private String url;

    public static final int IMAGE_TYPE_POSTER = 2;
    public static final int IMAGE_TYPE_SYNOPSIS = 1;

    private int mType = IMAGE_TYPE_SYNOPSIS;

    public ImageInfo(String url, String width, String height, int type) {
        this.url = url;

        // Width and height share one try block, so a width such as "12px" logs the exception and
        // leaves height null too; the type is still set after the catch.
        try {
            if (width != null && !width.isEmpty()) {
                this.width = Integer.valueOf(width);
            }

            if (height != null && !height.isEmpty()) {
                this.height = Integer.valueOf(height);
            }
        } catch (NumberFormatException e) {
            Log.exception(e);
        }

        mType = type;
    }

    public ImageInfo(JSONObject element) {
        // Each dimension gets its own try block here, so a height of "abc" does not stop width
        // from parsing.
        try {
            String val = element.optString("height");

            if (val != null && !val.isEmpty()) {
                this.height = Integer.valueOf(val);
            }
        } catch (NumberFormatException e) {
            Log.exception(e);
        }

        try {
            String val = element.optString("width");

            if (val != null && !val.isEmpty()) {
                this.width = Integer.valueOf(val);
            }
        } catch (NumberFormatException e) {
            Log.exception(e);
        }

        // optString returns an empty string for a missing key, so an element without "src" falls
        // back to "url".
        this.url = element.optString("src");

        if(this.url == null || this.url.isEmpty()) {
            this.url = element.optString("url");
        }
     }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
