/*
 * Volley network response that carries an input stream next to the byte body, so a request's
 * parser can reach the raw stream.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import com.android.volley.NetworkResponse;

import java.io.InputStream;
import java.util.Map;

public class InputStreamNetworkResponse extends NetworkResponse {
    /**
     * Stream given at construction; nothing in this class reads or closes it, so whoever opened it
     * must close it.
     */
    public final InputStream INS;

    public InputStreamNetworkResponse(byte[] data, InputStream ins) {
        super(data);
        INS = ins;
    }

    public InputStreamNetworkResponse(byte[] data, InputStream ins, Map<String,String> headers) {
        super(data,headers);
        INS = ins;
    }

    public InputStreamNetworkResponse(int statusCode, byte[] data, InputStream ins, Map<String,String> headers, boolean notModified) {
        super(statusCode,data,headers,notModified);
        INS = ins;
    }

}
