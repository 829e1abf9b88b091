/*
 * Builds a Volley request that sends either form parameters or a JSON body. It decodes the reply
 * text by the charset named in Content-Type and routes both success and failure to one
 * RequestListener, tagged with the what code. That code stays 0 unless setWhat is called before
 * delivery. Parameters must be put before the queue reads the body.
 */
package cn.com.calrezo.patient.yanhuatalk.utils.volley;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose reply is text: sends form parameters ({@link #putParams}) or a JSON body, and
 * hands the reply to its {@link RequestListener} with the request code set by
 * {@code DocTalkApplication.addRequestQueue}.
 */
public class StringRequest extends Request<String> {
    private final RequestListener<String> listener;
    private final JSONObject body;
    private final Map<String, String> params = new HashMap<>();
    private int what;

    public StringRequest(int method, String url, RequestListener<String> listener) {
        this(method, url, null, listener);
    }

    public StringRequest(int method, String url, JSONObject body, RequestListener<String> listener) {
        // Volley's own error listener is null because failures go through the overridden
        // deliverError.
        super(method, url, null);
        this.body = body;
        this.listener = listener;
    }

    public void putParams(String key, String value) {
        params.put(key, value);
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the body only for methods that send a body; when a
        // JSON body is set, getBody returns the JSON and this map is not used.
        return params;
    }

    @Override
    public String getBodyContentType() {
        // Without a JSON body, the request keeps Volley's default form-urlencoded type.
        return body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        if (body == null) return super.getBody();
        try {
            return body.toJSONString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not expected to run.
            return null;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String type = response.headers == null ? null : response.headers.get("Content-Type");
        // For "text/html; charset=GBK", the text after "charset=" gives GBK; with no charset in
        // the header, UTF-8 is used.
        String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
        String text;
        try {
            text = new String(response.data, charset);
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not know falls back to the platform default
            // charset.
            text = new String(response.data);
        }
        // The reply's cache headers decide whether Volley may cache it.
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) listener.onSuccess(what, response);
    }

    @Override
    public void deliverError(VolleyError error) {
        if (listener == null) return;
        // -1 means no HTTP reply arrived, as after a timeout or with no connection; otherwise the
        // code is the server's status, such as 404.
        int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
        listener.onError(what, code, error.getMessage() != null ? error.getMessage() : String.valueOf(error));
    }
}
