package org.welnovel.ui.Cells;

import java.util.ArrayList;
import java.util.List;

/**
 * Places near a point, as a places search answers them (its JSON: results, each with a name, the
 * vicinity (address), an icon URL, a place id and the geometry's location).
 */
public class GoogleLocInfo {

    private List<ResultsBean> results = new ArrayList<>();

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String name;
        private String vicinity;
        private String icon;
        private String place_id;
        private Geometry geometry;

        public String getName() {
            return name;
        }

        public String getVicinity() {
            return vicinity;
        }

        public String getIcon() {
            return icon;
        }

        public String getPlace_id() {
            return place_id;
        }

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {
        private LatLng location;

        public LatLng getLocation() {
            return location;
        }
    }

    public static class LatLng {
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
