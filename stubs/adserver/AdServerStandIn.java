// Stand-in for the ad server, an outside service: on MockWebServer it serves /config from the
// values its caller gives, records the events posted to /report and every other hit (tracking
// URLs), and serves the files given to it, slowly enough that a download can be paused.
package adserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;

public class AdServerStandIn {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> config = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final List<String> hits = new CopyOnWriteArrayList<>();

    public AdServerStandIn() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                try {
                    if (path.startsWith("/config")) {
                        return new MockResponse().setBody(new JSONObject(config).toString());
                    }
                    if (path.equals("/report")) {
                        events.add(new JSONObject(request.getBody().readUtf8()));
                        return new MockResponse().setBody("{\"ret\":0}");
                    }
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
                }
                hits.add(path);
                byte[] file = files.get(path);
                if (file == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setBody(new Buffer().write(file)).throttleBody(1024, 20, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
    }

    /** The base address, without a trailing slash. */
    public String url() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public void setConfig(String key, String value) {
        config.put(key, value);
    }

    public void serveFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** Paths of every request that was neither /config nor /report, in order. */
    public List<String> hits() {
        return hits;
    }

    /** The events received, in order. */
    public List<JSONObject> events() {
        return events;
    }

    /** Names of the events received, in order. */
    public List<String> eventNames() {
        List<String> names = new CopyOnWriteArrayList<>();
        for (JSONObject event : events) {
            names.add(event.optString("event"));
        }
        return names;
    }

    /** Waits up to timeoutMillis for an event of that name; null if none came. */
    public JSONObject awaitEvent(String name, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            for (JSONObject event : events) {
                if (name.equals(event.optString("event"))) {
                    return event;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
