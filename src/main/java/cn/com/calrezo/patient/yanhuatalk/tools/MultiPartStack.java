/*
 * Sends a MultiPartRequest as a hand-built multipart upload over HttpURLConnection and wraps the
 * reply as an Apache HttpResponse, so Volley reads it like any other reply. performRequest merges
 * the headers, opens and configures the connection, has writeBody stream the parts, then builds
 * the status line, entity and headers from the connection.
 */
package cn.com.calrezo.patient.yanhuatalk.tools;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A Volley HttpStack that sends a MultiPartRequest as multipart/form-data: each text part, then
 * each file part (content type application/octet-stream, with the file's name). Any other request
 * goes through HurlStack unchanged.
 */
public class MultiPartStack extends HurlStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Only requests that implement MultiPartRequest take the multipart path; every other
        // request keeps HurlStack's own handling.
        if (!(request instanceof MultiPartRequest)) {
            return super.performRequest(request, additionalHeaders);
        }
        MultiPartRequest multiPart = (MultiPartRequest) request;
        // The request's headers are copied first, so a header in additionalHeaders with the same
        // key replaces it.
        HashMap<String, String> headers = new HashMap<String, String>(request.getHeaders());
        headers.putAll(additionalHeaders);
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        // The same timeout applies to connecting and to reading, so a slow server fails after that
        // many milliseconds.
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // Any method other than PUT goes out as POST, including GET, because a body is always
        // written.
        connection.setRequestMethod(request.getMethod() == Request.Method.PUT ? "PUT" : "POST");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        // A random UUID without dashes follows a fixed prefix, so the boundary is unlikely to
        // appear inside a part's content.
        String boundary = "----YanhuaBoundary" + UUID.randomUUID().toString().replace("-", "");
        // This runs after the header loop, so setRequestProperty replaces any Content-Type the
        // headers carried.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        writeBody(out, boundary, multiPart.getStringUploads(), multiPart.getFileUploads());
        // Closing the stream ends the body before getResponseCode asks for the reply.
        out.close();

        int responseCode = connection.getResponseCode();
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        // The status line always says HTTP/1.1, whatever protocol the connection used.
        StatusLine status = new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1),
                responseCode, connection.getResponseMessage());
        BasicHttpResponse response = new BasicHttpResponse(status);
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream in;
        // getInputStream throws for error statuses such as 404 or 500, so the error stream is used
        // and Volley still gets the error body.
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        entity.setContent(in);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        // Only the first value of each header is kept, and the null key, which HttpURLConnection
        // uses for the status line, is skipped.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
                response.addHeader(h);
            }
        }
        return response;
    }

    /**
     * Each part is written as "--boundary", its headers, a blank line, the content and CRLF; for a
     * text part "name" with value "Li" that is "--B\r\nContent-Disposition: form-data;
     * name="name"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nLi\r\n", and "--B--\r\n"
     * closes the body.
     */
    private static void writeBody(OutputStream os, String boundary, Map<String, String> strings,
                                  Map<String, File> files) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        if (strings != null) {
            for (Map.Entry<String, String> part : strings.entrySet()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // String.valueOf writes a null value as the text "null".
                out.write(String.valueOf(part.getValue()).getBytes(StandardCharsets.UTF_8));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> part : files.entrySet()) {
                File file = part.getValue();
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // The file is copied in 8 KB chunks and closed in finally; a missing file throws
                // out of performRequest.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        // The closing delimiter carries two trailing dashes, so the server knows no further part
        // follows.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
