/*
 * Sends media manager service requests over HTTP or HTTPS and returns the response body as one
 * string, or null on failure. The package-private sendRequest entry point chooses between two
 * senders. doRequest sends the URL as given, with an optional form-encoded body. doPostRequest
 * moves the URL's query string into a POST body, and is used for start and lookup calls only when
 * an OPTIONS probe (isPostSupported) reports that the server allows POST. Both senders share the
 * same pinned TLS setup, auth-token header and RetryPolicy loop. The TLS protocol name comes from
 * decryptString, which reads tables that the static initializer fills before any request can run.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.appauth.HttpAuthConnection;
import aero.panasonic.inflight.services.security.CertificateKeyManager;
import aero.panasonic.inflight.services.utils.Constants;
import aero.panasonic.inflight.services.utils.HostNameManager;
import aero.panasonic.inflight.services.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stateless utility holder: every member is static, and the only shared mutable state is the set
 * of cipher table fields, written once by initCipherTables.
 */
class MediaManagerClient {

    /**
     * Added to the index passed to decryptString to get a real position in cipherBytes or
     * cipherShorts.
     */
    private static int cipherOffset;
    /**
     * Table read by decryptString whenever it is non-null; cipherShorts is read only when this is
     * null.
     */
    private static byte[] cipherBytes;
    /**
     * Added to the length seed and to table entries in decryptString; a seed that lands on -1
     * means the length is read from the table.
     */
    private static int cipherShift;
    /**
     * Added to the first-character argument to get the first decoded character.
     */
    private static int charBase;
    private static short[] cipherShorts;

    private static final String TAG;

    static {
        // Must run before any decryptString call, so it sits in the static initializer, which the
        // JVM finishes before any static method of the class can run.
        initCipherTables();
        TAG = MediaManagerClient.class.getSimpleName();
    }

    /**
     * Returns the response body, or null when the request fails, gets a non-200 status or uses up
     * its retries; msgBody must not be null, because doRequest calls contentEquals on it.
     */
    static String sendRequest(String reqUrl, String msgBody) {
        // Plain substring match anywhere in the URL, so a path or value containing "fn=start" also
        // takes this branch.
        if (reqUrl.contains("fn=start") || reqUrl.contains("fn=lookup")) {
            // Start and lookup requests go out as POST when the server allows it
            if (isPostSupported()) {
                return doPostRequest(reqUrl);
            }
            // When POST is not advertised, or the probe fails in any way, the request falls back
            // to the unchanged URL and body.
            return doRequest(reqUrl, msgBody);
        }
        return doRequest(reqUrl, msgBody);
    }

