/*
 * Drives TwoActivity's websocket console with Robolectric against the server from
 * AppHost.server(). The first test connects, sends the sample, checks the log and disconnects
 * through the console's buttons. The second checks that destroying the activity drops the
 * connection. A second OkHttp socket joins the same bid, so it receives what the console sends and
 * can push a reading back for the console to log. WebSocketHelper.sendMessage returning true or
 * false is the probe for whether the shared connection is open.
 */
package com.tellalix.thermometer.module.home;

import static com.tellalix.thermometer.api.ServerCalls.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.server.ServerStandIn;
import com.tellalix.thermometer.websocket.WebSocketHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The websocket console, against the stand-in, which relays a baby's readings to its other sockets. */
@RunWith(RobolectricTestRunner.class)
public class TwoActivityTest {

    @Test
    public void consoleSendsItsSampleLogsWhatComesBackAndDisconnects() {
        ServerStandIn server = AppHost.server();
        // A copy-on-write list, because onMessage runs on OkHttp's reader thread while the test
        // thread polls isEmpty and reads get(0).
        List<String> relayed = new CopyOnWriteArrayList<>();
        // Another socket on the sample's baby, as a second phone would be.
        WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder()
                .url("ws://" + server.address() + "/socket/realtimebbt").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                relayed.add(text);
            }
        });
        // Ties this socket to the bid the console's sample uses, so the server relays the sample
        // here; OkHttp queues the message if the socket has not opened yet.
        other.send("{\"methodType\": 2, \"data\": {\"bid\": \"1482749243139\"}}");
        Activity console = AppHost.start(new Intent(AppHost.app(), TwoActivity.class));

        // Starts the console's connection without waiting for it, so the first presses of send
        // below may be refused.
        console.findViewById(R.id.button2).performClick();
        // Send is refused until the socket has opened, as on a device; the user presses it again.
        waitFor(() -> {
            console.findViewById(R.id.button3).performClick();
            return !relayed.isEmpty();
        });
        // Passing the message as the assertion text shows what actually arrived if the sample's
        // bbt of 36.5 is missing.
        assertTrue(relayed.get(0), relayed.get(0).contains("\"bbt\":\"36.5\""));
        // A methodType 1 reading of 37.2 from the other socket, which the server relays to the
        // console for it to append to textView.
        other.send("{\"methodType\": 1, \"data\": {\"bid\": \"1482749243139\", \"bbt\": \"37.2\"}}");
        TextView log = (TextView) console.findViewById(R.id.textView);
        waitFor(() -> log.getText().toString().contains("\"bbt\":\"37.2\""));

        // Disconnects; the false from sendMessage proves the shared helper no longer holds an open
        // socket.
        console.findViewById(R.id.button4).performClick();
        assertFalse(WebSocketHelper.sendMessage("{}"));
        // Normal closure code 1000, so this socket does not outlive the test.
        other.close(1000, null);
    }

    @Test
    public void leavingTheConsoleClosesItsConnection() {
        AppHost.server();
        // Keeps the controller rather than the activity so the test can drive the lifecycle
        // afterwards.
        ActivityController<TwoActivity> console = Robolectric.buildActivity(TwoActivity.class).setup();
        console.get().findViewById(R.id.button2).performClick();
        // Retries until a send succeeds, which proves the socket opened; without this the later
        // false would prove nothing.
        waitFor(() -> WebSocketHelper.sendMessage("{}"));
        console.pause().stop().destroy();
        assertFalse(WebSocketHelper.sendMessage("{}"));
    }
}
