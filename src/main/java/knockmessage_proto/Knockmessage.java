package knockmessage_proto;

/**
 * The knock-knock service's chat message as the app receives it (the protobuf-lite message
 * MessageRecvRes, written here as a plain class like the srv.* messages). A negative code marks
 * an entry the app builds itself (-1: the match notice, -2: the add-friend notice); a message of
 * the chat has code 0 and is a text, a photo (its bytes) or a voice note (its bytes and length).
 */
public final class Knockmessage {

    private Knockmessage() {
    }

    public static final class MessageRecvRes {
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_PHOTO = 1;
        public static final int TYPE_VOICE = 2;

        private int code;
        private int type;
        private String text = "";
        private byte[] data = new byte[0];
        private int duration;

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getCode() {
            return code;
        }

        public int getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public byte[] getData() {
            return data;
        }

        /** A voice note's length in milliseconds. */
        public int getDuration() {
            return duration;
        }

        public static final class Builder {
            private final MessageRecvRes value = new MessageRecvRes();

            public Builder setCode(int code) {
                value.code = code;
                return this;
            }

            public Builder setType(int type) {
                value.type = type;
                return this;
            }

            public Builder setText(String text) {
                value.text = text;
                return this;
            }

            public Builder setData(byte[] data) {
                value.data = data;
                return this;
            }

            public Builder setDuration(int duration) {
                value.duration = duration;
                return this;
            }

            public MessageRecvRes build() {
                MessageRecvRes copy = new MessageRecvRes();
                copy.code = value.code;
                copy.type = value.type;
                copy.text = value.text;
                copy.data = value.data;
                copy.duration = value.duration;
                return copy;
            }
        }
    }
}
