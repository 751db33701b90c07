/*
 * End-to-end tests of the statistics SDK against a local MockWebServer. Before each test the
 * running SDK is destroyed, the manifest's URL metadata is pointed at the server, and the SDK is
 * built again with a channel super property. Committed events are stored first. An automatic
 * flush, reached by idling for FLUSH_OFF_WIFI, posts them as a signed form and deletes them on a
 * 200. The helpers read the stored events, poll for counts that background threads write, and
 * verify each upload's sign before returning its events.
 */
package com.snail.statics;

import android.app.Activity;

import com.snail.clock.AppTestCase;
import com.snail.statics.db.EventCell;
import com.snail.statics.db.EventDBManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as SnailAppliction starts it, with the manifest's server URL pointed at a MockWebServer.
 */
public class StatisticsTest extends AppTestCase {

    /**
     * This key must be the one the SDK signs with, or every sign check in uploaded fails.
     */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /**
     * Milliseconds of idling that bring the automatic upload due when the device is off Wi-Fi.
     */
    private static final long FLUSH_OFF_WIFI = 3000;

    private MockWebServer server;
    private SnailStaticsAPI api;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        idleStatistics();
        // Destroying the SDK that the application started makes the init below read the changed
        // URL.
        SnailStaticsAPI.sharedInstance().destroy();
        // The URL is written straight into the package's metadata, where init reads it.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString(Constant.MetadataKey.URL, server.url("/stats/collect").toString());
        api = SnailStaticsAPI.init(app());
        api.registerSuperProperty("channel", "test003");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private List<JSONObject> stored() throws Exception {
        idleStatistics();
        List<JSONObject> events = new ArrayList<>();
        for (EventCell cell : EventDBManager.sharedIntance().getAll()) {
            events.add(cell.getJson());
        }
        return events;
    }

    private void awaitStoredCount(int count) throws Exception {
        // Polls up to 250 times, 20 ms apart (about 5 s), for background threads to reach the
        // count. The final assert then reports the count actually seen.
        for (int i = 0; i < 250 && stored().size() != count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, stored().size());
    }

    private int awaitFailCount(int failCount) throws Exception {
        for (int i = 0; i < 250; i++) {
            idleStatistics();
            // Only the first stored event is checked, so callers store one event.
            if (EventDBManager.sharedIntance().getAll().get(0).getFailCount() == failCount) {
                break;
            }
            Thread.sleep(20);
        }
        return EventDBManager.sharedIntance().getAll().get(0).getFailCount();
    }

    /**
     * The events of one upload, after checking its sign as TackManager makes it.
     */
    private static JSONArray uploaded(RecordedRequest request) throws Exception {
        assertNotNull("no upload", request);
        Map<String, String> form = new HashMap<>();
        // The body is split on &, each pair is split on its first =, and the values are
        // URL-decoded.
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        String data = form.get("request_data");
        // The sign is the MD5 hex of key + request_data + key + timestamp + key, computed over the
        // decoded values.
        String expected = ByteString.encodeUtf8(SIGN_KEY + data + SIGN_KEY + form.get("timestamp") + SIGN_KEY).md5().hex();
        assertEquals(expected, form.get("sign"));
        return new JSONArray(data);
    }

    private static JSONObject stats(JSONObject event) throws Exception {
        return event.getJSONObject("stats");
    }

