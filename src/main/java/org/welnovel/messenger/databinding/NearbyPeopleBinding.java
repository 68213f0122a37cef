/*
 * View binding for the activity_nearby_people layout. The RelativeLayout root holds a first-load
 * frame, a greeting notice view, two RecyclerListViews (the main list and rcyAd), a background
 * layout and a SmartRefreshLayout. inflate creates the layout detached, optionally adds it to the
 * parent, and hands it to bind. bind looks up all six children in a fixed order and stops at the
 * first one missing, throwing with that id's resource name. All fields are final and set once in
 * the private constructor.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.moment.view.refresh.layout.SmartRefreshLayout;
import org.welnovel.ui.nearby.view.GreetNotifyView;

/**
 * @ClassName NearbyPeopleBinding
 */
public final class NearbyPeopleBinding implements ViewBinding {
	@NonNull
	private final RelativeLayout root;

	@NonNull
	public final FrameLayout firstLoad;

	@NonNull
	public final GreetNotifyView greetNotifyView;

	@NonNull
	public final RecyclerListView listView;

	@NonNull
	public final RelativeLayout llBgNearby;

	@NonNull
	public final RecyclerListView rcyAd;

	@NonNull
	public final SmartRefreshLayout refreshLayout;

	private NearbyPeopleBinding(
			@NonNull RelativeLayout rootView,
			@NonNull FrameLayout firstLoad,
			@NonNull GreetNotifyView greeterNotifyView,
			@NonNull RecyclerListView listView,
			@NonNull RelativeLayout llBgNearby,
			@NonNull RecyclerListView rcyAd,
			@NonNull SmartRefreshLayout refreshLayout) {
		this.root = rootView;
		this.firstLoad = firstLoad;
		this.greetNotifyView = greeterNotifyView;
		this.listView = listView;
		this.llBgNearby = llBgNearby;
		this.rcyAd = rcyAd;
		this.refreshLayout = refreshLayout;
	}

	@NonNull
	public static NearbyPeopleBinding bind(@NonNull View rootView) {
		// The body of this method is generated in a way you would not otherwise write.
		// This is done to optimize the compiled bytecode for size and performance.
		int id;
		// A missing child breaks out of this block, and the code after it throws for the id last
		// assigned.
		missingId:
		{
			// Ids are checked in this order, so when several views are missing, the error names
			// the earliest one in the sequence.
			id = R.id.first_load;
			FrameLayout firstLoad = ViewBindings.findChildViewById(rootView, R.id.first_load);
			if (firstLoad == null) {
				break missingId;
			}

			id = R.id.greeterNotifyView;
			GreetNotifyView greeterNotifyView = ViewBindings.findChildViewById(rootView, R.id.greeterNotifyView);
			if (greeterNotifyView == null) {
				break missingId;
			}

			id = R.id.listView;
			// The explicit casts are redundant with the generic return of findChildViewById, but
			// they are harmless.
			RecyclerListView listView = (RecyclerListView) ViewBindings.findChildViewById(rootView, R.id.listView);
			if (listView == null) {
				break missingId;
			}

			id = R.id.ll_bg_nearby;
			RelativeLayout llBgNearby = ViewBindings.findChildViewById(rootView, R.id.ll_bg_nearby);
			if (llBgNearby == null) {
				break missingId;
			}

			id = R.id.rcy_ad;
			RecyclerListView rcyAd = (RecyclerListView) ViewBindings.findChildViewById(rootView, R.id.rcy_ad);
			if (rcyAd == null) {
				break missingId;
			}

			id = R.id.refresh_layout;
			SmartRefreshLayout refreshLayout = (SmartRefreshLayout) ViewBindings.findChildViewById(rootView, R.id.refresh_layout);
			if (refreshLayout == null) {
				break missingId;
			}

			// The root must be a RelativeLayout, or this cast throws ClassCastException.
			return new NearbyPeopleBinding((RelativeLayout) rootView, firstLoad, greeterNotifyView, listView,
					llBgNearby, rcyAd, refreshLayout);
		}
		// The failed id is turned into its resource name so the message names the view.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	@NonNull
	public static NearbyPeopleBinding inflate(@NonNull LayoutInflater inflater) {
			return inflate(inflater, null, false);
	}

	@NonNull
	public static NearbyPeopleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Always inflates unattached. Attaching, if requested, happens through addView so bind
		// still receives the inflated root itself.
		View root = inflater.inflate(R.layout.activity_nearby_people, parent, false);
		if (attachToParent) {
			// parent is nullable, so calling with a null parent and attachToParent true throws
			// here.
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public RelativeLayout getRootLayout() {
		return root;
	}

	@Override
	@NonNull
	public View getRoot() {
		// Same object as getRootLayout, widened to View for the interface.
		return root;
	}
}