    // Asks the media manager service via OPTIONS whether it accepts POST
    private static boolean isPostSupported() {
        String hostName = HostNameManager.getAirServerHostName();
        try {
            // The probe always targets the fixed v3 path on the current air server host, not the
            // request URL, and always uses HTTPS whatever scheme the request has.
            URL url = new URL("https://" + hostName + "/inflight/services/mm/v3/");
            TrustManagerFactory trustManagerFactory = CertificateKeyManager.getTrustManagerFactory();
            SSLContext ctx = null;
            try {
                // Builds a TLS context from the pinned trust managers; the protocol name is
                // decoded from the cipher tables at call time and interned.
                ctx = SSLContext.getInstance(decryptString(-62, (byte) -25, 1311739297, 1110233524, (short) 0).intern());
                ctx.init(null, trustManagerFactory.getTrustManagers(), null);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
            }
            // ctx stays null only when getInstance throws, and then POST is treated as
            // unsupported.
            if (ctx == null) {
                return false;
            }
            HttpsURLConnection httpsConn = null;
            try {
                httpsConn = (HttpsURLConnection) url.openConnection();
                httpsConn.setSSLSocketFactory(ctx.getSocketFactory());
                // 500 ms connect and read limits keep the probe short, because it runs before
                // every start or lookup call; a timeout surfaces as an IOException and yields
                // false.
                httpsConn.setConnectTimeout(500);
                httpsConn.setReadTimeout(500);
                httpsConn.setRequestMethod("OPTIONS");
                httpsConn.connect();
                int statusCode = httpsConn.getResponseCode();
                Log.v(TAG, "statusCode = " + statusCode);
                // Only an exact 200 counts; any other status, including other 2xx codes, means no
                // POST.
                if (statusCode != 200) {
                    return false;
                }
                Map<String, List<String>> headerMap = httpsConn.getHeaderFields();
                Log.v(TAG, "headers = " + headerMap);
                // The header must be present in the returned map under this exact key before its
                // value is read.
                if (!headerMap.containsKey("Access-Control-Allow-Methods")) {
                    return false;
                }
                String method = httpsConn.getHeaderField("Access-Control-Allow-Methods").trim();
                Log.v(TAG, "method type = " + method);
                // Substring test on the header value, so "GET, POST, OPTIONS" gives true.
                return method.contains("POST");
            } catch (MalformedURLException e) {
                Log.exception(e);
                return false;
            } catch (IOException e) {
                Log.exception(e);
                return false;
            } finally {
                // Runs on every return path, including the successful one, so the probe connection
                // is always released.
                if (httpsConn != null) {
                    httpsConn.disconnect();
                }
            }
        } catch (MalformedURLException e) {
            Log.exception(e);
            return false;
        }
    }

