package org.welnovel.tgnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TLRPCTest {

    /**
     * Serializes the object and wraps the bytes in a new stream positioned at the start. The
     * caller reads the constructor int32 itself and passes it to TLdeserialize, as each test does.
     */
    private static ByteStream written(TlObject object) {
        ByteStream out = new ByteStream();
        object.serializeToStream(out);
        return new ByteStream(out.toByteArray());
    }

    @Test
    public void userRoundTrip() {
        TLRPC.TL_user user = new TLRPC.TL_user();
        user.id = 42;
        user.first_name = "Ada";
        user.username = "ada";
        user.bot = true;
        user.photo = new TLRPC.UserProfilePhoto();
        user.photo.photo_small = new TLRPC.TL_fileLocation();
        user.photo.photo_small.volume_id = 7L;

        ByteStream in = written(user);
        // The final true makes an unknown constructor throw; the last test shows false returns
        // null.
        TLRPC.User read = TLRPC.User.TLdeserialize(in, in.readInt32(true), true);

        assertTrue(read instanceof TLRPC.TL_user);
        assertEquals(42, read.id);
        assertEquals("Ada", read.first_name);
        assertTrue(read.bot);
        assertEquals(7L, read.photo.photo_small.volume_id);
        // A field never set reads back as null.
        assertNull(read.status);
        // Nothing left over means the reader consumed exactly the bytes the writer wrote.
        assertEquals(0, in.remaining());
    }

    @Test
    public void messageWithMediaInsideUpdatesRoundTrip() {
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = 5;
        message.message = "hello";
        message.to_id = new TLRPC.TL_peerUser();
        message.to_id.user_id = 9;
        TLRPC.TL_messageMediaPhoto media = new TLRPC.TL_messageMediaPhoto();
        media.photo = new TLRPC.PhotoFull();
        TLRPC.TL_photoSize size = new TLRPC.TL_photoSize();
        size.type = "m";
        size.w = 320;
        media.photo.sizes.add(size);
        message.media = media;
        TLRPC.UpdateNewMessage update = new TLRPC.UpdateNewMessage();
        update.message = message;
        update.pts = 3;
        TLRPC.TL_Updates updates = new TLRPC.TL_Updates();
        updates.updates.add(update);
        updates.users.add(new TLRPC.TL_user());
        updates.seq = 11;

        ByteStream in = written(updates);
        // The Updates are read through ChannelKeyResult's parser, which yields a TL_Updates.
        TLRPC.ChannelKeyResult read = TLRPC.ChannelKeyResult.TLdeserialize(in, in.readInt32(true), true);

        assertTrue(read instanceof TLRPC.TL_Updates);
        assertEquals(11, read.seq);
        // The empty user survives the round trip, so the vector keeps its count.
        assertEquals(1, read.users.size());
        TLRPC.UpdateNewMessage readUpdate = (TLRPC.UpdateNewMessage) read.updates.get(0);
        assertEquals(3, readUpdate.pts);
        assertEquals("hello", readUpdate.message.message);
        assertEquals(9, readUpdate.message.to_id.user_id);
        // Media nested three levels deep inside the update still reads back intact.
        TLRPC.PhotoSize readSize = ((TLRPC.TL_messageMediaPhoto) readUpdate.message.media).photo.sizes.get(0);
        assertEquals("m", readSize.type);
        assertEquals(320, readSize.w);
    }

    @Test
    public void jsonInTlRequestAndReply() {
        TlSchema.PrefixedDataHolder request = new TlSchema.PrefixedDataHolder();
        request.setHeader(2855361163L);
        request.data = new TLRPC.TL_dataJSON();
        request.data.data = "{\"keyid\":1}";

        ByteStream in = written(request);
        // Layout: the holder's constructor as int32, the header as int64, then the nested JSON
        // object with its own constructor.
        assertEquals(0x7724f7c3, in.readInt32(true));
        assertEquals(2855361163L, in.readInt64(true));
        TLRPC.CaptchaAnswer json = TLRPC.CaptchaAnswer.TLdeserialize(in, in.readInt32(true), true);
        assertEquals("{\"keyid\":1}", json.data);

        // The reply has the request's own layout; ConnectionsManager reads its constructor and
        // hands it to the parser.
        TlSchema.PrefixedDataHolder reply = new TlSchema.PrefixedDataHolder();
        reply.setHeader(2855361163L);
        reply.data = new TLRPC.TL_dataJSON();
        reply.data.data = "{\"code\":0}";
        ByteStream out = new ByteStream();
        reply.serializeToStream(out);
        ByteStream replyIn = new ByteStream(out.toByteArray());
        // The request parses its own reply after the caller has read the reply's constructor.
        TlObject decoded = request.deserializeResponse(replyIn, replyIn.readInt32(true), true);
        assertEquals(2855361163L, ((TlSchema.PrefixedDataHolder) decoded).getHeader());
        assertEquals("{\"code\":0}", ((TlSchema.PrefixedDataHolder) decoded).data.data);
    }

    @Test
    public void paymentWithCaptionRoundTrip() {
        ApiTypes.PaymentStatus media = new ApiTypes.PaymentStatus();
        // Flags 2 | 4 | 16 = 22 are written along with the fields.
        media.flags = 2 | 4 | 16;
        media.payment = new TLRPC.Payment();
        media.payment.data = new TLRPC.TL_dataJSON();
        media.payment.data.data = "{\"amount\":\"2.5\"}";
        media.access_hash = 99L;
        media.caption = "rent";
        media.ttl_seconds = 60;

        ByteStream in = written(media);
        ApiTypes.PaymentStatus read = (ApiTypes.PaymentStatus) TLRPC.MessageMedia.TLdeserialize(in, in.readInt32(true), true);

        assertEquals("{\"amount\":\"2.5\"}", read.payment.data.data);
        assertEquals(99L, read.access_hash);
        assertEquals("rent", read.caption);
        assertEquals(60, read.ttl_seconds);
        // received is never set on the written object, yet it reads back true.
        assertTrue(read.received);
        assertEquals(0, in.remaining());
    }

    @Test
    public void unknownConstructorThrowsOnlyWhenAsked() {
        // Eight zero bytes, so any read would show in remaining().
        ByteStream in = new ByteStream(new byte[8]);
        // With false, an unknown constructor gives null.
        assertNull(TLRPC.User.TLdeserialize(in, 0x12345678, false));
        // ActionFactory.parse also returns null for User's constructor when not asked to throw.
        assertNull(TLRPC.ActionFactory.parse(in, TLRPC.User.constructor, false));
        try {
            TLRPC.User.TLdeserialize(in, 0x12345678, true);
            fail();
        } catch (RuntimeException e) {
            // The exception message names the constructor in hex.
            assertTrue(e.getMessage().contains("12345678"));
        }
        // None of the three calls consumed a byte.
        assertEquals(8, in.remaining());
    }
}
