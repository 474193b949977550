/*
 * Volley request that hands the raw response bytes to its listener without decoding them, with
 * response caching turned off; the URL-only constructor defaults to GET.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.InputStream;

public class InputStreamRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;

    public InputStreamRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Turns off Volley's response cache, so each request goes to the network instead of being
        // answered from stored data.
        setShouldCache(false);
        mListener = listener;
    }

    public InputStreamRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        // Same as the full constructor with GET as the method.
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }


    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        InputStream stream;
        if (response instanceof InputStreamNetworkResponse) {
            stream = ((InputStreamNetworkResponse) response).INS;
        }
        // The body bytes are delivered unchanged, and the cache entry is built from the response
        // headers by HttpHeaderParser.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

}
