package srv.download;

/** Asks for a game's file (its icon) by the key the game was shared with. */
public class GameDownloadRequest {

    private String iconKey = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getIconKey() {
        return iconKey;
    }

    public static class Builder {
        private String iconKey = "";

        public Builder setIconKey(String iconKey) {
            this.iconKey = iconKey;
            return this;
        }

        public GameDownloadRequest build() {
            GameDownloadRequest request = new GameDownloadRequest();
            request.iconKey = iconKey;
            return request;
        }
    }
}
