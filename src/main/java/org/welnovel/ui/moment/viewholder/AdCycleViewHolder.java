/*
 * Shows ads in an endlessly cycling ViewPager inside a RecyclerView row and moves it forward one
 * page on a timer. The autoScrollTask runnable is that shared timer. setDetailInfos, a page
 * selection, the pager going idle and the pager attaching to a window each post it on the UI
 * thread with autoScrollDelay, while dragging, detaching and new data cancel it. AdPagerAdapter
 * builds each page in one of two layouts, picked by viewType, and wires it to the click and close
 * listeners with the ad at position % size. Avatars are downloaded through AdManager and decoded
 * from the file bytes that readFileBytes returns.
 */
package org.welnovel.ui.moment.viewholder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.ad.AdDetailInfo;
import org.welnovel.messenger.ad.AdManager;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.NearbyPeopleActivity;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.FixedSpeedScroller;
import org.welnovel.ui.nearby.DistanceFormatter;

public class AdCycleViewHolder extends RecyclerView.ViewHolder {

    private ViewPager viewPager;
    private Context context;
    private ClickListener clickListener;
    private CloseListener closeListener;
    /**
     * A value of 1 selects the list-row page built from cell_nearby_people; any other value
     * selects a NearbyPeopleActivity.GridCell.
     */
    private int viewType;
    /**
     * setDetailInfos replaces this list's contents, never the reference, so the adapter always
     * reads the same list object.
     */
    private ArrayList<AdDetailInfo> detailInfos;
    /**
     * Holds the last state passed to onPageScrollStateChanged; onPageSelected reads it to skip
     * rescheduling while the pager is settling.
     */
    private int scrollState;
    private FixedSpeedScroller scroller;
    /**
     * The delay passed with every post of autoScrollTask, so each restart waits this full amount
     * again.
     */
    private final int autoScrollDelay = 3000;
    private AdPagerAdapter adapter;

    public AdCycleViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        detailInfos = new ArrayList<>();
        this.context = context;
        this.viewPager = itemView.findViewById(R.id.viewPager);
        adapter = new AdPagerAdapter();
        viewPager.setAdapter(adapter);

        // Replaces ViewPager's private mScroller field with a FixedSpeedScroller that uses an
        // AccelerateInterpolator. If the field cannot be found or set, the exception is printed
        // and the default scroller stays in place.
        try {
            // 设置滚动时间
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
            mField.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //do nothing
            }

