/*
 * Pages through CallLogPage views given by setCallLogViews, each holding a RecyclerListView and
 * its empty view. The inner pager adapter reads that shared list. Because getItemPosition always
 * returns POSITION_NONE, each notifyDataSetChanged makes the pager drop and rebuild every page.
 * Building a page refreshes its list adapter and then shows either the list or the empty view,
 * depending on its item count. The constructors create and install the pager adapter.
 */
package org.welnovel.ui.CallLog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.components.common.RecyclerListView;

public class ListViewPager extends ViewPager{
    private List<CallLogPage> callLogViewList;
    private CallLogPagerAdapter pagerAdapter;
    private Context context;

    public ListViewPager(Context context) {
        this(context, null);
        this.context=context;
        setupAdapter();
    }

    private void setupAdapter() {
        pagerAdapter=new CallLogPagerAdapter();
        setAdapter(pagerAdapter);
    }

    public void refreshAdapter(){
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public ListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupAdapter();
    }

    public void setCallLogViews(List<CallLogPage> callLogPages) {
        // Keeps the caller's list itself, not a copy, and rebuilds the pages.
        this.callLogViewList = callLogPages;
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private class CallLogPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            if (callLogViewList == null) {
                return 0;
            }
            return callLogViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages act as their own keys, so a view matches only the object returned for it.
            return view == object;
        }

        @Override
        public int getItemPosition(final Object object) {
            // POSITION_NONE marks every page as gone, so each refresh re-instantiates them and
            // recomputes list and empty-view visibility.
            return POSITION_NONE;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            CallLogPage v=null;
            RecyclerListView callLogListView = null;
            EmptyView emptyView=null;
            if (callLogViewList != null && callLogViewList.size()>0) {
                v = callLogViewList.get(position);
                callLogListView = v.getListView();
                emptyView= (EmptyView) callLogListView.getEmptyView();
                // The list adapter is refreshed before its item count is checked below.
                refreshListAdapter(callLogListView,position);
            }
            container.addView(v);
            // A list with zero items is hidden and the empty view shown; one or more items does
            // the reverse.
            if(callLogListView.getAdapter().getItemCount()<=0){
                callLogListView.setVisibility(GONE);
                emptyView.setVisibility(VISIBLE);
            }else{
                callLogListView.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; the page stays in the list and is added again when
            // re-instantiated.
            container.removeView((View) object);
        }

        private void refreshListAdapter(RecyclerListView callLogListView, final int position){
            RecyclerView.Adapter adapter=callLogListView.getAdapter();
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }
}
