/*
 * Runs one HTTP request per call on an AsyncTask: performRequest works on a background thread and
 * stores the status code and body in the task's fields, then onPostExecute passes them to the
 * ResponseCallback on the main thread. Each path through performRequest leaves a body, the
 * response text on 2xx or a small JSON object with an ErrorResponse field otherwise, so callers
 * can parse it as JSON in both cases. sendGet is send with no body, no method and no content type.
 */
package com.solretra.gogovisionsdk.network.internal;

import android.os.AsyncTask;

import com.solretra.gogovisionsdk.logging.internal.AspLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * HttpClient: Class
 *
 * Internal helper class for sending different http requests.
 */
public final class HttpClient
{
    public interface ResponseCallback
    {
        /**
         * success is true only for a 2xx status; statusCode is null when an exception happened
         * before the response code was read.
         */
        void onResponse(Boolean success, Integer statusCode, String responseString);
    }

    /**
     * A null method means GET. A non-null postString is the request body, written as UTF-8.
     */
    public static void send(final URL url, final String postString, final String method, final String contentType, final ResponseCallback callback)
    {
        // The varargs order matters: performRequest reads args[0] as the body, args[1] as the
        // method and args[2] as the content type.
        new HttpTask( url, callback ).execute( postString, method, contentType );
    }

    public static void sendGet(final URL url, final ResponseCallback callback)
    {
        send(url, null, null, null, callback);
    }

    // AsyncTask
    private static final class HttpTask extends AsyncTask<String, Integer, Boolean>
    {
        public HttpTask( URL url, ResponseCallback callback )
        {
            this.callback = callback;
            this.url = url;
        }

        @Override
        protected final Boolean doInBackground( String[] args )
        {
            return performRequest( args );
        }

        @Override
        protected final void onPostExecute( Boolean status )
        {
            // A null callback is allowed; the request still runs and its result is dropped.
            if( callback != null )
            {
                callback.onResponse( status, responseCode, responseBody);
            }
        }

        private Boolean performRequest( String[] args )
        {
            try
            {
                String postString = args[0];
                String method = args[1];
                String contentType =  args[2];

                HttpURLConnection urlConnection = null;
                try
                {
                    AspLogger.getInstance().logVerbose("GVHttpClient", "Opening http connection to  " + url.toString());

                    urlConnection = (HttpURLConnection)url.openConnection();
                    // Ten-second read timeout and fifteen-second connect timeout; exceeding either
                    // throws and ends in the catch at the bottom.
                    urlConnection.setReadTimeout( 1000 * 10 );
                    urlConnection.setConnectTimeout( 1000 * 15 );
                    // A null method sends GET.
                    urlConnection.setRequestMethod(method == null ? "GET" : method);

                    if (contentType != null){
                        urlConnection.setRequestProperty( "Content-Type", contentType);
                        AspLogger.getInstance().logVerbose("GVHttpClient", "Setting content type to "+contentType);
                    }
                    if (postString != null){
                        // Output must be enabled before getOutputStream, and the body is written
                        // and closed before the response code is read.
                        urlConnection.setDoOutput( true );
                        AspLogger.getInstance().logVerbose("GVHttpClient", "Writing post data: " + postString);
                        OutputStream outputStream = urlConnection.getOutputStream();

                        BufferedWriter writer = new BufferedWriter( new OutputStreamWriter( outputStream, "UTF-8" ) );
                        writer.write( postString );
                        writer.flush();
                        writer.close();
                        outputStream.close();
                    }

                    urlConnection.connect();

                    responseCode = urlConnection.getResponseCode();
                    // The range is inclusive, so only 200 through 299 count as success; redirects
                    // that are not followed and all error codes take the else branch.
                    if( responseCode >= 200 && responseCode <= 299 )
                    {
                        AspLogger.getInstance().logVerbose("GVHttpClient", "Got success response for URL " + url.toString());
                        BufferedReader reader = new BufferedReader( new InputStreamReader( urlConnection.getInputStream() ) );
                        String line;
                        StringBuilder stringBuilder = new StringBuilder();
                        // readLine strips line breaks, so the lines are joined with none between
                        // them: "{\n\"a\":1\n}" becomes {"a":1}, which still parses as JSON.
                        while( (line = reader.readLine()) != null )
                        {
                            stringBuilder.append( line );
                        }

                        reader.close();
                        responseBody = stringBuilder.toString();
                        return true;
                    }
                    else
                    {
                        AspLogger.getInstance().logVerbose("GVHttpClient", "Error from server: " + responseCode);
                        // Builds a JSON error body callers can parse, for example 503 gives
                        // {"ErrorResponse": "Server return code - 503", "ErrorCode":503}.
                        responseBody = String.format(Locale.getDefault(), "{\"ErrorResponse\": \"Server return code - %d\", \"ErrorCode\":%d}", responseCode, responseCode );
                        return false;
                    }
                }
                finally
                {
                    // Runs after both the success and the error branch, so the connection is
                    // released before the result is returned.
                    if( urlConnection != null )
                    {
                        urlConnection.disconnect();
                    }
                }
            }
            catch( Exception e )
            {
                // Quote the message so that quotes in it keep the JSON valid.
                responseBody = String.format("{\"ErrorResponse\":%s}", JSONObject.quote( String.valueOf( e.getLocalizedMessage() ) ) );
                // responseCode keeps whatever was set before the exception, null if it was thrown
                // before the response code was read; a null message becomes the text "null"
                // through String.valueOf.
                return false;
            }
        }

        private final URL url;
        private final ResponseCallback callback;

        /**
         * Written by performRequest on the background thread and read by onPostExecute on the main
         * thread after it finishes.
         */
        private String responseBody;
        private Integer responseCode;
    }

}
