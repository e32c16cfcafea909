package com.lanvania.nhactrutinh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvania.nhactrutinh.client.ApiClient;
import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Shared test plumbing: the app's process-wide singletons are reset between tests (Robolectric
 * gives each test a new Application), the catalogue is served by a MockWebServer on base_url's
 * port, and the main looper is idled while Retrofit's callbacks arrive.
 */
public final class TestSupport {
    public static final int PORT = 8780;

    private TestSupport() {
    }

    public static void resetApp() throws Exception {
        setStatic(AppConfig.class, "instance", null);
        setStatic(ApiClient.class, "instance", null);
        Field prefs = AppPreferences.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(AppPreferences.getInstance(), null);
        setStatic(PlayService.class, "state", PlayService.PlaybackState.Stopped);
        setStatic(PlayService.class, "currentIndex", 0);
        setStatic(PlayService.class, "mediaPlayer", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Serves each path in the map with its JSON body; any other path answers 404.
     */
    public static MockWebServer serveCatalogue(final Map<String, String> answers) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = answers.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(body);
            }
        });
        server.start(PORT);
        return server;
    }

    /**
     * Idles the main looper until the condition holds or 5 s pass.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
