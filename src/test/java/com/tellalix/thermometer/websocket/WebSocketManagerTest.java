/*
 * Registers a user and a baby on the server from ServerCalls.useStandIn, stores the UID, and
 * connects WebSocketHelper with callbacks that do nothing. It then sends one methodType "1"
 * reading over the socket and polls the REST API with waitFor. The reading must appear in the
 * baby's temperature history and in the user's statistics. The singleton WebSocketManager is
 * closed at the end.
 */
package com.tellalix.thermometer.websocket;

import static com.tellalix.thermometer.api.ServerCalls.value;
import static com.tellalix.thermometer.api.ServerCalls.waitFor;
import static org.junit.Assert.assertEquals;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.api.ServerCalls;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.entity.net.StatisticsBean;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;
import com.tellalix.thermometer.server.ServerStandIn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {

    /**
     * JUnit makes a new instance per test, so this runs once for the test and also supplies the
     * verification codes.
     */
    private final ServerStandIn server = ServerCalls.useStandIn();

    private static long minute(long millis) {
        // yyyyMMddHHmm as a long, the time form the history query takes.
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date(millis)));
    }

    @Test
    public void readingSentOverTheSocketShowsInHistoryAndStatistics() throws Exception {
        // "137" plus eight zero-padded digits from nanoTime, so each run registers an unused
        // phone.
        String phone = String.format("137%08d", System.nanoTime() % 100000000);
        value(o -> ApiRequests.sendRegisterCode(phone, null, o));
        RegistLoginResultBean user = value(o -> ApiRequests.basicRegister(phone, server.codeFor(phone),
                "secret1", null, null, o));
        String uid = user.uid;
        Map<String, Object> baby = new HashMap<>();
        baby.put("uid", uid);
        baby.put("nick_name", "Mia");
        RegistLoginResultBean added = value(o -> ApiRequests.addUserBaby(baby, null, o));
        String bid = added.bid;
        // The UID preference is written before the socket is connected.
        SharedPrefsUtils.put(RuntimeEnvironment.getApplication(), "UID", uid);

        // The callbacks are left empty; results are read back from the server, not from socket
        // messages.
        WebSocketHelper.connect(new WebSocketCallback() {
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            }

            public void onMessageText(WebSocket webSocket, String text) {
            }

            public void onMessageBytes(WebSocket webSocket, ByteString bytes) {
            }
        });
        // The reading 38.6 is filed under this baby's bid.
        JSONObject data = new JSONObject().put("bid", bid).put("device", "A1").put("bbt", "38.6")
                .put("battery", "80").put("version", "V1");
        String message = new JSONObject().put("methodType", "1").put("data", data).toString();
        // sendMessage is retried until it returns true, which covers the time the socket takes to
        // open.
        waitFor(() -> WebSocketHelper.sendMessage(message));

        long now = System.currentTimeMillis();
        // History from one minute before to one minute after now.
        Supplier<List<ThermoHisListBean>> history = () -> value(o -> ApiRequests.getBabyTemperatures(
                minute(now - 60000), minute(now + 60000), null, o));
        waitFor(() -> !history.get().isEmpty());
        assertEquals(38.6f, history.get().get(0).getTemperature(), 0.001f);

        StatisticsBean statistics = value(o -> ApiRequests.getStatistics(uid, null, o));
        // With one reading of 38.6, it is the highest value. The fever label expected for it is
        // the one given, and the count of fever readings is "1".
        assertEquals("38.6", statistics.getHighbbt());
        assertEquals("高烧", statistics.getFever());
        assertEquals("1", statistics.getLongtime());
        // Closes the shared socket so it doesn't outlive this test.
        WebSocketManager.getInstance().close();
    }
}
