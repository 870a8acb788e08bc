/*
 * Tests messages that arrive as a push flagged as having extras. push() runs the SDK's push
 * listener service once with an intent shaped like a Play services push. getMessage must then
 * yield the message completed from the backend rule's data. Campaign 503 gains its promotion
 * title, text and couponCode metadata, none of which the push carried. Campaign 599 is not known
 * there, so reading it fails with EmptyMessageException. setUp starts location monitoring at
 * TestSupport.CENTRAL_SQUARE before each test.
 */
package com.dorvofen.locationmessaging.messages.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.entities.MessageMetadata;
import com.dorvofen.locationmessaging.internal.services.GCMMessageListenerIntentService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    @Rule
    public final TestSupport.Backend mBackend = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        // Started to the end, so that no registration is still in flight when the test ends.
        TestSupport.startMonitoring(TestSupport.CENTRAL_SQUARE[0], TestSupport.CENTRAL_SQUARE[1]);
    }

    @Test
    public void pushedMessageWithExtrasIsCompletedFromServer() {
        push(503);
        // The push carried only a title and message, so the promotion text and metadata asserted
        // below must come from the server's answer.
        Message message = TestSupport.await(cb -> LocationMessaging.messageManager().getMessage(503L, cb));
        assertEquals("10% off tickets", message.promotionTitle());
        assertEquals("Show this message at the gate.", message.promotionMessage());
        Map<String, String> metadata = new HashMap<>();
        for (MessageMetadata item : message.metadata()) {
            metadata.put(item.key(), item.value());
        }
        assertEquals("CASTLE10", metadata.get("couponCode"));
    }

    @Test
    public void unknownCampaignFailsWithEmptyMessage() {
        push(599);
        Throwable failure = TestSupport.<Message>awaitFailure(
                cb -> LocationMessaging.messageManager().getMessage(599L, cb));
        // Passing failure.toString() as the message shows what was thrown instead when the type
        // check fails.
        assertTrue(failure.toString(), failure instanceof EmptyMessageException);
    }

    /**
     * Delivers a push of a campaign with extras, as Play services would, and lets the SDK's
     * receiver store its message.
     */
    private static void push(long campaignId) {
        Intent push = new Intent()
                .putExtra("from", "000000000000")
                .putExtra("callbackData", "{\"campaignId\":\"" + campaignId + "\"}")
                .putExtra("hasExtras", "true")
                .putExtra("notification.title", "Title " + campaignId)
                .putExtra("notification.message", "Message " + campaignId);
        // Runs the service's whole lifecycle on this thread: create, one start command with start
        // id 1, then destroy. Idling the main looper afterwards delivers whatever the service
        // posted there.
        Robolectric.buildService(GCMMessageListenerIntentService.class, push)
                .create().startCommand(0, 1).destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
