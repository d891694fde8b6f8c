/*
 * Sends a multipart body held in a MultipartEntity, which callers fill through getMultiPartEntity
 * before the request runs. The reply is decoded as JSON into the given class with Gson. The body
 * bytes and the content type header both come from that one entity object. Optional form
 * parameters are stored as given and returned from getParams. Unlike GsonRequest, every decoding
 * failure, bad JSON included, is reported as a ParseError.
 */
package com.welritra.redwine.volley;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import bririvel.AuthFailureError;
import bririvel.Listener;
import bririvel.NetworkResponse;
import bririvel.ParseError;
import bririvel.Request;
import bririvel.Response;

public class MultipartRequest<T> extends Request<T> {

    /**
     * Package-visible and created eagerly. Parts added through getMultiPartEntity end up here and
     * are written out by getBody.
     */
    MultipartEntity mMultiPartEntity = new MultipartEntity();
    private Gson mGson = new GsonBuilder().create();
    private Class<T> mClass;
    private Map<String, String> mparams;

    public MultipartRequest(int method, String url, Class<T> clazz, Listener<T> listener) {
        super(method, url, listener);
        mClass = clazz;
    }

    public MultipartRequest(String url, Class<T> clazz, Listener<T> listener) {
        this(1, url, clazz, listener);
    }

    public MultipartRequest(String url, Class<T> clazz, Listener<T> listener, Map Params) {
        this(1, url, clazz, listener);
        mparams = Params;
    }

    /**
     * Callers must add their parts before getBody runs, since getBody serialises the entity as it
     * stands at that moment.
     */
    public MultipartEntity getMultiPartEntity() {
        return mMultiPartEntity;
    }

    @Override
    public String getBodyContentType() {
        return mMultiPartEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // The whole entity, file parts included, is written into memory and sent as one byte
        // array.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mMultiPartEntity.writeTo(bos);
        } catch (IOException e) {
            // A write failure is logged and raised, so no incomplete body is sent.
            Log.e("", "IOException writing to ByteArrayOutputStream");
            throw new IllegalStateException("IOException writing multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mparams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are decoded with the charset the response carries rather than a fixed one.
            String jsonString = new String(response.data, response.charset);
            System.out.println(jsonString);
            return Response.success(mGson.fromJson(jsonString, mClass), response);
        } catch (Exception e2) {
            // A JSON syntax error lands here too, so it surfaces as ParseError, not GsonError.
            return Response.error(new ParseError(e2));
        }
    }
}
