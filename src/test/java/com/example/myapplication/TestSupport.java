package com.example.myapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.brilavan.ad.common.ADParam;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** What the tests share: params, waiting for the main thread, the saved events, singletons reset. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * keyValues are key/value pairs; an odd count throws ArrayIndexOutOfBoundsException. A later
     * key overwrites an earlier one, type, code and id included.
     */
    public static ADParam param(String type, String code, int id, String... keyValues) {
        HashMap<String, String> values = new HashMap<>();
        values.put("type", type);
        values.put("code", code);
        values.put("id", String.valueOf(id));
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        return new ADParam(values);
    }

    /** Runs the main thread, its clock going on as the real one, until the condition holds; up to 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline runs on the real clock. Each round advances the looper 20 ms, then sleeps
        // 20 ms so background threads can go on.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being lost.
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** The statistics module's database. */
    public static SQLiteOpenHelper database() throws Exception {
        // The field is found by name through reflection, so renaming it in DNSQLManager breaks
        // every statistics helper here.
        return (SQLiteOpenHelper) get(DNSQLManager.getInstance(), "mDatabaseHelper");
    }

    /** The newest saved statistics event of that name, or null. */
    public static JSONObject lastRow(String name) throws Exception {
        // Only the event_values column is read, so the result is that JSON, not the whole row.
        try (Cursor cursor = database().getReadableDatabase().rawQuery(
                "SELECT event_values FROM dn_statistics WHERE event_key = ? ORDER BY id DESC LIMIT 1", new String[]{name})) {
            // No row gives null; lastEvent then throws NullPointerException.
            return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
        }
    }

    /** How many statistics events of that name are saved. */
    public static long count(String name) throws Exception {
        // Counts only rows whose event_key matches exactly; a name with no rows gives 0.
        return DatabaseUtils.queryNumEntries(database().getReadableDatabase(), "dn_statistics", "event_key = ?", new String[]{name});
    }

    /** The values of the newest saved statistics event of that name. */
    public static JSONObject lastEvent(String name) throws Exception {
        // The event_values JSON holds its own "event_values" object, which is what is returned.
        return lastRow(name).getJSONObject("event_values");
    }

    /** VigamePrefs.xml in the app's files folder, with the channel config (XML) as its MMChnl entry. */
    public static void writeVigamePrefs(String mmChnl) throws Exception {
        // < and > are escaped so the config is stored as the text of MMChnl rather than as child
        // elements.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "VigamePrefs.xml").toPath(),
                ("<prefs><MMChnl>" + mmChnl.replace("<", "&lt;").replace(">", "&gt;") + "</MMChnl></prefs>").getBytes());
    }

    /** Serves the app's icon as a picture at the path, 404 for any other. */
    public static HttpServer pictureServer(String path) throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // folder.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals(path);
            // A fixed length is sent for the picture; for a 404, -1 sends no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                exchange.getResponseBody().write(png);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static Object get(Object target, String field) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Sets a field, static when the target is a class: singletons start afresh this way. */
    public static void set(Object target, String field, Object value) throws Exception {
        // Passing a Class sets a static field of it, with null as the target.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }
}
