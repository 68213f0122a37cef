/*
 * A data holder nested three deep: a list of ResultsBean, each owning a GeometryBean that owns a
 * LocationBean with lat and lng. The ResultsBean constructor fills the whole chain. It writes the
 * nested beans' private fields directly, which Java allows between classes nested in the same
 * outer class.
 */
package org.welnovel.ui.Cells;

import java.util.ArrayList;
import java.util.List;

/**
 * The places found near a point, in the shape of a place search's result: each with its name,
 * vicinity (address), place id, icon and geometry (location lat/lng).
 */
public class GoogleLocInfo {

    /**
     * Starts empty, never null; there is no setter, so entries are added to the list getResults
     * returns.
     */
    private List<ResultsBean> results = new ArrayList<>();

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String name;
        private String vicinity;
        private String place_id;
        private String icon;
        /**
         * Created eagerly, together with its LocationBean, so the constructor can write
         * coordinates without null checks.
         */
        private GeometryBean geometry = new GeometryBean();

        public ResultsBean(String name, String vicinity, String placeId, double lat, double lng) {
            this.name = name;
            this.vicinity = vicinity;
            this.place_id = placeId;
            // The coordinates go into geometry.location, where getGeometry().getLocation() reads
            // them back.
            geometry.location.lat = lat;
            geometry.location.lng = lng;
        }

        public String getName() {
            return name;
        }

        public String getVicinity() {
            return vicinity;
        }

        public String getPlace_id() {
            return place_id;
        }

        public String getIcon() {
            return icon;
        }

        public GeometryBean getGeometry() {
            return geometry;
        }
    }

    public static class GeometryBean {
        private LocationBean location = new LocationBean();

        public LocationBean getLocation() {
            return location;
        }
    }

    public static class LocationBean {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
