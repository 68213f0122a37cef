/*
 * Holds a place's name, address and coordinates, filled in only through LocationBuilder. The
 * strings start empty and the coordinates start at 0, so a location built without setLatitude or
 * setLongitude sits at 0,0 rather than being marked as having no fix.
 */
package srv.schema;

/** Where a moment was posted: a place's name and address and its coordinates. */
public class LocationParam {

    private String name = "";
    private String address = "";
    /**
     * A float keeps about seven significant digits, so a coordinate such as 37.1234567 may come
     * back slightly rounded.
     */
    private float latitude;
    private float longitude;

    public static LocationBuilder newBuilder() {
        return new LocationBuilder();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public static class LocationBuilder {
        private final LocationParam value = new LocationParam();

        public LocationBuilder setName(String name) {
            value.name = name;
            return this;
        }

        public LocationBuilder setAddress(String address) {
            value.address = address;
            return this;
        }

        public LocationBuilder setLatitude(float latitude) {
            value.latitude = latitude;
            return this;
        }

        public LocationBuilder setLongitude(float longitude) {
            value.longitude = longitude;
            return this;
        }

        /**
         * Copies all four fields into a new instance, so later setter calls on this builder do not
         * change locations already built.
         */
        public LocationParam build() {
            LocationParam copy = new LocationParam();
            copy.name = value.name;
            copy.address = value.address;
            copy.latitude = value.latitude;
            copy.longitude = value.longitude;
            return copy;
        }
    }
}
