/*
 * Builds a request whose reply bytes are decoded as text with the response's own charset, then
 * turned by Gson into an instance of the given class. Form parameters passed to the four-argument
 * constructor are stored, logged entry by entry, and returned from getParams; the other
 * constructors leave them null. Bad JSON is reported as GsonError and any other decoding failure
 * as ParseError. VolleyErrorHelper checks for GsonError before anything else.
 */
package com.welritra.redwine.volley;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Iterator;
import java.util.Map;

import bririvel.AuthFailureError;
import bririvel.GsonError;
import bririvel.Listener;
import bririvel.NetworkResponse;
import bririvel.ParseError;
import bririvel.Request;
import bririvel.Response;

public class GsonRequest<T> extends Request<T> {
    private static final String TAG = "request";
    private Gson mGson = new GsonBuilder().create();
    /**
     * Target type for Gson decoding, fixed at construction.
     */
    private Class<T> mClass;
    /**
     * Null unless the four-argument constructor was used.
     */
    private Map<String, String> mparams;

    public GsonRequest(int method, String url, Class<T> clazz, Listener<T> listener) {
        super(method, url, listener);
        mClass = clazz;
    }

    public GsonRequest(String url, Class<T> clazz, Listener<T> listener) {
        // Delegates with method code 1.
        this(1, url, clazz, listener);
    }

    public GsonRequest(String url, Class<T> clazz, Listener<T> listener, Map Params) {
        this(1, url, clazz, listener);
        mparams = Params;
        Log.d(TAG, "===数据请求：===" + url);
        // Keys and values are converted with toString, so a null key or value in the map throws
        // here.
        Iterator<Map.Entry<String, String>> it = Params.entrySet().iterator();
        System.out.println(Params.entrySet().size());
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            System.out.println("“" + key + "”:" + value);
            Log.d(TAG, "===数据参数：===" + "“" + key + "”" + ":" + value);
        }
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mparams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, response.charset);
            System.out.println(jsonString);
            Log.d(TAG, "===数据返回：===" + jsonString);
            return Response.success(mGson.fromJson(jsonString, mClass), response);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new GsonError());
        } catch (Exception e2) {
            e2.printStackTrace();
            return Response.error(new ParseError(e2));
        }
    }
}
