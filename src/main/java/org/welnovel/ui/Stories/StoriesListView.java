/*
 * Shows a horizontal row of story avatars, one per dialog that has stories, which shrinks into a
 * small overlapping stack of up to three avatars as the host scrolls. Two RecyclerListViews share
 * one item model. mainList holds every dialog item, previewList holds at most three, and
 * updateItems rebuilds both from the StoriesController and hands old and new lists to the diffing
 * adapters. setProgressToCollapsed and the expand animator feed updateLayoutState, which derives
 * expandProgress and picks the main, preview or expanded state. dispatchDraw then moves and fades
 * the cells every frame and draws the stacked cells itself. One pending story load for a tapped
 * dialog is tracked so that state changes, rebinding and detach can cancel it.
 */
package org.welnovel.ui.Stories;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.DialogObject;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.Utilities;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.SimpleTextView;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Stories.recorder.StoryBottomSheet;
import org.welnovel.ui.Stories.recorder.StoryViewerLauncher;
import org.welnovel.ui.components.AnimationConstants;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.PressEffect;
import org.welnovel.ui.components.PulseAnimator;
import org.welnovel.ui.components.RadialProgress;
import org.welnovel.ui.components.SwipeHelper;
import org.welnovel.ui.components.VerifiedDrawable;
import org.welnovel.ui.components.ViewAttachHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.ptactivities.MainActivity_V2;