    /**
     * Tries the request up to three times; only exceptions lead to a retry, while a malformed URL,
     * a null connection or a non-200 status return null at once.
     */
    private static String doRequest(String reqUrl, String msgBody) {
        // A fresh policy per call, so retry counts are never shared between requests.
        RetryPolicy retryPolicy = new RetryPolicy();

        while (retryPolicy.hasAttemptsLeft()) {
            if (!reqUrl.startsWith("http://")) {
                Log.d(TAG, "Non-Emulator Version");
                URL reqURL;
                try {
                    reqURL = new URL(reqUrl);
                } catch (MalformedURLException malformedURLException) {
                    Log.exception(malformedURLException);
                    // A malformed URL would fail the same way on every attempt, so it returns null
                    // without retrying.
                    return null;
                }
                Log.v(TAG, "sendMediaManagerRequest");
                SSLContext sslContext = null;

                // When pinning is on, a failed context setup is only logged; sslContext stays null
                // and the connection below keeps its default socket factory.
                if (Constants.USE_CERTIFICATE_PINNING) {
                    TrustManagerFactory trustManagerFactory = CertificateKeyManager.getTrustManagerFactory();
                    try {
                        sslContext = SSLContext.getInstance(decryptString(-62, (byte) -25, 1311739297, 1110233524, (short) 0).intern());
                        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                    } catch (NoSuchAlgorithmException e) {
                        Log.exception(e);
                    } catch (KeyManagementException ex) {
                        Log.exception(ex);
                    }
                }
                HttpsURLConnection httpsConn = null;
                try {
                    httpsConn = (HttpsURLConnection) reqURL.openConnection();
                    if (httpsConn == null) {
                        return null;
                    }
                    httpsConn.setRequestProperty("User-Agent", InFlight.getUserAgentString());
                    httpsConn.setReadTimeout(30000);
                    httpsConn.setUseCaches(false);
                    httpsConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The pinned socket factory is installed only when the context was built; it
                    // has to be set before connect or getOutputStream opens the socket.
                    if (Constants.USE_CERTIFICATE_PINNING && sslContext != null) {
                        httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
                    }
                    httpsConn.setConnectTimeout(5000);
                    // The "AT" header is added only when HttpAuthConnection accepts this URL, an
                    // instance exists and its token is non-empty.
                    if (HttpAuthConnection.checkUrl(httpsConn.getURL()) && HttpAuthConnection.getInstance() != null) {
                        HttpAuthConnection.AuthToken at = HttpAuthConnection.getInstance().getAuthToken();
                        if (at != null && !"".equals(at.getToken())) {
                            httpsConn.addRequestProperty("AT", at.getToken());
                        }
                    }
                    // An empty body sends nothing; a non-empty one turns on output, which makes
                    // HttpURLConnection send the request as a POST.
                    if (!msgBody.contentEquals("")) {
                        Log.v(TAG, "msg = " + msgBody);
                        httpsConn.setDoOutput(true);
                        // Fixed-length mode needs the UTF-8 byte count, not the character count:
                        // "a=é" is 3 characters but 4 bytes.
                        httpsConn.setFixedLengthStreamingMode(msgBody.getBytes("UTF-8").length);
                        httpsConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpsConn.getOutputStream(), "UTF-8");
                        outputStreamWriter.write(msgBody);
                        outputStreamWriter.flush();
                        outputStreamWriter.close();
                    }
                    Log.d(TAG, (new StringBuilder("Request URL ... ")).append(reqUrl).append(msgBody).toString());
                    // Already connected by getOutputStream when a body was written, in which case
                    // this call does nothing.
                    httpsConn.connect();
                    int curResponseCode = httpsConn.getResponseCode();
                    // A non-200 status is not retried; the method returns null straight away.
                    if (curResponseCode != 200) {
                        Log.v(TAG, "ResponseCode " + curResponseCode);
                        httpsConn.disconnect();
                        return null;
                    }
                    Log.d(TAG, "Response Code ... " + curResponseCode);
                    BufferedReader in = new BufferedReader(new InputStreamReader(httpsConn.getInputStream(), "UTF-8"));

                    StringBuffer content = new StringBuffer();
                    String inputLine;
                    // readLine drops line terminators, so a multi-line response comes back joined
                    // into one line.
                    while ((inputLine = in.readLine()) != null) {
                        Log.d(TAG, (new StringBuilder("Read line... ")).append(inputLine).toString());
                        content.append(inputLine);
                    }
                    in.close();
                    httpsConn.disconnect();
                    Log.d(TAG, (new StringBuilder("URL Content... ")).append(content.toString()).toString());
                    return content.toString();
                } catch (Exception e) {
                    Log.exception(e);
                    if (httpsConn != null) {
                        httpsConn.disconnect();
                    }
                    try {
                        Log.v(TAG, "Retrying ");
                        // First failure: 2 attempts left and a 2000 ms sleep; second: 1 left and a
                        // sleep; third: 0 left, the exception is logged here and the loop ends
                        // with null.
                        retryPolicy.waitBeforeRetry();
                    } catch (Exception retryException) {
                        Log.exception(retryException);
                    }
                }
            } else {
                // The plain HTTP branch has no TLS setup and no connect timeout; otherwise it
                // builds the request the same way as the HTTPS branch.
                Log.v(TAG, "Emulator Version");
                URL reqURL;
                try {
                    reqURL = new URL(reqUrl);
                } catch (MalformedURLException malformedurlexception1) {
                    Log.exception(malformedurlexception1);
                    return null;
                }
                Log.v(TAG, "sendMediaManagerRequest");
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) reqURL.openConnection();
                    if (urlConnection == null) {
                        return null;
                    }
                    urlConnection.setRequestProperty("User-Agent", InFlight.getUserAgentString());
                    urlConnection.setReadTimeout(30000);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    if (HttpAuthConnection.checkUrl(urlConnection.getURL()) && HttpAuthConnection.getInstance() != null) {
                        HttpAuthConnection.AuthToken at = HttpAuthConnection.getInstance().getAuthToken();
                        if (at != null && !"".equals(at.getToken())) {
                            urlConnection.addRequestProperty("AT", at.getToken());
                        }
                    }

                    if (!msgBody.contentEquals("")) {
                        urlConnection.setDoOutput(true);
                        urlConnection.setFixedLengthStreamingMode(msgBody.getBytes("UTF-8").length);
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                        outputstreamwriter.write(msgBody);
                        outputstreamwriter.flush();
                        outputstreamwriter.close();
                    }

                    Log.d(TAG, (new StringBuilder("Request URL ... ")).append(reqUrl).append(msgBody).toString());
                    // getResponseCode connects implicitly, so no explicit connect call is needed
                    // here.
                    int curResponseCode = urlConnection.getResponseCode();
                    if (curResponseCode != 200) {
                        Log.d(TAG, "ResponseCode " + curResponseCode);
                        urlConnection.disconnect();
                        return null;
                    }
                    Log.d(TAG, "Response Code ... " + curResponseCode);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

                    String response1;
                    StringBuffer stringbuffer1 = new StringBuffer();
                    while ((response1 = bufferedreader.readLine()) != null) {
                        stringbuffer1.append(response1);
                    }

                    bufferedreader.close();
                    urlConnection.disconnect();
                    Log.d(TAG, (new StringBuilder("URL Content... ")).append(stringbuffer1.toString()).toString());
                    return stringbuffer1.toString();
                } catch (Exception e) {
                    Log.exception(e);
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    try {
                        Log.v(TAG, "Retrying ");
                        retryPolicy.waitBeforeRetry();
                    } catch (Exception retryException) {
                        Log.exception(retryException);
                    }
                }
            }
        }

        // Reached only when every attempt ended in an exception.
        return null;
    }

    // Splits the query off the URL and sends it as the POST body
    private static String doPostRequest(String reqUrl) {
        String baseUrl = reqUrl.substring(0, reqUrl.indexOf("?")) + "/";
        String postData = reqUrl.substring(reqUrl.indexOf("?") + 1);
        Log.v(TAG, "ReqUrl: " + baseUrl + ", post data: " + postData);
        // Same policy as doRequest: three attempts with 2000 ms between them, retrying only on
        // exceptions.
        RetryPolicy retrypolicy = new RetryPolicy();
        while (retrypolicy.hasAttemptsLeft()) {
            if (!baseUrl.startsWith("http://")) {
                Log.d(TAG, "Non-Emulator Version");
                URL reqURL;
                try {
                    reqURL = new URL(baseUrl);
                } catch (MalformedURLException malformedurlexception) {
                    Log.exception(malformedurlexception);
                    return null;
                }

                Log.v(TAG, "sendMediaManagerRequest");

                SSLContext sslContext = null;

                if (Constants.USE_CERTIFICATE_PINNING) {
                    TrustManagerFactory trustManagerFactory = CertificateKeyManager.getTrustManagerFactory();
                    try {
                        sslContext = SSLContext.getInstance(decryptString(-62, (byte) -25, 1311739297, 1110233524, (short) 0).intern());
                        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                    } catch (NoSuchAlgorithmException e2) {
                        Log.exception(e2);
                    } catch (KeyManagementException e3) {
                        Log.exception(e3);
                    }
                }

                HttpsURLConnection httpsConn = null;
                try {
                    httpsConn = (HttpsURLConnection) reqURL.openConnection();
                    if (httpsConn == null) {
                        return null;
                    }
                    httpsConn.setRequestProperty("User-Agent", InFlight.getUserAgentString());
                    // The method is set explicitly here, unlike doRequest, so even an empty query
                    // is sent as a POST.
                    httpsConn.setRequestMethod("POST");
                    httpsConn.setReadTimeout(30000);
                    httpsConn.setUseCaches(false);

                    if (Constants.USE_CERTIFICATE_PINNING && sslContext != null) {
                        httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
                    }

                    httpsConn.setConnectTimeout(5000);
                    if (HttpAuthConnection.checkUrl(httpsConn.getURL()) && HttpAuthConnection.getInstance() != null) {
                        HttpAuthConnection.AuthToken at = HttpAuthConnection.getInstance().getAuthToken();
                        if (at != null && !"".equals(at.getToken())) {
                            httpsConn.addRequestProperty("AT", at.getToken());
                        }
                    }
                    // Content-Type is set only together with a body; an empty query sends a bare
                    // POST with no form header.
                    if (!postData.isEmpty()) {
                        Log.v(TAG, "msg = " + postData);
                        httpsConn.setDoInput(true);
                        httpsConn.setDoOutput(true);
                        httpsConn.setFixedLengthStreamingMode(postData.getBytes("UTF-8").length);
                        httpsConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpsConn.getOutputStream(), "UTF-8");
                        outputstreamwriter.write(postData);
                        outputstreamwriter.flush();
                        outputstreamwriter.close();
                    }

                    httpsConn.connect();

                    // As in doRequest, only a 200 status yields a body; other statuses return null
                    // without a retry.
                    int curResponseCode = httpsConn.getResponseCode();

                    if (curResponseCode != 200) {
                        Log.v(TAG, "ResponseCode " + curResponseCode);
                        httpsConn.disconnect();
                        return null;
                    }
                    Log.v(TAG, "Response Code ... " + curResponseCode);
                    BufferedReader in = new BufferedReader(new InputStreamReader(httpsConn.getInputStream(), "UTF-8"));

                    StringBuffer content = new StringBuffer();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        Log.d(TAG, "Read line... " + inputLine);
                        content.append(inputLine);
                    }
                    in.close();
                    httpsConn.disconnect();

                    Log.d(TAG, "URL Content... " + content.toString());
                    return content.toString();
                } catch (Exception e4) {
                    Log.exception(e4);
                    if (httpsConn != null) {
                        httpsConn.disconnect();
                    }
                    try {
                        Log.v(TAG, "Retrying ");
                        retrypolicy.waitBeforeRetry();
                    } catch (Exception retryException) {
                        Log.exception(retryException);
                    }
                }
            } else {
                Log.v(TAG, "Emulator Version");
                URL reqURL;
                try {
                    reqURL = new URL(baseUrl);
                } catch (MalformedURLException malformedurlexception1) {
                    Log.exception(malformedurlexception1);
                    return null;
                }
                Log.v(TAG, "sendMediaManagerRequest");
                HttpURLConnection httpConn = null;
                try {
                    httpConn = (HttpURLConnection) reqURL.openConnection();
                    if (httpConn == null) {
                        return null;
                    }
                    httpConn.setRequestProperty("User-Agent", InFlight.getUserAgentString());
                    httpConn.setRequestMethod("POST");
                    httpConn.setReadTimeout(30000);
                    httpConn.setUseCaches(false);
                    if (HttpAuthConnection.checkUrl(httpConn.getURL()) && HttpAuthConnection.getInstance() != null) {
                        HttpAuthConnection.AuthToken at = HttpAuthConnection.getInstance().getAuthToken();
                        if (at != null && !"".equals(at.getToken())) {
                            httpConn.addRequestProperty("AT", at.getToken());
                        }
                    }
                    if (!postData.isEmpty()) {
                        httpConn.setDoOutput(true);
                        httpConn.setDoInput(true);
                        httpConn.setFixedLengthStreamingMode(postData.getBytes("UTF-8").length);
                        httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpConn.getOutputStream(), "UTF-8");
                        outputstreamwriter.write(postData);
                        outputstreamwriter.flush();
                        outputstreamwriter.close();
                    }

                    // The plain HTTP branch connects implicitly here after the body is written.
                    int curResponseCode = httpConn.getResponseCode();
                    if (curResponseCode != 200) {
                        Log.d(TAG, "ResponseCode " + curResponseCode);
                        httpConn.disconnect();
                        return null;
                    }
                    Log.d(TAG, "Response Code ... " + curResponseCode);
                    BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));

                    StringBuffer content = new StringBuffer();
                    String line;
                    while ((line = in.readLine()) != null) {
                        content.append(line);
                    }
                    in.close();
                    httpConn.disconnect();
                    Log.d(TAG, "URL Content... " + content.toString());
                    return content.toString();
                } catch (Exception e1) {
                    Log.exception(e1);
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                    try {
                        Log.v(TAG, "Retrying ");
                        retrypolicy.waitBeforeRetry();
                    } catch (Exception retryException) {
                        Log.exception(retryException);
                    }
                }
            }
        }
        // Reached only after all three attempts threw.
        return null;
    }

    // Decodes a string stored in the cipher tables
    private static String decryptString(int lengthSeed, byte xorKey, int index, int firstChar, short addend) {
        // Builds the string one character at a time: the first character is firstChar plus
        // charBase, and each later one adds a delta taken from the table, walking the table
        // backwards.
        StringBuilder builder = new StringBuilder();
        // A length that is not -1 is used as it stands; a length of zero or less returns an empty
        // string.
        int length = lengthSeed + cipherShift;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            if (cipherBytes != null) {
                // Table length entries are cast to byte or short after the shift, so the stored
                // entry plus cipherShift is kept to that type's range.
                length = (byte) (cipherBytes[cipherOffset + index] + cipherShift);
            } else {
                length = (short) (cipherShorts[cipherOffset + index] + cipherShift);
            }
        }
        if (length > 0) {
            // Starts at the last delta entry and moves down; when the length came from the table,
            // one is added so the entry that held it is skipped.
            int position = index + length - 2 + cipherOffset + (lengthFromTable ? 1 : 0);
            char c = (char) (firstChar + charBase);
            builder.append(c);
            for (int i = 1; i < length; i++) {
                if (cipherBytes != null) {
                    // Each delta is the table entry plus addend, cast to byte, then XORed with
                    // xorKey, and is added to the previous character, so every character depends
                    // on all the ones before it.
                    c += (byte) (cipherBytes[position] + addend) ^ xorKey;
                } else {
                    c += (short) (cipherShorts[position] + addend) ^ xorKey;
                }
                position--;
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Called once from the static initializer; decryptString reads these fields and depends on
     * their exact values.
     */
    static void initCipherTables() {
        cipherShift = 61;
        cipherBytes = new byte[]{-58, -32, 31};
        cipherOffset = -1311739297;
        charBase = -1110233440;
    }

    /**
     * Counts attempts for one request: hasAttemptsLeft guards the loop and waitBeforeRetry uses up
     * an attempt after each failure.
     */
    static final class RetryPolicy {

        /**
         * Used only in the failure message; the actual limit is the starting value of
         * remainingAttempts.
         */
        private int maxAttempts = 3;
        private int remainingAttempts = 3;

        /**
         * Fixed pause between attempts; there is no backoff, so each wait is 2000 ms.
         */
        private long retryDelayMillis = 2000L;

        public RetryPolicy() {
        }

        /**
         * True before the first attempt and after each wait that did not throw.
         */
        public final boolean hasAttemptsLeft() {
            return remainingAttempts > 0;
        }

        /**
         * Decrements first, so with 3 attempts the third failure throws at once instead of
         * sleeping a third time; the message then reads "Total 3 attempts made at interval
         * 2000ms".
         */
        public final void waitBeforeRetry() throws Exception {
            remainingAttempts--;
            // Throwing here instead of sleeping stops a pointless final wait; callers catch the
            // exception and their loops exit because hasAttemptsLeft is now false.
            if (remainingAttempts <= 0) {
                throw new Exception("Retry Failed: Total " + maxAttempts +
                        " attempts made at interval " + retryDelayMillis + "ms");
            }
            try {
                // An interrupt ends the wait and leaves no attempts, so the caller stops retrying.
                Thread.sleep(retryDelayMillis);
            } catch (InterruptedException ex) {
                // Restores the thread's interrupt flag, which InterruptedException clears, so code
                // further up the stack can still see the interrupt.
                Thread.currentThread().interrupt();
                remainingAttempts = 0;
            }
        }
    }
}
