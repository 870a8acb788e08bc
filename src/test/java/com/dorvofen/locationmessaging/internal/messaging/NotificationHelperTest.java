/*
 * Tests the push notification path with a customization service declared by the app. A GCM receive
 * intent is delivered to the listener service, and the resulting notification must carry the
 * customizer's sub text and a small icon that resolves to a drawable. Destroying the listener
 * service must then unbind the customization service.
 */
package com.dorvofen.locationmessaging.internal.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.locationmessaging.R;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.internal.services.GCMMessageListenerIntentService;
import com.dorvofen.locationmessaging.messages.services.NotificationCustomizationService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    /** The app's customization: it adds a sub text to every notification. */
    public static class Customizer extends NotificationCustomizationService {
        @Override
        public void editNotification(NotificationCompat.Builder builder) {
            builder.setSubText("customized");
        }
    }

    @Rule
    public final TestSupport.Backend mBackend = new TestSupport.Backend();

    @Test
    public void declaredCustomizerEditsTheNotificationAndDestroyedServiceUnbinds() {
        ComponentName customizer = new ComponentName(TestSupport.app(), Customizer.class);
        // Adding the component to the package manager makes the service discoverable. The binder
        // supplied on the next line is what bindService returns for it.
        shadowOf(TestSupport.app().getPackageManager()).addServiceIfNotPresent(customizer);
        ShadowApplication app = shadowOf(TestSupport.app());
        app.setComponentNameAndServiceForBindService(customizer,
                Robolectric.buildService(Customizer.class).create().get().onBind(new Intent()));
        TestSupport.build(PwCoreSession.Environment.STAGING);

        // The sender id comes from resources, so the message is taken as coming from the
        // configured sender. The campaign id travels inside the callbackData JSON.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", TestSupport.app().getString(R.string.gcm_defaultSenderId))
                .putExtra("callbackData", "{\"campaignId\":\"42\"}")
                .putExtra("notification.title", "Sale")
                .putExtra("notification.message", "Half price today");
        ServiceController<GCMMessageListenerIntentService> service = Robolectric
                .buildService(GCMMessageListenerIntentService.class, push).create().startCommand(0, 1);
        // Idling the main looper runs the work the service posted, so the notification exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> notifications = shadowOf(TestSupport.app()
                .getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification must be posted, and its sub text must be the one set by
        // Customizer.
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("customized",
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
        // The small icon id must resolve to an existing drawable resource.
        assertNotNull(TestSupport.app().getResources()
                .getDrawable(notification.getSmallIcon().getResId(), null));

        // No connection is unbound while the service is alive, and destroy must unbind exactly
        // one.
        assertTrue(app.getUnboundServiceConnections().isEmpty());
        service.destroy();
        assertEquals(1, app.getUnboundServiceConnections().size());
    }
}