            @Override
            public void onPageSelected(int position) {

                // A selection that arrives while the pager is settling, such as one from an
                // animated setCurrentItem, does not post here; the next move to idle posts the
                // following tick instead.
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    return;
                }
                //重新定时
                AndroidUtilities.runOnUIThread(autoScrollTask, autoScrollDelay);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Going idle, after a drag or an automatic move, posts the next advance.
                    AndroidUtilities.runOnUIThread(autoScrollTask, autoScrollDelay);
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Dragging cancels the pending advance so the page cannot jump while under the
                    // user's finger.
                    AndroidUtilities.cancelRunOnUIThread(autoScrollTask);
                }
            }
        });

        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Cancelling before posting leaves only one pending advance after a reattach,
                // instead of adding a second.
                AndroidUtilities.cancelRunOnUIThread(autoScrollTask);
                AndroidUtilities.runOnUIThread(autoScrollTask, autoScrollDelay);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                AndroidUtilities.cancelRunOnUIThread(autoScrollTask);
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setDetailInfos(ArrayList<AdDetailInfo> list) {
        // The pending advance is cancelled before the list changes and posted again after
        // notifyDataSetChanged, so the timer restarts from a full delay for the new ads. The list
        // must not be null, since addAll throws on null.
        AndroidUtilities.cancelRunOnUIThread(autoScrollTask);
        detailInfos.clear();
        detailInfos.addAll(list);
        adapter.notifyDataSetChanged();
        AndroidUtilities.runOnUIThread(autoScrollTask, autoScrollDelay);
    }

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Auto-scrolling only runs while attached and with at least two ads. Otherwise the
            // pending task is cancelled.
            if(viewPager != null && ViewCompat.isAttachedToWindow(viewPager) && detailInfos.size() > 1) {
                // For two or more ads getCount is Integer.MAX_VALUE, so the position keeps growing
                // and position % size wraps it. With 3 ads, item 3 shows ad 0 again.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                AndroidUtilities.cancelRunOnUIThread(autoScrollTask);
            }
        }
    };

    public interface ClickListener {
        void onAdClick(AdDetailInfo info);
    }

    public interface CloseListener {
        void onAdClose(AdDetailInfo info);
    }

    private class AdPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // An empty list gives no pages and a single ad gives a single, non-scrolling page. Any
            // larger size reports Integer.MAX_VALUE pages so the pager appears endless, and each
            // page maps back to an ad by position % size.
            if(detailInfos.size() <= 1) {
                return detailInfos.size();
            } else {
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild the live pages,
            // so they pick up the ads set by setDetailInfos.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The list-row variant hides the contact and moment marks, rounds the avatar corners
            // and shows the close button.
            if(viewType == 1) {
                View mViewList = LayoutInflater.from(context).inflate(R.layout.cell_nearby_people, container, false);
                mViewList.findViewById(R.id.contact_flag).setVisibility(View.GONE);
                mViewList.findViewById(R.id.momentMark).setVisibility(View.GONE);
                ImageView sexMark = mViewList.findViewById(R.id.sexMark);
                sexMark.setImageResource(R.drawable.icon_ad_24);
                BackupImageView avatorView = mViewList.findViewById(R.id.avatorView);
                avatorView.setCornerRadius(AndroidUtilities.dp(16.0F));
                ImageView adCloseView = mViewList.findViewById(R.id.adCloseView);
                adCloseView.setVisibility(View.VISIBLE);

                TextView nameView = mViewList.findViewById(R.id.nameView);
                nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
                TextView distance = mViewList.findViewById(R.id.distanceView);
                distance.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
                distance.setText(DistanceFormatter.Companion.format(100D));
                TextView about = mViewList.findViewById(R.id.aboutView);
                about.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));

                // Maps the pager position back to an ad; for example, position 7 with 3 ads gives
                // ad 1. The listeners below capture this ad, so clicks report the ad shown on this
                // page.
                final AdDetailInfo adDetailInfo = detailInfos.get(position % detailInfos.size());

                adCloseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(closeListener != null) {
                            closeListener.onAdClose(adDetailInfo);
                        }
                    }
                });
                mViewList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(clickListener != null) {
                            clickListener.onAdClick(adDetailInfo);
                        }
                    }
                });

                // A null element leaves the row with its default texts but still wired to the
                // listeners, which then receive null.
                if(adDetailInfo != null) {
                    nameView.setText(adDetailInfo.getNickName());
                    // Each page is freshly inflated, so hiding the about line never needs undoing
                    // for a later ad.
                    if(adDetailInfo.getText() == null) {
                        about.setVisibility(View.GONE);
                    } else {
                        about.setText(adDetailInfo.getText());
                    }
                    if(adDetailInfo.getHead() != null) {
                        // The avatar is set only when the downloaded file exists and can be read.
                        AdManager.Companion.getInstance(UserConfig.selectedAccount).downloadFile(adDetailInfo.getHead(), file -> {
                            byte[] bytes = file.exists() ? readFileBytes(file) : null;
                            if(bytes != null) {
                                avatorView.setImageBitmap(BitmapFactory.decodeByteArray(bytes,0, bytes.length));
                            }
                            return null;
                        });
                    }

                }
                // The page view adds itself to the container and is returned as its own key
                // object, which isViewFromObject and destroyItem depend on.
                container.addView(mViewList);
                return mViewList;
            } else {
                // In the grid variant the hide view serves as the close button, and the time view
                // is hidden.
                NearbyPeopleActivity.GridCell gridCell = new NearbyPeopleActivity.GridCell(context);
                ImageView hideView = gridCell.getHideView();
                hideView.setVisibility(View.VISIBLE);
                TextView title = gridCell.getTitleView();
                gridCell.getTimeView().setVisibility(View.GONE);
                ImageView sexMark = gridCell.getSexMarkView();
                sexMark.setImageResource(R.drawable.icon_ad_28);
                BackupImageView avatar = gridCell.getAvatarView();
                gridCell.getCoverLayoutParams();
                gridCell.getAuthLayoutParams();
                final AdDetailInfo adDetailInfo = detailInfos.get(position % detailInfos.size());

                hideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(closeListener != null) {
                            closeListener.onAdClose(adDetailInfo);
                        }
                    }
                });
                gridCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(clickListener != null) {
                            clickListener.onAdClick(adDetailInfo);
                        }
                    }
                });

                // Grid cells show only the nickname and the avatar; the ad's text is not used in
                // this layout.
                if(adDetailInfo != null) {
                    title.setText(adDetailInfo.getNickName());
                    if(adDetailInfo.getHead() != null) {
                        AdManager.Companion.getInstance(UserConfig.selectedAccount).downloadFile(adDetailInfo.getHead(), file -> {
                            byte[] bytes = file.exists() ? readFileBytes(file) : null;
                            if(bytes != null) {
                                avatar.setImageBitmap(BitmapFactory.decodeByteArray(bytes,0, bytes.length));
                            }
                            return null;
                        });
                    }
                }
                container.addView(gridCell);
                return gridCell;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Because the key object is the page view itself, this removes exactly the view that
            // instantiateItem added.
            container.removeView((View) object);
        }
    }

    /**
     * Reads the file into an array sized by available(). It returns null for an empty file or on
     * an IOException, and closes the stream in finally on every path.
     */
    private byte[] readFileBytes(File dir) {
        FileInputStream inputStream = null;

        try {
            // 图片先转换成byte[]
            inputStream = new FileInputStream(dir);
            // An empty file gives null, so the avatar callbacks skip decoding.
            if(inputStream.getChannel().size() == 0) {
                return null;
            } else {
                byte[] b = new byte[inputStream.available()];
                inputStream.read(b);
                return b;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
