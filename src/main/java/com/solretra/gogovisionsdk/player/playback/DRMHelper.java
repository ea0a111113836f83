/*
 * Static helpers that wrap the DRM manager's asynchronous calls behind three small listener
 * interfaces used by DRMController. loadMetadata downloads bytes on a new thread and turns them
 * into DRMMetadata. authenticate picks an action from the first policy's authentication method,
 * also on a new thread. acquireLicense asks the manager for a license and relays the result.
 * Callbacks arrive on these worker threads or on the manager's threads, so callers cannot assume
 * any particular thread. The static tokenAuthEnabled flag decides which authentication branches
 * act.
 */
package com.solretra.gogovisionsdk.player.playback;

import com.adobe.mediacore.drm.DRMAcquireLicenseListener;
import com.adobe.mediacore.drm.DRMAcquireLicenseSettings;
import com.adobe.mediacore.drm.DRMAuthenticateListener;
import com.adobe.mediacore.drm.DRMAuthenticationMethod;
import com.adobe.mediacore.drm.DRMErrorListener;
import com.adobe.mediacore.drm.DRMLicense;
import com.adobe.mediacore.drm.DRMManager;
import com.adobe.mediacore.drm.DRMMetadata;
import com.adobe.mediacore.drm.DRMOperationCompleteListener;
import com.adobe.mediacore.drm.DRMPolicy;
import com.adobe.mediacore.utils.StringUtils;
import com.solretra.gogovisionsdk.logging.internal.AspLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

final class DRMHelper {

    /**
     * onAuthenticationStarted and onAuthenticationError are called only on the
     * username-and-password path. The token paths report success straight to
     * onAuthenticationComplete2 and only log their errors.
     */
    public interface AuthenticationListener {
        void onAuthenticationStarted();

        void onAuthenticationError(long major, long minor);

        void onAuthenticationComplete2();
    }

    /**
     * onLicenseAcquisitionStart is called synchronously on the caller's thread before the request
     * goes to the manager.
     */
    public interface LicenseListener {
        void onLicenseAcquisitionStart();

        void onLicenseError(long major, long minor);

        void onLicenseAcquired2(DRMLicense license);
    }

    public interface MetadataListener {
        void onMetadataLoadStart();

        void onMetadataLoaded(DRMMetadata metadata);

        void onMetadataLoadError();
    }

    /**
     * With its value false, the ANONYMOUS branch does nothing, UNKNOWN sends the token, and
     * USERNAME_AND_PASSWORD authenticates with credentials.
     */
    private static Boolean tokenAuthEnabled = false;

    /**
     * An empty URL reports onMetadataLoadError synchronously on the caller's thread. Otherwise
     * every callback comes from the new download thread.
     */
    public static void loadMetadata(final DRMManager manager, final String url, final MetadataListener listener) {
        if (StringUtils.isEmpty(url)) {
            listener.onMetadataLoadError();
            return;
        }

        Thread t = new Thread() {
            // Reads to end of stream in 1024-byte chunks, and a read of zero bytes just loops
            // again. An empty body gives an empty array rather than null, so it still goes on to
            // createMetadataFromBytes.
            private byte[] readStream(InputStream stream) throws IOException {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int readAmount;

                do {
                    readAmount = stream.read(buffer);
                    if (readAmount > 0) {
                        bytes.write(buffer, 0, readAmount);
                    }
                } while (readAmount != -1);

                bytes.flush();
                return bytes.toByteArray();
            }

            @Override
            public final void run() {
                byte[] opaque = null;
                listener.onMetadataLoadStart();

                // Download the DRM metadata from the given URL.
                try {
                    InputStream in = new URL(url).openStream();
                    opaque = readStream(in);
                    in.close();
                } catch (MalformedURLException muex) {
                    AspLogger.getInstance().w("DRMHelper", "Can't load meta data because " + url + " is not a well formed URL");
                } catch (IOException ex) {
                    AspLogger.getInstance().w("DRMHelper", "Can't load metadata from " + url + " because of an IOError: " + ex.toString());
                }

                // A null result means the URL was malformed or an I/O error occurred, and both
                // cases were logged as warnings above.
                if (opaque == null) {
                    listener.onMetadataLoadError();
                } else {

                    // Parse errors are reported to the caller's listener as onMetadataLoadError
                    // through this error listener.
                    DRMMetadata metadata = manager.createMetadataFromBytes(opaque, new DRMErrorListener() {
                        @Override
                        public final void onDRMError(int major, int minor, String context, String message) {
                            AspLogger.getInstance().d("DRMHelper#onItemClick", "Error loading DRM metadata: " + major + " 0x" + Long.toHexString(minor));
                            listener.onMetadataLoadError();
                        }
                    });
                    // The result is not stored; tokenAuthEnabled keeps its value.
                    usesUsernameAndPassword(metadata);
                    listener.onMetadataLoaded(metadata);
                }
            }
        };
        t.start();
    }

