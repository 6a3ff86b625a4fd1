/*
 * Sends an HttpRequest over an HttpURLConnection and repeats it until the response reports success
 * or the retry budget runs out. intercept works out the retry count, calls performRequest once,
 * then once per retry, and tells listeners before each retry. performRequest sets up the
 * connection with applyTimeouts, applySslConfig and applyRequestHeaders, writes any POST body, and
 * reads a 200 body as UTF-8 text. Its finally block closes streams, records timing, marks the
 * final failure and notifies listeners. The listeners list is shared by intercept and both notify
 * methods.
 */
package app.network.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;

import app.logging.Logger;

/**
 * Network layer: retries failed requests before returning the response.
 */
public class RetryHttpInterceptor implements Interceptor {
    public final RequestConfig config;
    /**
     * Listeners are called in insertion order for start and retry events, and in reverse order for
     * end events.
     */
    public final ArrayList<HttpRetryListener> listeners = new ArrayList<HttpRetryListener>();

    public RetryHttpInterceptor(RequestConfig config) {
        this.config = config;
    }

    @Override
    public HttpResponse intercept(HttpRequest request, HttpResponse response) {
        if (request == null) return response;

        request.startTime = System.currentTimeMillis();

        // The retry count is the config default clamped to 0..5, and a request value of 0 or more
        // replaces it, capped at 5. For example, config 8 with request -1 gives 5, and config 3
        // with request 9 also gives 5.
        int retryTimes = 0;
        if (config != null) {
            retryTimes = config.defaultRetryTimes;
            if (retryTimes > 5) retryTimes = 5;
            else if (retryTimes < 0) retryTimes = 0;
        }
        if (request.maxRetryTime > 5) retryTimes = 5;
        else if (request.maxRetryTime >= 0) retryTimes = request.maxRetryTime;

        // The first attempt counts as the final one only when no retries are allowed, so only then
        // can it set isAllRetriesFailed.
        response = performRequest(request, retryTimes <= 0);

        if (!response.isSuccessful()) {
            for (int i = 0; i < retryTimes; i ++) {
                // request.retryTimes is 1-based, so the first retry records 1.
                request.retryTimes = (i+1);

                if (listeners.size() != 0)
                for (HttpRetryListener listener : listeners) {
                    // Each listener gets the failed response from the attempt just made, before
                    // the next one runs.
                    listener.onHttpRetry(i + 1, retryTimes, request, response);
                }

                // With retryTimes 3, only i == 2 is marked final, giving four attempts in all.
                boolean lastRetry = i == retryTimes - 1;
                response = performRequest(request, lastRetry);
                if (response.isSuccessful()) {
                    return response;
                }
            }
        }

        // When every attempt fails, the response from the last attempt is returned.
        return response;
    }

    /**
     * Builds a new response tied to the request for each attempt. Exceptions thrown while sending
     * or reading are stored in response.exception instead of being rethrown.
     */
    public final HttpResponse performRequest(HttpRequest request, boolean isEnd) {
        HttpResponse response = new HttpResponse();
        response.request = request;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        URLConnection urlConnection = null;
        String urlString = "";
        String params = "";
        // Start is notified before the try block, so each attempt that enters it gets a matching
        // end notification from finally.
        notifyHttpStart(request);
        request.currentTryTime = System.currentTimeMillis();
        try {
            request.resetGetOutputStreamTimeAndGetInputStreamTime();
            urlString = request.getFullURLString();

            // An empty URL leaves urlConnection null, so the early return below hands back a
            // response with no status set.
            if (!TextUtils.isEmpty(urlString)) {
                URL url = new URL(urlString);
                urlConnection = url.openConnection();
            }

            // Cleanup, listener notification and logging for every return happen in the finally block.
            if (urlConnection == null) {
                return response;
            }

            // A connection that is not HTTP skips all of this and returns without a status code.
            if (urlConnection instanceof HttpURLConnection) {

                connection = (HttpURLConnection) urlConnection;
                request.httpURLConnection = connection;

                connection.setUseCaches(false);
                // Redirects are not followed, so a 3xx code ends up in statusCode and no body is
                // read.
                connection.setInstanceFollowRedirects(false);

                applyTimeouts(connection, request);

                applySslConfig(connection, request);

                applyRequestHeaders(connection, request);

                connection.setDoInput(true);
                params = request.constructAllParams();

                if (request.isPostRequest()) {

                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);

                    // Content-Length uses the UTF-8 byte count, not the character count. For
                    // example, "a=é" is 3 characters but 4 bytes. Fixed-length streaming mode has
                    // to be set before getOutputStream is called.
                    if (request.hasParameters() && !TextUtils.isEmpty(params)) {
                        byte[] postData = params.getBytes("UTF-8");
                        int postDataLength = postData.length;
                        connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));

                        connection.setFixedLengthStreamingMode(postDataLength);
                        long startGetOutputStreamTime = System.currentTimeMillis();

                        // A stopped request is checked before each blocking step: opening the
                        // output stream, reading the response code and opening the input stream.
                        if (request.isStopped()) {
                            return response;
                        }

                        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                        wr.write(postData);
                        // This time covers opening the output stream and writing the body, but not
                        // the flush or close.
                        request.currentGetOutputStreamTime = System.currentTimeMillis() - startGetOutputStreamTime;
                        wr.flush();
                        try {
                            wr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (request.isGetRequest()) {
                    connection.setRequestMethod("GET");
                }

                if (request.isStopped()) {
                    return response;
                }

                // For a GET or a POST with no body, this call is what actually sends the request.
                response.statusCode = connection.getResponseCode();

                // Only an exact 200 has its body read, so other 2xx codes leave message unset and,
                // on the final attempt, count as all retries failed.
                if (response.statusCode == 200) {
                    long startGetInputStreamTime = System.currentTimeMillis();

                    if (request.isStopped()) {
                        return response;
                    }

                    inputStream = connection.getInputStream();

                    request.currentGetInputStreamTime = System.currentTimeMillis() - startGetInputStreamTime;

                    outputStream = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[1024];
                    // read returns -1 at end of stream, and it cannot return 0 here because the
                    // buffer is not empty.
                    while ((nRead = inputStream.read(data)) > 0) {
                        outputStream.write(data, 0, nRead);
                    }

                    response.message = new String(outputStream.toByteArray(), "UTF-8");
                }
            }

        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            response.exception = e;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response.exception = e;
        } catch (IOException e) {
            e.printStackTrace();
            response.exception = e;
        } catch (Exception e) {
            e.printStackTrace();
            response.exception = e;
        } finally {
            closeStreams(inputStream, outputStream);
            if (connection != null) connection.disconnect();
            // Cleared so the request no longer refers to a connection that has been disconnected.
            request.httpURLConnection = null;
            request.currentTryTimeConsume = System.currentTimeMillis() - request.currentTryTime;
            // Only the final attempt can set this flag, and only when it did not get a 200.
            if (isEnd && response.statusCode != 200) {
                request.isAllRetriesFailed = true;
            }
            // Called after the timing fields are filled in so that end listeners can read them.
            notifyHttpEnd(request, response);
            Logger.info("HTTP", "Network response url = " + urlString);
            Logger.info("HTTP", "Network response param = " + params);
            Logger.info("HTTP", "Network response code = " + response.statusCode);
            Logger.info("HTTP", "Network response message = " + response.message);
            Logger.error("HTTP", "Network response exception = " + response.exception + " Is stop = " + request.isStopped());
        }

        return response;
    }

