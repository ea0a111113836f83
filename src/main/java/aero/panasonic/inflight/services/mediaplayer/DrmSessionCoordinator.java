/*
 * Builds a Widevine session manager whose licence requests go over HTTP to a given server, and
 * relays the manager's key and error events to a state listener. All building happens in the
 * constructor; callers then read the result through getDrmSessionManager, which gives null when
 * the licence URL is empty or the device lacks the scheme. The manager delivers its events on the
 * handler passed in, and each relay is skipped when no listener was given.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.C;
import aero.panasonic.inflight.services.exoplayer2.drm.DefaultDrmSessionEventListener;
import aero.panasonic.inflight.services.exoplayer2.drm.DefaultDrmSessionManager;
import aero.panasonic.inflight.services.exoplayer2.drm.DrmSessionManager;
import aero.panasonic.inflight.services.exoplayer2.drm.FrameworkMediaCrypto;
import aero.panasonic.inflight.services.exoplayer2.drm.FrameworkMediaDrm;
import aero.panasonic.inflight.services.exoplayer2.drm.HttpMediaDrmCallback;
import aero.panasonic.inflight.services.exoplayer2.drm.UnsupportedDrmException;
import aero.panasonic.inflight.services.exoplayer2.upstream.HttpDataSource;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.os.Handler;

import java.util.UUID;

/**
 * Manages DRM session
 */

class DrmSessionCoordinator implements DefaultDrmSessionEventListener {
    private static final String TAG = "\u02cc";
    private Context mContext;
    private Handler handler;
    private DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
    private FrameworkMediaDrm mediaDrm;
    private ExoPlayerInternalStateChangedListener stateListener;

    DrmSessionCoordinator(Context context, Handler handler,
                          String drmServerUrl, ExoPlayerInternalStateChangedListener listener) {
        mContext = context;
        this.handler = handler;
        stateListener = listener;
        // Multi-session mode is always requested here.
        drmSessionManager = buildDrmSessionManagerV18(C.WIDEVINE_UUID, drmServerUrl, true);
        if (drmSessionManager == null) return;
    }

    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid,
                                                                              String licenseUrl, boolean multiSession) {
        if (uuid == null) return null;
        // licenseUrl must not be null, since isEmpty is called on it directly; an empty one yields
        // no manager.
        if (licenseUrl.isEmpty()) return null;
        try {
            Log.v(TAG, "buildDrmSessionManagerV18: " + licenseUrl);
            DataSourceFactoryProvider dataSourceFactoryProvider = new DataSourceFactoryProvider(mContext);
            // The holder is fetched with the context before the static getter is read; the
            // returned instance itself is not kept.
            BandwidthMeterHolder.getInstance(mContext);
            HttpDataSource.Factory httpDataSourceFactory =
                    dataSourceFactoryProvider.createHttpDataSourceFactory(BandwidthMeterHolder.getBandwidthMeter());
            // The true flag makes licence requests go to licenseUrl even when the content names
            // its own licence server.
            HttpMediaDrmCallback httpDrmCallback = new HttpMediaDrmCallback(licenseUrl, true, httpDataSourceFactory);
            // Any framework DRM handle from an earlier build is released before another is opened,
            // so at most one is held.
            if (mediaDrm != null) {
                mediaDrm.release();
                mediaDrm = null;
            }
            // Throws UnsupportedDrmException when the device lacks the scheme, which lands in the
            // catch below and yields null.
            mediaDrm = FrameworkMediaDrm.newInstance(uuid);
            DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager =
                    new DefaultDrmSessionManager<>(uuid, mediaDrm, httpDrmCallback, null, multiSession);
            // Registers this object so the four callbacks below run on handler.
            drmSessionManager.addListener(handler, this);
            return drmSessionManager;
        } catch (UnsupportedDrmException e) {
            Log.exception(e);
            return null;
        }
    }

    final DrmSessionManager<FrameworkMediaCrypto> getDrmSessionManager() {
        return drmSessionManager;
    }

    @Override
    public void onDrmKeysLoaded() {
        // Each callback forwards to the listener only when one was given, so a null listener drops
        // the events.
        if (stateListener != null)
            stateListener.onDrmKeysLoaded();
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        if (stateListener != null)
            stateListener.onDrmSessionManagerError(e);
    }

    @Override
    public void onDrmKeysRestored() {
        if (stateListener != null)
            stateListener.onDrmKeysRestored();
    }

    @Override
    public void onDrmKeysRemoved() {
        if (stateListener != null)
            stateListener.onDrmKeysRemoved();
    }

}
