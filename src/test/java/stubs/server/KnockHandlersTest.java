package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The knock-knock pairing rule of the stand-in (KnockHandlers.knock and leave). */
public class KnockHandlersTest {

    @Test
    public void aKnockIsPairedWithTheOneWhoWaitsNeverWithOneself() {
        KnockHandlers.Data d = new KnockHandlers.Data();
        assertNull(KnockHandlers.knock(d, 1));
        assertNull(KnockHandlers.knock(d, 1));
        assertEquals(Arrays.asList(1), d.waiting);

        KnockHandlers.Chat chat = KnockHandlers.knock(d, 2);
        assertEquals(1, chat.first);
        assertEquals(2, chat.second);
        assertTrue(d.waiting.isEmpty());
        assertSame(chat, KnockHandlers.knock(d, 1));
        assertNull(KnockHandlers.knock(d, 3));
        assertEquals(Arrays.asList(3), d.waiting);
    }

    @Test
    public void leavingClosesTheChatAndTheQueue() {
        KnockHandlers.Data d = new KnockHandlers.Data();
        KnockHandlers.knock(d, 1);
        KnockHandlers.Chat chat = KnockHandlers.knock(d, 2);
        KnockHandlers.leave(d, 2);
        assertTrue(chat.closed);
        assertNull(KnockHandlers.openChat(d, 1));

        KnockHandlers.knock(d, 3);
        KnockHandlers.leave(d, 3);
        assertNull(KnockHandlers.knock(d, 4));
        assertEquals(Arrays.asList(4), d.waiting);
    }
}
