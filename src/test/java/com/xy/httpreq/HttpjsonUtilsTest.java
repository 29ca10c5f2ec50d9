/*
 * Robolectric tests of HttpjsonUtils config loading, run once the application's startup fetch has
 * finished. Each test waits on the static ishttp flag, counts listener calls in next, and forces a
 * fresh fetch by zeroing the stored httplasttime. Stored replies are AES hex under loginjson and
 * are decoded through data. Proxy and VPN conditions come from system properties and the shadow
 * ConnectivityManager, and the properties are cleared in finally blocks.
 */
package com.xy.httpreq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.game.main.CmgameApplication;
import com.xy.utils.AES;
import com.xy.utils.DeviceUtils;
import com.xy.utils.SpUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Runs against the login server stand-in (stubs/run.sh); the host has already started the app. */
@RunWith(RobolectricTestRunner.class)
public class HttpjsonUtilsTest {
    private final HttpjsonUtils utils = HttpjsonUtils.getInstance();
    /**
     * JUnit builds a new instance for each test, so this count starts at 0 in every test.
     */
    private final AtomicInteger next = new AtomicInteger();
    private Context context;

    @Before
    public void started() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        await();
        // The listener is added only after the startup fetch has completed, so that fetch is never
        // counted in next.
        utils.setOnHttpListener(next::incrementAndGet);
    }

    private static void await() throws InterruptedException {
        // Polls every 50 ms for at most 400 rounds, about 20 seconds, then fails if the flag is
        // still false.
        for (int i = 0; i < 400 && !HttpjsonUtils.ishttp; i++) {
            Thread.sleep(50);
        }
        assertTrue(HttpjsonUtils.ishttp);
    }

    private void relaunch(HttpjsonUtils instance) throws InterruptedException {
        // With a last fetch time of 0, the stored config counts as old, so the tests rely on
        // gethttp making a new request.
        SpUtils.put(context, "httplasttime", 0L);
        instance.gethttp();
        await();
    }

    private static JSONObject data(String stored) throws Exception {
        return new JSONObject(AES.decode(stored)).getJSONObject("data");
    }

    @Test
    public void startStoresServerConfig() throws Exception {
        assertSame(context, CmgameApplication.mContext);
        // The version code of 12 and the adConfig check tie the first fetch to the values the app
        // stored.
        assertEquals(12, DeviceUtils.getAppVersionCode(context));
        JSONObject data = data(SpUtils.getStr(context, "loginjson"));
        assertEquals(data.getLong("timestamp"), SpUtils.getKey(context, "httplogintime", 0L));
        assertEquals(true, SpUtils.getKey(context, "httpislogin", false));
        assertEquals(data.getJSONObject("adConfig").toString(), utils.getAdConfig());
    }

    @Test
    public void laterLaunchRefreshesOnlyOldConfig() throws Exception {
        String stored = SpUtils.getStr(context, "loginjson");
        SpUtils.put(context, "httplasttime", System.currentTimeMillis());
        // With httplasttime set to now, gethttp is expected to finish inside the call: ishttp is
        // already true and the listener has fired once.
        utils.gethttp();
        assertTrue(HttpjsonUtils.ishttp);
        assertEquals(true, SpUtils.getKey(context, "httpislogin", false));
        assertEquals(1, next.get());

        relaunch(utils);
        // A refetch with unchanged content keeps loginjson as it was but moves httplogintime past
        // the stored timestamp.
        assertEquals(stored, SpUtils.getStr(context, "loginjson"));
        assertTrue(data(stored).getLong("timestamp") < (long) SpUtils.getKey(context, "httplogintime", 0L));

        JSONObject old = new JSONObject(AES.decode(stored));
        // Stores a copy marked with gameDataVersion 1 and level 1, encrypted and hex-encoded as
        // the server does, so the next fetch must replace it.
        old.getJSONObject("data").put("gameDataVersion", 1).getJSONObject("gameConfig").put("level", 1);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("xyLoginConfigKey".getBytes("UTF-8"), "AES"));
        SpUtils.put(context, "loginjson", HexFormat.of().formatHex(cipher.doFinal(old.toString().getBytes("UTF-8"))));
        relaunch(utils);
        // The server's gameDataVersion wins over the older stored one, and level returns to the
        // served 5.
        assertEquals(data(stored).getInt("gameDataVersion"), data(SpUtils.getStr(context, "loginjson")).getInt("gameDataVersion"));
        assertEquals(5, utils.getInt("level"));
    }

    @Test
    public void serverFailureKeepsWhatWasLoaded() throws Exception {
        Path login = Path.of("stubs/login.json");
        String given = Files.readString(login);
        // The server then serves a reply with no game data; only one listener call is checked, and
        // the file is restored in finally.
        Files.writeString(login, "{\"sp\":0}");
        try {
            relaunch(utils);
            assertEquals(1, next.get());
        } finally {
            Files.writeString(login, given);
        }
        // An https proxy on port 1 makes the request fail; the config loaded earlier stays
        // available and the listener fires a second time.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            relaunch(utils);
            assertNotNull(utils.getGameConfig());
            assertEquals(2, next.get());
            // A new instance with nothing stored and a failing request ends with null data.
            SpUtils.put(context, "loginjson", "");
            HttpjsonUtils none = new HttpjsonUtils();
            relaunch(none);
            assertNull(none.getData());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void auditModeSendsNoRequest() throws Exception {
        // Audit mode: gethttp is expected to complete inside the call without logging in
        // (httpislogin false) while still having game config.
        SpUtils.put(context, "inAudits", 3);
        SpUtils.put(context, "httplasttime", 0L);
        utils.gethttp();
        assertTrue(HttpjsonUtils.ishttp);
        assertEquals(1, next.get());
        assertEquals(false, SpUtils.getKey(context, "httpislogin", true));
        assertNotNull(utils.getGameConfig());
    }

    /**
     * A new instance with an empty store fetches and uses the reply but leaves loginjson empty.
     */
    private void assertUsedNotStored() throws Exception {
        SpUtils.put(context, "loginjson", "");
        HttpjsonUtils fresh = new HttpjsonUtils();
        relaunch(fresh);
        assertEquals("", SpUtils.getStr(context, "loginjson"));
        assertNotNull(fresh.getGameConfig());
    }

    @Test
    public void proxyOrVpnReplyIsNotStored() throws Exception {
        // These http.* properties make isWifiProxy true, while the https request itself still goes
        // out directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8888");
        try {
            assertUsedNotStored();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // Registers a connected VPN network in the shadow so checkVPN returns true.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_VPN,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        assertUsedNotStored();
    }

    @Test
    public void readsAnswerConfigOrDefaults() {
        assertTrue(utils.isopen("showAd"));
        assertFalse(utils.isopen("shop"));
        assertEquals(5, utils.get("level"));
        assertEquals(5, utils.getInt("level"));
        assertEquals("Hero", utils.getString("title"));
        assertTrue(utils.getBoolean("music"));
        assertFalse(utils.isopen("missing"));
        assertEquals(0, utils.get("missing"));
        assertEquals(0, utils.getInt("missing"));
        assertEquals("", utils.getString("missing"));
        assertFalse(utils.getBoolean("missing"));
        HttpjsonUtils none = new HttpjsonUtils();
        assertNull(none.getData());
        assertNull(none.getAdConfig());
        assertNull(none.getGameConfig());
        assertFalse(none.isopen("showAd"));
    }

    @Test
    public void getReqFailsOnHttpError() throws Exception {
        LinkedBlockingQueue<String> result = new LinkedBlockingQueue<>();
        HttpReqUtils.getInstance().GetReq("https://api.example/none", new HashMap<>(), new HttpReqUtils.HttpCallBack() {
            public void onSuccess(String data) {
                result.add(data);
            }

            public void OnFailure(String msg) {
                result.add(msg);
            }
        });
        // The callback runs on another thread, so the queue waits up to 20 seconds; a 404 arrives
        // through OnFailure as "HTTP 404".
        assertEquals("HTTP 404", result.poll(20, TimeUnit.SECONDS));
    }
}