public class StoriesListView
		extends FrameLayout
		implements NotificationCenter.NotificationCenterDelegate {

	/**
	 * The type chooses the source list in updateItems (the dialog list for main, the hidden list
	 * for preview) and whether the own dialog is put first. It also picks which kind of list
	 * loadStories asks for and how dispatchDraw places the preview stack horizontally.
	 */
	public static final int TYPE_MAIN = 0;
	public static final int TYPE_PREVIEW = 1;
	private static final float ITEM_SPACING_DP = 15f;
	private static final float CELL_WIDTH_DP = 70f;
	/**
	 * currentState holds one of these values once setState has run, and -1 before that.
	 * dispatchDraw treats a negative state as "not laid out yet" and skips all per-cell work.
	 */
	private static final int STATE_PREVIEW = 1;
	private static final int STATE_EXPANDED = 2;
	private static final int STATE_UNUSED = 4;
	private static final int STATE_MAIN = 0;
	/**
	 * Exact height, in dp, given to every StoryCell in its onMeasure. Width comes from
	 * collapsedCellWidth, or a fixed 70dp for preview cells.
	 */
	public static final int CELL_HEIGHT_DP = 81;
	public static final int ICON_SIZE_DP = 20;
	private StoryBottomSheet bottomSheet;
	public RadialProgress storyRingDrawable;
	/**
	 * Filled in the outer onMeasure before the children are measured, so every main-list cell
	 * measured in that pass sees the current value.
	 */
	public int collapsedCellWidth;
	boolean hasDrawnStory;
	boolean pendingUpdate;
	/**
	 * Snapshots of the previous item lists. They are taken at the start of updateItems and passed
	 * with the new lists to setItems, so the adapters can compute moves, inserts and removals.
	 */
	ArrayList<DialogIdItem> oldCells = new ArrayList<>();
	ArrayList<DialogIdItem> oldPreviewCells = new ArrayList<>();
	ArrayList<DialogIdItem> dialogItems = new ArrayList<>();
	ArrayList<DialogIdItem> previewItems = new ArrayList<>();
	public RecyclerListView mainList;
	RecyclerListView previewList;
	StoriesAdapter listAdapter = new StoriesAdapter(false);
	StoriesAdapter previewAdapter = new StoriesAdapter(true);
	androidx.recyclerview.widget.DefaultItemAnimator mainItemAnimator;
	private final androidx.recyclerview.widget.DefaultItemAnimator previewItemAnimator;

	Paint strokePaint = new Paint();
	Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	SwipeHelper swipeHelper = new SwipeHelper(this);
	ViewAttachHelper attachHelper = new ViewAttachHelper(this);
	StoriesController storiesController;
	boolean expanded;
	ValueAnimator expandAnimator;
	/**
	 * Combined expand amount from 0 (full row) to 1 (fully collapsed stack), recomputed only in
	 * updateLayoutState. The initial -1 lasts until the first layout update.
	 */
	float expandProgress = -1;
	int currentState = -1;
	/**
	 * Cells drawn by hand in overlap order, shared by previewList's dispatchDraw and the outer
	 * dispatchDraw. The outer draw clears it and refills it every frame. mainList's drawChild
	 * skips these cells so they are not drawn twice.
	 */
	ArrayList<StoryCell> visibleCells = new ArrayList<>();
	/**
	 * Up to three dialog ids captured when the preview state is entered; dispatchDraw uses the
	 * first one to find where the stack starts in mainList.
	 */
	ArrayList<Integer> previewIds = new ArrayList<>();
	/**
	 * Work queued through addPendingRunnable. mainList runs it once, right after its next layout,
	 * and then empties the queue.
	 */
	ArrayList<Runnable> pendingRunnables = new ArrayList<>();
	BaseFragment parentFragment;
	private final int type;
	private final Drawable verifiedDrawable;
	private boolean ringSeen;
	private Runnable pendingRunnable;
	private int lastVerifiedTint;
	/**
	 * Starts at -1 so that the first setProgressToCollapsed call with any value from 0 to 1 passes
	 * its equality check and triggers a layout update.
	 */
	private float scrollFraction = -1;
	private int clipTop;
	public boolean enabled = true;
	/**
	 * Sorts cells by descending cellPosition. Cells with higher positions are drawn first, so
	 * earlier cells are painted over later ones.
	 */
	Comparator<StoryCell> cellOrder = (a, b) -> b.cellPosition - a.cellPosition;
	private float animatedFraction;
	/**
	 * Acts both as the divisor that fades the row in updateState and dispatchDraw, and as the
	 * threshold that setProgressToCollapsed compares against. At 0, any positive progress counts
	 * as expanded.
	 */
	float maxOverscroll = 0;
	private float overscrollFraction;
	private CharSequence titleText;
	private boolean titleChanged;
	private ActionBar actionBar;
	private SpannableStringBuilder titleBuilder;
	private int titleHeight;
	private ValueAnimator titleAnimator;
	/**
	 * Handle of the single outstanding story load started by selectCell. Whoever cancels it must
	 * also clear the loading flag of pendingLoadDialogId, as selectCell, setState and
	 * onDetachedFromWindow do.
	 */
	private StoryRingHelper.Cancellable pendingLoad;
	private long pendingLoadDialogId;
	public int currentAccount;
	private StoryCell overscrollCell;
	private int selectedPosition;
	androidx.recyclerview.widget.LinearLayoutManager mainLayoutManager;
	private long nextRefreshTime;

	public StoriesListView(@NonNull Context context, BaseFragment parentFragment, int currentAccount, int storyListType) {

		super(context);
		type = storyListType;
		this.currentAccount = currentAccount;
		this.parentFragment = parentFragment;
		storiesController = MessagesController.getInstance(currentAccount).getStoriesController();

		// mainList is subclassed to block touches once the row is mostly collapsed, to leave
		// hand-drawn cells to the outer view, and to run queued work after layout.
		mainList = new RecyclerListView(context, null, null) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					// A false return on ACTION_DOWN makes Android send the rest of that gesture
					// elsewhere. Once collapse passes 0.2, or the whole view is invisible, the row
					// takes no taps or scrolls.
					if (scrollFraction > .2f) {
						return false;
					}
					if (StoriesListView.this.getAlpha() == 0) {
						return false;
					}
				}
				return super.dispatchTouchEvent(ev);
			}

			@Override
			public boolean drawChild(Canvas canvas, View child, long drawingTime) {
				// Returning true without drawing skips cells that the outer dispatchDraw paints
				// later in overlap order; drawing them here too would double them.
				if (visibleCells.contains(child)) {
					return true;
				}
				return super.drawChild(canvas, child, drawingTime);
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				// The size is read again on each pass, so runnables queued while the loop runs
				// also execute before the clear.
				for (int i = 0; i < pendingRunnables.size(); i++) {
					pendingRunnables.get(i).run();
				}
				pendingRunnables.clear();
			}
		};
		// Together with clipToPadding false, the 5dp side padding lets cells scroll through the
		// padding area instead of being cut at its edge.
		mainList.setPadding(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5), 0);
		mainList.setClipToPadding(false);
		mainList.setClipChildren(false);

		// A swipe over the expanded stack (bounds set in onTouchEvent) goes to onEmptyClick, which
		// calls the overridable onCollapsed hook.
		swipeHelper.setListener(this::onEmptyClick);
		mainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				invalidate();
				// Checked on every scroll step, so more stories are requested as soon as the last
				// visible item comes within ten of the end.
				loadMoreIfNeeded();

				if (bottomSheet != null) {
					bottomSheet.updatePosition();
				}
			}
		});

		mainItemAnimator = new androidx.recyclerview.widget.DefaultItemAnimator();
		// Short move animations, with change animations off, so a cell that is rebound in place is
		// not cross-faded.
		mainItemAnimator.setMoveDuration(150);
		mainItemAnimator.setSupportsChangeAnimations(false);
		mainList.setItemAnimator(mainItemAnimator);

		mainList.setLayoutManager(mainLayoutManager = new androidx.recyclerview.widget.LinearLayoutManager(context, RecyclerView.HORIZONTAL,
				false));
		mainList.setOnItemClickListener(this::onCellClick);
		mainList.setOnItemLongClickListener(this::onCellLongClick);
		mainList.setAdapter(listAdapter);
		addView(mainList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 4, 0, 0));

		strokePaint.setColor(0xFFD5DADE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(AndroidUtilities.dp(1));

		// Picked once, by the theme active at construction. Its tint is applied later, in
		// drawVerifiedBadge, only when the wanted color changes.
		verifiedDrawable = ContextCompat.getDrawable(getContext(), Theme.isDarkTheme() ? org.welnovel.messenger.web.R.drawable.icon_dynamic_video_new_night : org.welnovel.messenger.web.R.drawable.icon_dynamic_video_new);

		// previewList shows the stacked avatars. It draws its children by hand and swallows no
		// touch at all.
		previewList = new RecyclerListView(getContext(), null, null) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				// cells are drawn manually, last position first, so that earlier cells overlap later ones
				visibleCells.clear();
				for (int i = 0; i < getChildCount(); i++) {
					StoryCell child = (StoryCell) getChildAt(i);
					int childAdapterPosition = getChildAdapterPosition(child);
					child.cellPosition = childAdapterPosition;
					// Marking the cell visibleInPreview makes its invalidate overrides forward
					// redraws to previewList, which is what actually paints it.
					child.visibleInPreview = true;
					child.isFirst = childAdapterPosition == 0;
					child.isLast = childAdapterPosition == previewItems.size() - 1;
					visibleCells.add(child);
				}
				Collections.sort(visibleCells, cellOrder);

				for (int i = 0; i < visibleCells.size(); i++) {
					StoryCell cell = visibleCells.get(i);
					int s = canvas.save();
					canvas.translate(cell.getX(), cell.getY());
					if (cell.getAlpha() != 1f) {
						// The offscreen layer spans from -4dp to 50dp on both axes around the cell
						// origin, so the cell's alpha applies to the avatar and ring as one image
						// rather than to each draw call.
						canvas.saveLayerAlpha(-AndroidUtilities.dp(4), -AndroidUtilities.dp(4), AndroidUtilities.dp(50), AndroidUtilities.dp(50),
								(int) (cell.getAlpha() * 255), Canvas.ALL_SAVE_FLAG);
					}
					// The scale pivots 10dp from the left edge at the avatar's computed center
					// height, so collapsed avatars shrink toward their own center line.
					canvas.scale(cell.getScaleX(), cell.getScaleY(), AndroidUtilities.dp(10), cell.computeCenterY());
					cell.draw(canvas);
					canvas.restoreToCount(s);
				}
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// Every touch handler here returns false, so events pass on to the outer view,
				// where onTouchEvent handles the expanded-state swipe.
				return false;
			}

			@Override
			public boolean onInterceptTouchEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onTouchEvent(MotionEvent e) {
				return false;
			}

			@Override
			public void onScrolled(int dx, int dy) {
				super.onScrolled(dx, dy);

				if (bottomSheet != null) {
					bottomSheet.updatePosition();
				}
			}

		};
		previewList.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		// Pulls the second and third cells left by (70 - 15)dp, so each starts 15dp after the
		// previous one: cell 0 at 0, cell 1 at 15dp, cell 2 at 30dp. That gives the overlapping
		// stack.
		previewList.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
					@NonNull RecyclerView.State state) {
				int position = parent.getChildLayoutPosition(view);
				outRect.setEmpty();
				if (position == 1) {
					outRect.left = -AndroidUtilities.dp(CELL_WIDTH_DP) + AndroidUtilities.dp(ITEM_SPACING_DP);
				}
				else if (position == 2) {
					outRect.left = -AndroidUtilities.dp(CELL_WIDTH_DP) + AndroidUtilities.dp(ITEM_SPACING_DP);
				}
			}
		});

		previewItemAnimator = new androidx.recyclerview.widget.DefaultItemAnimator();
		previewItemAnimator.setSupportsChangeAnimations(false);
		previewList.setItemAnimator(previewItemAnimator);
		previewList.setAdapter(previewAdapter);
		previewList.setClipChildren(false);
		addView(previewList, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 4, 0, 0));

		setClipChildren(false);
		setClipToPadding(false);
		// Fills both lists right away. currentState is -1 and overscroll is 0 here, so the
		// deferral check in updateItems passes.
		updateItems(false, false);
	}

	private void updateLayoutState() {
		// Blends scrollFraction with animatedFraction. While the expand animation is at 0 the
		// result is 0, and as the animation advances expandProgress comes to follow the scroll
		// position.
		expandProgress = 1 - AndroidUtilities.lerp(1 - scrollFraction, 1, 1 - animatedFraction);
		onUpdateLayout();

		// Exactly 0 maps to the main row, values up to 1 to the in-between preview state, and 1 to
		// the expanded stack.
		setState(expandProgress == 0 ? STATE_MAIN : (expandProgress < 1 ? STATE_PREVIEW : STATE_EXPANDED));
		invalidate();
	}

	/**
	 * Only moves nextRefreshTime to 60 seconds ahead, and only once the previous window has
	 * passed. Calls inside the window leave it unchanged.
	 */
	private void scheduleNextRefresh() {
		if (System.currentTimeMillis() < nextRefreshTime) {
			return;
		}
		nextRefreshTime = System.currentTimeMillis() + 60_000;
	}

	private void loadMoreIfNeeded() {
		// Asks for more when the last visible position plus 10 exceeds the item count. With 25
		// items, position 15 gives 25 and does nothing, while 16 gives 26 and loads. The flag
		// picks the hidden list for the preview type.
		if (mainLayoutManager.findLastVisibleItemPosition() + 10 > dialogItems.size()) {
			storiesController.loadStories(type == TYPE_PREVIEW);
		}
	}

	/**
	 * Builds a two-layer badge from mutated copies, so color filters set here do not change the
	 * shared drawable resources.
	 */
	private Drawable createVerifiedDrawable() {
		Drawable drawableOutnine = ContextCompat.getDrawable(getContext(), org.welnovel.messenger.web.R.drawable.verified_area)
				.mutate();
		Drawable drawableCheck = ContextCompat.getDrawable(getContext(), org.welnovel.messenger.web.R.drawable.verified_check)
				.mutate();
		VerifiedDrawable verifiedDrawable = new VerifiedDrawable(drawableOutnine, drawableCheck) {

			int lastColor;

			@Override
			public void draw(Canvas canvas) {
				int color = Theme.getColor("actionBarDefault");
				// Filters are rebuilt only when the action bar color differs from the last one
				// seen. The outline multiplies by the title color blended 10% toward the bar
				// color, and the check multiplies by the bar color itself.
				if (lastColor != color) {
					lastColor = color;
					int color2 = Theme.getColor("actionBarDefaultTitle");
					drawableOutnine.setColorFilter(new PorterDuffColorFilter(ColorUtils.blendARGB(color2, color, .1f), PorterDuff.Mode.MULTIPLY));
					drawableCheck.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
				}
				super.draw(canvas);
			}
		};
		verifiedDrawable.setFullSize(true);
		return verifiedDrawable;
	}

	private int getTitleColor() {
		return Theme.getColor("actionBarDefaultTitle");
	}

	/**
	 * Width of the avatar plus its distance from the left edge for a given collapse. For a 70dp
	 * width: at 0 the radius is 24dp, x0 is 11dp, result 59dp. At 1 the radius is 10dp and x0
	 * drops out, result 20dp.
	 */
	static float computeCollapsedWidth(int width, float progressToCollapsed) {
		float sz1 = AndroidUtilities.dp(48);
		float r = ((AndroidUtilities.dp(20) - sz1) * progressToCollapsed + sz1) / 2f;
		float x0 = width / 2f - r;
		return r * 2 + (x0 - x0 * progressToCollapsed);
	}

	private void onEmptyClick() {
		onCollapsed();
	}

	private void onCellClick(View view, int position) {
		selectCell((StoryCell) view, false);
	}

	/**
	 * Reacts only while the row is fully open and not being pulled, and returns false in every
	 * case.
	 */
	private boolean onCellLongClick(View view, int position) {
		StoryCell cell = (StoryCell) view;
		if (getExpandProgress() == 0 && overscrollFraction == 0) {
			onCellOverscrollSelected(view, cell.dialogId);
		}
		return false;
	}

	/**
	 * Run when the story viewer closes; it clears the loading flag that selectCell may have set
	 * for this dialog.
	 */
	private void updateDialogPinned(long dialogId) {
		storiesController.setLoading(dialogId, false);
	}

	/**
	 * The first argument receives the hide flag from showContextMenu, so results from a viewer
	 * opened in hide mode are dropped. Otherwise a removal reloads the stories list.
	 */
	private void onOptionsResult(boolean cancel, boolean removed) {
		if (cancel) {
			return;
		}
		if (removed) {
			storiesController.loadStories(type == TYPE_PREVIEW);
		}
	}

	/**
	 * Works out which dialog ids the story viewer pages through and where it starts, based on the
	 * tapped cell. Nothing happens without a parent fragment that has an activity.
	 */
	private void showContextMenu(StoryCell anchorCell, long dialogId) {
		if (parentFragment != null && parentFragment.getParentActivity() != null) {
			int index = anchorCell.cellPosition;
			ArrayList<Long> ids = new ArrayList<>();
			boolean hide;
			boolean pin;

			// Stays true only if no dialog other than the own one has unread stories.
			boolean allHidden = true;
			for (int i = 0; i < dialogItems.size(); i++) {
				long did = dialogItems.get(i).dialogIdValue;
				if (did != UserConfig.getInstance(currentAccount).getClientUserId() && storiesController.hasUnreadStories(did)) {
					allHidden = false;
					break;
				}
			}
			// The own cell opens alone, in hide mode, when others have unread stories or it is the
			// only item.
			if (anchorCell.isSelfDialog && (!allHidden || dialogItems.size() == 1)) {
				ids.add((long) anchorCell.dialogId);
				pin = false;
				hide = true;
			}
			else if (!anchorCell.isSelfDialog && storiesController.hasUnreadStories(anchorCell.dialogId)) {
				for (int i = 0; i < dialogItems.size(); i++) {
					int did = dialogItems.get(i).dialogIdValue;
					if (!anchorCell.isSelfDialog && storiesController.hasUnreadStories(did)) {
						ids.add((long) did);
					}
					if (did == anchorCell.dialogId) {
						index = ids.size() - 1;
					}
				}
				hide = false;
				pin = true;
			}
			else {
				// Otherwise it pages through every dialog with stories. index starts at the
				// anchor's cell position and drops by one for each earlier dialog without stories.
				// For [own (none), A, B (none), anchor] the list is [A, anchor] and index goes
				// from 3 to 1.
				for (int i = 0; i < dialogItems.size(); i++) {
					long did = dialogItems.get(i).dialogIdValue;
					if (storiesController.hasStories(did)) {
						ids.add((long) dialogItems.get(i).dialogIdValue);
					}
					else if (i <= anchorCell.cellPosition) {
						index--;
					}
				}
				hide = false;
				pin = false;
			}

			// Final copy so the callback lambda can capture the hide flag.
			final boolean hide1 = hide;
			StoryViewerLauncher sheet = parentFragment.getOrCreateStoryViewer();
			sheet.setOnCloseAction(() -> updateDialogPinned(dialogId));
			sheet.open(getContext(), null, ids, index, null, null,
					StoryUtils.forList(mainList).setCallback(result -> onOptionsResult(hide1, result))
							.setOptions(type == TYPE_PREVIEW, pin, hide), false);
		}
	}

	private void onExpandAnimatorUpdate(ValueAnimator a) {
		animatedFraction = (Float) a.getAnimatedValue();
		updateLayoutState();
	}

	private static void invalidateCell(View el) {
		StoryCell child = (StoryCell) el;
		child.invalidate();
	}

	/**
	 * The color comes first so the method reference can be partially applied in updateColors.
	 */
	private static void invalidateCellAt(int color, View el) {
		StoryCell child = ((StoryCell) el);
		child.invalidate();
		child.titleView.setTextColor(color);
	}

	/**
	 * Not forced, so if the view has gone back into the preview state or is being pulled,
	 * updateItems defers once more.
	 */
	private void collapseAnimated() {
		updateItems(true, false);
	}

	/**
	 * Clears the per-cell translation and alpha that dispatchDraw sets during overscroll.
	 */
	private static void resetCellTransform(View child) {
		child.setAlpha(1f);
		child.setTranslationX(0);
		child.setTranslationY(0);
	}

	/**
	 * Handles a tap or an overscroll release. An own cell without own stories goes to
	 * openFirstUnreadStory. Dialogs with neither stories nor uploads are ignored. Any earlier load
	 * is cancelled, and its loading flag cleared, before a new one starts.
	 */
	private void selectCell(StoryCell cell, boolean overscroll) {
		if (cell == null) {
			return;
		}
		if (cell.isSelfDialog && !storiesController.hasSelfStories()) {
			openFirstUnreadStory();
			return;
		}
		if (!storiesController.hasStories(cell.dialogId) && !storiesController.hasUploadingStories(cell.dialogId)) {
			return;
		}
		StoryPeerList.Types.Entry entry = storiesController.getStories(cell.dialogId);
		long dialogId = cell.dialogId;
		if (pendingLoad != null) {
			storiesController.setLoading(pendingLoadDialogId, false);
			pendingLoad.cancel();
			pendingLoad = null;
		}
		Runnable runnable = () -> showContextMenu(cell, dialogId);
		// Overscroll opens the viewer at once. A tap first loads the stories, with the runnable as
		// completion. A non-null handle marks the dialog as loading and is stored on the cell too,
		// so rebinding or detaching the cell can cancel it.
		if (overscroll) {
			runnable.run();
		}
		else {
			pendingLoad = StoryRingHelper.loadStories(entry, runnable);
			cell.pendingDownload = pendingLoad;
			if (pendingLoad != null) {
				storiesController.setLoading(cell.dialogId, true);
				pendingLoadDialogId = cell.dialogId;
			}
		}
	}

	private boolean canShowOwnStory() {
		boolean canShowOwnStory;
		long selfDialog = UserConfig.getInstance(currentAccount).getClientUserId();
		// True when the own dialog has unread stories, or has stories while the dialog list holds
		// at most three entries. For example, own stories with a list of 3 is true, and with a
		// list of 4 it needs unread ones.
		canShowOwnStory = storiesController.hasUnreadStories(selfDialog) || (storiesController.hasSelfStories() && storiesController.getDialogListStories().size() <= 3);
		return canShowOwnStory;
	}

	/**
	 * Called on every layout update. The early return makes the per-state work happen only on
	 * transitions.
	 */
	private void setState(int state) {
		if (currentState == state) {
			return;
		}
		currentState = state;
		// Leaving the preview state applies an update that updateItems deferred. It is posted, so
		// it runs after this call returns and after currentState has changed.
		if (currentState != STATE_PREVIEW) {
			if (pendingUpdate) {
				AndroidUtilities.runOnUIThread(this::collapseAnimated);
			}
		}
		if (currentState == STATE_MAIN) {
			// Back in the full row, overscroll transforms are undone and the real list is shown
			// again.
			AndroidUtilities.forEachView(mainList, StoriesListView::resetCellTransform);
			previewList.setVisibility(INVISIBLE);
			mainList.setVisibility(VISIBLE);

			scheduleNextRefresh();
		}
		else if (currentState == STATE_PREVIEW) {
			// Captures the first three eligible ids, skipping the own dialog unless
			// canShowOwnStory allows it. mainList stays visible because its cells are moved toward
			// the stack position in dispatchDraw.
			previewIds.clear();
			for (int i = 0; i < dialogItems.size(); i++) {
				if (dialogItems.get(i).dialogIdValue == UserConfig.getInstance(currentAccount).getClientUserId()) {
					if (!canShowOwnStory()) {
						continue;
					}
				}
				previewIds.add(dialogItems.get(i).dialogIdValue);
				if (previewIds.size() == 3) {
					break;
				}
			}
			previewList.setVisibility(INVISIBLE);
			mainList.setVisibility(VISIBLE);

		}
		else if (currentState == STATE_EXPANDED) {
			// Fully collapsed: the real stack list takes over, mainList is reset to its start for
			// the next expansion, and any pending load is dropped along with its loading flag.
			previewList.setVisibility(VISIBLE);
			mainList.setVisibility(INVISIBLE);
			mainLayoutManager.scrollToPositionWithOffset(0, 0);

			StoriesController stories = MessagesController.getInstance(currentAccount)
					.getStoriesController();
			stories.scheduleSort();

			StoryRingHelper.Cancellable pendingLoad = this.pendingLoad;
			if (pendingLoad != null) {
				storiesController.setLoading(pendingLoadDialogId, false);
				pendingLoad.cancel();
				this.pendingLoad = null;
			}
		}
		invalidate();
	}

	/**
	 * Deferred, setting pendingUpdate, while the view is in the preview state or being pulled,
	 * unless force is set. This keeps items from reshuffling under cells that are in flight.
	 */
	public void updateItems(boolean animated, boolean force) {
		if (!((currentState != STATE_PREVIEW && overscrollFraction == 0f) || force)) {
			pendingUpdate = true;
			return;
		}

		oldCells.clear();
		oldCells.addAll(dialogItems);

		oldPreviewCells.clear();
		oldPreviewCells.addAll(previewItems);

		dialogItems.clear();
		// The main type always puts the own dialog first. Entries from the controller that resolve
		// to the own id are skipped below, so it appears only once.
		if (type != TYPE_PREVIEW) {
			dialogItems.add(new DialogIdItem((int) UserConfig.getInstance(currentAccount).getClientUserId()));
		}

		ArrayList<StoryPeerList.Types.Entry> list;
		if (type == TYPE_PREVIEW) {
			list = storiesController.getHiddenListStories();
		}
		else {
			list = storiesController.getDialogListStories();
		}
		for (int i = 0; i < list.size(); i++) {
			long did = DialogObject.getDialogIdFromPeer(list.get(i).peer);
			if (did != UserConfig.getInstance(currentAccount).getClientUserId()) {
				dialogItems.add(new DialogIdItem((int) did));
			}
		}


		// Same eligibility rule as the preview ids in setState. For example, [own (not allowed),
		// A, B, C, D] yields [A, B, C].
		previewItems.clear();
		for (int i = 0; i < dialogItems.size(); i++) {
			if (dialogItems.get(i).dialogIdValue == UserConfig.getInstance(currentAccount).getClientUserId()) {
				if (!canShowOwnStory()) {
					continue;
				}
			}
			previewItems.add(dialogItems.get(i));
			if (previewItems.size() >= 3) {
				break;
			}
		}

		// Only the list on screen animates (the stack when expanded, the row otherwise), and
		// non-animated updates turn off both animators so changes jump into place.
		if (animated) {
			if (currentState == STATE_EXPANDED) {
				previewList.setItemAnimator(previewItemAnimator);
				mainList.setItemAnimator(null);
			}
			else {
				mainList.setItemAnimator(mainItemAnimator);
				previewList.setItemAnimator(null);
			}
		}
		else {
			mainList.setItemAnimator(null);
			previewList.setItemAnimator(null);
		}

		// Each adapter receives the previous and new lists for diffing. oldCells is emptied
		// afterwards.
		listAdapter.setItems(oldCells, dialogItems);
		previewAdapter.setItems(oldPreviewCells, previewItems);
		oldCells.clear();
		invalidate();
	}

	/**
	 * The runnable executes right after mainList's next layout pass, when cell positions are
	 * final.
	 */
	public void addPendingRunnable(Runnable runnable) {
		pendingRunnables.add(runnable);
	}

	/**
	 * Searches only the list currently on screen, and only its laid-out children, so an off-screen
	 * dialog gives null.
	 */
	public StoryCell findCellByDialogId(long dialogId) {
		ViewGroup parent = mainList;
		if (currentState == STATE_EXPANDED) {
			parent = previewList;
		}

		for (int i = 0; i < parent.getChildCount(); i++) {
			View c = parent.getChildAt(i);
			if (!(c instanceof StoryCell)) {
				continue;
			}
			StoryCell cell = (StoryCell) c;
			if (cell.dialogId == dialogId) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * One adapter class serves both lists; isPreview picks which item list backs it and how its
	 * cells are set up.
	 */
	private class StoriesAdapter
			extends org.welnovel.ui.components.ListView.DiffAdapter {

		boolean isPreview;

		public StoriesAdapter(boolean isPreview) {
			this.isPreview = isPreview;
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			return true;
		}

		@Override
		public int getItemCount() {
			return (isPreview ? previewItems : dialogItems).size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			StoryCell cell = (StoryCell) holder.itemView;
			// Stored for cellOrder and overscroll selection. previewList's dispatchDraw overwrites
			// it with the live adapter position every frame.
			cell.cellPosition = position;
			if (isPreview) {
				cell.bindDialog(previewItems.get(position).dialogIdValue);
			}
			else {
				cell.bindDialog(dialogItems.get(position).dialogIdValue);
			}
		}

		@Override
		public @NonNull
		RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			StoryCell cell = new StoryCell(parent.getContext());
			// Preview cells get the fixed 70dp width, skip the title setup in bindDialog and
			// forward invalidation. updateState with 1 puts them at the collapsed icon size from
			// the start.
			cell.isOverscrollHighlight = isPreview;
			if (isPreview) {
				cell.updateState(1, 1, 0, false);
			}
			return new RecyclerListView.ListHolder(cell);
		}
	}

	/**
	 * Items compare by dialog id alone, so the diff treats the same dialog as the same item across
	 * rebuilds. hashCode uses the same field to stay consistent with equals.
	 */
	private class DialogIdItem
			extends org.welnovel.ui.components.ListView.DiffAdapter.Item {

		final int dialogIdValue;

		public DialogIdItem(int dialogId) {
			super(0, false);
			this.dialogIdValue = dialogId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof DialogIdItem)) {
				return false;
			}
			DialogIdItem item = (DialogIdItem) o;
			return dialogIdValue == item.dialogIdValue;
		}

		@Override
		public int hashCode() {
			return Objects.hash(dialogIdValue);
		}
	}

	/**
	 * One avatar with its story ring, badges and title. All geometry is derived at draw time from
	 * collapseProgress and the outer overscroll state.
	 */
	public class StoryCell
			extends FrameLayout {
		public RadialProgress ringDrawable;
		private Drawable fallbackTitleDrawable;
		private boolean loadFailed;
		private float overscrollAnim;
		private boolean overscrollSelected;
		boolean ringAnimating;
		public boolean visibleInPreview;
		public int cellPosition;
		public boolean isLast;
		public boolean isFirst;
		public StoryRingHelper.Cancellable pendingDownload;
		TLRPC.User userObject;
		TLRPC.Chat chatObject;
		SimpleTextView titleView;
		int dialogId;
		boolean isSelfDialog;
		boolean hasUnread;
		boolean hasStory;
		long storyId;
		float collapseProgress;
		float overscrollProgressCell;
		private float ringCenterX;
		private float ringCenterY;
		private boolean isOverscrollHighlight;
		AvatarDrawable avatarImage = new AvatarDrawable();
		public ImageReceiver avatarReceiver = new ImageReceiver(this);
		public ImageReceiver previewReceiver = new ImageReceiver(this);
		AvatarDrawable previewAvatarImage = new AvatarDrawable();
		public boolean showName = true;
		/**
		 * Per-cell drawing state handed to StoryRingHelper: visibility, alpha, bounds, arc
		 * cut-out, press and read state.
		 */
		public final StoryRingHelper.RingState ringState = new StoryRingHelper.RingState(true, null);
		float scaleValue = 1f;
		float alphaValue = 1f;
		/**
		 * Extra scale from the bounce animation, applied around the ring center in dispatchDraw.
		 */
		private float scaleAnimValue = 1f;
		private final PulseAnimator pulseAnimator = new PulseAnimator(this, 0, 350L, AnimationConstants.EASE_OUT_QUINT);
		FrameLayout contentFrame;

		public StoryCell(Context context) {
			super(context);
			ringState.isPreview = type == TYPE_PREVIEW;

			avatarReceiver.setAllowStartAnimation(true);

			contentFrame = new FrameLayout(getContext());
			contentFrame.setClipChildren(false);
			if (!isOverscrollHighlight) {
				setClipChildren(false);
			}
			initTitleView();

			addView(contentFrame, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
			// Half the 48dp avatar size, so the image is drawn as a circle.
			avatarReceiver.setRoundRadius(AndroidUtilities.dp(48) / 2);
			previewReceiver.setRoundRadius(AndroidUtilities.dp(48) / 2);
		}

		/**
		 * Scales from 1 to 1.05 in 100ms, then back to 1 over 250ms with overshoot. Parent
		 * clipping is turned off so the enlarged ring is not cut.
		 */
		private void playBounceAnimation() {
			AnimatorSet animatorSet = new AnimatorSet();
			ValueAnimator growAnimator = ValueAnimator.ofFloat(1, 1.05f);
			growAnimator.setDuration(100);
			growAnimator.setInterpolator(AnimationConstants.EASE_OUT);

			ValueAnimator settleAnimator = ValueAnimator.ofFloat(1.05f, 1);
			settleAnimator.setDuration(250);
			settleAnimator.setInterpolator(new OvershootInterpolator());
			ValueAnimator.AnimatorUpdateListener listener = this::onScaleUpdate;

			setParentsClipChildren(false);
			growAnimator.addUpdateListener(listener);
			settleAnimator.addUpdateListener(listener);
			animatorSet.playSequentially(growAnimator, settleAnimator);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					scaleAnimValue = 1;
					invalidate();
					setParentsClipChildren(false);
				}
			});
			animatorSet.start();

			// A title cross-fade waiting on its 500ms delay from bindDialog is pulled forward to
			// run with the bounce: the delayed post is cancelled and the runnable run now.
			if (pendingRunnable != null) {
				AndroidUtilities.cancelRunOnUIThread(pendingRunnable);
				pendingRunnable.run();
				pendingRunnable = null;
			}
		}

		/**
		 * Each call creates and adds a new title view. bindDialog relies on this to cross-fade the
		 * old title out while the new one fades in.
		 */
		private void initTitleView() {
			titleView = new SimpleTextView(getContext(), null);
			titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(11);
			titleView.setTextColor(getTitleColor());
			NotificationCenter.listenEmojiLoading(titleView);
			contentFrame.addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 1, 0, 1, 0));

			avatarReceiver.setRoundRadius(AndroidUtilities.dp(48) / 2);
			previewReceiver.setRoundRadius(AndroidUtilities.dp(48) / 2);
		}

		/**
		 * Returns, in degrees, the arc of a circle of radius (ring radius + 3.5dp) that lies
		 * beyond a line contentWidth/2 from its center, or 0 when they do not meet. With radius
		 * 10dp and width 15dp: 2·acos(7.5/13.5) ≈ 112.5°.
		 */
		private float computeArcAngle(float cx, float radius) {
			// The last cell in the stack and cells being pulled get no cut-out.
			if (isLast || overscrollFraction > 0) {
				return 0;
			}
			float progress = AnimationConstants.EASE_OUT.getInterpolation(collapseProgress);
			float contentWidth = AndroidUtilities.lerp(getMeasuredWidth(), AndroidUtilities.dp(15), progress);
			float overlapThreshold = AndroidUtilities.dpf(3.5f) + radius;
			if (contentWidth < overlapThreshold * 2) {
				double angle2 = Math.acos((contentWidth / 2f) / overlapThreshold);
				return (float) Math.toDegrees(angle2) * 2;
			}
			return 0;
		}

		private void onScaleUpdate(ValueAnimator a) {
			scaleAnimValue = (Float) a.getAnimatedValue();
			invalidate();
		}

		/**
		 * Fades the ring in from 0 up to the current non-expanded alpha.
		 */
		private void onRingAlphaUpdate(ValueAnimator a) {
			ringState.alpha = AndroidUtilities.lerp(0, 1 - animatedFraction, (Float) a.getAnimatedValue());
			invalidate();
		}

		/**
		 * Starts the title cross-fade prepared in bindDialog and clears the handle so
		 * playBounceAnimation does not run it again.
		 */
		private void startPendingAnimation() {
			if (titleAnimator != null) {
				titleAnimator.start();
			}
			pendingRunnable = null;
		}

		/**
		 * Changes clipping on the direct parent and on the view three levels up, so scaled content
		 * can draw past both.
		 */
		private void setParentsClipChildren(boolean clip) {
			if (getParent() != null) {
				((ViewGroup) getParent()).setClipChildren(clip);
			}
			if (getParent() != null && getParent().getParent() != null && getParent().getParent().getParent() != null) {
				((ViewGroup) getParent().getParent().getParent()).setClipChildren(clip);
			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Avatar geometry: 48dp when open, ICON_SIZE_DP when collapsed. Overscroll adds up to
			// 8dp by a 0.5 pull, and the selected cell gains up to 16dp more by a full pull.
			float size1 = AndroidUtilities.dp(48);
			float size2 = AndroidUtilities.dp(ICON_SIZE_DP);
			float uploadGrowValue = AndroidUtilities.dp(8);

			float overscrollGrow = Utilities.clamp(overscrollFraction / .5f, 1f, 0) * uploadGrowValue;
			if (overscrollSelected) {
				float overscrollSelectedGrow = AndroidUtilities.dp(16);
				overscrollGrow += Utilities.clamp((overscrollFraction - .5f) / .5f, 1f, 0) * overscrollSelectedGrow;
			}

			float expandedSize = size1 + overscrollGrow;
			float sz = (size2 - expandedSize) * collapseProgress + expandedSize;
			float r = sz / 2;

			// With a 70dp cell and no collapse, the avatar is 48dp with x at 11dp and y at 5dp.
			// Fully collapsed it is 20dp at x 0, centered vertically in the action bar height.
			float x1 = (getMeasuredWidth() / 2f - r);
			float cx = x1 - x1 * collapseProgress;
			float defaultTop = AndroidUtilities.dp(5);
			float cy = ((ActionBar.getCurrentActionBarHeight() - size2) / 2f - defaultTop) * collapseProgress + defaultTop;
			// Reaches 1 at half collapse and is used to shrink the badges to nothing by then.
			float uploadAlpha = Utilities.clamp(collapseProgress / .5f, 1f, 0);

			ringState.visible = true;
			// Ring alpha follows the expand animation unless the fade-in animator started below
			// currently owns it.
			if (!ringState.animating) {
				ringState.alpha = 1 - animatedFraction;
			}
			ringState.bounds.set(cx, cy, cx + sz, cy + sz);

			avatarReceiver.setAlpha(1f);
			avatarReceiver.setRoundRadius((int) r);

			ringCenterX = cx + r;
			ringCenterY = cy + r;

			ringPaint.setColor(Theme.getColor("actionBarDefault"));

			// Once collapse starts, a disk in the action bar color, 3dp wider than the avatar, is
			// drawn behind it.
			if (collapseProgress != 0) {
				float ringSize = AndroidUtilities.dp(3);
				canvas.drawCircle(ringCenterX, ringCenterY, ringSize + r, ringPaint);
			}

			canvas.save();
			canvas.scale(scaleAnimValue, scaleAnimValue, ringCenterX, ringCenterY);
			if (ringDrawable == null) {
				ringDrawable = storyRingDrawable;
			}
			ArrayList<StoriesController.StoryState> states = storiesController.getUploadingStories(dialogId);
			boolean hasStories = states != null && !states.isEmpty();
			// The upload ring shows while uploads exist, and keeps showing after they finish until
			// its progress animation passes 0.98.
			boolean drawStorieRing = hasStories || (ringAnimating && ringDrawable != null && ringDrawable.getProgress() < 0.98f);
			if (drawStorieRing) {
				boolean ringSeen;
				float ringProgress;
				if (!hasStories) {
					ringSeen = StoriesListView.this.ringSeen;
					ringProgress = 1f;
				}
				else {
					// Progress is the mean over all uploads, for example 0.2 and 0.6 give 0.4, and
					// the seen paint follows the last upload. With no uploads, the last known seen
					// state is reused at full progress.
					float a = 0;
					for (int i = 0; i < states.size(); i++) {
						a += states.get(i).progress;
					}
					ringProgress = a / states.size();
					ringSeen = states.get(states.size() - 1).isSeen();
					StoriesListView.this.ringSeen = ringSeen;
				}

				invalidate();

				// One RadialProgress is created lazily and shared by every cell through
				// storyRingDrawable.
				if (ringDrawable == null) {
					if (storyRingDrawable != null) {
						ringDrawable = storyRingDrawable;
					}
					else {
						ringDrawable = new RadialProgress(this);
						storyRingDrawable = ringDrawable;
						ringDrawable.setDrawable(null, true, false);
					}
				}
				if (showName) {
					canvas.save();
					canvas.scale(ringState.getScale(), ringState.getScale(), ringState.bounds.centerX(), ringState.bounds.centerY());
					avatarReceiver.setImageCoords(ringState.bounds);
					avatarReceiver.draw(canvas);
					canvas.restore();
				}

				ringDrawable.setFillColor(0);
				Paint paint;
				if (ringSeen) {
					paint = StoryRingHelper.getSeenPaint(avatarReceiver);
				}
				else {
					paint = StoryRingHelper.getUnseenPaint(avatarReceiver, true);
				}
				paint.setAlpha(255);
				ringDrawable.setOverridePaint(paint);

				RadialProgress drawable = ringDrawable;
				// The progress ring sits 3dp outside the avatar image bounds.
				drawable.setProgressBounds(avatarReceiver.getImageX() - AndroidUtilities.dp(3), avatarReceiver.getImageY() - AndroidUtilities.dp(3),
						avatarReceiver.getImageX2() + AndroidUtilities.dp(3), avatarReceiver.getImageY2() + AndroidUtilities.dp(3));
				ringDrawable.setProgress(Utilities.clamp(ringProgress, 1f, 0), ringAnimating);
				if (avatarReceiver.hasImageLoaded()) {
					ringDrawable.draw2(canvas);
				}
				// Marks that an upload ring was drawn. On the first frame without one, the else
				// branch plays the bounce and fades in the normal ring.
				ringAnimating = true;
				hasDrawnStory = true;
				invalidate();
			}
			else {
				// hasUnread is set in bindDialog from whether the last upload failed. The returned
				// value fades the red error circle drawn below.
				float ringAlpha = pulseAnimator.set(hasUnread);
				if (showName) {
					if (ringAnimating) {
						playBounceAnimation();
						ringState.animating = true;
						ringState.alpha = 0;
						ValueAnimator a = ValueAnimator.ofFloat(0, 1);
						a.addUpdateListener(this::onRingAlphaUpdate);
						a.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								ringState.animating = false;
							}
						});
						a.setDuration(100);
						a.start();
					}

					ringAlpha = ringState.alpha * ringAlpha;
					ringState.reverse = !ringAnimating;
					ringState.arcAngle = computeArcAngle(ringCenterX, r);
					ringState.isLast = isLast;
					ringState.isFirst = isFirst;
					ringState.progress = 1 - ringAlpha;
					if (!isSelfDialog && hasStory) {
						ringState.pressAnim = storyId;
						ringState.wasSelected = overscrollProgressCell;
					}
					else {
						ringState.pressAnim = 0;
					}

					if (isSelfDialog) {
						StoryRingHelper.drawAvatarWithStory(dialogId, canvas, avatarReceiver, storiesController.hasSelfStories(), ringState);
					}
					else {
						StoryRingHelper.drawAvatarWithStory(dialogId, canvas, avatarReceiver, storiesController.hasStories(dialogId), ringState);
					}
					// Error circle: a 2dp stroke at the avatar radius plus 4dp, scaled with the
					// ring.
					if (ringAlpha > 0) {
						Paint paint = StoryRingHelper.getErrorPaint(avatarReceiver);
						paint.setStrokeWidth(AndroidUtilities.dp(2));
						paint.setAlpha((int) (255 * ringAlpha));
						float ringSize = r + AndroidUtilities.dp(4);
						canvas.drawCircle(ringCenterX, ringCenterY, ringState.getScale() * ringSize, paint);
					}
				}
				ringAnimating = false;
				if (showName) {
					canvas.save();
					// Badges sit 16dp right and below the center and scale down around that point
					// as collapse nears 0.5.
					canvas.scale(1 - uploadAlpha, 1 - uploadAlpha, ringCenterX + AndroidUtilities.dp(16), ringCenterY + AndroidUtilities.dp(16));
					drawVerifiedBadge(canvas, ringCenterX, ringCenterY, 1f);
					drawRingDecor(canvas, ringCenterX, ringCenterY, ringAlpha);
					canvas.restore();
				}
			}

			canvas.restore();

			// The avatar of the dialog set by setPreviewDialogId fades in over the normal avatar
			// as overscrollProgressCell rises.
			if (hasStory && overscrollProgressCell > 0f) {
				previewReceiver.setImageCoords((int) cx, (int) cy, (int) sz, (int) sz);
				previewReceiver.setAlpha(overscrollProgressCell);
				previewReceiver.draw(canvas);
			}

			// The title sits below the avatar, 7dp lower when open and flush when collapsed, and
			// follows the avatar's horizontal shift away from its open position.
			contentFrame.setTranslationY((1 - collapseProgress) * AndroidUtilities.dp(7) + cy + sz);
			contentFrame.setTranslationX(cx - x1);

			if (!isOverscrollHighlight) {
				if (isSelfDialog) {
					scaleValue = 1;
				}
				else {
					// The title of a non-own cell is dimmed to 70% when the ring's readState is 2.
					scaleValue = ringState.readState == 2 ? .7f : 1f;
				}
				contentFrame.setAlpha(alphaValue * scaleValue);
			}
			super.dispatchDraw(canvas);
		}

		/**
		 * Red alert badge 17dp right and below the center. Its radius eases in up to 9dp with a
		 * 2dp rim, and two 2dp-wide rounded bars form an exclamation mark in the title color. A
		 * non-positive t draws nothing.
		 */
		public void drawRingDecor(Canvas canvas, float cx, float cy, float t) {
			if (t <= 0) {
				return;
			}
			float ringRadius = AndroidUtilities.dp(17);
			float ringInnerSize = AndroidUtilities.dp(9);
			float ringX = cx + ringRadius, ringY = cy + ringRadius;

			dotPaint.setColor(Theme.multAlpha(Theme.getColor(Theme.key_errorBadge), t));
			if (type == TYPE_MAIN) {
				ringPaint.setColor(Theme.multAlpha(Theme.getColor("actionBarDefault"), t));
			}
			else {
				ringPaint.setColor(Theme.multAlpha(Theme.getColor(Theme.key_errorBadgeBorder), t));
			}

			float r2 = AnimationConstants.EASE_OUT_BACK.getInterpolation(t) * ringInnerSize;
			canvas.drawCircle(ringX, ringY, r2 + AndroidUtilities.dp(2), ringPaint);
			canvas.drawCircle(ringX, ringY, r2, dotPaint);

			dotPaint.setColor(Theme.multAlpha(getTitleColor(), t));
			AndroidUtilities.rectTmp.set(ringX - AndroidUtilities.dp(1), ringY - AndroidUtilities.dpf(4.6f), ringX + AndroidUtilities.dp(1), ringY + AndroidUtilities.dpf(1.6f));
			canvas.drawRoundRect(AndroidUtilities.rectTmp, AndroidUtilities.dp(3), AndroidUtilities.dp(3), dotPaint);
			AndroidUtilities.rectTmp.set(ringX - AndroidUtilities.dp(1), ringY + AndroidUtilities.dpf(2.6f), ringX + AndroidUtilities.dp(1), ringY + AndroidUtilities.dpf(4.6f));
			canvas.drawRoundRect(AndroidUtilities.rectTmp, AndroidUtilities.dp(3), AndroidUtilities.dp(3), dotPaint);
		}

		@Override
		public void invalidate() {
			if (isOverscrollHighlight || (visibleInPreview && getParent() != null)) {
				if (getParent() == previewList) {
					previewList.invalidate();
				}
				else {
					StoriesListView.this.invalidate();
				}
			}
			super.invalidate();
		}

		/**
		 * Shown only for the own dialog while it has uploading or editing stories and no posted
		 * ones: an 11dp disk in the bar color, a 9dp disk in the title color and the icon on top.
		 */
		public void drawVerifiedBadge(Canvas canvas, float cx, float cy, float t) {
			if (!isSelfDialog || storiesController.hasStories(dialogId) || !Utilities.hasValue(storiesController.getUploadingAndEditingStories(dialogId))) {
				return;
			}
			float ringRadius = AndroidUtilities.dp(16);
			float ringBigRadius = AndroidUtilities.dp(11);
			float ringInnerSize = AndroidUtilities.dp(9);
			float ringX = cx + ringRadius, ringY = cy + ringRadius;

			dotPaint.setColor(Theme.multAlpha(getTitleColor(), t));
			ringPaint.setColor(Theme.multAlpha(Theme.getColor("actionBarDefault"), t));
			canvas.drawCircle(ringX, ringY, ringBigRadius, ringPaint);
			canvas.drawCircle(ringX, ringY, ringInnerSize, dotPaint);
			int textColor;
			if (Theme.isDarkTheme()) {
				textColor = Theme.getColor("actionBarWhiteIcon");
			}
			else {
				textColor = Theme.getColor("actionBarDefault");
			}

			// The color filter is rebuilt only when the wanted tint changes between draws.
			if (textColor != lastVerifiedTint) {
				lastVerifiedTint = textColor;
				verifiedDrawable.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY));
			}

			verifiedDrawable.setAlpha((int) (t * 255));
			verifiedDrawable.setBounds((int) (ringX - verifiedDrawable.getIntrinsicWidth() / 2f), (int) (ringY - verifiedDrawable.getIntrinsicHeight() / 2f), (int) (verifiedDrawable.getIntrinsicWidth() / 2f + ringX), (int) (verifiedDrawable.getIntrinsicHeight() / 2f + ringY));
			verifiedDrawable.draw(canvas);
		}

		public void setTitleHighlighted(boolean highlighted) {
			if (highlighted) {
				titleView.setTextColor(Color.WHITE);
			}
			else {
				titleView.setTextColor(getTitleColor());
			}
		}

		/**
		 * Avatar center height used as the scale pivot in previewList. The radius follows
		 * collapseProgress, while the vertical travel follows the outer scrollFraction.
		 */
		float computeCenterY() {
			float size1 = AndroidUtilities.dp(48);
			float size2 = AndroidUtilities.dp(ICON_SIZE_DP);
			float r = ((size2 - size1) * collapseProgress + size1) / 2;

			float defaultTop = AndroidUtilities.dp(5);
			return ((ActionBar.getCurrentActionBarHeight() - size2) / 2f - defaultTop) * scrollFraction + defaultTop + r;
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			avatarReceiver.onAttachedToWindow();
			previewReceiver.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			// Releases both image receivers and the ring state, and cancels a pending story load
			// tied to this cell.
			super.onDetachedFromWindow();
			avatarReceiver.onDetachedFromWindow();
			previewReceiver.onDetachedFromWindow();
			ringState.recycle();
			if (pendingDownload != null) {
				pendingDownload.cancel();
				pendingDownload = null;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(isOverscrollHighlight ? AndroidUtilities.dp(CELL_WIDTH_DP) : collapsedCellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(CELL_HEIGHT_DP), MeasureSpec.EXACTLY));
		}

		/**
		 * -1 clears the overlay avatar. A positive id is read as a user and a negative one as a
		 * chat. Nothing changes when the id is the same as before.
		 */
		public void setPreviewDialogId(long dialogId) {
			if (storyId != dialogId) {
				storyId = dialogId;
				hasStory = dialogId != -1;

				if (hasStory) {
					TlObject object;
					if (dialogId > 0) {
						object = userObject = MessagesController.getInstance(currentAccount).getUser((int) dialogId);
						chatObject = null;
					}
					else {
						object = chatObject = MessagesController.getInstance(currentAccount).getChat((int) -dialogId);
						userObject = null;
					}

					if (object != null) {
						previewAvatarImage.setInfo(object);
					}
				}
				else {
					previewReceiver.clearImage();
				}
			}
		}

		/**
		 * Rebinding to a different dialog cancels that cell's pending load and clears its loading
		 * flag first. updated is true when the same dialog is bound again.
		 */
		public void bindDialog(int i) {
			boolean updated = dialogId == i;
			if (!updated && pendingDownload != null) {
				storiesController.setLoading(this.dialogId, false);
				pendingDownload.cancel();
				pendingDownload = null;
			}

			dialogId = i;
			isSelfDialog = i == UserConfig.getInstance(currentAccount).getClientUserId();
			hasUnread = storiesController.isLastUploadingFailed(i);

			TlObject object;
			TLRPC.FileLocation photoPath;
			if (i > 0) {
				TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(i);
				object = user;
				userObject = user;
				chatObject = null;
				photoPath = UserObjectUtils.getUserPhoto(user, false);
			}
			else {
				TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(-i);
				object = chat;
				chatObject = chat;
				userObject = null;
				photoPath = null;
			}

			// An unknown user or chat leaves a blank title and no image.
			if (object == null) {
				titleView.setText("");
				avatarReceiver.clearImage();
				return;
			}

			avatarImage.setTextSize(AndroidUtilities.dp(12));
			avatarImage.setInfo(object);
			avatarReceiver.setImage(photoPath, null, "50_50", avatarImage, null, null, 0, null, 0);

			// Preview cells need only the avatar, not a title.
			if (isOverscrollHighlight) {
				return;
			}

			// Title priority: a failed upload, then uploading or editing, then the own "MyStory"
			// title, then the user's first name or the chat title. loadFailed stays true while the
			// uploading title is shown.
			titleView.setRightDrawable(null);
			if (storiesController.isLastUploadingFailed(i)) {
				titleView.setText(LocaleController.getString("FailedStory", org.welnovel.messenger.web.R.string.FailedStory));
				loadFailed = false;
			} else if (Utilities.hasValue(storiesController.getUploadingAndEditingStories(i))) {
				StoryRingHelper.applyUploadingTitle(titleView, true, false);
				loadFailed = true;
			} else if (storiesController.getEditingStory(i) != null) {
				StoryRingHelper.applyUploadingTitle(titleView, true, false);
				loadFailed = true;
			}
			else if (isSelfDialog) {
				// Rebinding the own dialog right after its uploading title cross-fades to a fresh
				// title view. The old one slides up 5dp and fades out, the new one comes in from
				// 5dp below, and the old view is removed at the end.
				if (updated && loadFailed && !isOverscrollHighlight) {
					View avatarView = titleView;
					initTitleView();

					if (titleAnimator != null) {
						titleAnimator.cancel();
						titleAnimator = null;
					}
					titleAnimator = ValueAnimator.ofFloat(0, 1);
					titleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
							float v = (float) valueAnimator.getAnimatedValue();
							avatarView.setAlpha( (1 - v));
							avatarView.setTranslationY(-AndroidUtilities.dp(5) * v);

							titleView.setAlpha(v);
							titleView.setTranslationY(AndroidUtilities.dp(5) * (1 - v));
						}
					});
					titleAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							titleAnimator = null;
							AndroidUtilities.removeFromParent(avatarView);
						}
					});
					titleAnimator.setDuration(150);
					titleView.setAlpha(0);
					titleView.setTranslationY(AndroidUtilities.dp(5));
					pendingRunnable = this::startPendingAnimation;
				}
				// The cross-fade starts 500ms later, unless playBounceAnimation cancels this post
				// and runs it sooner.
				AndroidUtilities.runOnUIThread(pendingRunnable, 500);
				loadFailed = false;
				titleView.setText(LocaleController.getString("MyStory", org.welnovel.messenger.web.R.string.MyStory));
			}
			else {
				if (userObject != null) {
					// Only the first word of the trimmed first name is shown; "ab cd" becomes
					// "ab". A missing first name gives an empty title.
					String name = userObject.first_name == null ? "" : userObject.first_name.trim();
					int index = name.indexOf(" ");

					if (index > 0) {
						name = name.substring(0, index);
					}

					if (userObject.verified) {
						if (fallbackTitleDrawable == null) {
							fallbackTitleDrawable = Theme.verifiedCheckDrawable;
						}
						CharSequence text = Emoji.replaceEmoji(name, titleView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
						titleView.setText(text);
						titleView.setRightDrawable(fallbackTitleDrawable);
					}
					else {
						CharSequence text = Emoji.replaceEmoji(name, titleView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
						titleView.setText(text);
						titleView.setRightDrawable(null);
					}
				}
				else {
					CharSequence text;
					text = Emoji.replaceEmoji(chatObject.title, titleView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
					titleView.setText(text);
					titleView.setRightDrawable(null);
				}
			}
		}

		public long getDialogId() {
			return dialogId;
		}

		@Override
		public void setPressed(boolean pressed) {
			super.setPressed(pressed);

			// The press effect is created lazily on the first press and reused after that.
			if (pressed && ringState.pressEffect == null) {
				ringState.pressEffect = new PressEffect(this, 1.5f, 5f);
			}
			if (ringState.pressEffect != null) {
				ringState.pressEffect.setPressed(pressed);
			}
		}

		/**
		 * Takes the collapse, overscroll and selection state from the outer dispatchDraw. The cell
		 * redraws only when one of them changes.
		 */
		public void updateState(float progressToCollapsed, float uploadProgress, float overscrollProgress,
				boolean selected) {
			float alpha = 0f;
			if (collapseProgress != progressToCollapsed || overscrollProgressCell != uploadProgress || overscrollAnim != overscrollProgress || this.overscrollSelected != selected) {
				this.overscrollSelected = selected;
				collapseProgress = progressToCollapsed;
				overscrollProgressCell = uploadProgress;

				Utilities.clamp(progressToCollapsed / .5f, 1f, 0);
				AndroidUtilities.dp(48);
				AndroidUtilities.dp(ICON_SIZE_DP);
				invalidate();
				mainList.invalidate();
			}
			// Row cells fade their title as expandProgress nears maxOverscroll. Preview cells keep
			// alpha 0, which hides their titles entirely.
			if (!isOverscrollHighlight) {
				alpha = 1f - Utilities.clamp(expandProgress / maxOverscroll, 1f, 0f);
			}
			alphaValue = alpha;
			contentFrame.setAlpha(alpha * scaleValue);
		}

		@Override
		public void invalidate(int l, int t, int r, int b) {
			if (isOverscrollHighlight || (visibleInPreview && getParent() != null)) {
				if (getParent() == previewList) {
					previewList.invalidate();
				}
				StoriesListView.this.invalidate();
			}
			super.invalidate(l, t, r, b);
		}
	}

	/**
	 * Resets the read state, then marks as read the stories of every dialog in the row that has an
	 * entry.
	 */
	public void markAllRead() {
		storiesController.resetReadState();
		for (int i = 0; i < dialogItems.size(); i++) {
			StoryPeerList.Types.Entry peer = storiesController.getStories(dialogItems.get(i).dialogIdValue);
			if (peer != null) {
				storiesController.markStoriesAsRead(peer);
			}
		}
	}

	public float getExpandProgress() {
		return expandProgress;
	}

	public StoryBottomSheet getBottomSheet() {
		return bottomSheet;
	}

	public boolean isOpenState() {
		return currentState == STATE_MAIN || currentState == STATE_PREVIEW;
	}

	public boolean isCollapsedState() {
		return currentState == STATE_MAIN;
	}

	/**
	 * Places both lists for the current collapse, moves and fades each row cell toward the stack,
	 * then draws the stacked cells on top.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		if (clipTop > 0) {
			canvas.clipRect(0, clipTop, getMeasuredWidth(), getMeasuredHeight());
		}
		// Both lists drop by the status bar height minus 18dp, plus half of the action bar height
		// minus 28dp, scaled by scrollFraction.
		float h = AndroidUtilities.statusBarHeight - AndroidUtilities.dp(18);
		float h2 = (ActionBar.getCurrentActionBarHeight() - AndroidUtilities.dp(28)) / 2f;

		float y = h2 + h;
		y = y * scrollFraction;
		mainList.setTranslationY(y);
		previewList.setTranslationY(y);
		float previewListX;
		// The main type puts the stack after the action bar title and tab bar offset. The preview
		// type centers it at 15dp per item: with 3 items in 360dp, x is (360 - 45)/2 - 4 =
		// 153.5dp.
		if (type == TYPE_MAIN) {
			int titleLeft = actionBar.getTitleLeft();
			previewListX = AndroidUtilities.dp(10) + (((MainActivity_V2) parentFragment).getTabBarOffset() + titleLeft);
		}
		else {
			previewListX = (getMeasuredWidth() - AndroidUtilities.dp(ITEM_SPACING_DP) * previewItems.size()) / 2f - AndroidUtilities.dp(4);
		}

		previewList.setTranslationX(previewListX);

		// Flags from the previous frame are cleared so only cells chosen this frame forward their
		// redraws.
		for (int i = 0; i < visibleCells.size(); i++) {
			visibleCells.get(i).visibleInPreview = false;
		}
		visibleCells.clear();

		int firstVisibleItem = -1;
		// The stack starts at the adapter position of the first captured preview id, if that cell
		// is laid out; when expanded it starts at 0.
		if (currentState == STATE_PREVIEW && !previewIds.isEmpty()) {
			for (int i = 0; i < mainList.getChildCount(); i++) {
				StoryCell child = (StoryCell) mainList.getChildAt(i);
				if (child.dialogId == previewIds.get(0)) {
					firstVisibleItem = mainList.getChildAdapterPosition(child);
				}
			}
		}
		else if (currentState == STATE_EXPANDED) {
			firstVisibleItem = 0;
		}

		if (currentState < 0 || currentState == STATE_EXPANDED) {
			float maxX = 0;
			for (int i = 0; i < previewList.getChildCount(); i++) {
				StoryCell child = (StoryCell) previewList.getChildAt(i);
				float childX = previewList.getX() + child.getX() + child.getMeasuredWidth();
				if (maxX == 0 || childX > maxX) {
					maxX = childX;
				}
			}
		}

		if (currentState >= 0 && currentState != STATE_EXPANDED) {
			boolean usedVisibleFallback = false;
			// If no preview id matched, the first fully visible item is used, or else the first
			// partly visible one.
			if (firstVisibleItem == -1) {
				usedVisibleFallback = true;
				firstVisibleItem = mainLayoutManager.findFirstCompletelyVisibleItemPosition();
				if (firstVisibleItem == -1) {
					firstVisibleItem = mainLayoutManager.findFirstVisibleItemPosition();
				}
			}

			mainList.setAlpha(1f - Utilities.clamp(expandProgress / maxOverscroll, 1f, 0f));
			float maxX = 0;
			selectedPosition = -1;
			if (overscrollFraction != 0f) {
				// pick the leftmost fully visible cell that is not the own dialog
				int minOrder = -1;

				for (int i = 0; i < mainList.getChildCount(); i++) {
					View child = mainList.getChildAt(i);
					if (child.getX() < 0 || child.getX() + child.getMeasuredWidth() > getMeasuredWidth()) {
						continue;
					}
					int childAdapterPosition = mainList.getChildAdapterPosition(child);
					if (childAdapterPosition >= 0 && (minOrder == -1 || childAdapterPosition < minOrder)) {
						if (dialogItems.get(childAdapterPosition).dialogIdValue == UserConfig.getInstance(currentAccount).getClientUserId()) {
							continue;
						}
						minOrder = childAdapterPosition;
						overscrollCell = (StoryCell) child;
					}
				}

				selectedPosition = minOrder;
			}

			// Each row cell gets the shared state. Neighbors of the selected cell move 16dp away
			// and fade to half alpha as the pull goes from 0.5 to 1, while the selected cell rises
			// 8dp. At a 0.75 pull the offset is 8dp and alpha 0.75.
			for (int i = 0; i < mainList.getChildCount(); i++) {
				StoryCell child = (StoryCell) mainList.getChildAt(i);
				child.updateState(expandProgress, animatedFraction, overscrollFraction, selectedPosition == child.cellPosition);
				float pullProgress = Utilities.clamp((overscrollFraction - .5f) / .5f, 1f, 0);
				float translationOffset = AndroidUtilities.dp(16) * pullProgress;
				float scaleOffset = (float) ((1 - pullProgress) * .5f + 0.5);
				// Cells in the three stack slots slide to previewListX plus 0, 15 or 30dp. Their
				// translation is the eased expandProgress times (target minus the cell's left), so
				// at 0 they sit in place and at 1 they land in the stack.
				if (expandProgress > 0) {
					int orderIndex = mainList.getChildAdapterPosition(child);
					boolean visibleInPreview = orderIndex >= firstVisibleItem && orderIndex <= firstVisibleItem + 2;
					// Overlay avatars are assigned only in the fallback path, by slot from
					// previewIds; every other cell is cleared with -1.
					if (usedVisibleFallback) {
						int index = orderIndex - firstVisibleItem;
						if (index >= 0 && index < previewIds.size()) {
							child.setPreviewDialogId(previewIds.get(index));
						}
						else {
							child.setPreviewDialogId(-1);
						}
					}
					else {
						child.setPreviewDialogId(-1);
					}
					child.visibleInPreview = visibleInPreview;
					child.isFirst = orderIndex == firstVisibleItem;
					child.isLast = orderIndex >= firstVisibleItem + previewIds.size() - 1;
					int startPadding = 0;

					if (orderIndex <= firstVisibleItem) {
						startPadding = 0;
					}
					else if (orderIndex == firstVisibleItem + 1) {
						startPadding = AndroidUtilities.dp(ITEM_SPACING_DP);
					}
					else {
						startPadding = 2 * AndroidUtilities.dp(ITEM_SPACING_DP);
					}

					float targetX = previewListX + startPadding;
					targetX -= child.getLeft();

					float interpolation = AnimationConstants.EASE_OUT.getInterpolation(expandProgress);
					float currentXTranslation = 0;
					float newXTranslation = targetX - currentXTranslation;

					child.setTranslationX(currentXTranslation + interpolation * newXTranslation);
					if (visibleInPreview) {
						visibleCells.add(child);
					}
				}
				else {
					// Transforms are left alone while the item animator runs, so its move
					// animations are not overwritten.
					if (mainList.getItemAnimator() == null || !mainList.getItemAnimator().isRunning()) {
						if (overscrollFraction > 0) {
							if (child.cellPosition < selectedPosition) {
								child.setTranslationX(-translationOffset);
								child.setTranslationY(0);
								child.setAlpha(scaleOffset);
							}
							else if (child.cellPosition > selectedPosition) {
								child.setTranslationX(translationOffset);
								child.setTranslationY(0);
								child.setAlpha(scaleOffset);
							}
							else {
								child.setTranslationX(0);
								child.setTranslationY(-translationOffset / 2f);
								child.setAlpha(1);
							}
						}
						else {
							child.setTranslationX(0);
							child.setTranslationY(0);
							child.setAlpha(1);
						}
					}
				}

				if (child.visibleInPreview) {
					float cX = mainList.getX() + child.getX() + child.getMeasuredWidth() / 2f + AndroidUtilities.dp(70) / 2f;
					if (maxX == 0 || cX > maxX) {
						maxX = cX;
					}
				}
			}
		}

		if (bottomSheet != null) {
			// The sheet offset goes from 29 to 112 as the row collapses, shifted by the first row
			// cell's left edge.
			float p = AndroidUtilities.lerp(29, 29 + 83, AnimationConstants.EASE_OUT.getInterpolation(expandProgress));
			if (mainList.getChildCount() > 0) {
				p += mainList.getChildAt(0).getLeft();
			}
			bottomSheet.setOffset(0, p);
		}

		// The children are drawn first, then the stacked cells on top in reverse position order.
		// mainList's drawChild skipped them earlier.
		super.dispatchDraw(canvas);
		if (currentState >= 0 && currentState != STATE_EXPANDED) {
			Collections.sort(visibleCells, cellOrder);
			for (int i = 0; i < visibleCells.size(); i++) {
				StoryCell cell = visibleCells.get(i);
				canvas.save();
				canvas.translate(mainList.getX() + cell.getX(), mainList.getY() + cell.getY());
				cell.draw(canvas);
				canvas.restore();
			}
		}
		canvas.restore();
	}

	/**
	 * Empty hook, called when a swipe over the expanded stack is detected; subclasses can override
	 * it.
	 */
	public void onCollapsed() {

	}

	public void markAllReadAndRefresh() {
	}

	public void onCellOverscrollSelected(View view, long dialogId) {

	}

	/**
	 * Opens the viewer for the cell picked during the last pulled frame, with no prior load. With
	 * no such cell, selectCell returns at once.
	 */
	public void onOverscrollReleased() {
		selectCell(overscrollCell, true);
		performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
	}

	/**
	 * Does nothing without own stories; otherwise opens the viewer on the own dialog alone.
	 */
	public void showCreateMenu() {
		if (!storiesController.hasSelfStories()) {
			return;
		}
		ArrayList<Long> ids = new ArrayList<>();
		ids.add((long) UserConfig.getInstance(currentAccount).getClientUserId());
		parentFragment.getOrCreateStoryViewer()
				.open(getContext(), null, ids, 0, null, null,
						StoryUtils.forList(previewList), false);
	}

	/**
	 * A pending notice from the controller is shown first. Otherwise the viewer opens for the own
	 * cell, found among the laid-out row cells.
	 */
	public void openFirstUnreadStory() {
		MessagesController messagesController = MessagesController.getInstance(currentAccount);
		StoriesController storiesController = messagesController.getStoriesController();
		StoriesController.Notice notice = storiesController.getPendingNotice();
		if (notice != null) {
			StoryRingHelper.showNotice(notice);
			return;
		}

		StoryCell cell = null;
		for (int i = 0; i < mainList.getChildCount(); i++) {
			StoryCell child = (StoryCell) mainList.getChildAt(i);
			if (child.isSelfDialog) {
				cell = child;
				break;
			}
		}
		if (cell == null) {
			return;
		}
		StoryViewerLauncher.getInstance(parentFragment.getParentActivity(), currentAccount).open(StoryViewerLauncher.Source.forDialog(cell.dialogId), false);
	}

	public float getOverscrollFraction() {
		return overscrollFraction;
	}

	public boolean scrollToDialog(long did) {
		int foundPosition = -1;
		for (int i = 0; i < dialogItems.size(); i++) {
			if (dialogItems.get(i).dialogIdValue == did) {
				foundPosition = i;
				break;
			}
		}
		if (foundPosition >= 0) {
			// Scrolls only when the dialog is not fully visible, and reports whether it did. A
			// dialog before the visible range is brought to the start.
			if (foundPosition < mainLayoutManager.findFirstCompletelyVisibleItemPosition()) {
				mainLayoutManager.scrollToPositionWithOffset(foundPosition, 0);
				return true;
			}
			else if (foundPosition > mainLayoutManager.findLastCompletelyVisibleItemPosition()) {
				// Brought in from the end: the cell lands last in view.
				mainLayoutManager.scrollToPositionWithOffset(foundPosition, mainList.getWidth() - mainList.getPaddingRight() - AndroidUtilities.dp(CELL_WIDTH_DP));
				return true;
			}
		}
		return false;
	}

	/**
	 * Animates back to the first item unless it is already visible; returns whether a scroll
	 * started.
	 */
	public boolean scrollToTopIfNeeded() {
		if (mainLayoutManager.findFirstVisibleItemPosition() != 0) {
			mainList.smoothScrollToPosition(0);
			return true;
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Items are rebuilt on attach because updates may have been missed while detached, and
		// observation starts only now.
		updateItems(false, false);
		NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.storiesUpdated);
		attachHelper.onAttached();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.storiesUpdated);
		attachHelper.onDetached();
		// A load still pending at detach is cancelled and its loading flag cleared, so the dialog
		// is not left marked as loading.
		if (pendingLoad != null) {
			storiesController.setLoading(pendingLoadDialogId, false);
			pendingLoad.cancel();
			pendingLoad = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The cell width is set before super.onMeasure measures the children. The height is always
		// exactly 89dp.
		collapsedCellWidth = AndroidUtilities.dp(CELL_WIDTH_DP);
		AndroidUtilities.rectTmp.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(89), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (currentState == STATE_EXPANDED) {
			// In the expanded state, swipes are tracked over a box at the stack's position, 20dp
			// wide per stacked item.
			int width = AndroidUtilities.dp(previewItems.size() * 20);
			swipeHelper.setBounds((int) previewList.getX(), (int) previewList.getY(), (int) (previewList.getX() + width), (int) (previewList.getY() + previewList.getHeight()));
			if (swipeHelper.checkTouchEvent(event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	public void scrollToStart() {
		mainLayoutManager.scrollToPositionWithOffset(0, 0);
	}

	public void setActionBar(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setClipTop(int clipTop) {
		// Negative values count as no clip; a redraw happens only on a change.
		if (clipTop < 0) {
			clipTop = 0;
		}
		if (this.clipTop != clipTop) {
			this.clipTop = clipTop;
			invalidate();
		}
	}

	public void setOverscroll(float storiesOverscroll) {
		// A 90dp pull maps to a fraction of 1. While pulling, clipping is off up to the parent so
		// enlarged avatars can draw past the row.
		overscrollFraction = storiesOverscroll / AndroidUtilities.dp(90);
		invalidate();
		mainList.invalidate();
		if (overscrollFraction != 0) {
			setClipChildren(false);
			mainList.setClipChildren(false);
			((ViewGroup) getParent()).setClipChildren(false);
		}
		else {
			((ViewGroup) getParent()).setClipChildren(true);
		}
	}

	@Override
	public void setTranslationY(float translationY) {
		super.setTranslationY(translationY);
		// The bottom sheet moves vertically together with this view.
		if (bottomSheet != null) {
			bottomSheet.setTranslationY(translationY);
		}
	}

	public void setProgressToCollapsed(float progress) {
		setProgressToCollapsed(progress, true);
	}

	public void setProgressToCollapsed(float progress, boolean animated) {
		// Repeated values are ignored. Each new value updates the layout, and crossing
		// maxOverscroll starts or snaps the expand animation.
		if (scrollFraction == progress) {
			return;
		}
		scrollFraction = progress;
		updateLayoutState();
		boolean newExpanded = progress > maxOverscroll;
		if (newExpanded != expanded) {
			expanded = newExpanded;
			// Listeners are removed before cancelling, so the old animator's end callback cannot
			// snap animatedFraction to the old target.
			if (expandAnimator != null) {
				expandAnimator.removeAllListeners();
				expandAnimator.cancel();
				expandAnimator = null;
			}
			if (animated) {
				// Starting from the current animatedFraction lets a reversal mid-way continue
				// smoothly. The end callback pins the exact target value after the 450ms run.
				expandAnimator = ValueAnimator.ofFloat(animatedFraction, newExpanded ? 1f : 0f);
			}
			else {
				animatedFraction = newExpanded ? 1f : 0f;
				updateLayoutState();
			}
			if (expandAnimator != null) {
				expandAnimator.addUpdateListener(this::onExpandAnimatorUpdate);
				expandAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						animatedFraction = newExpanded ? 1f : 0f;
						updateLayoutState();
					}
				});
				expandAnimator.setDuration(450);
				expandAnimator.setInterpolator(AnimationConstants.EASE_OUT_QUINT);
				expandAnimator.start();
			}
		}
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.storiesUpdated) {
			if (enabled) {
				// Animates only while the view is visible. The load check is posted so it runs
				// after the adapters have the new items.
				updateItems(getVisibility() == VISIBLE, false);
				AndroidUtilities.runOnUIThread(this::loadMoreIfNeeded);
			}
		}
	}

	public void setTransparent(boolean transparent) {
		if (transparent) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		else {
			setBackgroundColor(Theme.getColor("global_window_background"));
		}
	}

	public void onUpdateLayout() {

	}

	/**
	 * Row cells get the new title color and a redraw; stacked cells only need a redraw.
	 */
	public void updateColors() {
		StoryRingHelper.updateColors();
		int color = getTitleColor();
		AndroidUtilities.forEachView(mainList, view -> invalidateCellAt(color, view));
		AndroidUtilities.forEachView(previewList, StoriesListView::invalidateCell);
	}
}
