package com.alsaza.haierkongtiao.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Sends an optional JSON object body and parses the response as a JSON object.
 */
public class PostJsonObjectRequest extends JsonObjectRequest {

    public PostJsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null jsonRequest sends no body.
        super(method, url, jsonRequest, listener, errorListener);
        int DEFAULT_TIMEOUT_MS = 10 * 1000; //connection timeout
        int DEFAULT_MAX_RETRIES = 1;  // max retry to connect
        float DEFAULT_BACKOFF_MULT = 1F;
        // 10 s per attempt with one retry, as PostJsonArrayRequest.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
        this.setRetryPolicy(retryPolicy);
    }

}
