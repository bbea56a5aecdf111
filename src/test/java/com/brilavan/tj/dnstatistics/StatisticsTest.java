/*
 * Runs the statistics module in Robolectric against a local HTTP server, which unzips and records
 * each upload body and its path, and against a one-shot UDP responder that plays an NTP server.
 * Each test saves events through DNLogicManager. It then calls DNSQLManager.queryAndSend directly
 * or lets the main looper reach the upload gap, and waits for data_states to return to 0. Only
 * then does it check what reached the server and what is left in the database. Setup points the
 * upload addresses at the server and marks the clock calibrated, so sending is not held back
 * unless a test clears that flag.
 */
package com.brilavan.tj.dnstatistics;

import static com.example.myapplication.TestSupport.idleUntil;
import static com.example.myapplication.TestSupport.lastRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.constants.DNConstant;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNTimeUtils;
import com.example.myapplication.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/** The module against an upload server and an NTP server of its own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * A shared singleton; the tests read its event count and its data_states flag, which a test
     * sets to 1 to mark a batch as on its way.
     */
    private final DNSQLManager sql = DNSQLManager.getInstance();
    /**
     * Written from the server's handler thread and read from the test thread, hence synchronized
     * lists: paths holds request paths in order, uploads the decoded bodies.
     */
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private SharedPreferences settings;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This is the value the tests expect back from getAndroidId and in the uploads' ANDROID_ID
        // field.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // Port 0 takes a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Bodies must be gzipped JSON; a body that is not throws here, before any status is
            // sent and before its path is recorded.
            try (GZIPInputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                uploads.add(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // /down answers 500 so a test can make an address fail; -1 means the response has no
            // body.
            exchange.sendResponseHeaders(path.equals("/down") ? 500 : 200, -1);
            exchange.close();
            // The path is added only after the response has gone out, so paths lists answered
            // requests in order.
            paths.add(path);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Mode 0 is MODE_PRIVATE; the upload addresses and the NTP host that the module uses are
        // written to these preferences.
        settings = app.getSharedPreferences(DNDataUtils.PREFS, 0);
        settings.edit().putInt(DNConstant.MMKV_BD_MOUNT, 10000).commit();
        // With this flag true, queryAndSend goes on to upload; with false it goes to the NTP host
        // first, as checkTimeCalibratesTheClockFromTheNtpHost relies on.
        DNTimeUtils.getInstance().isCalibrated = true;
    }

    @After
    public void stop() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private void uploadTo(String url, String ip) {
        // Both addresses point at the local server: url is tried first, and ip is used after it
        // fails, as aFailedUploadTriesTheIpAddressThenKeepsTheEvents shows.
        settings.edit().putString(DNConstant.MMKV_BD_URL, base + url).putString(DNConstant.MMKV_BD_IP, base + ip).commit();
    }

    private void sendAndWait() {
        sql.queryAndSend();
        // Keeps the main looper running until the batch is finished, whether it was sent, failed
        // or could not be read; otherwise idleUntil fails after 10 s.
        idleUntil(() -> sql.data_states == 0);
    }

    /**
     * Scans in order and returns at the first event whose name matches; an empty array gives
     * false.
     */
    private static boolean holds(JSONArray events, String name) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            if (name.equals(events.getJSONObject(i).getString(DNConstant.EVENT_NAME))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deviceAndAppFieldsComeFromTheirSources() throws Exception {
        // The channel vivo and the tag tag-7 given here are what channel and getUserTag must
        // return.
        TestSupport.writeVigamePrefs("<c><channel>vivo</channel><sid>tag-7</sid></c>");
        CoreManager.getInstance().init(app);
        // Operator code 46001 must come out as carrier 2.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        // Sets userType to null before init, so no value from an earlier test is left in the
        // field.
        TestSupport.set(DNLogicManager.getInstance(), "userType", null);
        SystemInformation info = SystemInformation.getInstance();
        info.init();

        assertEquals("1.0.4", info.ver);
        assertEquals("com.example.myapplication", info.pkn_name);
        assertEquals("vivo", info.channel);
        assertEquals(Build.VERSION.RELEASE, info.os_version);
        assertEquals(Utils.get_uuid(), info.uuid);
        assertEquals("1", info.isNewUser);
        assertEquals("tag-7", info.getUserTag());
        assertEquals("2", info.getCarrier());
        assertEquals("android-1", info.getAndroidId());
        // Two calls must give the same UMID.
        assertEquals(info.getUMID(), info.getUMID());
        // With the field null again, getUserType must give 0.
        TestSupport.set(DNLogicManager.getInstance(), "userType", null);
        assertEquals("0", DNLogicManager.getInstance().getUserType());
    }

    @Test
    public void eventsAreSavedInTheFormCheckDataReads() throws Exception {
        // The events in this test are saved with the clock uncalibrated.
        DNTimeUtils.getInstance().isCalibrated = false;
        int count = sql.getEventCount();
        DNLogicManager.getInstance().onEvent("level_up", Map.of("level", "3"));

        assertEquals(count + 1, sql.getEventCount());
        JSONObject row = lastRow("level_up");
        assertEquals("3", row.getJSONObject(DNConstant.EVENT_VALUES).getString("level"));
        // A saved row carries status 0 and a positive elapsed-real-time stamp; checkData must
        // strip both before they go out.
        assertEquals(0, row.getInt(DNConstant.DATA_STATUS));
        assertTrue(row.getLong(DNConstant.ELAPSED_REAL_TIME) > 0);
        JSONObject checked = sql.checkData(row.toString());
        assertFalse(checked.has(DNConstant.DATA_STATUS));
        assertFalse(checked.has(DNConstant.ELAPSED_REAL_TIME));

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.BOOT_COUNT, 1);
        DNLogicManager.getInstance().onEvent("before_restart", Map.of());
        JSONObject earlier = lastRow("before_restart");
        // The boot count changes between saving and reading, and the clock moves on by an hour,
        // yet checkData must return the event time as it was saved.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.BOOT_COUNT, 2);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertEquals(earlier.getLong(DNConstant.EVENT_TIME), sql.checkData(earlier.toString()).getLong(DNConstant.EVENT_TIME));
    }

    @Test
    public void eventsAreUploadedEveryGapAndDeleted() throws Exception {
        uploadTo("/ok", "/ip");
        DNLogicManager.getInstance().onEvent("pay", Map.of("amount", "6"));
        // Running the main looper for one gap lets the module's own timer send, with no direct
        // queryAndSend call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DNDataUtils.getInstance().getGap()));
        // Waits until the body has arrived and the batch has finished, so the table has been
        // cleared by then.
        idleUntil(() -> !uploads.isEmpty() && sql.data_states == 0);

        // Only the main address is hit when it answers 200.
        assertEquals(List.of("/ok"), paths);
        JSONObject upload = uploads.get(0);
        assertEquals("android-1", upload.getString(DNConstant.ANDROID_ID));
        assertEquals(SystemInformation.getInstance().getUMID(), upload.getString(DNConstant.UMID));
        assertTrue(upload.getLong(DNConstant.TIMESTAMP) > 0);
        assertEquals(upload.getJSONArray(DNConstant.EVENTS).length(), upload.getInt(DNConstant.EVENTSIZE));
        assertTrue(holds(upload.getJSONArray(DNConstant.EVENTS), "pay"));
        assertFalse(upload.getJSONArray(DNConstant.EVENTS).getJSONObject(0).has(DNConstant.DATA_STATUS));
        assertEquals(0, sql.getEventCount());

        // A second event sent after another gap shows the timer fires again, giving a second
        // upload.
        DNLogicManager.getInstance().onEvent("pay", Map.of("amount", "12"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DNDataUtils.getInstance().getGap()));
        idleUntil(() -> uploads.size() == 2 && sql.data_states == 0);
        assertEquals(0, sql.getEventCount());
    }

    @Test
    public void aFailedUploadTriesTheIpAddressThenKeepsTheEvents() throws Exception {
        uploadTo("/down", "/ip");
        DNLogicManager.getInstance().onEvent("first", Map.of());
        sendAndWait();
        // The 500 from /down leads to a retry at the ip address, which succeeds, so the event is
        // deleted.
        assertEquals(List.of("/down", "/ip"), paths);
        assertEquals(0, sql.getEventCount());

        // With both addresses failing, the event is kept: the count is one, and the row found
        // under send_fail carries the name second.
        uploadTo("/down", "/down");
        DNLogicManager.getInstance().onEvent("second", Map.of());
        sendAndWait();
        assertEquals("second", lastRow("send_fail").getString(DNConstant.EVENT_NAME));
        assertEquals(1, sql.getEventCount());
    }

    @Test
    public void aBatchThatCannotBeReadLetsTheNextOneGoOut() throws Exception {
        uploadTo("/ok", "/ip");
        SQLiteOpenHelper helper = TestSupport.database();
        // With the table gone the batch cannot be read, yet data_states must still return to 0 for
        // sendAndWait to finish.
        helper.getWritableDatabase().execSQL("DROP TABLE dn_statistics");
        sendAndWait();
        // onCreate rebuilds the table so the next event can be saved and sent.
        helper.onCreate(helper.getWritableDatabase());
        DNLogicManager.getInstance().onEvent("after", Map.of());
        sendAndWait();
        // One request in all: the unreadable batch sent nothing, and the next batch went out.
        assertEquals(List.of("/ok"), paths);
    }

    @Test
    public void nothingIsSentUncalibratedOfflineOrWhileABatchIsOnItsWay() throws Exception {
        uploadTo("/ok", "/ip");
        DNLogicManager.getInstance().onEvent("held", Map.of());
        int count = sql.getEventCount();
        // Each blocking condition is set alone and undone before the next one, starting with a
        // batch marked as on its way.
        sql.data_states = 1;
        sql.queryAndSend();
        sql.data_states = 0;

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Next, no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sql.queryAndSend();
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Last, an uncalibrated clock, which is left false.
        DNTimeUtils.getInstance().isCalibrated = false;
        sql.queryAndSend();
        // Gives any work handed to other threads time to reach the server before checking that
        // nothing arrived and no event was removed.
        Thread.sleep(300);
        assertTrue(paths.isEmpty());
        assertEquals(count, sql.getEventCount());
    }

    @Test
    public void checkTimeCalibratesTheClockFromTheNtpHost() throws Exception {
        DNTimeUtils.getInstance().isCalibrated = false;
        // A UDP socket on a free local port plays the NTP server; it is closed after calibration
        // is seen and the responder has finished, or after 5 s.
        try (DatagramSocket ntp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            Thread responder = new Thread(() -> answerOnce(ntp, 3600_000));
            responder.start();
            // The NTP host is given as host:port, with the responder's port.
            settings.edit().putString(DNDataUtils.NTP_HOST, "127.0.0.1:" + ntp.getLocalPort()).commit();
            sql.queryAndSend();
            idleUntil(() -> DNTimeUtils.getInstance().isCalibrated);
            responder.join(5000);
        }
        long offset = DNTimeUtils.getInstance().getDate().getTime() - System.currentTimeMillis();
        // Worked example: a reply one hour ahead puts getDate about 3600000 ms past the system
        // clock; 5 s of slack covers the exchange.
        assertEquals(3600_000, offset, 5000);
    }

    /** One NTP answer with a clock ahead by the offset. */
    private static void answerOnce(DatagramSocket socket, long offset) {
        // Waits up to 5 s for one request; any failure, that timeout included, is dropped
        // silently.
        try {
            socket.setSoTimeout(5000);
            // 48 bytes is the size of an NTP packet without extensions.
            DatagramPacket packet = new DatagramPacket(new byte[48], 48);
            socket.receive(packet);
            NtpV3Impl request = new NtpV3Impl();
            request.setDatagramPacket(packet);
            NtpV3Impl reply = new NtpV3Impl();
            reply.setMode(NtpV3Packet.MODE_SERVER);
            reply.setVersion(NtpV3Packet.VERSION_3);
            reply.setStratum(1);
            // Echoing the request's transmit time as the originate time lets the client match the
            // reply and time the round trip.
            reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
            // Receive and transmit times are both local time plus the offset. An NTP client
            // computes ((T2 - T1) + (T3 - T4)) / 2. With T1 and T4 near local time t and T2 = T3 =
            // t + 3600000, that gives about 3600000.
            TimeStamp now = TimeStamp.getNtpTime(System.currentTimeMillis() + offset);
            reply.setReceiveTimeStamp(now);
            reply.setTransmitTime(now);
            DatagramPacket out = reply.getDatagramPacket();
            // The reply goes back to the address and port the request came from.
            out.setSocketAddress(packet.getSocketAddress());
            socket.send(out);
        } catch (Exception ignored) {
        }
    }
}
