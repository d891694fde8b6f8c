/*
 * Stand-in for HttpUtils of the xUtils library (com.lidroid.xutils), which no registry serves. Written from the app's
 * callers only: send() posts the RequestParams as multipart/form-data over HttpURLConnection on a background thread
 * and calls the RequestCallBack on the main thread, with the response body as the String result.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Builds the whole multipart body plan first, summing its exact byte length for fixed-length
 * streaming, and then writes it on a new thread per request. All callbacks are posted to one
 * main-thread Handler in the order they arise: onStart, onLoading after each part and once at the
 * total, then onSuccess for a 2xx answer or onFailure otherwise.
 */
public class HttpUtils {

    private static final String LINE_END = "\r\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /**
     * Returns nothing, unlike xUtils, whose send returns an HttpHandler that can cancel the
     * request. Here the request cannot be stopped once started.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    execute(method, url, params, callBack);
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils").start();
    }

    private void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<String> callBack) throws IOException {
        String boundary = "----HttpUtils" + UUID.randomUUID().toString().replace("-", "");
        // Each part: its head (boundary line and headers) and then its content, a text or a file.
        List<byte[]> heads = new ArrayList<byte[]>();
        List<Object> contents = new ArrayList<Object>();
        long total = 0;
        for (Map.Entry<String, Object> param : params.getBodyParams()) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append(LINE_END);
            Object value = param.getValue();
            if (value instanceof File) {
                File file = (File) value;
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("Content-Disposition: form-data; name=\"").append(param.getKey())
                        .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                head.append("Content-Type: ").append(type != null ? type : "application/octet-stream")
                        .append(LINE_END);
                head.append(LINE_END);
                contents.add(file);
                total += file.length();
            } else {
                head.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"")
                        .append(LINE_END);
                head.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                head.append(LINE_END);
                byte[] text = ((String) value).getBytes(UTF_8);
                contents.add(text);
                total += text.length;
            }
            byte[] headBytes = head.toString().getBytes(UTF_8);
            heads.add(headBytes);
            total += headBytes.length + LINE_END.length();
        }
        byte[] end = ("--" + boundary + "--" + LINE_END).getBytes(UTF_8);
        total += end.length;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method.name());
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream out = connection.getOutputStream();
            long written = 0;
            for (int i = 0; i < heads.size(); i++) {
                out.write(heads.get(i));
                written += heads.get(i).length;
                Object content = contents.get(i);
                if (content instanceof File) {
                    InputStream in = new FileInputStream((File) content);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            written += read;
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) content);
                    written += ((byte[]) content).length;
                }
                out.write(LINE_END.getBytes(UTF_8));
                written += LINE_END.length();
                postLoading(callBack, total, written);
            }
            out.write(end);
            out.close();
            postLoading(callBack, total, total);

            final int code = connection.getResponseCode();
            final String message = connection.getResponseMessage();
            if (code >= 200 && code < 300) {
                final String body = readBody(connection.getInputStream());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(new ResponseInfo<String>(body));
                    }
                });
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(new HttpException("HTTP " + code + " " + message), message);
                    }
                });
            }
        } finally {
            connection.disconnect();
        }
    }

    private void postLoading(final RequestCallBack<String> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, true);
            }
        });
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }
}
