package com.alsaza.haierkongtiao.util;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Same as PostJsonObjectRequest (ProjectListAdapter applies for unlocking with it).
 */
public class PostJsonObjectRequest1 extends PostJsonObjectRequest {

    public PostJsonObjectRequest1(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

}
