package com.dorvofen.locationmessaging;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.locationmessaging.internal.network.NetworkManagerImpl;
import com.dorvofen.locationmessaging.log.Logging;
import com.dorvofen.locationmessaging.log.VoidLogger;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * The app's and the device's part in the tests: the backend stand-in, the device's id and
 * location, building the SDK, and running the services that Android would run.
 */
public final class TestSupport {

    public static final long APP_ID = 7;
    public static final String ANDROID_ID = "android-id-7";
    /** Inside zone 101 of the sample data, which has entry campaign 501 and exit campaign 502. */
    public static final double[] CENTRAL_SQUARE = {38.7075, -9.1364};

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The backend stand-in on its sample data for one test, with the server setting pointing at
     * it: started before the test and stopped after it.
     */
    public static class Backend extends ExternalResource {
        private BackendServer mServer;

        @Override
        protected void before() throws IOException {
            mServer = new BackendServer("stubs/backend/sample-data.json");
            System.setProperty(NetworkManagerImpl.SERVER_URL_PROPERTY, mServer.url());
        }

        @Override
        protected void after() {
            mServer.stop();
        }

        public BackendServer server() {
            return mServer;
        }
    }

    public static void setDevice(double latitude, double longitude) {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        setLocation(latitude, longitude);
    }

    public static Location setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return location;
    }

    /**
     * Builds the SDK afresh, as the app does once per process.
     */
    public static LocationMessaging build(PwCoreSession.Environment environment) {
        LocationMessaging.sInstance = null;
        Logging.setLogger(new VoidLogger());
        PwCoreSession.start(environment);
        return new LocationMessaging.Builder(app()).environment(environment).appId(APP_ID).build();
    }

    /**
     * Builds the SDK at the given place and lets it connect, register for push and start
     * monitoring, until the nearest zones are registered as geofences.
     */
    public static void startMonitoring(double latitude, double longitude) {
        setDevice(latitude, longitude);
        build(PwCoreSession.Environment.STAGING);
        waitFor("device id", () -> ANDROID_ID.equals(LocationMessaging.deviceId()));
        waitFor("monitoring", () -> LocationMessaging.preferences()
                .getBoolean("lm_location_service_running", false)
                && LocationMessaging.preferences().contains("lm_location_prev_download_time"));
    }

    /**
     * Idles the main looper and runs the services Android would start, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * Runs every IntentService of the SDK that was started since the last call.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<IntentService>) service, intent)
                            .create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Calls the SDK with a callback and waits for its answer; a failure is thrown.
     */
    public static <T> T await(Consumer<Callback<T>> call) {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void onSuccess(T data) {
                answer.set(new Object[]{data});
            }

            @Override
            public void onFailed(Throwable e) {
                answer.set(e);
            }
        });
        waitFor("callback", () -> answer.get() != null);
        if (answer.get() instanceof Throwable) {
            throw new AssertionError((Throwable) answer.get());
        }
        @SuppressWarnings("unchecked")
        T data = (T) ((Object[]) answer.get())[0];
        return data;
    }

    /**
     * Calls the SDK and returns what it reports to onFailed.
     */
    public static <T> Throwable awaitFailure(Consumer<Callback<T>> call) {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void onSuccess(T data) {
                fail("Expected a failure, got " + data);
            }

            @Override
            public void onFailed(Throwable e) {
                failure.set(e);
            }
        });
        waitFor("failure", () -> failure.get() != null);
        return failure.get();
    }

    /**
     * The "request" objects of the analytics extras sent to the core session so far.
     */
    public static List<JSONObject> analyticsRequests() {
        List<JSONObject> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PwCoreSession")) {
            try {
                requests.add(new JSONObject(item.msg).getJSONObject("messaging")
                        .getJSONObject("request"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return requests;
    }

    public static List<String> analyticsEventTypes() {
        List<String> types = new ArrayList<>();
        for (JSONObject request : analyticsRequests()) {
            types.add(request.optString("eventType"));
        }
        return types;
    }
}
