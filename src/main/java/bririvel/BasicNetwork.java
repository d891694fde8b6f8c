/*
 * Sends one request over HttpURLConnection and turns the outcome into a NetworkResponse or a
 * BririvelError subclass. performRequest loops: openConnection sets timeouts, headers and method
 * and writes any POST body; the status code picks the stream that readBody drains; parseCharset
 * reads the charset from Content-Type. A 2xx status returns, 401 and 403 throw AuthFailureError,
 * and any other status throws ServerError, each carrying the response. Only a socket timeout can
 * lead to another pass, when the request's retry policy allows it.
 */
package bririvel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Performs requests over {@link HttpURLConnection}.
 */
public class BasicNetwork implements Network {

    /**
     * Set by RequestQueue's constructor through setDelivery. It stays null when this network is
     * used without a queue, hence the check before posting onRetry.
     */
    private Delivery mDelivery;

    @Override
    public void setDelivery(Delivery delivery) {
        mDelivery = delivery;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws BririvelError {
        // Each pass opens a fresh connection. The loop repeats only after a SocketTimeoutException
        // that the retry policy did not turn into a thrown TimeoutError; every other path returns
        // or throws.
        while (true) {
            HttpURLConnection connection = null;
            try {
                connection = openConnection(request);
                int statusCode = connection.getResponseCode();
                // getResponseCode returns -1 when the reply is not valid HTTP. The IOException is
                // caught below and becomes a NetworkError.
                if (statusCode == -1) {
                    throw new IOException("Could not retrieve response code from HttpUrlConnection.");
                }
                // From 400 up the body is on the error stream, where getInputStream would throw.
                // The error stream can be null, and readBody then yields an empty array.
                byte[] data = readBody(statusCode >= 400
                        ? connection.getErrorStream() : connection.getInputStream());
                NetworkResponse networkResponse = new NetworkResponse(statusCode, data,
                        parseCharset(connection.getContentType()));
                if (statusCode >= 200 && statusCode < 300) {
                    return networkResponse;
                }
                // These throws are BririvelErrors, not IOExceptions, so they pass the catch
                // clauses below; finally still disconnects.
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                        || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new AuthFailureError(networkResponse);
                }
                throw new ServerError(networkResponse);
            } catch (SocketTimeoutException e) {
                // Throws the TimeoutError once the policy allows no further attempt.
                request.getRetryPolicy().retry(new TimeoutError());
                // Reached only when retry did not throw. With DefaultRetryPolicy (0 retries) the
                // first timeout lifts the count to 1, which is above 0, so TimeoutError is thrown
                // and nothing is posted.
                if (mDelivery != null) {
                    mDelivery.postRetry(request);
                }
            } catch (ConnectException e) {
                // ConnectException and UnknownHostException are IOExceptions, so their catches
                // must come before the IOException one or Java rejects them as unreachable.
                throw new NoConnectionError(e);
            } catch (UnknownHostException e) {
                throw new NoConnectionError(e);
            } catch (IOException e) {
                throw new NetworkError(e);
            } finally {
                // Runs on every exit, including before the next loop pass, so no connection stays
                // open between attempts.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private HttpURLConnection openConnection(Request<?> request)
            throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // One timeout value bounds both the connect and each read.
        int timeoutMs = request.getRetryPolicy().getCurrentTimeout();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        // Any method other than POST is sent as GET.
        if (request.getMethod() == Request.Method.POST) {
            connection.setRequestMethod("POST");
            byte[] body = request.getBody();
            // A null body, which Request.getBody returns when there are no parameters, sends a
            // POST with no output stream and no Content-Type.
            if (body != null) {
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
        } else {
            connection.setRequestMethod("GET");
        }
        return connection;
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A null stream gives an empty array rather than null, so data in the returned response is
        // never null on this path.
        if (in == null) {
            return bytes.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int count;
            // Copies in 4 KB chunks until end of stream; the finally closes the stream even when a
            // read fails.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    /** Returns the charset named in a Content-Type header, or null when it names none. */
    private static String parseCharset(String contentType) {
        if (contentType == null) {
            return null;
        }
        String[] params = contentType.split(";");
        // Index 0 is the media type, so parameters start at 1. Example: text/html; charset="utf-8"
        // splits into name charset and value "utf-8", whose quotes are stripped to give utf-8.
        for (int i = 1; i < params.length; i++) {
            String[] pair = params[i].trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                String charset = pair[1].trim();
                // The length check keeps a lone quote, which both starts and ends with a quote,
                // from reaching substring(1, 0), which would throw.
                if (charset.length() > 1 && charset.startsWith("\"") && charset.endsWith("\"")) {
                    charset = charset.substring(1, charset.length() - 1);
                }
                // An empty value such as charset="" is skipped, and later parameters are still
                // tried.
                if (charset.length() > 0) {
                    return charset;
                }
            }
        }
        return null;
    }
}
