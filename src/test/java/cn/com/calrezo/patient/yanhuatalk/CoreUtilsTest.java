/*
 * Robolectric tests that run app helpers against a stub HTTP server, which is started fresh for
 * each test and stopped after it. One test sends a Volley multipart request with a text part and a
 * binary file part, and checks that the server, which echoes both back as JSON, got them
 * unchanged. The other saves a list with CacheHelper and reads it back through a callback. Both
 * tests hand their asynchronous results through an AtomicReference that await polls.
 */
package cn.com.calrezo.patient.yanhuatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.com.calrezo.patient.yanhuatalk.tools.MultiPartStack;
import cn.com.calrezo.patient.yanhuatalk.tools.MultiPartStringRequest;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until the reference is set (Volley and the cache answer from other threads). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, about five seconds, then returns whatever is
        // set, possibly null, so the caller's assertion reports the timeout. Idling the main
        // looper on each pass lets callbacks posted there run.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /** The avatar upload path: text and file parts reach the server as multipart/form-data, byte for byte. */
    @Test
    public void multiPartStackSendsTextAndFileParts() throws Exception {
        server.route("probe", req -> {
            JSONObject o = new JSONObject();
            o.put("huanxinId", req.get("huanxinId"));
            // ISO-8859-1 maps each byte to exactly one char, so the raw file bytes survive the
            // trip through a JSON string and compare exactly.
            o.put("avatar", new String(req.files.get("avatar"), StandardCharsets.ISO_8859_1));
            return StubServer.Reply.ok(o);
        });
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        byte[] content = {(byte) 0xFF, (byte) 0xD8, 0x0D, 0x0A, 0x2D, 0x2D, 0x00, 0x7F};
        Files.write(file.toPath(), content);

        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new MultiPartStack());
        final AtomicReference<String> reply = new AtomicReference<>();
        MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST,
                server.baseUrl() + "probe", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reply.set(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reply.set("error " + error);
            }
        });
        // Non-ASCII characters in the text part check that multi-byte text arrives intact.
        request.addStringUpload("huanxinId", "p_中文1001");
        request.addFileUpload("avatar", file);
        queue.add(request);

        String text = await(reply);
        assertNotNull(text);
        JSONObject data = JSON.parseObject(text).getJSONObject("data");
        assertEquals("p_中文1001", data.getString("huanxinId"));
        assertEquals(new String(content, StandardCharsets.ISO_8859_1), data.getString("avatar"));
    }

    /** "RemindList" round trip: a later reader gets the list as it was when saved; an unknown key reads as null. */
    @Test
    public void cacheHelperKeepsWhatWasSaved() throws Exception {
        ArrayList<String> reminds = new ArrayList<>(Arrays.asList("早上服药", "复诊"));
        new CacheHelper<List<String>>().saveObject("RemindList", reminds);
        // Changing the list after saving checks that the cache kept the contents as they were
        // saved, not a live view of this list.
        reminds.add("after save");

        final AtomicReference<Object[]> read = new AtomicReference<>();
        // The value is wrapped in an array so that a null result still sets the reference and ends
        // the wait, since await stops only on non-null.
        new CacheHelper<List<String>>().openObject("RemindList", value -> read.set(new Object[]{value}));
        assertEquals(Arrays.asList("早上服药", "复诊"), await(read)[0]);

        final AtomicReference<Object[]> missing = new AtomicReference<>();
        new CacheHelper<List<String>>().openObject("NoSuchKey", value -> missing.set(new Object[]{value}));
        assertNull(await(missing)[0]);
    }
}
