package srv.operating;

/**
 * A user's album cover: asked for by uid, or changed to the picture uploaded under the label.
 */
public class CoverRequest {

    private int uid;
    private String label = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getUid() {
        return uid;
    }

    public String getLabel() {
        return label;
    }

    public static class Builder {
        private final CoverRequest value = new CoverRequest();

        public Builder setUid(int uid) {
            value.uid = uid;
            return this;
        }

        public Builder setLabel(String label) {
            value.label = label;
            return this;
        }

        public CoverRequest build() {
            CoverRequest request = new CoverRequest();
            request.uid = value.uid;
            request.label = value.label;
            return request;
        }
    }
}