    @Test
    public void committedEventIsStoredThenUploadedSignedAndDeletedOn200() throws Exception {
        // commit only stores the event, so no request has reached the server yet.
        api.trackEvent("alarm_add").put("alarm_id", 7).commit();
        List<JSONObject> events = stored();
        assertEquals(1, events.size());
        assertEquals(7, stats(events.get(0)).getInt("alarm_id"));
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setResponseCode(200));
        // Idling brings the automatic flush due, and it takes the queued 200 response.
        idleFor(FLUSH_OFF_WIFI);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("alarm_add", stats(uploaded(request).getJSONObject(0)).getString("event"));
        assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
        // The delete after the 200 runs on a background thread, so the test waits for the store to
        // empty.
        awaitStoredCount(0);
    }

    @Test
    public void eventsCommittedRightAtStartAreKept() throws Exception {
        // Twenty restarts, each followed at once by a commit, leave all twenty events stored.
        for (int i = 0; i < 20; i++) {
            idleStatistics();
            api.destroy();
            api = SnailStaticsAPI.init(app());
            api.trackEvent("alive").commit();
        }
        assertEquals(20, stored().size());
    }

    @Test
    public void failedUploadKeepsTheEventsAndRaisesTheirFailCount() throws Exception {
        api.trackEvent("alarm_delete").commit();
        // A 500 response keeps the event and raises its fail count to 1.
        server.enqueue(new MockResponse().setResponseCode(500));
        idleFor(FLUSH_OFF_WIFI);
        uploaded(server.takeRequest(5, TimeUnit.SECONDS));
        assertEquals(1, awaitFailCount(1));

        // With the server shut down, the next flush cannot connect. The count rises to 2 and the
        // event is still kept.
        server.shutdown();
        idleFor(FLUSH_OFF_WIFI);
        assertEquals(2, awaitFailCount(2));
        assertEquals(1, stored().size());
    }

    @Test
    public void commitNowSendsAtOnce() throws Exception {
        // An automatic upload already waits for this event.
        api.trackEvent("alarm_add").commit();
        // commitNow uploads only its own event at once, while the event committed before it stays
        // stored.
        server.enqueue(new MockResponse().setResponseCode(200).setBody("ok"));
        api.trackEvent("alarm_result").put("wakeup_result", true).commitNow();
        JSONArray upload = uploaded(server.takeRequest(5, TimeUnit.SECONDS));
        assertEquals(1, upload.length());
        assertTrue(stats(upload.getJSONObject(0)).getBoolean("wakeup_result"));
        awaitStoredCount(1);

        // One automatic upload runs on, on the same connection: the waiting event goes up once.
        server.enqueue(new MockResponse().setResponseCode(200));
        // Two responses are queued but only one more request may arrive. Sequence number 1 means
        // it is the second request on the same connection, and the 1 s wait for a third finds
        // none.
        server.enqueue(new MockResponse().setResponseCode(200));
        idleFor(FLUSH_OFF_WIFI);
        RecordedRequest next = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("alarm_add", stats(uploaded(next).getJSONObject(0)).getString("event"));
        assertEquals(1, next.getSequenceNumber());
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void timerEndSendsTheEventWithItsDuration() throws Exception {
        // Backdating the start by 1.5 s puts the duration at 1500 or more, and the 10000 bound
        // leaves room for slow runs.
        api.trackTimerBegin("ring").getTimerRecorder().setStartTime(System.currentTimeMillis() - 1500);
        api.trackTimerEnd("ring");
        JSONObject stats = stats(stored().get(0));
        assertEquals("ring", stats.getString("event"));
        long duration = stats.getLong("event_duration");
        assertTrue(String.valueOf(duration), duration >= 1500 && duration < 10000);
        // Ended timers are forgotten: the next begin starts afresh.
        assertTrue(api.trackTimerBegin("ring").duration() < 1500);
    }

    @Test
    public void superPropertiesAndDeviceFieldsGoInEveryEventsBasic() throws Exception {
        // A super property registered before a commit goes into that event's basic object, and
        // unregistering it leaves it out of later events.
        api.registerSuperProperty("level", 3);
        api.trackEvent("first").commit();
        api.unRegisterSuperProperty("level");
        api.trackEvent("second").commit();

        List<JSONObject> events = stored();
        JSONObject first = events.get(0).getJSONObject("basic");
        assertEquals("test003", first.getString("channel"));
        assertEquals(3, first.getInt("level"));
        assertEquals("Android", first.getString("os"));
        assertEquals(app().getPackageName(), first.getString("package_name"));
        assertEquals("1.0.0.fd671af", first.getString("stats_sdk_version"));
        assertFalse(events.get(1).getJSONObject("basic").has("level"));
        try {
            // Super property names such as channel are refused as event keys too.
            api.trackEvent("third").put("channel", "other");
            fail("a reserved key was taken");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void destroyedActivitySendsItsTimeInFrontWithTheNetwork() throws Exception {
        // Running a bare activity through its whole lifecycle makes the SDK store one
        // activity_monitor event.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        JSONObject event = stored().get(0);
        JSONObject stats = stats(event);
        assertEquals("Activity", stats.getString("activity_name"));
        assertEquals("android.app.Activity", stats.getString("canonical_name"));
        assertEquals(app().getPackageName(), stats.getString("process_name"));
        assertTrue(stats.has("activity_create_time") && stats.has("activity_destroyed_time"));
        // event_duration is stored as a string for this event and is parsed before it is compared.
        assertTrue(Float.parseFloat(stats.getString("event_duration")) >= 0);
        // The net field in basic must equal what networkType reports for the app.
        assertEquals(SnailStaticsUtils.networkType(app()), event.getJSONObject("basic").getString("net"));
        assertEquals("activity_monitor", stats.getString("event"));
    }
}
