/*
 * Fragment that lets the user attach a nearby place to a moment, or choose no place. 300 ms after
 * the view is built it checks the location permission, takes the last known location and has the
 * adapter search places around it; locationUpdated notifications rerun that search. The search
 * menu item puts the list into search mode, where typed keywords narrow the search around the same
 * stored location. A tap is turned into a LocationInfo, or null for the no-location row, and
 * passed to locationDelegate. The fragment then closes unless finishAfterSelect is off.
 */
package org.welnovel.ui.moment.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.LocationHelper;
import org.welnovel.messenger.LocationPermissions;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.KeyboardAwareLayout;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.componets.fresh.SwipeToLoadLayout;
import org.welnovel.ui.myviews.ActionDialogView;

public class MomentLocationActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate{

    private final static String TAG = "MomentLocationActivity";

    /**
     * Menu item ids. Only ACTION_SEARCH is added to the menu, but the click listener also reacts
     * to ACTION_CLOSE.
     */
    private static final int ACTION_SEARCH = 1;
    private static final int ACTION_CLOSE = 2;

    /**
     * Defaults apply only when arguments is null; onFragmentCreate overwrites them from the
     * bundle. A bundle without the chat-created key gives false, not the true default here.
     */
    private boolean finishAfterSelect = true;
    private boolean finishAfterChatCreated = true;
    /**
     * When true, row 0 is the no-location row and every place row moves down by one.
     * getItemViewType, getItemCount, getVenue and onBindViewHolder all apply that offset.
     */
    private boolean needEmptyPlace = true;

    private LocationListAdapter locationAdapter;
    private RecyclerListView locationList;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Stays null until a location has been loaded. searchPoi does nothing while it is null, but
     * updatePoiList passes it on as is.
     */
    private Location location;

    /**
     * True while the search field is open. It switches row 0 to the recommendation header and
     * makes taps that resolve to no venue be ignored.
     */
    private boolean searching;

    public MomentLocationActivity(Bundle args) {
        super(args);
    }

    /* dismisses the dialog currently shown by the fragment */
    public static void finishOnClick(MomentLocationActivity momentLocationActivity, View v) {
        momentLocationActivity.dismissCurrentDialog();
    }

    /**
     * Returns true at once if the permission is held. Otherwise it starts the system request and
     * returns false, and loading then waits for onRequestPermissionsResult.
     */
    private boolean checkLocationPermission() {
        LocationPermissions locationPermissions = LocationPermissions.instance;
        boolean hasPermission = locationPermissions.checkLocationPermission(getParentActivity());
        if (!hasPermission) {
            locationPermissions.requestPermissions(getParentActivity(), locationPermissions.getPermissions());
            return false;
        }
        return true;
    }

    /**
     * The stored location is replaced each time, even by null, and the list is searched again with
     * no keyword.
     */
    private void loadLastKnownLocation() {
        location = LocationHelper.getLastKnownLocation();
        updatePoiList();
    }

    /**
     * Value handed to locationDelegate for a chosen place. It is an inner class, so each instance
     * holds a reference to this fragment, and the constructor never sets city, which stays null.
     */
    @Keep
    public class LocationInfo {
        public String city;
        public String name;
        public String address;
        public double lat;
        public double lng;

