package com.alsaza.haierkongtiao.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an optional JSON object body and parses the response as a JSON array.
 */
public class PostJsonArrayRequest extends JsonRequest<JSONArray> {

    public PostJsonArrayRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null jsonRequest sends no body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
        int DEFAULT_TIMEOUT_MS = 10 * 1000; //connection timeout
        int DEFAULT_MAX_RETRIES = 1;  // max retry to connect
        float DEFAULT_BACKOFF_MULT = 1F;
        // 10 s per attempt with one retry. With multiplier 1, Volley adds the current timeout
        // again, so the retry waits up to 20 s.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
        this.setRetryPolicy(retryPolicy);
    }

    /**
     * 응답 데이터를 JSONArray 형태로 변환
     * parseNetworkResponse()
     * @param response
     * @return
     */
    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Text before the first '[' is dropped, so a prefixed array still parses. With no '[',
            // the whole text is parsed and fails as a ParseError.
            int jsonStart = jsonString.indexOf("[");
            jsonString = jsonString.substring(Math.max(jsonStart, 0));
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }


}
