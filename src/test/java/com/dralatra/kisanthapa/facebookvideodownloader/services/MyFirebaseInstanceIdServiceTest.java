/*
 * Checks MyFirebaseInstanceIdService with Robolectric. A message whose data carries a title and
 * body posts an auto-cancelling notification on fcm_default_channel with the launcher icon. A
 * message without that data posts nothing, and a new token is written to the log under TOKEN.
 * Notifications are read back from the shadow NotificationManager.
 */
package com.dralatra.kisanthapa.facebookvideodownloader.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.dralatra.kisanthapa.facebookvideodownloader.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIdServiceTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets a fresh service and an
     * empty notification list.
     */
    private final MyFirebaseInstanceIdService service =
            Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get();

    private RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        // A null title leaves the bundle with no data keys, the case messageWithoutDataPostsNone
        // needs; the body is stored only together with a title.
        if (title != null) {
            bundle.putString("title", title);
            bundle.putString("body", body);
        }
        return new RemoteMessage(bundle);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void dataMessagePostsANotification() {
        service.onMessageReceived(message("New video", "Ready to play"));
        Notification notification = notifications().get(0);
        assertEquals("New video", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready to play", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("fcm_default_channel", notification.getChannelId());
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // A second message adds a notification rather than replacing the first, so the two are
        // posted under different ids or tags.
        service.onMessageReceived(message("Second", "Another"));
        assertEquals(2, notifications().size());
    }

    @Test
    public void messageWithoutDataPostsNone() {
        service.onMessageReceived(message(null, null));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newTokenIsLogged() {
        service.onNewToken("token-1");
        // The logged message is the token itself, with nothing added.
        assertEquals("token-1", ShadowLog.getLogsForTag("TOKEN").get(0).msg);
    }
}
