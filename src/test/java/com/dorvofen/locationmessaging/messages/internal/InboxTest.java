/*
 * Tests the message inbox through MessageManager against TestSupport's Backend rule. setUp
 * registers AppService as the app's handler for the three MESSAGE_* actions and builds the SDK for
 * staging. store() broadcasts ADD_MESSAGE with a built Message, then runs the main looper so the
 * SDK's receiver has stored it before the test goes on. The first test lists, reads, marks read
 * and deletes messages, and checks that a MessageListener hears each change only while it is
 * added, while the app service hears every change. The second test covers storing an id again and
 * asking for ids that are not stored.
 */
package com.dorvofen.locationmessaging.messages.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.entities.MessageMetadata;
import com.dorvofen.locationmessaging.messages.MessageListener;
import com.dorvofen.locationmessaging.messages.MessageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /** The app's own service for the MESSAGE_* actions; it notes "ADDED campaignId" and so on. */
    public static class AppService extends IntentService {
        /**
         * Static, so events from every instance of the service land in one list. setUp clears it,
         * because it outlives each test.
         */
        static final List<String> sEvents = new ArrayList<>();

        public AppService() {
            super("AppService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            String action = intent.getAction();
            // Keeps the part after the last underscore plus the campaign id. For example, an
            // action ending in "_ADDED" with campaignId 11 gives "ADDED 11", and a missing extra
            // gives -1.
            sEvents.add(action.substring(action.lastIndexOf('_') + 1) + " "
                    + intent.getLongExtra("campaignId", -1));
        }
    }

    @Rule
    public final TestSupport.Backend mBackend = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        AppService.sEvents.clear();
        ComponentName service = new ComponentName(TestSupport.app(), AppService.class);
        ShadowPackageManager pm = shadowOf(TestSupport.app().getPackageManager());
        // Robolectric resolves intents only to services it knows of, so the component and one
        // filter per action are registered before the SDK is built.
        pm.addServiceIfNotPresent(service);
        for (String action : new String[]{MessageManager.ACTION_MESSAGE_ADDED,
                MessageManager.ACTION_MESSAGE_UPDATED, MessageManager.ACTION_MESSAGE_REMOVED}) {
            pm.addIntentFilterForService(service, new IntentFilter(action));
        }
        TestSupport.build(PwCoreSession.Environment.STAGING);
    }

    @Test
    public void inboxReadsMarksAndDeletesMessagesAndReportsChanges() throws Exception {
        MessageManager manager = LocationMessaging.messageManager();
        // Lets the listener add entries from whatever thread the SDK calls it on, while the test
        // reads the list.
        List<String> heard = new CopyOnWriteArrayList<>();
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessageAdded(Long id) {
                heard.add("ADDED " + id);
            }

            @Override
            public void onMessageUpdated(Long id) {
                heard.add("UPDATED " + id);
            }

            @Override
            public void onMessageRemoved(Long id) {
                heard.add("REMOVED " + id);
            }
        };
        manager.addMessageListener(listener);
        store(11, "First");
        store(12, "Second");
        // TestSupport.await turns the callback-taking method into a blocking call. The list comes
        // back in storing order, 11 then 12.
        assertEquals(Arrays.asList(11L, 12L), ids(TestSupport.await(manager::getMessages)));
        assertEquals("First", TestSupport.<Message>await(c -> manager.getMessage(11L, c))
                .notificationTitle());

        assertTrue(TestSupport.<Message>await(c -> manager.setMessageRead(11L, c)).isRead());
        assertEquals(Arrays.asList(12L), ids(TestSupport.await(manager::getUnreadMessages)));
        // analyticsEventTypes and analyticsRequests run in parallel, so the index of the first
        // MESSAGE_VIEWED type picks that event's request, which must name campaign 11.
        int viewed = TestSupport.analyticsEventTypes().indexOf("MESSAGE_VIEWED");
        assertEquals(11, TestSupport.analyticsRequests().get(viewed).getLong("campaignId"));

        TestSupport.<Void>await(c -> manager.setMessageDeleted(12L, c));
        assertEquals(Arrays.asList(11L), ids(TestSupport.await(manager::getMessages)));

        manager.removeMessageListener(listener);
        // Stored after the listener is removed, so heard stays at the four earlier changes while
        // AppService gets a fifth, "ADDED 13".
        store(13, "Third");
        List<String> expected = Arrays.asList("ADDED 11", "ADDED 12", "UPDATED 11", "REMOVED 12");
        assertEquals(expected, heard);
        // The app service handles intents asynchronously, so the test waits until all five events
        // have arrived before comparing.
        TestSupport.waitFor("app service", () -> AppService.sEvents.size() == 5);
        List<String> all = new ArrayList<>(expected);
        all.add("ADDED 13");
        assertEquals(all, AppService.sEvents);
    }

    @Test
    public void storedAgainWithLessMetadataAndUnknownIds() {
        MessageManager manager = LocationMessaging.messageManager();
        store(14, "Coupon", "code", "level");
        // The second store of id 14 replaces the stored metadata rather than merging with it, so
        // only "code" is left and "level" is gone.
        store(14, "Coupon", "code");
        List<String> keys = new ArrayList<>();
        for (MessageMetadata item : TestSupport.<Message>await(c -> manager.getMessage(14L, c)).metadata()) {
            keys.add(item.key());
        }
        assertEquals(Arrays.asList("code"), keys);

        // An id that is not stored: reading it fails, and marking it read answers null.
        assertNotNull(TestSupport.<Message>awaitFailure(c -> manager.getMessage(99L, c)));
        // Unlike getMessage, setMessageRead on an unknown id completes with null instead of
        // failing.
        assertNull(TestSupport.<Message>await(c -> manager.setMessageRead(99L, c)));
    }

    private static void store(long id, String title, String... metadataKeys) {
        List<MessageMetadata> metadata = new ArrayList<>();
        for (String key : metadataKeys) {
            // Every entry gets the value "v"; the tests compare only keys.
            metadata.add(MessageMetadata.builder().campaignId(id).key(key).value("v").build());
        }
        TestSupport.app().sendBroadcast(new Intent(MessageManager.ADD_MESSAGE).putExtra(
                MessageManager.EXTRA_MESSAGE, Message.builder().campaignId(id)
                        .campaignType(Message.CAMPAIGN_TYPE_ANNOUNCEMENT)
                        .notificationTitle(title).notificationMessage("Text").metadata(metadata).build()));
        // Runs what the broadcast queued on the main looper, so the message is stored by the time
        // store returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Maps messages to their campaign ids, keeping the list's order.
     */
    private static List<Long> ids(List<Message> messages) {
        List<Long> ids = new ArrayList<>();
        for (Message message : messages) {
            ids.add(message.campaignId());
        }
        return ids;
    }
}
