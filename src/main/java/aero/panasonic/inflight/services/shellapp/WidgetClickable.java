package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;

/**
 * This class has methods which can be used to represent a class which can be clicked.
 */
abstract class WidgetClickable extends Widget {
    /**
     * Shared by all instances and bound to the main looper, so every image fetch and drawable
     * update runs on the UI thread.
     */
    private static Handler mHandler;
    static String TAG = "WidgetClickable";
    /**
     * Static: each constructor call replaces it, so all clickable widgets use the loader passed
     * most recently.
     */
    static ImageLoader imageLoader;

    private ClickStates clickStates;
    ImageButton imageButton;
    StateListDrawable stateListDrawable;
    Bitmap bitmap;
    Bitmap enabledBitmap;
    Bitmap pressedBitmap;
    Bitmap disabledBitmap;

    public WidgetClickable(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        // Created on the first construction only; later instances reuse it.
        if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * @return Click states of the button.
     */
    public ClickStates getClickStates() {
        // Created lazily so this getter never returns null.
        if (clickStates == null) clickStates = new ClickStates();
        return clickStates;
    }

    /**
     * Method to set the image drawable to the image button.
     *
     * @param button Image button to which the drawable is set to.
     */
    @SuppressLint("NewApi")
    public void setImageDrawable(final ImageButton button) {
        // Stored even when no drawable exists yet, so ImageFetchTask can apply the drawable once
        // an image arrives.
        imageButton = button;

        if (stateListDrawable != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    button.setImageDrawable(stateListDrawable);
                    // setBackground exists from API 16; older releases need the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        button.setBackground(null);
                    } else {
                        button.setBackgroundDrawable(null);
                    }
                }
            });
        }
    }

    /**
     * Class representing the clickable Click State of the widget.
     */
    public class ClickStates {
        /**
         * Up asset of the button.
         */
        private BaseAsset upAsset;

        /**
         * Down asset of the button.
         */
        private BaseAsset downAsset;

        /**
         * Disabled asset of the button.
         */
        private BaseAsset disabledAsset;

        /**
         * ClickStates is an inner class, so fetched images go to the widget that created it.
         */
        private WidgetClickable owner = WidgetClickable.this;

        /**
         * Getter for the Disabled asset.
         *
         * @return Disabled asset.
         */
        public BaseAsset getDisabledAsset() {
            return disabledAsset;
        }

        /**
         * Setter for the Disabled asset.
         *
         * @param disabledAsset Disabled asset.
         */
        public void setDisabledAsset(BaseAsset disabledAsset) {
            this.disabledAsset = disabledAsset;
            if (this.disabledAsset != null &&
                    this.disabledAsset instanceof AssetBitmapFile) {
                // State 2 is the disabled image. Only AssetBitmapFile assets are fetched; other
                // asset types are just stored.
                mHandler.post(new ImageFetchTask(owner, (AssetBitmapFile) disabledAsset, 2));
            }

        }

        /**
         * Getter for the Down asset.
         *
         * @return Down Asset.
         */
        public BaseAsset getDownAsset() {
            return downAsset;
        }

        /**
         * Setter for the Down asset.
         *
         * @param downAsset Down Asset.
         */
        public void setDownAsset(BaseAsset downAsset) {
            this.downAsset = downAsset;
            if (this.downAsset != null &&
                    this.downAsset instanceof AssetBitmapFile) {
                // State 0 is the pressed image.
                mHandler.post(new ImageFetchTask(owner, (AssetBitmapFile) downAsset, 0));
            }
        }


        /**
         * Getter for the Up asset.
         *
         * @return Up Asset.
         */
        public BaseAsset getUpAsset() {
            return upAsset;
        }

        /**
         * Setter for the Up asset.
         *
         * @param upAsset Up Asset.
         */
        public void setUpAsset(BaseAsset upAsset) {
            this.upAsset = upAsset;
            if (this.upAsset != null &&
                    this.upAsset instanceof AssetBitmapFile) {
                // State 1 is the enabled image.
                mHandler.post(new ImageFetchTask(owner, (AssetBitmapFile) upAsset, 1));
            }
        }

    }
}
