package srv.operating;

/** Asks the server to read a link's page for a link moment. */
public class UrlParseRequest {

    private String url = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private String url = "";

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public UrlParseRequest build() {
            UrlParseRequest request = new UrlParseRequest();
            request.url = url;
            return request;
        }
    }
}
