/*
 * Feeds push intents shaped like GCM RECEIVE broadcasts into GCMMessageListenerIntentService and
 * checks which become stored messages, which become notifications and what is reported to
 * analytics. setUp builds the SDK in staging without starting monitoring. A campaign push from the
 * app's sender id is expected to be stored, shown with a launch intent carrying the message, and
 * reported as MESSAGE_RECEIVED. A push with an empty campaign id is shown as ON_DEMAND_BROADCAST
 * but not stored. Pushes from another sender, or without callbackData, a title or a campaignId
 * key, are expected to produce no notification.
 */
package com.dorvofen.locationmessaging.internal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.R;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.entities.Message;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Rule
    public final TestSupport.Backend mBackend = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        TestSupport.build(PwCoreSession.Environment.STAGING);
    }

    @Test
    public void campaignPushIsStoredNotifiedAndTracked() throws Exception {
        // The campaign id arrives as a JSON string inside callbackData; the assertions below
        // expect it parsed to the number 77.
        push(sender(), "{\"campaignId\":\"77\"}", "Sale", "Half price today");

        List<Message> messages = TestSupport.await(LocationMessaging.messageManager()::getMessages);
        assertEquals(1, messages.size());
        Message message = messages.get(0);
        assertEquals(77, message.campaignId());
        assertEquals("BROADCAST", message.campaignType());
        // The "hasExtras" extra is sent as the string "true", and the stored message is expected
        // to report it as set.
        assertTrue(message.hasExtras());

        List<Notification> notifications = notifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price today",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's PendingIntent keeps the intent it will launch; that intent must carry
        // an equal message and the hasExtras flag as a boolean.
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(message, launch.getParcelableExtra("message"));
        assertTrue(launch.getBooleanExtra("hasExtras", false));

        // The index of MESSAGE_RECEIVED in the event-type list is used to pick its request body,
        // which assumes both lists follow the same order.
        JSONObject received = TestSupport.analyticsRequests().get(
                TestSupport.analyticsEventTypes().indexOf("MESSAGE_RECEIVED"));
        assertEquals(77, received.getLong("campaignId"));
    }

    @Test
    public void onDemandPushIsOnlyNotifiedAndInvalidPushesAreIgnored() {
        // In turn: a sender that is not the app's, no callbackData, no title, and callbackData
        // without a campaignId key; none may show a notification.
        push("123456789", "{\"campaignId\":\"78\"}", "Sale", "Text");
        push(sender(), null, "Sale", "Text");
        push(sender(), "{\"campaignId\":\"79\"}", null, "Text");
        push(sender(), "{}", "Sale", "Text");
        assertEquals(0, notifications().size());

        // An empty campaignId string makes this an on-demand push: shown, but not stored.
        push(sender(), "{\"campaignId\":\"\"}", "Now", "Doors open");
        List<Notification> notifications = notifications();
        assertEquals(1, notifications.size());
        Message shown = shadowOf(notifications.get(0).contentIntent).getSavedIntent()
                .getParcelableExtra("message");
        assertEquals("ON_DEMAND_BROADCAST", shown.campaignType());
        assertEquals("Now", shown.notificationTitle());
        // The on-demand push, like the rejected ones, adds nothing to the stored messages.
        assertTrue(TestSupport.await(LocationMessaging.messageManager()::getMessages).isEmpty());
    }

    private static String sender() {
        // The sender id the app is configured with; pushes from any other sender are expected to
        // be dropped.
        return TestSupport.app().getString(R.string.gcm_defaultSenderId);
    }

    /** Delivers a push as Play services does: the sender and the data as the intent's extras. */
    private static void push(String from, String callbackData, String title, String text) {
        // Every push carries hasExtras; title and callbackData are added only when non-null, so a
        // null argument leaves the extra out instead of setting it to null.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", from).putExtra("hasExtras", "true");
        if (callbackData != null) {
            intent.putExtra("callbackData", callbackData);
        }
        if (title != null) {
            intent.putExtra("notification.title", title);
        }
        intent.putExtra("notification.message", text);
        // Runs create, one start and destroy on a single service instance, handing it this intent.
        Robolectric.buildService(GCMMessageListenerIntentService.class, intent)
                .create().startCommand(0, 1).destroy();
        // Idles the main looper so anything the service posted to the main thread runs before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> notifications() {
        return shadowOf(TestSupport.app().getSystemService(NotificationManager.class))
                .getAllNotifications();
    }
}
