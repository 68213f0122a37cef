package srv.operating;

/**
 * A read link: the upload label under which its picture was stored (the moment is sent under the
 * same label), the page's title, description and og:title, and its picture (file key, name and
 * the picture's bytes in base64; empty data when the page has none).
 */
public class UrlParseResult {

    private String label = "";
    private Meta meta = new Meta();
    private Image image = new Image();

    public UrlParseResult() {
    }

    public UrlParseResult(String label, Meta meta, Image image) {
        this.label = label;
        this.meta = meta;
        this.image = image;
    }

    public String getLabel() {
        return label;
    }

    public Meta getMeta() {
        return meta;
    }

    public Image getImage() {
        return image;
    }

    public static class Meta {
        public String title = "";
        public String description = "";
        public String ogTitle = "";

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getOgTitle() {
            return ogTitle;
        }

        @Override
        public String toString() {
            return "title=" + title + " description=" + description + " ogTitle=" + ogTitle;
        }
    }

    public static class Image {
        public String fileKey = "";
        public String fileName = "";
        public String data = "";

        public String getFileKey() {
            return fileKey;
        }

        public String getFileName() {
            return fileName;
        }

        public String getData() {
            return data;
        }
    }
}