    public final void notifyHttpStart(HttpRequest request) {
        if (listeners.size() == 0) return;
        for (HttpRetryListener listener : listeners) {
            listener.onHttpStart(request);
        }
    }

    public final void notifyHttpEnd(HttpRequest request, HttpResponse response) {
        if (listeners.size() == 0) return;
        // Starts at the end of the list so that listeners finish in the reverse of the order they
        // started.
        ListIterator<HttpRetryListener> listIterator = listeners.listIterator(listeners.size());
        while (listIterator.hasPrevious()) {
            HttpRetryListener listener = listIterator.previous();
            listener.onHttpEnd(request, response);
        }
    }

    /**
     * Timeouts default to 15000 ms, are replaced by config values, and then by request values that
     * are above 0. Any result of 0 or less falls back to 15000. For example, config 0 with request
     * 0 gives 15000.
     */
    public final void applyTimeouts(HttpURLConnection connection, HttpRequest request) {
        int connectTimeout = 15000;
        int readTimeout = 15000;

        if (config != null) {
            connectTimeout = config.connectTimeout;
            readTimeout = config.readTimeout;
        }

        if (request.connectTimeout > 0) connectTimeout = request.connectTimeout;
        if (request.readTimeout > 0) readTimeout = request.readTimeout;

        if (connectTimeout <= 0) connectTimeout = 15000;
        if (readTimeout <= 0) readTimeout = 15000;

        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    public static void applySslConfig(HttpURLConnection connection, HttpRequest request) {
        // Both checks must pass. A custom verifier or socket factory replaces the default only
        // when the request supplies one that is not null.
        if (!request.isHttpsRequest()) return;
        if (!(connection instanceof HttpsURLConnection)) return;
        HttpsURLConnection https = (HttpsURLConnection) connection;

        HostnameVerifier customHostnameVerifier = request.getCustomHostnameVerifier();
        if (customHostnameVerifier != null) {
            https.setHostnameVerifier(customHostnameVerifier);
        }

        SSLSocketFactory customSslSocketFactories  = request.getCustomSSLSocketFactory();
        if (customSslSocketFactories != null) {
            https.setSSLSocketFactory(customSslSocketFactories);
        }
    }

    /**
     * Copies each header onto the connection. Entries with an empty or null key are skipped, while
     * null values are passed through to setRequestProperty.
     */
    public final void applyRequestHeaders(HttpURLConnection connection, HttpRequest request) {
        HashMap<String, String> headers = request.getHttpHeaders();
        if (headers == null) return;
        if (headers.size() <= 0) return;
        Set<Map.Entry<String, String>> set = headers.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while(iterator.hasNext()){
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key)) continue;
            connection.setRequestProperty(key, value);
        }
    }

    /**
     * Each stream is closed in its own try, so a failure closing the input stream does not stop
     * the output stream from being closed.
     */
    public final void closeStreams(InputStream inputStream, OutputStream outputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
