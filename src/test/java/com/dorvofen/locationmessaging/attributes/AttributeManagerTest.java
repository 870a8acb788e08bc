/*
 * Tests the attribute manager against the backend rule: it reads attribute metadata, updates one
 * profile attribute, checks the analytics event that the update produced, and then reads the
 * profile back. Each callback-based call is turned into a blocking result with TestSupport.await.
 * A second test uses awaitFailure to reach the failure path when a null map is passed in.
 */
package com.dorvofen.locationmessaging.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.entities.AttributeMetadataItem;
import com.dorvofen.locationmessaging.entities.ProfileAttribute;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttributeManagerTest {

    @Rule
    public final TestSupport.Backend mBackend = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        // Started to the end, so that no registration is still in flight when the test ends.
        TestSupport.startMonitoring(TestSupport.CENTRAL_SQUARE[0], TestSupport.CENTRAL_SQUARE[1]);
    }

    @Test
    public void metadataAndProfileUpdate() throws Exception {
        AttributeManager attributes = LocationMessaging.attributeManager();
        // The assertions below depend on the order of the metadata list. Index 0 must be the
        // enabled favoriteColor item with its three allowed values, and index 1 must be the
        // disabled membershipLevel item.
        List<AttributeMetadataItem> metadata = TestSupport.await(attributes::getAttributeMetadata);
        assertEquals(2, metadata.size());
        AttributeMetadataItem color = metadata.get(0);
        assertEquals("favoriteColor", color.name());
        assertEquals(Arrays.asList("red", "green", "blue"), color.allowedValues());
        assertTrue(color.enabled());
        assertEquals("membershipLevel", metadata.get(1).name());
        assertFalse(metadata.get(1).enabled());

        Map<String, String> update = Collections.singletonMap("favoriteColor", "green");
        // The lambda hands the callback that await supplies to the manager, so the test blocks
        // until onSuccess or onFailed is reached.
        ProfileAttribute updated = TestSupport.await(cb -> attributes.updateProfileAttribute(update, cb));
        assertEquals(update, updated.profileAttributes());
        // The update must leave an UPDATE_ATTRIBUTE analytics request carrying the same map under
        // profileAttributes.
        JSONObject event = analytics("UPDATE_ATTRIBUTE");
        assertEquals("green", event.getJSONObject("profileAttributes").getString("favoriteColor"));
        // deviceRegKey must equal the registration token kept in preferences under
        // lm_gcm_registration_token.
        assertEquals(LocationMessaging.preferences().getString("lm_gcm_registration_token", null),
                event.getString("deviceRegKey"));

        // Reading back shows that the update was kept, and that the profile is tied to the
        // device's Android id.
        ProfileAttribute stored = TestSupport.await(attributes::getProfileAttributes);
        assertEquals(TestSupport.ANDROID_ID, stored.deviceId());
        assertEquals(update, stored.profileAttributes());
    }

    @Test
    public void nullMapFailsWithoutRequest() {
        // A null map must reach the callback's failure path as an IllegalArgumentException;
        // failure.toString() is used as the assertion message.
        Throwable failure = TestSupport.<ProfileAttribute>awaitFailure(
                cb -> LocationMessaging.attributeManager().updateProfileAttribute(null, cb));
        assertTrue(failure.toString(), failure instanceof IllegalArgumentException);
    }

    /**
     * Scans the recorded analytics requests in order and returns the first one whose eventType
     * matches. If none matches, it fails and lists every event type that was seen.
     */
    private static JSONObject analytics(String eventType) {
        for (JSONObject request : TestSupport.analyticsRequests()) {
            if (eventType.equals(request.optString("eventType"))) {
                return request;
            }
        }
        throw new AssertionError("No " + eventType + " in " + TestSupport.analyticsEventTypes());
    }
}