    /**
     * If metadata, manager or token is null, it logs a warning and returns with no callback, so
     * the listener hears nothing in those cases. Otherwise the work runs on a new thread.
     */
    public static void authenticate(final DRMManager manager, final DRMMetadata metadata, final String username, final String password, final String token, final AuthenticationListener listener) {
        if (metadata == null) {
            AspLogger.getInstance().w("DRMHelper", "DRM Metadata is null.");
        } else if (manager == null) {
            AspLogger.getInstance().w("DRMHelper", "DRMManager is null.");
        } else if (token == null) {
            AspLogger.getInstance().w("DRMHelper", "Authorization token is null.");
        } else {
            final Thread t = new Thread() {
                @Override
                public final void run() {
                    // Only the first policy is consulted, and its authentication method chooses
                    // the branch below.
                    DRMPolicy policy = metadata.getPolicies()[0];
                    switch (policy.getAuthenticationMethod()) {
                        case ANONYMOUS:
                            if (DRMHelper.tokenAuthEnabled) {
                                byte[] tokenBytes = token.getBytes();

                                try {
                                    // The token is sent as bytes in the platform default charset
                                    // to the policy's domain. Success calls
                                    // onAuthenticationComplete2, and an error only writes a log
                                    // line.
                                    manager.setAuthenticationToken(metadata, policy.getAuthenticationDomain(), tokenBytes, new DRMOperationCompleteListener() {
                                        @Override
                                        public final void onDRMOperationComplete() {
                                            AspLogger.getInstance().d("DRMHelper", "authentication token set");
                                            listener.onAuthenticationComplete2();
                                        }

                                        @Override
                                        public final void onDRMError(int major, int minor, String message, String contextError) {
                                            AspLogger.getInstance().e("DRMHelper", "error setting authentication token: " + major + " 0x" + Long.toHexString(minor));
                                        }
                                    });
                                } catch (RuntimeException ex) {
                                    AspLogger.getInstance().e("DRMHelper", "An error setting the authentication token, perhaps you didn't load metadata yet, or it didn't have any policies? " + ex);
                                }
                            }
                            break;
                        case UNKNOWN:
                            if (!DRMHelper.tokenAuthEnabled) {
                                byte[] tokenBytes = token.getBytes();

                                try {
                                    manager.setAuthenticationToken(metadata, policy.getAuthenticationDomain(), tokenBytes, new DRMOperationCompleteListener() {
                                        @Override
                                        public final void onDRMOperationComplete() {
                                            AspLogger.getInstance().d("DRMHelper", "authentication token set");
                                            listener.onAuthenticationComplete2();
                                        }

                                        @Override
                                        public final void onDRMError(int major, int minor, String contextError, String message) {
                                            AspLogger.getInstance().e("DRMHelper", "error setting authentication token: " + major + " 0x" + Long.toHexString(minor));
                                        }
                                    });
                                } catch (RuntimeException ex) {
                                    AspLogger.getInstance().e("DRMHelper", "An error setting the authentication token, perhaps you didn't load metadata yet, or it didn't have any policies? " + ex);
                                }
                            }
                            break;
                        case USERNAME_AND_PASSWORD:
                            if (!DRMHelper.tokenAuthEnabled) {
                                AspLogger.getInstance().d("DRMHelper", " username = " + username);
                                listener.onAuthenticationStarted();
                                // Authenticates against the metadata's server URL and the policy's
                                // domain. The content bytes returned on success are not passed on.
                                manager.authenticate(metadata, metadata.getServerUrl(), policy.getAuthenticationDomain(), username, password, new DRMAuthenticateListener() {
                                    @Override
                                    public final void onAuthenticationComplete(byte[] content) {
                                        listener.onAuthenticationComplete2();
                                    }

                                    @Override
                                    public final void onDRMError(int major, int minor, String context, String message) {
                                        listener.onAuthenticationError(major, minor);
                                    }
                                });
                            }
                            break;
                        // Any other authentication method does nothing and calls back nothing.
                        default:
                            break;
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Null metadata returns with no callback at all. A null listener is allowed because every
     * callback is guarded. The request uses the ALLOW_SERVER setting, and the result arrives
     * through the manager's listener.
     */
    public static void acquireLicense(final DRMManager manager, final DRMMetadata metadata, final LicenseListener listener) {
        if (metadata == null) {
            return;
        }

        AspLogger.getInstance().d("DRMHelper", "Acquiring license.");
        if (listener != null) {
            listener.onLicenseAcquisitionStart();
        }

        manager.acquireLicense(metadata, DRMAcquireLicenseSettings.ALLOW_SERVER, new DRMAcquireLicenseListener() {
            @Override
            public final void onLicenseAcquired(DRMLicense license) {
                AspLogger.getInstance().d("DRMHelper", "license acquired.");
                if (listener != null) {
                    listener.onLicenseAcquired2(license);
                }
            }

            @Override
            public final void onDRMError(int major, int minor, String contextError, String message) {
                AspLogger.getInstance().e("DRMHelper", "Acquiring license. ERROR");
                if (listener != null) {
                    listener.onLicenseError(major, minor);
                }
            }
        });
    }

    /**
     * Returns true only when the metadata has at least one policy and the first one uses
     * USERNAME_AND_PASSWORD. Null metadata, or null or empty policies, give false.
     */
    private static boolean usesUsernameAndPassword(DRMMetadata metadata) {
        if (metadata != null && metadata.getPolicies() != null && metadata.getPolicies().length != 0) {
            return metadata.getPolicies()[0].getAuthenticationMethod() == DRMAuthenticationMethod.USERNAME_AND_PASSWORD;
        }
        return false;
    }

}
