package org.welnovel.ui.knockknock;

import org.welnovel.tgnet.SerializedStream;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

import java.util.ArrayList;

/**
 * The knock-knock service's requests and replies on the app's connection (KnockManager sends
 * them, the stand-in's KnockHandlers answers): knock (wait for a stranger or be paired with one
 * who waits) or leave, send a message into the pair's chat, fetch the chat's new messages, fetch
 * the screen's tips. Each reads its fields in the order it writes them.
 */
public final class KnockRequests {

    private KnockRequests() {
    }

    /** Knock (JOIN: paired with the first who waits, else waiting; asked again while waiting), or LEAVE the queue and the chat. */
    public static class Match extends TlObject {
        public static final int constructor = 0x6b6e6f01;
        public static final int LEAVE = 0;
        public static final int JOIN = 1;
        /** As LEAVE, and this device's knock takes the place of the account's knock on another device. */
        public static final int TAKE_OVER = 2;
        public int action;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            MatchState state = new MatchState();
            state.readParams(stream, exception);
            return state;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            action = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(action);
        }
    }

    /** Where the knocker stands: IDLE, WAITING for a stranger, or MATCHED in chatId with peer. */
    public static class MatchState extends TlObject {
        public static final int constructor = 0x6b6e6f02;
        public static final int IDLE = 0;
        public static final int WAITING = 1;
        public static final int MATCHED = 2;
        public int state;
        public long chatId;
        public TLRPC.User peer;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            state = stream.readInt32(exception);
            chatId = stream.readInt64(exception);
            if (stream.readBool(exception)) {
                peer = TLRPC.User.TLdeserialize(stream, stream.readInt32(exception), exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(state);
            stream.writeInt64(chatId);
            stream.writeBool(peer != null);
            if (peer != null) {
                peer.serializeToStream(stream);
            }
        }
    }

    /** A message of the pair's chat: as sent (Send) and as fetched (in Messages, with its seq and sender). */
    public static class Message extends TlObject {
        public int seq;
        public int fromId;
        public int type;
        public String text = "";
        public byte[] data = new byte[0];
        public int duration;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            seq = stream.readInt32(exception);
            fromId = stream.readInt32(exception);
            type = stream.readInt32(exception);
            text = stream.readString(exception);
            data = stream.readByteArray(exception);
            duration = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(seq);
            stream.writeInt32(fromId);
            stream.writeInt32(type);
            stream.writeString(text);
            stream.writeByteArray(data);
            stream.writeInt32(duration);
        }
    }

    /** Sends a message into the chat; the reply is Sent. */
    public static class Send extends TlObject {
        public static final int constructor = 0x6b6e6f03;
        public long chatId;
        public Message message = new Message();

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            Sent sent = new Sent();
            sent.readParams(stream, exception);
            return sent;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chatId = stream.readInt64(exception);
            message.readParams(stream, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(chatId);
            message.serializeToStream(stream);
        }
    }

    /** The place the server gave a sent message in the chat. */
    public static class Sent extends TlObject {
        public static final int constructor = 0x6b6e6f04;
        public int seq;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            seq = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(seq);
        }
    }

    /** The chat's messages from the peer after afterSeq; the reply is Messages. */
    public static class Poll extends TlObject {
        public static final int constructor = 0x6b6e6f05;
        public long chatId;
        public int afterSeq;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            Messages messages = new Messages();
            messages.readParams(stream, exception);
            return messages;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chatId = stream.readInt64(exception);
            afterSeq = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(chatId);
            stream.writeInt32(afterSeq);
        }
    }

    /** New messages of the chat, and whether the peer has left it. */
    public static class Messages extends TlObject {
        public static final int constructor = 0x6b6e6f06;
        public boolean closed;
        public ArrayList<Message> messages = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            closed = stream.readBool(exception);
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                Message message = new Message();
                message.readParams(stream, exception);
                messages.add(message);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeBool(closed);
            stream.writeInt32(messages.size());
            for (Message message : messages) {
                message.serializeToStream(stream);
            }
        }
    }

    /** The screen's tips; the reply is Tips. */
    public static class GetTips extends TlObject {
        public static final int constructor = 0x6b6e6f07;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            Tips tips = new Tips();
            tips.readParams(stream, exception);
            return tips;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    /** Numbered texts (key, value). */
    public static class Tips extends TlObject {
        public static final int constructor = 0x6b6e6f08;
        public ArrayList<Integer> keys = new ArrayList<>();
        public ArrayList<String> values = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                keys.add(stream.readInt32(exception));
                values.add(stream.readString(exception));
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(keys.size());
            for (int a = 0; a < keys.size(); a++) {
                stream.writeInt32(keys.get(a));
                stream.writeString(values.get(a));
            }
        }
    }
}
