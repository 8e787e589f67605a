/*
 * Volley request that POSTs a MultipartEntity and parses the reply as one JSON object. Callers
 * fill the entity from getMultiPartEntity and add headers before queueing. Volley then reads
 * getBodyContentType and getBody for the boundary and bytes, and parses the reply in
 * parseNetworkResponse. deliverResponse hands the parsed object to the listener.
 */
package com.alsaza.haierkongtiao.util;

import com.alsaza.haierkongtiao.entity.MultipartEntity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a multipart/form-data body and parses the response as a JSON object.
 */
public class MultipartRequest extends Request<JSONObject> {

    /**
     * One entity per request; its boundary appears in both the content type and the body.
     */
    private MultipartEntity mMultiPartEntity = new MultipartEntity();
    private Map<String, String> mHeaders = new HashMap<String, String>();
    private final Response.Listener<JSONObject> mListener;

    public MultipartRequest(String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
    }

    public MultipartEntity getMultiPartEntity() {
        return mMultiPartEntity;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the live map, so headers added any time before sending are included; with none
        // added it is empty.
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        // Carries the boundary, which must match the delimiters in getBody.
        return mMultiPartEntity.getContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mMultiPartEntity.getBody();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, or Volley's default when
            // none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built from the response's caching headers.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both decoding and JSON failures reach the error listener as a ParseError.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

}
