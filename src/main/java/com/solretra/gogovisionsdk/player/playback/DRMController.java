/*
 * Runs DRM for one media item on a player: preAuthenticate loads a fixed metadata file, acquires a
 * license for it, then sets the authorized flag and points the player at the item's media URL.
 * DRM_METADATA events from that playback reach metadataInfoListener, which authenticates with a
 * token built from the item and then acquires the playback license through licenseCallback. When
 * either path fails to get a license and the static resetCount is still zero, the shared DRM store
 * is reset and the path is retried. Otherwise the failure goes to the registered error listeners.
 * A granted playback license goes to the license listeners, and release detaches the event
 * listener and drops both listener lists.
 */
package com.solretra.gogovisionsdk.player.playback;

import android.content.Context;

import com.adobe.mediacore.DRMMetadataInfoEvent;
import com.adobe.mediacore.DRMMetadataInfoEventListener;
import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.adobe.mediacore.MediaPlayerItemConfig;
import com.adobe.mediacore.MediaResource;
import com.adobe.mediacore.drm.DRMLicense;
import com.adobe.mediacore.drm.DRMManager;
import com.adobe.mediacore.drm.DRMMetadata;
import com.adobe.mediacore.drm.DRMMetadataInfo;
import com.adobe.mediacore.drm.DRMOperationCompleteListener;
import com.adobe.mediacore.metadata.AdSignalingMode;
import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.constants.InfoCode;
import com.solretra.gogovisionsdk.logging.internal.AspLogger;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.MoviePlayerItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Manages DRM authorization, authentication and license acquisition.
 */
class DRMController {
    private static final String logTag = "b";

    /**
     * Static, so it is shared by every controller in the process and by both the pre-auth and
     * playback license paths. It is incremented only when a reset completes, so while it is 0 a
     * license error resets and retries, and after the first completed reset later errors reach the
     * error listeners instead.
     */
    private static int resetCount = 0;

    private final Context context;

    private final GGVMediaPlayer player;

    private final MediaPlayer mediaPlayer;

    private final MoviePlayerItem source;

    /**
     * Becomes true only when the pre-auth license arrives, and goes back to false if switching the
     * player's resource then fails. Until it is true, DRM metadata events are dropped, so
     * preAuthenticate has to succeed before playback DRM does anything.
     */
    private boolean authorized = false;

    private final List<GGVMediaPlayer.OnLicenseAvailableListener> licenseListeners = new ArrayList<>();

    private final List<GGVMediaPlayer.OnErrorListener> errorListeners = new ArrayList<>();

