/*
 * Turns text queries near a device location into venue rows for a RecyclerView list. search
 * debounces non-empty queries through a Timer whose task hops to the UI thread and calls
 * searchPlaces. searchPlaces runs a geocode request on a background AsyncTask, then rebuilds
 * places and icons from the results on the UI thread. The loading flag and geocodeTask track the
 * one request in flight, and a new request cancels the old one first. When a request that was not
 * cancelled finishes, or one fails to start, the registered LocationCallback receives the places
 * list.
 */
package org.welnovel.ui.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocationHelper;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.Cells.GoogleLocInfo;
import org.welnovel.ui.components.common.RecyclerListView;

public abstract class LocationAdapter extends RecyclerListView.SelectionAdapter {

    private final static int LOCATION_TIMEOUT_MS = 5000;
    private static final double DEFAULT_LATITUDE = 39.993743;
    private static final double DEFAULT_LONGITUDE = 116.472995;
    private static final String TAG = "BaseLocationAdapter";
    private static final int MAX_PLACES = 20;
    /**
     * Venues in result order; icons holds the icon of the venue at the same index, and both are
     * cleared together before a rebuild.
     */
    protected ArrayList<TLRPC.TL_messageMediaVenue> places = new ArrayList<>();
    protected ArrayList<String> icons = new ArrayList<>();
    /**
     * True from the start of searchPlaces until its task posts a result; subclasses can read it
     * while the list is being refilled.
     */
    protected boolean loading;
    protected int account;
    private Timer searchTimer;
    private Location location;
    /**
     * The one geocode request in flight, or null; kept so that a newer query or cancelGeocode can
     * cancel it.
     */
    private AsyncTask<Void, Void, GoogleLocInfo> geocodeTask;
    private LocationCallback callback;

    public LocationAdapter(int account) {
        this.account = account;
    }

    private void dispatchPlaces(ArrayList<TLRPC.TL_messageMediaVenue> places) {
        FileLog.log("callBackPlaces  - " + places.size());
        if (callback != null) {
            callback.onPlacesFound(places);
        }
    }

    private void clearPlaces() {
        places.clear();
        notifyDataSetChanged();
    }

    private boolean isEmptyQuery(String query) {
        return query == null || query.length() == 0;
    }

    // Debounces the search: the timer fires once after a short delay, then cancels itself.
    private void scheduleSearch(final Context context, final String query, final Location location) {
        try {
            // Dropping the earlier timer means only the last query typed within 200 ms reaches
            // searchPlaces; typing "ca" then "caf" 100 ms apart searches only "caf".
            if (searchTimer != null) {
                searchTimer.cancel();
            }
        } catch (Exception e) {
            FileLog.logException(e);
        }
        // With no location the pending search is dropped, and the list shown stays as it was.
        if (location == null) {
            return;
        }
        final Timer timer = new Timer();
        searchTimer = timer;
        // The 200 ms delay is the debounce window; the 500 ms period never takes effect because
        // run cancels the timer on its first firing.
        searchTimer.schedule(new TimerTask() {
            private void runSearch(final String query, final Location location) {
                LocationAdapter.this.location = null;
                searchPlaces(query, location);
            }

            @Override
            public void run() {
                try {
                    timer.cancel();
                } catch (Exception e) {
                    FileLog.logException(e);
                }
                // Timer tasks run on the timer's own thread, so the search is posted to the UI
                // thread, where adapter state and list notifications are handled.
                AndroidUtilities.runOnUIThread(() -> runSearch(query, location));
            }
        }, 200, 500);
    }

    public void cancelGeocode() {
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
            geocodeTask = null;
        }
    }

    /**
     * A null or empty query cancels a pending timer and a running geocode and clears the list at
     * once; any other query is debounced.
     */
    public void search(final Context context, final String query, final Location location) {
        if (isEmptyQuery(query)) {
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
            cancelGeocode();
            loading = false;
            clearPlaces();
        } else {
            scheduleSearch(context, query, location);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void searchPlaces(final String query, final Location location) {
        this.location = location;
        // Cancelling the previous task stops an older, slower result from overwriting this query's
        // places, since tasks on the thread pool can run at the same time.
        if (loading) {
            loading = false;
            if (geocodeTask != null) {
                geocodeTask.cancel(true);
                geocodeTask = null;
            }
        }
        try {
            loading = true;
            geocodeTask = new AsyncTask<Void, Void, GoogleLocInfo>() {
                @Override
                protected GoogleLocInfo doInBackground(Void... voids) {
                    // Cancelled before it started, or no location fix yet: the geocode call is
                    // skipped and the page shows no places, as for no results.
                    if (isCancelled() || location == null) {
                        return null;
                    }
                    GoogleLocInfo results = null;
                    try {
                        results = LocationHelper.getInstance(account).geocode(query, location.getLatitude(), location.getLongitude());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return results;
                }

                @Override
                protected void onPostExecute(GoogleLocInfo googleLocInfo) {
                    // AsyncTask skips onPostExecute for a cancelled task, so only the latest
                    // request rewrites the list.
                    if (googleLocInfo != null) {
                        try {
                            // If a result is malformed partway through, the catch below keeps the
                            // venues built so far and still reports them.
                            places.clear();
                            icons.clear();
                            final List<GoogleLocInfo.ResultsBean> results = googleLocInfo.getResults();
                            Log.d("Location ", results.size() + "");
                            for (int i = 0; i < results.size(); i++) {

                                final GoogleLocInfo.ResultsBean infos = results.get(i);
                                icons.add(infos.getIcon());
                                TLRPC.TL_messageMediaVenue venue = new TLRPC.TL_messageMediaVenue();
                                venue.geo = new TLRPC.TL_geoPoint();
                                venue.geo.lat = infos.getGeometry().getLocation().getLat();
                                venue.geo._long = infos.getGeometry().getLocation().getLng();

                                venue.venue_type = "";
                                venue.venue_id = infos.getPlace_id();
                                venue.provider = "GoogleMap";
                                venue.address = infos.getVicinity();
                                venue.title = infos.getName();
                                places.add(venue);
                            }
                        } catch (Exception e) {
                            FileLog.logException(e);
                        }
                        loading = false;
                        notifyDataSetChanged();
                        dispatchPlaces(places);
                    } else {
                        loading = false;
                        notifyDataSetChanged();
                        dispatchPlaces(places);
                    }
                }
            };

            // The thread pool lets this task run beside other AsyncTasks instead of waiting in the
            // serial queue.
            geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } catch (Exception e) {
            FileLog.logException(e);
            loading = false;
            dispatchPlaces(places);
        }
        // Refreshes the list at once, before any result arrives, so rows can show the new loading
        // state.
        notifyDataSetChanged();
    }


    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Called with the adapter's own places list, the same object every time, so a callback that
     * keeps it sees later searches clear and refill it.
     */
    public interface LocationCallback {
        void onPlacesFound(ArrayList<TLRPC.TL_messageMediaVenue> places);
    }
}
