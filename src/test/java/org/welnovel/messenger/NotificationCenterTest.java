/*
 * Tests NotificationCenter delivery: an observer gets only the event ids it registered for, until
 * it is removed. Events posted during an animation are held unless allowed, and are delivered when
 * it ends. The shared observer records each args array in received.
 */
package org.welnovel.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private final ArrayList<Object[]> received = new ArrayList<>();
    private final NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> received.add(args);

    @Test
    public void deliversToAddedObserverAndNotAfterRemoval() {
        NotificationCenter center = NotificationCenter.getInstance(1);
        // Account 1's instance; the observer listens only for dialogsNeedReload.
        center.addObserver(observer, NotificationCenter.dialogsNeedReload);

        center.postNotificationName(NotificationCenter.dialogsNeedReload, "a", 1);
        // A different event id is not delivered, so received still has one entry.
        center.postNotificationName(NotificationCenter.contactsDidLoad, "other event");
        assertEquals(1, received.size());
        assertArrayEquals(new Object[]{"a", 1}, received.get(0));

        center.removeObserver(observer, NotificationCenter.dialogsNeedReload);
        center.postNotificationName(NotificationCenter.dialogsNeedReload, "b");
        assertEquals(1, received.size());
    }

    @Test
    public void holdsBackEventsDuringAnimationUnlessAllowed() {
        NotificationCenter center = NotificationCenter.getGlobalInstance();
        center.addObserver(observer, NotificationCenter.dialogsNeedReload);
        center.addObserver(observer, NotificationCenter.closeChats);
        // Only closeChats may pass while the animation flag is set.
        center.setAllowedNotificationsDuringAnimation(new int[]{NotificationCenter.closeChats});
        center.setAnimationInProgress(true);

        center.postNotificationName(NotificationCenter.dialogsNeedReload, "held");
        center.postNotificationName(NotificationCenter.closeChats, "allowed");
        assertEquals(1, received.size());
        assertEquals("allowed", received.get(0)[0]);

        // Clearing the flag delivers the held event, after the allowed one.
        center.setAnimationInProgress(false);
        assertEquals(2, received.size());
        assertEquals("held", received.get(1)[0]);
    }
}
