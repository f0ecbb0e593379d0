/*
 * Tests TRequest against a StubServer whose /fa/echo route answers with the request's parameters
 * plus its HTTP method. A Recorder acts as both listener and controller, so each test can see
 * which callbacks arrived, for which tag and on which thread. The tests cover common parameters
 * and the signature on GET and POST, cancelling the requests of one controller, HTTP errors, and
 * bodies that are not JSON.
 */
package com.fenrero.sdk.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenrero.sdk.util.TSYSDK;

import core.network.intf.NetRequestListener;
import core.network.intf.RequestController;
import core.util.StrMD5;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TRequestTest {

    /** Records each callback as "method:tag", checking that it arrives on the main thread. */
    static class Recorder implements NetRequestListener, RequestController {
        final List<String> calls = new ArrayList<>();
        /**
         * Keyed by the composed tag; a later callback with the same tag overwrites the earlier
         * reply.
         */
        final Map<String, JSONObject> replies = new HashMap<>();

        void add(String s, String tag, JSONObject r) {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            calls.add(s + ":" + tag);
            replies.put(tag, r);
        }
        public void requestDidStart(String tag) { }
        public void requestLoading(long total, long current) { }
        public void requestDidCancel(String tag) { add("cancel", tag, null); }
        /**
         * Only the data object is kept, so echoed parameters are read from the reply's data.
         */
        public void requestDidSuccess(String tag, JSONObject r) { add("success", tag, r.optJSONObject("data")); }
        /**
         * Folding errorNo and msg into the tag lets a single contains check cover all three, e.g.
         * failed:missing:404:….
         */
        public void requestDidFailed(String tag, Throwable e, int no, String msg) { add("failed", tag + ":" + no + ":" + msg, null); }
        public void requestDidOther(String tag, JSONObject r) { add("other", tag, r); }
        public void onContextPause() { }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        // Idling the main looper on each pass delivers queued callbacks; the check after the loop
        // fails the test if the condition never held.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    Context ctx = RuntimeEnvironment.getApplication();
    StubServer server = StubServer.start();
    Recorder r = new Recorder();
    { server.route("/fa/echo", q -> StubServer.ok(new JSONObject(q.params).put("method", q.method))); }

    @Test
    public void commonParamsAndSignatureAreSentAndResultsReachTheListenerByTag() throws Exception {
        TSYSDK.init(ctx);
        TRequest.putParam("token", "tk1");
        Map<String, Object> params = new HashMap<>();
        params.put("b", "x y");
        params.put("a", 1);
        // The signature is computed before it is stored, and recomputing it with the signature
        // entry present gives the same value, so that key takes no part in it.
        params.put("signature", TRequest.getSignature(params));
        // The signed text is the parameters sorted by key and joined as key=value with &, values
        // not URL-encoded: a=1, then b=x y.
        assertEquals(new StrMD5("a=1&b=x y").getResult(), params.get("signature"));
        assertEquals(params.get("signature"), TRequest.getSignature(params));
        Map<String, String> query = Collections.singletonMap("q", "中文");

        TRequest.post(ctx, r, "p", server.base() + "/fa/echo", params, r);
        TRequest.get(ctx, r, "g", server.base() + "/fa/echo", query, r);
        await(() -> r.calls.size() == 2);
        for (String tag : new String[]{"p", "g"}) {
            JSONObject got = r.replies.get(tag);
            assertEquals(tag.equals("p") ? "POST" : "GET", got.getString("method"));
            // appid, os, agent_rel and token come from the common parameters and are added to both
            // GET and POST without being passed in.
            assertEquals("1001", got.getString("appid"));
            assertEquals("android", got.getString("os"));
            assertTrue(got.has("agent_rel"));
            assertEquals("tk1", got.getString("token"));
        }
        assertEquals(params.get("signature"), r.replies.get("p").getString("signature"));
        assertEquals("中文", r.replies.get("g").getString("q"));

        TRequest.removeParam("token");
        TRequest.get(ctx, r, "g2", server.base() + "/fa/echo", r, true);
        await(() -> r.calls.size() == 3);
        // After removeParam, the token is no longer sent on later requests.
        assertFalse(r.replies.get("g2").has("token"));
    }

    @Test
    public void cancelByControllerReportsCancelAndDropsTheLateReply() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        server.route("/fa/slow", q -> { release.await(); return StubServer.ok(null); });
        Recorder other = new Recorder();
        TRequest.get(ctx, r, "slow", server.base() + "/fa/slow", r, false);
        TRequest.get(ctx, other, "echo", server.base() + "/fa/echo", other, false);
        // The cancel callback is recorded at once, before any looper idle, and only for requests
        // owned by r.
        TRequest.cancelRequestsByController(r);
        assertEquals("[cancel:slow]", r.calls.toString());
        release.countDown();
        await(() -> other.calls.contains("success:echo"));
        // The pause and the extra idle give the released slow reply time to come back, which shows
        // it is dropped rather than merely late.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel:slow]", r.calls.toString());
    }

    @Test
    public void httpErrorsFailAndNonJsonRepliesGoToOther() throws Exception {
        server.route("/fa/text", q -> "plain");
        TRequest.get(ctx, r, "missing", server.base() + "/fa/none", r, "加载中");
        TRequest.get(ctx, r, "text", server.base() + "/fa/text", r, false);
        await(() -> r.calls.size() == 2);
        // A missing route gives HTTP 404, reported with that code and a message that carries it.
        assertTrue(r.calls.toString(), r.calls.contains("failed:missing:404:网络请求失败(404)"));
        // A plain-text body is wrapped as the result field of a JSONObject.
        assertEquals("plain", r.replies.get("text").getString("result"));
    }
}
