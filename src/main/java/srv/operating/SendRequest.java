/*
 * Built only through SendRequestBuilder, since the class has no setters: set the moment and the
 * label, then build.
 */
package srv.operating;

import srv.schema.MomentResponse;

/** Publishes a moment whose files were uploaded under the label. */
public class SendRequest {

    /**
     * Null unless the builder sets one; build copies whatever the builder holds, null included.
     */
    private MomentResponse moment;
    private String label = "";

    public static SendRequestBuilder newBuilder() {
        return new SendRequestBuilder();
    }

    public MomentResponse getMoment() {
        return moment;
    }

    public String getLabel() {
        return label;
    }

    public static class SendRequestBuilder {
        private MomentResponse moment;
        private String label = "";

        public SendRequestBuilder setMoment(MomentResponse moment) {
            this.moment = moment;
            return this;
        }

        public SendRequestBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * Copies the builder's current fields into a new request, so the builder can be changed
         * and built again without altering requests built before.
         */
        public SendRequest build() {
            SendRequest request = new SendRequest();
            request.moment = moment;
            request.label = label;
            return request;
        }
    }
}
