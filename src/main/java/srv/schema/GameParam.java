/*
 * Holds a game's three strings, filled in only through Builder; each starts as an empty string, so
 * a game built with no setter call gives empty strings rather than null.
 */
package srv.schema;

/** The game a moment shares: its id, the file key of its icon and the address it is played at. */
public class GameParam {

    private String gameId = "";
    private String iconKey = "";
    private String gameUrl = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getGameId() {
        return gameId;
    }

    public String getIconKey() {
        return iconKey;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public static class Builder {
        private final GameParam value = new GameParam();

        public Builder setGameId(String gameId) {
            value.gameId = gameId;
            return this;
        }

        public Builder setIconKey(String iconKey) {
            value.iconKey = iconKey;
            return this;
        }

        public Builder setGameUrl(String gameUrl) {
            value.gameUrl = gameUrl;
            return this;
        }

        /**
         * Copies the three fields into a new instance, so setter calls made on this builder after
         * build() leave games already built unchanged, and one builder can build several games.
         */
        public GameParam build() {
            GameParam copy = new GameParam();
            copy.gameId = value.gameId;
            copy.iconKey = value.iconKey;
            copy.gameUrl = value.gameUrl;
            return copy;
        }
    }
}