        public LocationInfo(String name, String address, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * Opens the system details screen for this app's package so the user can grant the permission
     * there, then closes the dialog.
     */
    private void openAppSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getParentActivity().getPackageName(), null));
        getParentActivity().startActivity(intent);
        dismissCurrentDialog();
    }

    private void onCancelClick(View view) {
        dismissCurrentDialog();
    }

    /**
     * A null keyword asks the adapter for the plain nearby list around the stored location.
     */
    private void updatePoiList() {
        locationAdapter.searchPlaces(null, location);
    }

    private void refreshPoiList() {
        updatePoiList();
    }

    /**
     * The search cancel path calls this with null to bring back the nearby list. No search runs
     * before a location is known.
     */
    private void searchPoi(String keyword) {
        if (location != null)
            locationAdapter.searchPlaces(keyword, location);
    }

    /**
     * Used when the permission is still missing after a request. The right button opens app
     * settings and the left one only dismisses.
     */
    private void showLocationServiceDialog() {
        final AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        final Dialog dialog = builder.create();
        ActionDialogView actionDialogView = new ActionDialogView(getParentActivity());
        actionDialogView
                .setTitle(LocaleController.getString("NeedLocationService", R.string.NeedLocationService))
                .setMessage(LocaleController.getString("", R.string.OpenLocationServiceForPotato), true)
                .setRightButton(LocaleController.getString("OpenLocationService", R.string.OpenLocationService), v -> openAppSettings(v))
                .setLeftButton(LocaleController.getString("OK", R.string.OK), v -> onCancelClick(v));
        builder.setCustomView(actionDialogView);
        dialog.setCancelable(true);
        showDialog(dialog);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Reads the options from the bundle. The chat-created flag uses the key
     * finishedAfterChatCreated and falls back to false.
     */
    @Override
    public boolean onFragmentCreate() {
        if (arguments != null) {
            finishAfterSelect = arguments.getBoolean("finishAfterSelect", true);
            finishAfterChatCreated = arguments.getBoolean("finishedAfterChatCreated", false);
            needEmptyPlace = arguments.getBoolean("needEmptyPlace", true);
        }
        // locationUpdated is always observed, chatCreated only when finishAfterChatCreated is set.
        // onFragmentDestroy removes them under the same test, so the flag must not change in
        // between.
        getNotificationCenter().addObserver(this, NotificationCenter.locationUpdated);
        if (finishAfterChatCreated) {
            getNotificationCenter().addObserver(this, NotificationCenter.chatCreated);
        }
        return true;
    }

    @Override public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.locationUpdated);
        if (finishAfterChatCreated) {
            getNotificationCenter().removeObserver(this, NotificationCenter.chatCreated);
        }
        super.onFragmentDestroy();
    }

    @Override public View createView(final Context context) {

        actionBar.setBackTextEnabled(true);
        actionBar.setTitle(LocaleController.getString("MYLOCATION", R.string.MyLocation));
        actionBar.setBackTitle(LocaleController.getString("Cancel", R.string.Cancel));
        actionBar.setItemsColor(Theme.getColor(Theme.key_actionBarIcons), false);
        actionBar.setBackTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });
        actionBar.setBackTextColor(Theme.getColor("location_momentLocationCancle"));
        actionBar.setTitleColor(Theme.getColor(Theme.key_textPrimary));
        actionBar.setParentFragment(this);

        // Only the search item is added. The close id handled below comes from elsewhere in the
        // action bar.
        actionBar.createMenu().addItem(ACTION_SEARCH, Theme.getTintedDrawable(context, R.drawable.icon_information_search, Theme.getColor(Theme.key_actionBarIcons)));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override public void onItemClick(int id) {
                if (id == ACTION_CLOSE) {
                    actionBar.closeSearchField();
                } else if (id == ACTION_SEARCH) {
                    // The search view is created on the first tap and reused afterwards by making
                    // it visible again. Each time searching flips, row 0 is rebound so it switches
                    // between the no-location cell and the recommendation header.
                    if (actionBar.getSearchView() == null) {
                        searching = true;
                        locationAdapter.notifyItemChanged(0);
                        actionBar.showSearchView(LocaleController.getString("SearchNearbyLocation", R.string.SearchNearbyLocation),
                                new SearchView.SearchListener() {
                                    @Override
                                    public void onCancel() {
                                        // The search view is hidden, not removed, so the reuse
                                        // branch can show it again. Clearing the text and
                                        // searching with null restores the nearby list.
                                        searching = false;
                                        actionBar.getSearchView().setVisibility(View.GONE);
                                        locationAdapter.notifyItemChanged(0);
                                        actionBar.getSearchView().clearText();
                                        searchPoi(null);
                                    }

                                    @Override
                                    public void onQueryChanged(String keyword) {
                                        searchPoi(keyword);
                                    }
                                });
                    } else {
                        searching = true;
                        locationAdapter.notifyItemChanged(0);
                        actionBar.getSearchView().setVisibility(View.VISIBLE);
                        actionBar.getSearchView().showSearch();
                    }
                }
            }
        });

        fragmentView = new KeyboardAwareLayout(context);
        ViewGroup rootView = (KeyboardAwareLayout)fragmentView;
        View sendMomentSelectLocationView =
                LayoutInflater.from(context).inflate(R.layout.layout_sendmoment_selectlocation, null, false);
        rootView.addView(sendMomentSelectLocationView,
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0.0f, 0.0f, 0.0f, 0.0f));
        swipeToLoadLayout =
                (SwipeToLoadLayout)sendMomentSelectLocationView.findViewById(R.id.swipeToLoadLayout);
        // Pull-to-refresh and load-more are both turned off, so the swipe layout only hosts the
        // list.
        swipeToLoadLayout.setRefreshEnabled(false);
        swipeToLoadLayout.setLoadMoreEnabled(false);

        locationList=(RecyclerListView) sendMomentSelectLocationView.findViewById(R.id.swipe_target);
        locationList.setVerticalScrollBarEnabled(false);
        locationList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        LinearLayoutManager ll = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        locationList.setLayoutManager(ll);
        locationAdapter = new LocationListAdapter(currentAccount, context);
        locationList.setAdapter(locationAdapter);

        locationList.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps do nothing until a delegate has been set.
                if (locationDelegate != null) {
                    TLRPC.MessageMedia location = null;
                    if (needEmptyPlace) {
                        // position 0 is the "no location" row
                        if (position != 0 && locationAdapter.getLocationCount() != 0) {
                            location = locationAdapter.getVenue(position);
                        }
                    } else {
                        // Without the empty row, positions map straight to places. The bounds
                        // check stops the load-more placeholder at position 0 from reaching
                        // getVenue.
                        if (position >= 0 && position < locationAdapter.getLocationCount()) {
                            location = locationAdapter.getVenue(position);
                        }
                    }
                    // No venue resolved. During search, or on the load-more placeholder shown at
                    // position 1 (0 without needEmptyPlace) when places is empty, the tap is
                    // ignored. Otherwise null is reported, meaning "no location" was chosen.
                    if (location == null) {
                        // && binds tighter than ||. Example: with needEmptyPlace and no places the
                        // rows are [no location, load more], so position 1 returns here, while
                        // position 0 reports null.
                        if (searching || locationAdapter.getLocationCount() == 0 && position == (needEmptyPlace ? 1 : 0)) {
                            return;
                        }
                        locationDelegate.onLocationSelected(null);
                    } else {
                        // geo._long is copied into lng; title and address come from the venue
                        // unchanged.
                        locationDelegate.onLocationSelected(
                                new LocationInfo(location.title, location.address, location.geo.lat, location.geo._long));
                    }
                    // This also runs after a null (no-location) pick.
                    if (finishAfterSelect) {
                        finishFragment();
                    }
                }
            }
        });

        // Runs 300 ms later on the UI thread. If the permission is missing, the request starts
        // here and the location is loaded only from the permission callback.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override public void run() {
                if (checkLocationPermission()) {
                    loadLastKnownLocation();
                }
            }
        }, 300);

        return rootView;
    }

    /**
     * The settings dialog appears whenever the permission is still missing, whatever the request
     * code. For this module's request code, granted ends true only if every result is
     * PERMISSION_GRANTED. For example, [GRANTED, DENIED] gives false, and an empty array leaves it
     * true, so the location is loaded.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LocationPermissions locationPermissions = LocationPermissions.instance;
        if (!locationPermissions.checkLocationPermission(getParentActivity())) {
            showLocationServiceDialog();
        }
        if (requestCode == locationPermissions.getRequestCode()) {
            boolean granted = true;
            for (int index = 0; index < permissions.length; index++) {
                if (granted && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    granted = false;
                }
            }
            FileLog.debug("getLastKnownLocation request permission result " + granted);
            if (granted) {
                loadLastKnownLocation();
            }
        }
    }

    /**
     * Lays rows over the inherited places and icons lists. Type 0 is the top row, type 1 a place
     * and type 2 the load-more placeholder shown when places is empty. The four indexing methods
     * all shift by one under needEmptyPlace and must stay in step.
     */
    private class LocationListAdapter extends org.welnovel.ui.Adapters.LocationAdapter{

        private Context context;

        public LocationListAdapter(int currentAccount, Context context) {
            super(currentAccount);
            this.context=context;
        }

        // Every row takes a tap (the click handler itself ignores the load-more placeholder), so a
        // place can be picked.
        @Override public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row accepts taps; the click handler itself decides which taps are ignored.
            return true;
        }

        /**
         * Type 2 rows match neither branch, so their placeholder text is left as built. The cast
         * works because onCreateViewHolder always returns a LocationViewHolder.
         */
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            LocationViewHolder viewHolder=(LocationViewHolder)holder;
            if (holder.getItemViewType() == 0) {
                viewHolder.headerTitleView.setTextColor(Theme.getColor(Theme.key_textPrimary));
                if (searching) { //只搜索
                    // In search mode row 0 shows only the header text and hides the place content.
                    viewHolder.contentLayout.setVisibility(View.GONE);
                    viewHolder.headerTitleView.setText(LocaleController.getString("recommendlocation", R.string.recommendlocation));
                    viewHolder.headerLayout.setVisibility(View.VISIBLE);
                } else {  //普通
                    bindLocationCell(viewHolder);
                    viewHolder.titleView.setText(LocaleController.getString("NoLocation", R.string.NoLocation));
                    viewHolder.addressView.setText(LocaleController.getString("CancelLocation", R.string.CancelLocation));
                    viewHolder.iconView.setBackground(
                            Theme.createCircleDrawableWithIcon(AndroidUtilities.dp(18), context.getDrawable(R.drawable.icon_location_send), 0xffededed));
                }
            } else if (holder.getItemViewType() == 1) {
                // Example: with needEmptyPlace, adapter position 3 reads places[2] and icons[2].
                // icons is read at the same index as places.
                if (needEmptyPlace) {
                    i--;
                }
                TLRPC.Venue venue = places.get(i);
                bindLocationCell(viewHolder);
                viewHolder.titleView.setText(venue.title);
                viewHolder.addressView.setText(venue.address);
                String iconUrl = icons.get(i);
                viewHolder.iconView.setImagePath(iconUrl, null, null);
            }
        }

        /**
         * Restores the content look, since recycled holders may have been shown as the header. Row
         * 0 calls it first and then replaces the circle background with its own icon.
         */
        private void bindLocationCell(LocationViewHolder cell) {
            cell.contentLayout.setVisibility(View.VISIBLE);
            cell.headerLayout.setVisibility(View.GONE);
            Drawable drawable = Theme.createCircleDrawable(AndroidUtilities.dp(40), Theme.getColor("key_loaction_cell_icon_bg"),
                                                 Theme.getColor("key_loaction_cell_icon_bg"));
            cell.iconView.setBackground(drawable);
            cell.iconView.setImageSize(AndroidUtilities.dp(25), AndroidUtilities.dp(25));
            cell.iconView.getImageReceiver().setColorFilter(new PorterDuffColorFilter(Theme.getColor("windowBackgroundWhiteGrayText3"), PorterDuff.Mode.MULTIPLY));
            cell.titleView.setTextColor(Theme.getColor(Theme.key_textPrimary));
            cell.addressView.setTextColor(Theme.getColor(Theme.key_textSecondary));
        }

        /**
         * Type 2 is a 50dp centered TextView built in code. Its holder's fields stay null, which
         * is fine because onBindViewHolder binds nothing for that type. Types 0 and 1 inflate
         * item_moment_loc and color its two dividers.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = null;
            if (i == 2) {
                TextView tv;
                itemView = tv = new TextView(context);
                tv.setText(LocaleController.getString("loadMore", R.string.loadMore));
                tv.setTextColor(Color.LTGRAY);
                tv.setGravity(Gravity.CENTER);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50)));
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.item_moment_loc, viewGroup, false);
                View divier1= itemView.findViewById(R.id.location_divider1);
                View divier2= itemView.findViewById(R.id.location_divider2);
                divier1.setBackgroundColor(Theme.getColor("divider"));
                divier2.setBackgroundColor(Theme.getColor("divider"));
            }
            return new LocationViewHolder(itemView);
        }

        /**
         * Examples: with needEmptyPlace and no places the types are 0 then 2. With three places
         * they are 0,1,1,1. Without needEmptyPlace and no places the single row is type 2.
         */
        @Override public int getItemViewType(int i) {
            if (needEmptyPlace) {
                if (i == 0) {
                    return 0;
                } else if (i == 1 && places.size() == 0) {
                    return 2;
                }
            } else {
                if (places.size() == 0 && i == 0) {
                    return 2;
                }
            }
            return 1;
        }

        /**
         * Counts match the types: places+1 with the empty row, or 2 when no places (empty row plus
         * placeholder). Without the empty row it is places, or 1 for the placeholder alone.
         */
        @Override public int getItemCount() {
            if (needEmptyPlace) {
                return places.size() > 0 ? places.size() + 1 : 2;
            } else {
                return places.size() > 0 ? places.size() : 1;
            }
        }

        /**
         * Undoes the empty-row offset. Position 0 with needEmptyPlace would give index -1, so
         * callers must filter it out, as the click handler does.
         */
        public TLRPC.Venue getVenue(int position) {
            if (needEmptyPlace) {
                return places.get(position - 1);
            }
            return places.get(position);
        }

        /**
         * Counts places only, leaving out the empty row and the placeholder.
         */
        public int getLocationCount() {
            return places.size();
        }

        public class LocationViewHolder extends RecyclerView.ViewHolder{
            public TextView titleView;
            public TextView addressView;
            public RelativeLayout headerLayout;
            public TextView headerTitleView;
            public RelativeLayout contentLayout;
            /**
             * The place's icon, loaded by URL. The cell code sets its size, tint and circle
             * background.
             */
            private BackupImageView iconView;

            public LocationViewHolder(View itemView) {
                super(itemView);
                titleView=(TextView) itemView.findViewById(R.id.tv_loctitle);
                addressView=(TextView) itemView.findViewById(R.id.tv_locdetail);
                headerLayout =(RelativeLayout)itemView.findViewById(R.id.rl_locationheader);
                headerTitleView = (TextView)itemView.findViewById(R.id.tv_headertitle);
                iconView = (BackupImageView)itemView.findViewById(R.id.iv_locatinoicon);
                contentLayout = (RelativeLayout)itemView.findViewById(R.id.rl_locationContent);
            }
        }
    }

    /**
     * chatCreated takes this fragment off the stack when finishAfterChatCreated is set.
     * locationUpdated reruns the search with the stored location, which this method does not
     * change.
     */
    @Override public void didReceivedNotification(int id, final int account, Object... args) {
        if (id == NotificationCenter.chatCreated) {
            if (finishAfterChatCreated) {
                removeSelfFromStack();
            }
        } else if (id == NotificationCenter.locationUpdated) {
            FileLog.debug("update poi with current location update");
            updatePoiList();
        }
    }

    /**
     * Receives the chosen place, or null for no location. While it is null, list taps do nothing.
     */
    public OnLocationSelectedListener locationDelegate;

    public void setLocationDelegate(OnLocationSelectedListener locationDelegate) {
        this.locationDelegate = locationDelegate;
    }

    public interface OnLocationSelectedListener {
        public void onLocationSelected(LocationInfo locInfo);
    }

}
