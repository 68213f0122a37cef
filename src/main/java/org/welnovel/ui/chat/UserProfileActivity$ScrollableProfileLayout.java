package org.welnovel.ui.chat;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.Cells.EmptyCell;

/**
 * Root layout of the profile screen. After measuring, it re-sums the list's content height and may
 * re-pad and lay out the list from inside onMeasure.
 */
class UserProfileActivity$ScrollableProfileLayout extends UserProfileActivity.NestedScrollContainer {
        private final UserProfileActivity activity;
        // suppresses requestLayout while the list is re-laid out from onMeasure
        private boolean measuring;
        /**
         * True until the first onLayout. The collapsed-header setup in onMeasure runs only while
         * this is set.
         */
        private boolean initialLayout = true;

        UserProfileActivity$ScrollableProfileLayout(UserProfileActivity activity, Context context) {
            activity.super(context);
            this.activity = activity;
        }

        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch that starts while the header animates is marked as touching the header,
                // and ACTION_UP clears the mark.
                activity.touchingHeader = activity.isAnimating;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                activity.touchingHeader = false;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Cleared before updateHeaderLayout, so every later measure pass skips the initial
            // branch.
            initialLayout = false;
            activity.updateHeaderLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int listTopPadding = ActionBar.getCurrentActionBarHeight() + (activity.actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0);
            if (activity.listView != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.listView.getLayoutParams();
                // The top margin keeps the list below the action bar, plus the status bar when the
                // bar occupies it.
                if (layoutParams.topMargin != listTopPadding) {
                    layoutParams.topMargin = listTopPadding;
                }
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            boolean force = false;
            // Heights are re-summed only when the width changes. force is true only if an earlier
            // width existed, so the first measure is not treated as a resize.
            if (activity.lastMeasuredWidth != getMeasuredWidth()) {
                force = activity.lastMeasuredWidth != 0;
                activity.contentHeight = 0;
                int count = activity.adapter.getItemCount();
                activity.lastMeasuredWidth = getMeasuredWidth();
                int parentWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
                int parentHeight = MeasureSpec.makeMeasureSpec(activity.listView.getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
                activity.sectionOffsets.clear();
                for (int i = 0; i < count; ++i) {
                    // Each item is bound into a throwaway holder to get its height. sectionOffsets
                    // maps each position to the summed height above it; heights 100 and 40 give
                    // offsets 0 and 100.
                    RecyclerView.ViewHolder holder = activity.adapter.createViewHolder(null, activity.adapter.getItemViewType(i));
                    activity.adapter.onBindViewHolder(holder, i);
                    activity.sectionOffsets.put(i, activity.contentHeight);
                    // The tabs layout counts as a full screen height minus the bar, not its own
                    // measured height.
                    if (holder.itemView instanceof UserProfileActivity.ProfileTabsLayout) {
                        if (activity.isLandscape) {
                            activity.contentHeight += AndroidUtilities.displayMetrics.heightPixels - listTopPadding;
                        } else {
                            activity.contentHeight += AndroidUtilities.displayMetrics.heightPixels - ActionBar.getCurrentActionBarHeight();
                        }
                    } else {
                        holder.itemView.measure(parentWidth, parentHeight);
                        activity.contentHeight += holder.itemView.getMeasuredHeight();
                    }
                }
            }

            if (initialLayout && ( activity.pendingSearchOpen || (activity.hasAvatar && activity.headerHeight == 2))) {
                // Blocks the requestLayout calls made by setPadding and layout below, so they do
                // not schedule another pass.
                measuring = true;
                if (activity.pendingSearchOpen) {
                    activity.actionBar.setItemsColor(0x40FFFFFF, false);
                    activity.avatarView.setExpansion(1f);
                    activity.avatarContainer.setVisibility(View.GONE);
                    activity.actionsView.refresh();
                    activity.actionsView.setVisibility(View.VISIBLE);
                    activity.pendingSearchOpen = false;
                }

                activity.isHeaderCollapsed = true;
                activity.isAnimating = true;
                activity.animFraction = 1f;
                int padding;
                if (activity.isLandscape) {
                    padding = AndroidUtilities.dp(165);
                } else {
                    if (activity.hasProfilePhotos()) {
                        // For example, width 1080, listTopPadding 200 and dp(60) = 180 give a top
                        // padding of 700.
                        padding = activity.listView.getMeasuredWidth() - listTopPadding - AndroidUtilities.dp(60);
                    } else {
                        padding = AndroidUtilities.dp(165);
                    }
                }
                activity.listView.setBottomGlowOffset(0);
                activity.alphaValue = padding - listTopPadding;
                activity.listView.setPadding(0, padding, 0, 0);
                // The list's padding changed after super.onMeasure, so it is measured and placed
                // again here.
                measureChildWithMargins(activity.listView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                activity.listView.layout(0, listTopPadding, activity.listView.getMeasuredWidth(), activity.listView.getMeasuredHeight() + listTopPadding);
                measuring = false;
            } else if (!activity.hasAvatar && !initialLayout) {
                measuring = true;
                int padding;
                if (activity.isLandscape) {
                    padding = AndroidUtilities.dp(165);
                } else {
                    if (activity.hasProfilePhotos()) {
                        padding = activity.listView.getMeasuredWidth() - AndroidUtilities.dp(60);
                    } else {
                        padding = AndroidUtilities.dp(165);
                    }
                }
                activity.listView.setBottomGlowOffset(0);
                int currentPaddingTop = activity.listView.getPaddingTop();
                int top = 0;
                int listViewTopChild = -1;
                final int listViewTopHeight;
                View child = activity.listView.getChildAt(0);
                if (child != null) {
                    RecyclerView.ViewHolder holder = activity.listView.findContainingViewHolder(child);
                    listViewTopHeight = child.getTop();
                    listViewTopChild = holder.getAdapterPosition();
                    if (listViewTopChild == RecyclerView.NO_POSITION) {
                        // Falls back to the layout position while the adapter position is not yet
                        // known.
                        listViewTopChild = holder.getPosition();
                    }
                    top = listViewTopHeight;
                } else {
                    listViewTopHeight = 0;
                }
                if (child == null) {
                    activity.cachedHeight++;
                    activity.isTouchScrolling = true;
                }

                boolean changed = false;
                // After a width change (force) the scroll position is not restored.
                if (!force && listViewTopChild != -1) {
                    if (child instanceof EmptyCell && activity.isTouchScrolling) {
                        activity.cachedHeight++;
                    }
                    if (activity.isTouchScrolling) {
                        // Anchors item selectionMode - 1 at offset -padding instead of the
                        // previous top child.
                        activity.layoutManager.scrollToPositionWithOffset(activity.selectionMode - 1, -padding);
                    } else {
                        // The offset top - padding keeps the child at its old on-screen top once
                        // the top padding equals padding.
                        activity.layoutManager.scrollToPositionWithOffset(listViewTopChild, top - padding);
                    }
                    changed = true;
                }

                if (currentPaddingTop != padding || activity.listView.getPaddingBottom() != 0) {
                    activity.listView.setPadding(0, padding, 0, 0);
                    changed = true;
                }
                if (changed) {
                    measureChildWithMargins(activity.listView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    activity.listView.layout(0, listTopPadding, activity.listView.getMeasuredWidth(), activity.listView.getMeasuredHeight() + listTopPadding);
                }
                measuring = false;
            }
        }

        @Override
        public void requestLayout() {
            // Swallowed while onMeasure adjusts the list itself.
            if (measuring) {
                return;
            }
            super.requestLayout();
        }
    }
