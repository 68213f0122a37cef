package knocksetting_proto;

import java.util.ArrayList;
import java.util.List;

/**
 * The knock-knock service's settings messages (protobuf-lite, written here as plain classes like
 * the srv.* messages): ListResponse is the numbered list of texts the screen's tip shows.
 */
public final class KnockSettingProto {

    private KnockSettingProto() {
    }

    public static final class Text {
        private final int key;
        private final String value;

        public Text(int key, String value) {
            this.key = key;
            this.value = value;
        }

        public int getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public static final class ListResponse {
        private final List<Text> texts;

        public ListResponse(List<Text> texts) {
            this.texts = texts;
        }

        public List<Text> getTextsList() {
            return texts;
        }
    }
}
