/*
 * Wraps the Wasabi DRM runtime so the player can turn a protected HLS URL into a local proxy URL.
 * The first construction initializes the runtime for all instances under initLock. It then checks
 * whether the device is personalized, and if not, downloads a personalization file over HTTPS and
 * feeds it to the engine. createMediLocation starts a playlist proxy and returns its URL, while
 * destroyMediaLocation and close stop it. All three share one static proxy, so starting a new
 * proxy stops the previous one.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.security.CertificateKeyManager;
import aero.panasonic.inflight.services.utils.Constants;
import aero.panasonic.inflight.services.utils.DeviceInfo;
import aero.panasonic.inflight.services.utils.HostNameManager;
import aero.panasonic.inflight.services.utils.Log;

import com.selvarel.stream.BlockDecipher;
import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.Runtime;
import com.intertrust.wasabi.drm.Engine;
import com.intertrust.wasabi.media.PlaylistProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

class WasabiDrmProvider extends DRMProvider {

    private static String TAG = WasabiDrmProvider.class.getSimpleName();

    /**
     * Shared by all instances and read under initLock. It becomes true only after
     * Runtime.initialize and both TLS settings succeed. While it is false, getCapability returns
     * "none" and the proxy methods return early.
     */
    private static Boolean wasabiInitialized = false;

    private static volatile Object initLock = new Object();

    /**
     * Static, so at most one proxy is held at a time whichever instance started it; it is cleared
     * to null each time it is stopped.
     */
    private static PlaylistProxy playlistProxy = null;

    public WasabiDrmProvider() {

        // The flag check and initialization run inside one lock, so concurrent constructors
        // initialize the runtime only once. A failed attempt leaves the flag false, which makes
        // the next construction retry.
        synchronized (initLock) {
            if (!wasabiInitialized) {
                try {
                    Log.d(TAG, "initializing wasabi runtime...");

                    File dataDir = new File(DeviceInfo.getAppPrivatePath() + "/wasabi");
                    // The return value of mkdir is not used. The isDirectory check covers both a
                    // freshly created directory and one left over from an earlier run.
                    dataDir.mkdir();
                    if (!dataDir.isDirectory()) {
                        Log.e(TAG, "Could not create wasabi dir...");
                        wasabiInitialized = false;
                        return; // Abort Wasabi initialization
                    }
                    Log.v(TAG, "calling wasabi runtime init..." + dataDir.getAbsolutePath());

                    /* initialize wasabi runtime */
                    Runtime.initialize(dataDir.getAbsolutePath());
                    // allow TLS 1.0 up to TLS 1.2
                    Runtime.setProperty(Runtime.Property.TLS_VERSION_MINOR_LOW, 0);
                    Runtime.setProperty(Runtime.Property.TLS_VERSION_MINOR_HIGH, 2);
                    wasabiInitialized = true;
                } catch (NoClassDefFoundError e) {
                    Log.e(TAG, "ExceptionInInitializerError " + e.getLocalizedMessage());
                    wasabiInitialized = false;
                } catch (ExceptionInInitializerError e) {
                    Log.e(TAG, "ExceptionInInitializerError " + e.getLocalizedMessage());
                    wasabiInitialized = false;
                } catch (NullPointerException e) {
                    Log.e(TAG, "Runtime Error: " + e.getLocalizedMessage());
                    wasabiInitialized = false;
                } catch (ErrorCodeException e) {
                    Log.e(TAG, "wasabi runtime Error: " + e.getLocalizedMessage());
                    wasabiInitialized = false;
                    Log.exception(e);
                } catch (Exception e) {
                    Log.e(TAG, "Java exception while initializing wasabi runtime: " + e.getMessage());
                    wasabiInitialized = false;
                    Log.exception(e);
                } catch (VerifyError e) {
                    Log.e(TAG, "Java exception while initializing wasabi runtime: " + e.getMessage());
                    wasabiInitialized = false;
                }
            } else {
                Log.d(TAG, "Wasabi runtime is already initialized...");
            }
            // Called for its side effect of personalizing the device when needed. The returned
            // capability string is discarded here. The nested lock inside getCapability is
            // reentrant on the same thread.
            getCapability();
        }
    }

    @Override
    protected String getCapability() {

        // Only the flag read is locked. The engine work below runs outside initLock.
        synchronized (initLock) {
            if (!wasabiInitialized) {
                Log.e(TAG, "Wasabi runtime are not initialized.");
                return "none";
            }
        }

        Engine engine = null;

        try {
            engine = new Engine();
            // The temporary engine only checks personalization. It is destroyed in the finally
            // block on every path, including after personalizeDevice returns.
            if (!engine.isPersonalized()) {
                // The query sends the device MAC address as uid and a fixed device_type of android
                // to the air server host.
                String personalizationFileUrl = "https://" + HostNameManager.getAirServerHostName() + "/" +
                        "inflight/services/pers" + "?";
                personalizationFileUrl += "uid=" + DeviceInfo.getMACAddress() + "&device_type=" + "android";

                // personalize the device
                return personalizeDevice(personalizationFileUrl);
            } else {
                Log.d(TAG, "Device is already personalized...");
            }
        } catch (ErrorCodeException e) {
            Log.e(TAG, "Error in getting capability " + e.getMessage());
            return "none";
        } finally {
            if (null != engine) {
                engine.destroy();
            }
        }
        // Reached only when the device was already personalized. The not-personalized path returns
        // the result of personalizeDevice instead.
        return "bt";
    }

    @Override
    protected synchronized String createMediLocation(String url) {
        String proxyUrl = "";
        synchronized (initLock) {
            if (!wasabiInitialized) {
                Log.e(TAG, "wasabi runtime is not initialized.");
                return proxyUrl;
            }
        }

        // Any existing proxy is stopped before a new one starts. If stopping fails, the old proxy
        // stays in place and an empty string is returned.
        if (null != playlistProxy) {
            try {
                Log.d(TAG, "Proxy already running. Stopping it first..");
                if (null != playlistProxy) {
                    playlistProxy.stop();
                    playlistProxy = null;
                }
            } catch (ErrorCodeException e) {
                Log.e(TAG, "Failed to stop previous playlist proxy: " + e.getMessage());
                return "";
            }
        }

        try {
            playlistProxy = new PlaylistProxy();
            playlistProxy.start();
            PlaylistProxy.MediaSourceType streamType = PlaylistProxy.MediaSourceType.HLS;
            PlaylistProxy.MediaSourceParams sourceParams = new PlaylistProxy.MediaSourceParams();

            // Duration, bitrate and language are passed as zero and empty, and the source is
            // always declared as HLS.
            sourceParams.durationSeconds = 0;

            sourceParams.bitrateBitsPerSecond = 0;

            sourceParams.language = "";
            proxyUrl = playlistProxy.makeUrl(url, streamType, sourceParams);
            Log.v(TAG, "Proxy url created...");
        } catch (ErrorCodeException e) {
            Log.e(TAG, "Failed to start playlist proxy: " + e.getMessage());
        }
        // This is empty when initialization, the earlier stop or the proxy start failed, so
        // callers must treat "" as failure.
        return proxyUrl;
    }

    @Override
    protected void destroyMediaLocation(String url) {
        Log.v(TAG, "Destroying proxy...");

        synchronized (initLock) {
            if (!wasabiInitialized) {
                Log.e(TAG, "wasabi runtime is not initialized.");
                return;
            }
        }

        try {
            if (null != playlistProxy) {
                playlistProxy.stop();
                playlistProxy = null;
            }
        } catch (ErrorCodeException e) {
            Log.e(TAG, "Failed to stop playlist proxy: " + e.getMessage());
        }
    }

    /**
     * Personalizes the device with a token file downloaded from the given URL
     * if it is not personalized yet.
     *
     * @return "bt" on success, "none" on failure
     */
    private static String personalizeDevice(String personalizationFileUrl) {

        Engine wasabiEngine = null;
        boolean error = false;
        File personalizationFile = null;
        String capability = null;
        boolean isDeleted;

        try {
            // The flag is read here without initLock. When it is false, the method reports "none"
            // without creating an engine.
            if (wasabiInitialized) {
                wasabiEngine = new Engine();
                // check personalization status
                if (!wasabiEngine.isPersonalized()) {
                    Log.d(TAG, "Device not personalized");
                    // download the personalization token file into the app's private storage
                    personalizationFile = downloadPersonalizationFile(personalizationFileUrl);
                    if (personalizationFile != null) {
                        Log.v(TAG, "Personalization File Downloaded " + personalizationFile.getAbsolutePath());
                        // The engine reads the personalization data from the downloaded file,
                        // which this offline token points to through a file URL.
                        String pToken = "<PersonalizationToken xmlns='http://www.intertrust.com/sushi/schemas/personalization/offline'>" +
                                "<Url>file://" + personalizationFile.getAbsolutePath() + "</Url>" +
                                "<BusinessToken/>" +
                                "</PersonalizationToken>";
                        wasabiEngine.personalize(pToken);

                        // The temporary file is removed only after a successful personalize call;
                        // the deletion result is only logged.
                        isDeleted = personalizationFile.delete();
                        Log.i(TAG, "Personalization complete" + isDeleted);
                    } else {
                        Log.e(TAG, "Error in downloading personalization key file..");
                        error = true;
                    }
                } else {
                    Log.d(TAG, "Device already personalized");
                }
            } else {
                error = true;
            }
        } catch (ErrorCodeException e) {
            Log.e(TAG, "ErrorCodeException occurred while DRM playback");
            error = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred while DRM playback");
            error = true;
        } finally {
            if (null != wasabiEngine) {
                wasabiEngine.destroy();
            }
        }
        if (error) {
            capability = "none";
        } else {
            capability = "bt";
        }

        return capability;
    }

    private static File downloadPersonalizationFile(String dowloadUrl) throws IOException {

        URL myUrl = new URL(dowloadUrl);
        HttpsURLConnection connection = null;
        SSLContext sslContext = null;

        Log.v(TAG, "downloadPersonalizationToken");

        // Custom code for connecting to the server with certificate pinning
        Log.d(TAG, "Non-Emulator version");
        boolean isDummyRespTest = Constants.USE_CERTIFICATE_PINNING;
        // With pinning enabled, the trust managers from CertificateKeyManager back a custom SSL
        // context. If its setup fails, sslContext stays null and the connection uses the default
        // socket factory.
        if ((isDummyRespTest) ? true : false) {
            TrustManagerFactory tmf = CertificateKeyManager.getTrustManagerFactory();

            try {
                // The protocol name passed to getInstance is kept encoded and recovered by
                // decodeString.
                sslContext = SSLContext.getInstance(decodeString("\ubdd2\u2ee8\ub215\u2df7").intern());
                sslContext.init(null, tmf.getTrustManagers(), null);
            } catch (NoSuchAlgorithmException e) {
                Log.exception(e);
            } catch (KeyManagementException e) {
                Log.exception(e);
            }
        }
        // The cast requires an https URL; getCapability always builds one.
        connection = (HttpsURLConnection) myUrl.openConnection();
        // Only a 30-second read timeout is set. No connect timeout is set here.
        connection.setReadTimeout(30000 /* milliseconds */);
        connection.setUseCaches(false);
        // For Certificate Pinning
        if (Constants.USE_CERTIFICATE_PINNING) {
            if (null != sslContext) {
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
        }
        // Starts the query
        int myResponseCode = connection.getResponseCode();
        File filename = null;
        // Only HTTP 200 produces a file. Any other code is logged, and null makes
        // personalizeDevice report "none".
        if (myResponseCode == HttpURLConnection.HTTP_OK) {
            // download the file
            InputStream in = connection.getInputStream();
            //storing the data to a temporary storage in the device
            filename = new File(DeviceInfo.getAppPrivatePath(), "a.dat");
            OutputStream dataoutputStream = new FileOutputStream(filename);
            // The body is copied in chunks of at most 1000 bytes until read returns -1.
            byte[] data = new byte[1000];
            int dataRead = -1;
            while ((dataRead = in.read(data)) != -1) {
                dataoutputStream.write(data, 0, dataRead);
            }
            dataoutputStream.flush();
            dataoutputStream.close();
            in.close();
            return filename;
        } else {
            Log.e(TAG, "Error ResponseCode " + String.valueOf(myResponseCode));
            return null;
        }
    }

    @Override
    protected void close() {
        Log.v(TAG, "Closing marlin DRM provider....");
        try {
            if (null != playlistProxy) {
                playlistProxy.stop();
                playlistProxy = null;
            }
        } catch (ErrorCodeException e) {
            Log.exception(e);
        }
    }

    /**
     * The four cipher key halves passed to every decipherBlock call, assigned once by the static
     * initializer below.
     */
    private static char keyPartA, keyPartB, keyPartC, keyPartD;
    private static void initKeyParts() {
        keyPartB = 62700;
        keyPartA = 51275;
        keyPartC = 2403;
        keyPartD = 7947;
    }

    // Deciphers an encoded string two chars at a time; the first deciphered char holds the length.
    private static String decodeString(String string) {
        char[] charArray2, key;
        int i;
        char[] charArray3;
        charArray2 = (char[]) ((string == null) ? null : string.toCharArray());
        // The input length must be even, because each step reads a pair of characters.
        charArray3 = new char[charArray2.length];
        key = new char[2];
        i = 0;
        while (i < charArray2.length) {
            key[0] = charArray2[i];
            key[1] = charArray2[i + 1];
            BlockDecipher.decipherBlock(key, keyPartA, keyPartB, keyPartC, keyPartD);
            charArray3[i] = key[0];
            i++;
            charArray3[i] = key[1];
            i++;
        }
        // The first deciphered char gives the result length. For example, a 4-char input whose
        // first output char is 3 returns output chars 1 to 3.
        return new String(charArray3, 1, charArray3[0]);
    }

    static {
        // Runs when the class loads, so the key parts are set before decodeString can be called
        // from any static method.
        initKeyParts();
    }
}
