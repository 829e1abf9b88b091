/*
 * Collects text and file parts in two maps that MultiPartStack reads through the MultiPartRequest
 * getters while it writes the body, then decodes the reply bytes into a String for the listener.
 * Text parts are always written before file parts, whatever order the add calls came in.
 */
package cn.com.calrezo.patient.yanhuatalk.tools;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose text and file parts MultiPartStack sends as multipart/form-data; the
 * reply is read as a String.
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {
    private final Response.Listener<String> mListener;
    /**
     * HashMaps keep one part per name, so adding a name twice replaces the earlier part, and the
     * parts are not written in the order they were added.
     */
    private final Map<String, File> fileUploads = new HashMap<String, File>();
    private final Map<String, String> stringUploads = new HashMap<String, String>();

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    public void addFileUpload(String param, File file) {
        fileUploads.put(param, file);
    }

    @Override
    public void addStringUpload(String param, String content) {
        stringUploads.put(param, content);
    }

    @Override
    public Map<String, File> getFileUploads() {
        // The live map is returned, not a copy, so parts added before the request is sent still
        // reach the body.
        return fileUploads;
    }

    @Override
    public Map<String, String> getStringUploads() {
        return stringUploads;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the reply's Content-Type header, or HttpHeaderParser's
            // default when none is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform's default charset.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Without a listener the parsed reply is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
