/*
 * Tests NetworkManagerImpl against the backend rule. Every registered response handler must
 * receive the payload before the request's callback. Server refusals and unreachable servers must
 * both reach onFailed. A download of changes must answer only with zones added or removed since
 * the last download. Device is built with a lambda location provider that reads mLocation, so a
 * test can move the device by reassigning that field.
 */
package com.dorvofen.locationmessaging.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.entities.AttributeMetadataItem;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManagerImpl;
import com.dorvofen.locationmessaging.internal.entities.Config;
import com.dorvofen.locationmessaging.internal.entities.Device;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;
import com.dorvofen.locationmessaging.internal.preferences.SecurePreferences;
import com.dorvofen.locationmessaging.log.Logging;
import com.dorvofen.locationmessaging.log.VoidLogger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerImplTest {

    @Rule
    public final TestSupport.Backend mBackend = new TestSupport.Backend();
    /**
     * volatile because the provider lambda reads it from request threads while the test writes it.
     */
    private volatile Location mLocation;
    private NetworkManagerImpl mNetwork;

    @Before
    public void setUp() throws Exception {
        Logging.setLogger(new VoidLogger());
        // The Device below takes its position from mLocation, not from the 0,0 fix set here.
        TestSupport.setDevice(0, 0);
        mLocation = TestSupport.setLocation(TestSupport.CENTRAL_SQUARE[0], TestSupport.CENTRAL_SQUARE[1]);
        SecurePreferences preferences = new SecurePreferences(new SQLiteDatabaseManagerImpl(
                TestSupport.app(), new Config(TestSupport.APP_ID, new VoidLogger())));
        Device device = new Device(TestSupport.app(), preferences, () -> mLocation);
        // The network manager is built only after the device id resolves, so requests carry that
        // id.
        TestSupport.waitFor("device id", () -> TestSupport.ANDROID_ID.equals(device.deviceId()));
        mNetwork = new NetworkManagerImpl(TestSupport.APP_ID, device);
    }

    @Test
    public void everyHandlerSeesThePayloadBeforeTheCallback() {
        List<EventPayload> first = new CopyOnWriteArrayList<>();
        List<EventPayload> second = new CopyOnWriteArrayList<>();
        mNetwork.addResponseHandler(first::add);
        // Handlers are registered in order and each one receives every response payload.
        mNetwork.addResponseHandler(second::add);

        EventPayload payload = TestSupport.await(cb -> mNetwork.sendGeofenceEntryEvent(
                Collections.singletonList(101L), new Callback<EventPayload>() {
                    @Override
                    public void onSuccess(EventPayload data) {
                        // Both handlers must already hold the payload when onSuccess runs. Only
                        // then is the result passed to await.
                        assertTrue("handlers first", first.contains(data) && second.contains(data));
                        cb.onSuccess(data);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        cb.onFailed(e);
                    }
                }));
        assertEquals(501, payload.getMessages().get(0).campaignId());
        // The second handler holds exactly this one payload and nothing more.
        assertEquals(Collections.singletonList(payload), second);

        // Without a callback the handlers still get the answer.
        mNetwork.sendGeofenceExitEvent(Collections.singletonList(101L), null);
        // There is no callback to await here, so the test polls until each handler has a second
        // payload, the exit answer with campaign 502.
        TestSupport.waitFor("handlers", () -> first.size() == 2 && second.size() == 2);
        assertEquals(502, first.get(1).getMessages().get(0).campaignId());
    }

    @Test
    public void failuresGoToOnFailed() {
        // The server refuses a null zone id: an HTTP error, not an empty payload.
        Throwable refused = TestSupport.<EventPayload>awaitFailure(
                cb -> mNetwork.sendGeofenceEntryEvent(Collections.singletonList(null), cb));
        assertTrue(refused.toString(), refused instanceof IOException
                && refused.getMessage().contains("400"));

        // With the server stopped, the request cannot connect and must fail with an IOException.
        mBackend.server().stop();
        Throwable unreachable = TestSupport.<List<AttributeMetadataItem>>awaitFailure(cb -> mNetwork.getAttributeMetadata(cb));
        assertTrue(unreachable.toString(), unreachable instanceof IOException);
    }

    @Test
    public void downloadOfChangesOnlyAnswersWhatChanged() {
        // A full download returns zones 101 to 104. A download of changes right after it returns
        // nothing, and a later full download returns all four again.
        assertEquals("[101, 102, 103, 104]", ids(download(false).getGeozonePlus()));
        assertEquals("[]", ids(download(true).getGeozonePlus()));
        assertEquals("[101, 102, 103, 104]", ids(download(false).getGeozonePlus()));

        // After moving to the new position, the changes list only zone 105 as added and 101 to 104
        // as removed. The TreeSet sorts the removed ids for comparison.
        mLocation = TestSupport.setLocation(41.1496, -8.6110);
        EventPayload porto = download(true);
        assertEquals("[105]", ids(porto.getGeozonePlus()));
        assertEquals("[101, 102, 103, 104]", new TreeSet<>(porto.getGeofenceMinus()).toString());
    }

    private EventPayload download(boolean onlyChanges) {
        return TestSupport.await(cb -> mNetwork.sendDownloadGeofencesEvent(onlyChanges, cb));
    }

    private static String ids(List<Geozone> zones) {
        // A TreeSet sorts the ids and drops duplicates, so the string does not depend on response
        // order.
        TreeSet<Long> ids = new TreeSet<>();
        for (Geozone zone : zones) {
            ids.add(zone.id());
        }
        return ids.toString();
    }
}