    /**
     * Entry point for playback DRM, registered for DRM_METADATA in the constructor. It
     * authenticates against the event's metadata and, on success, chains into license acquisition
     * with licenseCallback.
     */
    private final DRMMetadataInfoEventListener metadataInfoListener = new DRMMetadataInfoEventListener() {
        @Override
        public void onDRMMetadataInfo(DRMMetadataInfoEvent event) {
            final DRMMetadataInfo metadataInfo = event.getDRMMetadataInfo();
            AspLogger.getInstance().d(logTag, "DRM metadata available: " + metadataInfo + ".");

            // The log text mentions only null, but an unauthorized controller also returns here
            // without authenticating.
            if (metadataInfo == null || !authorized) {
                AspLogger.getInstance().d(logTag, "DrmMetadataInfo is null.");
                return;
            }

            // Playback authentication and licensing use the player's DRM manager, while resets use
            // the shared manager obtained from the context.
            DRMManager manager = mediaPlayer.getDRMManager();
            if (manager == null) {
                AspLogger.getInstance().e(logTag, "DRMManager is null.");
                return;
            }

            // Username and password are passed as empty strings. DRMHelper sends them only on the
            // username-and-password policy path, and its token paths send this query string
            // instead.
            final String token = source.toQueryString();
            DRMHelper.authenticate(manager, metadataInfo.getDRMMetadata(), "", "", token, new DRMHelper.AuthenticationListener() {
                @Override
                public void onAuthenticationStarted() {
                    AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), 0, source.toJsonString(), "DRM auth start.");
                    AspLogger.getInstance().d(logTag, "DRM authentication started for DRM metadata at [" + metadataInfo.getPrefetchTimestamp() + "].");
                }

                @Override
                public void onAuthenticationError(long major, long minor) {
                    AspLogger.getInstance().e(logTag, "DRM authentication failed. " + major + " 0x" + Long.toHexString(minor));
                    // Only major codes above 9999 go to the remote log as the DRM code. For
                    // example, major 3321 logs 0 and major 10002 logs 10002. The error listeners
                    // still receive the raw major.
                    long drmCode = major > 9999 ? major : 0;
                    AspLogger.getInstance().sendLogWithoutQos("ERROR", GVErrorCode.DRM_AUTH_FAIL.getValue(), (int) drmCode,
                            source.toJsonString(), "DRM auth failed: " + major + " 0x" + Long.toHexString(minor));
                    notifyError(GVErrorCode.DRM_AUTH_FAIL, (int) major);
                }

                @Override
                public void onAuthenticationComplete2() {
                    AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), 0, source.toJsonString(), "DRM auth complete.");

                    AspLogger.getInstance().d(logTag, "Auth successful for DRM metadata at [" + metadataInfo.getPrefetchTimestamp() + "].");
                    DRMHelper.acquireLicense(manager, metadataInfo.getDRMMetadata(), licenseCallback);
                }
            });
        }
    };

    /**
     * Receives license outcomes for playback. Its error handler is the one that can reset the DRM
     * store and then call player.prepare() so playback starts over.
     */
    private final DRMHelper.LicenseListener licenseCallback = new DRMHelper.LicenseListener() {
        @Override
        public void onLicenseAcquisitionStart() {
            AspLogger.getInstance().d(logTag, "Started license acquisition");
            AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), 0,
                    source.toJsonString(), "License acquisition started.");
        }

        @Override
        public void onLicenseError(final long major, long minor) {
            AspLogger.getInstance().e(logTag, "License acquisition error: " + major);
            long drmCode = (major > 9999) ? major : 0;

            AspLogger.getInstance().sendLogWithoutQos("ERROR", GVErrorCode.DRM_LIC_FAIL.getValue(), (int) drmCode,
                    source.toJsonString(), "DRM license acquisition failed with error " + major + ", " + minor + ". DRM Reset count: " + resetCount);
            // Passes the major code to the logger's license-server check for this item, whatever
            // the reset decision below turns out to be.
            AspLogger.getInstance().checkLicenseServer((int) major, source);

            // A reset is tried only while no reset has completed yet. When it completes, prepare
            // is called again, which can raise new DRM_METADATA events and rerun authentication.
            // If the reset itself fails, only a debug line is written and the error listeners are
            // not called.
            if (resetCount <= 0) {
                final DRMManager manager = DRMManager.getSharedManager(context);
                manager.resetDRM(new DRMOperationCompleteListener() {
                    @Override
                    public void onDRMOperationComplete() {
                        resetCount++;
                        AspLogger.getInstance().sendLogWithoutQos("INFO", GVErrorCode.DRM_LIC_FAIL.getValue(), (int) major,
                                source.toJsonString(), "DRM store reset for error " + major + ".");
                        AspLogger.getInstance().d(logTag, "Reset DRM successful for error: " + major);

                        // Prepare again after the reset.
                        player.prepare();
                    }

                    @Override
                    public void onDRMError(int major, int minor, String context, String message) {
                        AspLogger.getInstance().d(logTag, "DRM reset OperationError: " + major);
                    }
                });
            } else {
                notifyError(GVErrorCode.DRM_LIC_FAIL, (int) major);
            }
        }

        @Override
        public void onLicenseAcquired2(DRMLicense license) {
            AspLogger.getInstance().d(logTag, "License acquired: " + license);
            AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.DRM_LIC_SUCCESS.getCode(), 0,
                    source.toJsonString(), "License acquired.");

            try {
                // Each listener gets the logical media id and the license's offline storage
                // window. A JSONException raised while building these arguments leaves the loop,
                // so any listeners after that point are skipped.
                if (!licenseListeners.isEmpty()) {
                    for (GGVMediaPlayer.OnLicenseAvailableListener listener : licenseListeners) {
                        listener.onLicenseAvailable(source.getLogicalMediaId(),
                                license.getOfflineStorageStartDate(),
                                license.getOfflineStorageEndDate());
                    }
                } else {
                    AspLogger.getInstance().d(logTag, "No mOnLicenseAvailableListener set.");
                    AspLogger.getInstance().sendLogWithoutQos("WARN", 0, 0,
                            source.toJsonString(), "No mOnLicenseAvailableListener set.");
                }
            } catch (JSONException e) {
                AspLogger.getInstance().d(logTag, "JSON exception for mOnLicenseAvailableListener");
                AspLogger.getInstance().sendLogWithoutQos("WARN", 0, 0, source.toJsonString(), "JSON exception for mOnLicenseAvailableListener");
                e.printStackTrace();
            }
        }
    };

    /**
     * Registers the metadata listener right away, so DRM events are handled from construction
     * until release is called.
     */
    public DRMController(Context context, GGVMediaPlayer player, MediaPlayer mediaPlayer, MoviePlayerItem source) {
        // The application context is kept rather than the one passed in. It is also what the
        // shared DRM manager and the item config receive.
        this.context = context.getApplicationContext();
        this.player = player;
        this.mediaPlayer = mediaPlayer;
        this.source = source;

        this.mediaPlayer.addEventListener(MediaPlayerEvent.DRM_METADATA, metadataInfoListener);
    }

    public void addOnLicenseAvailableListener(GGVMediaPlayer.OnLicenseAvailableListener listener) {
        licenseListeners.add(listener);
    }

    public void addOnErrorListener(GGVMediaPlayer.OnErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * Callbacks already running on DRMHelper threads can still arrive after this, and by then they
     * find empty listener lists.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.removeEventListener(MediaPlayerEvent.DRM_METADATA, metadataInfoListener);
        }
        licenseListeners.clear();
        errorListeners.clear();
    }

    /**
     * Downloads a fixed DRM metadata file on a background thread and acquires a license for it. On
     * success it sets authorized and replaces the player's resource with the item's media URL plus
     * "?faxs=1", which leads to the DRM_METADATA handling above. With no MediaPlayer, INDIV_FAIL
     * is reported with reason 9000.
     */
    public void preAuthenticate() {
        if (mediaPlayer == null) {
            notifyError(GVErrorCode.INDIV_FAIL, 9000);
            return;
        }

        final DRMManager manager = DRMManager.getSharedManager(context);
        // If the shared manager is null, the method returns without logging or notifying anyone.
        if (manager != null) {
            DRMHelper.loadMetadata(manager, "http://cs.video.media-host.example/media/static/players/ReferencePlayer/onprem.metadata", new DRMHelper.MetadataListener() {
                @Override
                public void onMetadataLoadStart() {
                    AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), 0, source.toJsonString(), "DRM pre-auth load meta-data start.");

                    AspLogger.getInstance().logVerbose(logTag, "doPreDRMAuthentication:onLoadMetadataUrlStart");
                }

                @Override
                public void onMetadataLoaded(final DRMMetadata metadata) {
                    AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), 0, source.toJsonString(), "DRM pre-auth load meta-data complete.");
                    // These callbacks run on DRMHelper's download thread or on threads the DRM
                    // manager uses.
                    DRMHelper.acquireLicense(manager, metadata, new DRMHelper.LicenseListener() {
                        @Override
                        public void onLicenseAcquisitionStart() {
                            AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), 0, source.toJsonString(), "DRM pre-authorization started.");
                        }

                        @Override
                        public void onLicenseError(final long major, long minor) {
                            long drmCode = major > 9999 ? major : 0;
                            AspLogger.getInstance().sendLogWithoutQos("ERROR", GVErrorCode.INDIV_FAIL.getValue(), (int) drmCode,
                                    source.toJsonString(), "DRM pre-auth acquisition failed with error " + major + ", " + minor + ". DRM Reset count: " + resetCount);
                            AspLogger.getInstance().checkIndividualizationServer((int) major, source);

                            // Follows the same one-reset rule as the playback path and shares
                            // resetCount with it. After a completed reset, preAuthenticate starts
                            // over, and if that attempt fails again the error reaches the
                            // listeners.
                            if (resetCount <= 0) {
                                DRMManager.getSharedManager(context).resetDRM(new DRMOperationCompleteListener() {
                                    @Override
                                    public void onDRMOperationComplete() {
                                        resetCount++;
                                        AspLogger.getInstance().sendLogWithoutQos("INFO", GVErrorCode.INDIV_FAIL.getValue(), (int) major,
                                                source.toJsonString(), "DRM store reset for error " + major + ".");
                                        preAuthenticate();
                                    }

                                    @Override
                                    public void onDRMError(int major, int minor, String context, String message) {
                                        AspLogger.getInstance().d(logTag, "DRM reset OperationError: " + major);
                                    }
                                });
                            } else {
                                notifyError(GVErrorCode.INDIV_FAIL, (int) major);
                            }

                            // Logged in both branches; in the reset branch, the reset has only
                            // been started at this point.
                            AspLogger.getInstance().logVerbose(logTag, "Error doPreDRMAuthentication, Major: " + major + ", Minor: " + minor);
                        }

                        @Override
                        public void onLicenseAcquired2(DRMLicense license) {
                            // Set before the resource swap so the DRM_METADATA events caused by
                            // the new resource are processed rather than dropped.
                            authorized = true;
                            try {
                                AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.INDIV_SUCCESS.getCode(), 0, source.toJsonString(), "DRM pre-authorization successful.");
                                String url = source.getMediaFileUrl() + "?faxs=1";
                                MediaResource resource = new MediaResource(url, MediaResource.Type.HLS, null);

                                MediaPlayerItemConfig config = new MediaPlayerItemConfig(context);
                                // Playback is configured with default ad signaling and with no
                                // advertising metadata, ad tags or subscribed tags.
                                config.setAdSignalingMode(AdSignalingMode.DEFAULT);
                                config.setAdvertisingMetadata(null);
                                config.setAdTags(null);
                                config.setSubscribeTags(null);
                                mediaPlayer.replaceCurrentResource(resource, config);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                authorized = false;
                                notifyError(GVErrorCode.INDIV_FAIL, 0);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                authorized = false;
                                notifyError(GVErrorCode.INDIV_FAIL, 0);
                            }
                        }
                    });
                }

                // A metadata load failure is only logged, and the error listeners are not told
                // about it.
                @Override
                public void onMetadataLoadError() {
                    AspLogger.getInstance().sendLogWithoutQos("ERROR", GVErrorCode.INDIV_FAIL.getValue(), 0, source.toJsonString(), "DRM pre-auth load meta-data error.");
                    AspLogger.getInstance().logVerbose(logTag, "doPreDRMAuthentication:onLoadMetadataUrlError");
                }
            });
        }
    }

    /**
     * Calls the listeners in registration order, on whatever thread raised the failure, and passes
     * the owning GGVMediaPlayer.
     */
    private void notifyError(GVErrorCode errorCode, int reason) {
        for (GGVMediaPlayer.OnErrorListener listener : errorListeners) {
            listener.onError(player, errorCode, reason);
        }
    }
}
