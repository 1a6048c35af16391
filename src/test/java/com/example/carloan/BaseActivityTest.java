/*
 * Tests BaseActivity through Screen, a subclass that records each callback as a string in calls.
 * Each test gets a JDK HttpServer on a free loopback port with three JSON endpoints and a freshly
 * set-up Screen, and the server is stopped afterwards. Replies arrive through the main looper, so
 * awaitCalls keeps idling it until enough entries exist. Broadcast tests idle the looper in the
 * same way before they check calls.
 */
package com.example.carloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A screen on BaseActivity: HTTP against a server on 127.0.0.1, its helpers and receiver. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * The test expects this message both in the fail callback and in the toast when no connection
     * can be made.
     */
    private static final String NO_NETWORK = "网络连接失败,请检查网络连接状态";
    private HttpServer server;
    private String base;
    private ActivityController<Screen> controller;
    private Screen screen;

    /** A screen that notes what BaseActivity hands it; fail keeps its default. */
    public static class Screen extends BaseActivity {
        /**
         * Callbacks append here in arrival order, and tests compare these strings, so the "name
         * index body" format must match their expectations.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void success(String str, int index) {
            calls.add("success " + index + " " + str);
        }

        @Override
        public void fail(String str, int index) {
            calls.add("fail " + index + " " + str);
            super.fail(str, index);
        }

        @Override
        public void changeTextView(String str) {
            calls.add("changeTextView " + str);
        }

        @Override
        public void deteleControl() {
            calls.add("deteleControl");
        }

        @Override
        public void addControlButton() {
            calls.add("addControlButton");
        }
    }

    @Before
    public void start() throws IOException {
        // Port 0 lets the OS pick a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/car", exchange -> answer(exchange, "{\"id\":1}"));
        server.createContext("/cars", exchange -> answer(exchange, "[1,2]"));
        // Echoes the raw request body inside JSON, so a post of name=car comes back as
        // {"got":"name=car"}.
        server.createContext("/order", exchange -> answer(exchange,
                "{\"got\":\"" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\"}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // setup runs create, start and resume, so anything the activity registers in those steps
        // is in place before a test runs.
        controller = Robolectric.buildActivity(Screen.class).setup();
        screen = controller.get();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void getAndPostReachSuccessWithTheirIndex() {
        screen.get(base + "/car", 1);
        screen.get(base + "/cars", 2);
        RequestParams params = new RequestParams();
        params.put("name", "car");
        screen.post(params, base + "/order", 3);
        // On timeout awaitCalls just returns, and the assertion below then fails with the recorded
        // calls as its message.
        awaitCalls(3);
        // Replies may come back in any order, so the check uses containsAll rather than list
        // equality.
        assertTrue(screen.calls.toString(), screen.calls.containsAll(Arrays.asList(
                "success 1 {\"id\":1}", "success 2 [1,2]", "success 3 {\"got\":\"name=car\"}")));
    }

    @Test
    public void refusedConnectionReachesFailAndItsToast() throws IOException {
        int port;
        // Binding a socket and then closing it leaves a port nothing listens on, so the request is
        // refused at once rather than timing out.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        screen.get("http://127.0.0.1:" + port + "/car", 4);
        awaitCalls(1);
        // Exact equality also proves that fail came once, with the index given to get, and that no
        // success came.
        assertEquals(Arrays.asList("fail 4 " + NO_NETWORK), screen.calls);
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceAddressAndButton() {
        // With no saved device address, the getter gives an empty string rather than null.
        assertEquals("", screen.getDeviceAdress());
        screen.getSharedPreferences("device_date", Context.MODE_PRIVATE).edit()
                .putString("device_address", "B-12").commit();
        assertEquals("B-12", screen.getDeviceAdress());

        Button button = screen.getButton(screen, "开锁");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        // These are the raw LinearLayout params set on the button, in pixels.
        assertEquals(280, params.width);
        assertEquals(120, params.height);
        assertEquals(20, params.topMargin);
        assertEquals("开锁", button.getText().toString());
    }

    @Test
    public void receiverHandsActionsOnUntilDestroyed() {
        broadcastAll();
        // The four actions yield only these three entries, in this order. changeTextView receives
        // the str extra.
        assertEquals(Arrays.asList("changeTextView 厦门", "deteleControl", "addControlButton"), screen.calls);
        controller.destroy();
        // Once the activity is destroyed, the same broadcasts add nothing, so its receiver no
        // longer gets them.
        broadcastAll();
        assertEquals(3, screen.calls.size());
    }

    private void broadcastAll() {
        screen.sendBroadcast(new Intent(BaseActivity.ActivityBroadcastReceiver.ACTION_ACTIVITY_TEXTVIEW).putExtra("str", "厦门"));
        screen.sendBroadcast(new Intent(BaseActivity.ActivityBroadcastReceiver.ACTION_ADD_CONTROL));
        screen.sendBroadcast(new Intent(BaseActivity.ActivityBroadcastReceiver.ACTION_DETEL_CONTROL_SUCCESS));
        screen.sendBroadcast(new Intent(BaseActivity.ActivityBroadcastReceiver.ACTION_BUTTON_SUCCESS));
        // Under Robolectric, sendBroadcast only queues delivery. Idling the main looper runs the
        // receiver before calls is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The client answers on the main looper from its own threads. */
    private void awaitCalls(int count) {
        // The 20-second cap stops a lost reply from hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (screen.calls.size() < count && System.currentTimeMillis() < end) {
            // Each pass runs whatever the client has posted to the main looper, then sleeps 20 ms
            // so its threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length sent is the byte count, not the char count, so multi-byte text arrives whole.
        exchange.sendResponseHeaders(200, bytes.length);
        // Closing the body stream ends the exchange, and only then does the client get the full
        // reply.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
