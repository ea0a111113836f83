/*
 * Turns a JSON skin description into a tree of widget views for a player. setSkin parses the
 * offline JSON into base assets and widgets through SkinJsonParser, keeps the online JSON and id,
 * and then reports them to the listener. getPlayerSkin wraps the parsed widgets in a transparent
 * root widget and has WidgetFactory build the views from it. Images go through a Volley
 * ImageLoader backed by a byte-limited LRU bitmap cache. The queue and loader are created in a
 * task posted to the main looper, so imageLoader stays null until that task has run.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.security.CertificateKeyManager;
import aero.panasonic.inflight.services.utils.Constants;
import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

class SkinManager {

    public interface SkinListener {
        void onSkinReady(String skinJsonOnline, int valueSkinId);
    }

    private static String TAG = "SkinManager";
    private Context mContext;
    private String skinJson;
    private SkinListener listener;
    private SkinJsonParser assetParser;
    private  WidgetFactory widgetRenderer;
    private String rawSkinJson;
    private ImageLoader imageLoader;
    private ArrayList<BaseAsset> baseAssets;
    private ArrayList<Widget> widgets;
    private Handler mHandler;
    private RequestQueue requestQueue;
    /**
     * Stays "" until a skin JSON carries "baseUrl", and keeps an earlier skin's value when a later
     * one omits it.
     */
    private String baseUrl="";
    /**
     * -1 until setSkin supplies an id.
     */
    private int skinId=-1;
    private static int MAX_CACHE_SIZE = 1 * 1024 * 1024;

    public SkinManager(Context context) {
        assetParser = new SkinJsonParser();
        widgetRenderer = new WidgetFactory();
        baseAssets = new ArrayList<BaseAsset>();
        widgets =new ArrayList<Widget>();
        this.mContext=context;
        mHandler = new Handler(Looper.getMainLooper());
        rawSkinJson=null;
        // The request queue and image loader are created on the main thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Requests use the stack chosen by httpStack, so image downloads follow its
                // pinning setting.
                requestQueue = Volley.newRequestQueue(mContext, httpStack());
                imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                    // sizeOf counts each bitmap's bytes, so MAX_CACHE_SIZE (1 * 1024 * 1024 =
                    // 1,048,576) limits the total bytes held, not the number of bitmaps.
                    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(MAX_CACHE_SIZE) {
                        @Override
                        protected int sizeOf(String key, Bitmap value) {
                            return value.getByteCount();
                        }
                    };

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        Log.v("CACHE", "Putting to the cache: " + url);
                        bitmapCache.put(url, bitmap);
                    }

                    @Override
                    public Bitmap getBitmap(String url) {
                        Log.v("CACHE", "Getting from the cache: " + url);
                        Log.v("CACHE", "Is available: " + bitmapCache.get(url) + "");
                        return bitmapCache.get(url);
                    }
                });
            }
        });

    }

    /**
     * HTTPS to the air server, where skins keep their images, trusts the SDK's pinned store only.
     */
    private static HurlStack httpStack() {
        // Pinning is used only when the constant enables it and the trust manager factory is
        // available. A GeneralSecurityException is logged, and the method falls back to a plain
        // HurlStack.
        if (Constants.USE_CERTIFICATE_PINNING && CertificateKeyManager.getTrustManagerFactory() != null) {
            try {
                SSLContext pinned = SSLContext.getInstance("TLS");
                pinned.init(null, CertificateKeyManager.getTrustManagerFactory().getTrustManagers(), null);
                return new HurlStack(null, pinned.getSocketFactory());
            } catch (GeneralSecurityException e) {
                Log.exception(e);
            }
        }
        return new HurlStack();
    }

    /**
     * Only the offline JSON is parsed for assets and structure; the online JSON is passed to
     * parseWidgets and handed back to the listener unchanged. A JSONException is printed, not
     * rethrown, and onSkinReady is still called afterwards.
     */
    public final void setSkin(String skinJsonOnline, String skinJsonOffline, SkinListener listener,int id)
    {
        skinJson =skinJsonOnline;
        this.listener = listener;
        Log.d(TAG,"Skinjson in SetSKin "+skinJsonOffline);
        rawSkinJson = skinJsonOffline;
        skinId = id;
        try {
            JSONObject skinJsonObject = new JSONObject(skinJsonOffline);
            // names() is null for an object with no keys, such as "{}", and in that case both
            // lists are emptied.
            if(skinJsonObject.names() == null)
            {
                if(widgets!=null)
                {
                    widgets.clear();
                }
               if(baseAssets!=null)
               {
                   baseAssets.clear();
               }
            }
            else if(skinJsonObject.names() != null)
            {
                if(skinJsonObject.has("baseUrl")) {
                    baseUrl = skinJsonObject.getString("baseUrl");
                }
                Log.v(TAG,"BaseUrl in SetSkin"+ baseUrl);
                ArrayList<BaseAsset> parsedAssets = assetParser.parseAssets(skinJsonOffline);

                // The assets list is cleared and refilled in place rather than replaced, so the
                // list object stays the same.
                if(baseAssets!=null) {
                    baseAssets.clear();
                }
                if(parsedAssets != null){
                    for(BaseAsset asset : parsedAssets)
                    {
                        baseAssets.add(asset);
                    }
                }
                if(skinJsonOffline != null) {
                    // getJSONArray throws when "widgets" is missing. In that case baseAssets
                    // already holds the new assets, but widgets still holds the previous skin's
                    // widgets.
                    String widgetJsonOffline = skinJsonObject.getJSONArray("widgets").toString();

                    Log.v(TAG,"Parsed Base Assets: "+ baseAssets);
                    if(widgets !=null){
                        widgets.clear();
                    }
                    // widgets is replaced by the parser's result, which is built with imageLoader
                    // as it stands at this moment.
                    widgets = assetParser.parseWidgets(skinJsonOnline, widgetJsonOffline, baseAssets, imageLoader);
                    Log.v(TAG,"Parsed Base widgets: "+ widgets);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v(TAG,"On skin ready called: ");
        listener.onSkinReady(skinJson,skinId);
    }

    /**
     * Each call builds a new root Widget over the current widgets list and passes the stored
     * online JSON and baseUrl to WidgetFactory.
     */
    public final View getPlayerSkin(Context context, IAvod iavod, SkinView skinView, IJsCallbacks iJsCallbacks)
    {
        Log.v(TAG,"Get player Skin called: ");
        Widget widget =new Widget();

        // All parsed widgets become children of one root widget with a transparent background.
        ArrayList<Widget> newWidgets =widgets;
        AssetColor transparent = new AssetColor();
        // With alpha 0 the root background is invisible whatever its colour is.
        transparent.setAlpha(0f);
        transparent.setColor("#00FF00");
        widget.setBackgroundAsset(transparent);
        Log.d(TAG,"Arraylist of widgets: "+newWidgets);
        widget.setWidgets(newWidgets);
        Log.d(TAG,"Returning  widget: "+widget);
        return WidgetFactory.createWidgetView(skinJson,widget, iavod, context, skinView, iJsCallbacks, imageLoader, baseUrl);
    }

    /**
     * A linear scan that returns the first asset whose name equals assetName exactly. It returns
     * null for a null name or when no asset matches.
     */
    public static BaseAsset findAssetByName(String assetName, ArrayList<BaseAsset> baseAssets) {
        if (assetName == null)
            return null;
        for (BaseAsset asset : baseAssets) {
            Log.v(TAG,"asset : "+ asset.getName()+" , assetName= "+assetName);
            if (asset.getName().equals(assetName)) {
                return asset;
            }
        }
        return null;
    }
}
