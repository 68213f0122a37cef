/*
 * RecyclerView first calls animateRemove, animateMove, animateChange and animateAdd, which finish
 * a holder at once if it cannot animate and otherwise preset its translation and queue a request.
 * runPendingAnimations then starts one animator per queued holder. Each animator's end listener
 * dispatches the holder's finished callback, drops its runningAnimators entry and calls
 * dispatchIfIdle, which reports the whole pass done once nothing is queued or running.
 * endAnimation and endAnimations cut this short by resetting views and dispatching the remaining
 * callbacks. Removal, move and change durations scale with the slide distance of the latest added
 * row.
 */
package org.welnovel.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.support.animation.ViewAnimationHelper;
import org.welnovel.ui.Cells.NonAnimatedCell;
import org.welnovel.ui.Cells.ChatMessageCell;
import org.welnovel.ui.ChatActivity;

/**
 * Item animator that slides removed, moved, changed and added rows vertically, and animates the
 * horizontal offset and alpha of ChatMessageCell cells. Pending lists collect requests until
 * runPendingAnimations; runningAnimators holds at most one animator per holder.
 */
public class TranslateItemAnimator extends SimpleItemAnimator {
    private static final boolean DEBUG_ENABLED =false;

    public static final long DEFAULT_DURATION = 200;
    /**
     * When true, every animateAdd, animateRemove, animateMove and animateChange call finishes its
     * holder at once and returns false, so nothing moves.
     */
    public boolean suppressAnimations = false;
    private ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private ArrayList<MoveInfo> pendingMoves = new ArrayList<>();
    private ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();
    /**
     * A batch holds a copy of a pending list only while runPendingAnimations starts its animators,
     * and it is emptied and removed before that method returns; endAnimation, endAnimations and
     * isRunning still inspect the batch lists.
     */
    ArrayList<ArrayList<RecyclerView.ViewHolder>> additionsBatches = new ArrayList<>();
    ArrayList<ArrayList<MoveInfo>> movesBatches = new ArrayList<>();
    ArrayList<ArrayList<ChangeInfo>> changesBatches = new ArrayList<>();
    /**
     * Keyed by the holder whose view moves, which for changes is the old holder; end listeners
     * remove their entry, and isRunning stays true while any entry remains.
     */
    HashMap<RecyclerView.ViewHolder, Animator> runningAnimators = new HashMap<>();
    private Interpolator interpolator = new AccelerateInterpolator();
    private ChatActivity activity;
    /**
     * Slide-in distance in pixels from the latest animateAdd, reset to 0 when an add animation
     * ends. Removal, move and change durations scale against it: a 160 px add and an 80 px move
     * give 200 / 160 * 80 = 100 ms, results above DEFAULT_DURATION are capped, and 0 selects
     * DEFAULT_DURATION.
     */
    private long lastTranslationDistance;


    public TranslateItemAnimator(ChatActivity activity) {
        this.activity = activity;
        // With change animations off, SimpleItemAnimator's single-argument reuse check allows
        // RecyclerView to rebind the same holder on a change, so oldHolder and newHolder can be
        // one object.
        this.setSupportsChangeAnimations(false);
    }

    /**
     * Per-frame hook for move animators: the ObjectAnimator already sets translationY, so this
     * only requests a layout pass for ChatMessageCell rows.
     */
    private static void onMoveUpdate(RecyclerView.ViewHolder holder, ValueAnimator animation) {
        if (holder.itemView instanceof ChatMessageCell) {
            ((ChatMessageCell) holder.itemView).requestLayout();
        }
    }

    private static void onChangeOldUpdate(RecyclerView.ViewHolder holder, ValueAnimator animation) {
        if (holder.itemView instanceof ChatMessageCell) {
            ((ChatMessageCell) holder.itemView).requestLayout();
        }
    }

    /**
     * Moves the row from its starting translation fromY to fromY - distanceY as progress runs from
     * 0 to 1.
     */
    private static void onRemoveUpdate(RecyclerView.ViewHolder holder, float fromY, float distanceY, ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        holder.itemView.setTranslationY(fromY - progress * distanceY);
    }



    /**
     * Ends whatever this animator still holds for the holder, pending or running, and dispatches
     * its finished callback, so a new request never overlaps an older one for the same holder.
     */
    private void prepareHolderForAnimation(RecyclerView.ViewHolder holder) {
        ViewAnimationHelper.clearAnimation(holder.itemView);
        endAnimation(holder);
    }

    /**
     * Restores a view to its untransformed state before it is handed back as finished.
     */
    private void resetViewTransforms(View view) {
        view.setTranslationY(0f);
        view.setTranslationX(0f);
        view.setAlpha(1.0f);
    }

    /**
     * Null holders, rows whose view is a NonAnimatedCell, and every holder while
     * suppressAnimations is set are finished without animation.
     */
    private  boolean canAnimateHolder(RecyclerView.ViewHolder holder) {
        return holder != null && !(holder.itemView instanceof NonAnimatedCell)  && !suppressAnimations;
    }

    private void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        final float fromY = holder.itemView.getTranslationY();
        // distanceY equals fromY plus the view's bottom, so the slide ends at translationY =
        // -bottom, with the row's bottom edge at the top of the list: fromY 0 and bottom 300 slide
        // 300 px upward.
        float  distanceToBottom =  - holder.itemView.getBottom();
        float distanceY = fromY - distanceToBottom;
        long duration;
        // With lastTranslationDistance at 150, a 300 px removal computes 400 ms and is cut to 200
        // ms, while a 60 px removal takes 80 ms.
        if (lastTranslationDistance > 0) {
            duration = (long) Math.abs(DEFAULT_DURATION / (float) lastTranslationDistance * distanceY);
        } else {
            duration = DEFAULT_DURATION;
        }
        if (duration > DEFAULT_DURATION) {
            duration = DEFAULT_DURATION;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f)
                .setDuration(duration);

        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation ->
                onRemoveUpdate(holder, fromY, distanceY, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Translation is cleared before the removal is dispatched so the view is recycled
                // without a leftover offset; the cell's animation state is reset for the same
                // reason.
                holder.itemView.setTranslationY(0f);

                dispatchRemoveFinished(holder);
                if (holder.itemView instanceof ChatMessageCell) {
                    ChatMessageCell cell = (ChatMessageCell) holder.itemView;
                    cell.animationView.reset();
                    cell.requestLayout();
                    cell.invalidate();
                }

                runningAnimators.remove(holder);
                dispatchIfIdle();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                dispatchRemoveStarting(holder);
            }
        });

        // Registered before start so isRunning stays true until the end listener removes the
        // entry.
        runningAnimators.put(holder, animator);
        animator.start();
    }

    public void onAnimationProgress(RecyclerView.ViewHolder holder, float progress) {

    }

    /**
     * Called after each holder finishes; RecyclerView receives the all-finished callback only when
     * pending lists, batches and running animators are all empty.
     */
    void dispatchIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        if (!canAnimateHolder(holder)) {
            prepareHolderForAnimation(holder);
            dispatchAddFinished(holder);
            dispatchIfIdle();
            return false;
        }
        prepareHolderForAnimation(holder);
        long distanceY;
        if (holder.itemView instanceof ChatMessageCell) {
            ChatMessageCell cell = (ChatMessageCell) holder.itemView;
            MessageObject messageObject = cell.getMessageObject();
            cell.animationView.outgoing = messageObject.isOut();
            // Alpha starts at 0 and is raised by updateAddAnimation as the slide progresses.
            holder.itemView.setAlpha(0f);
            // Outgoing type 0 rows start with their animation offset near the right edge, at the
            // measured width minus 50 dp, and updateAddAnimation eases it to the default offset;
            // other cells start at the default offset.
            if (messageObject.isOut() && messageObject.type == 0) {
                // outgoing text slides in from the right edge
                cell.animationView.offset = cell.getMeasuredWidth() - AndroidUtilities.dp(50);
                cell.requestLayout();
                cell.invalidate();
                int height = holder.itemView.getMeasuredHeight();
                distanceY = AndroidUtilities.dp(10) + height;
            } else {
                distanceY = holder.itemView.getMeasuredHeight();
                cell.animationView.offset = cell.getDefaultOffset();
            }
        } else {
            distanceY = holder.itemView.getMeasuredHeight();
        }
        // Stored so that removals, moves and changes started in the same pass get durations scaled
        // to this distance.
        lastTranslationDistance = distanceY;
        holder.itemView.setTranslationY(distanceY);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (!canAnimateHolder(holder)) {
            prepareHolderForAnimation(holder);
            dispatchRemoveFinished(holder);
            dispatchIfIdle();
            return false;
        }
        // The current translation is read before prepareHolderForAnimation, which can reset it to
        // 0 while ending an earlier animation, and written back so the removal starts where the
        // row is on screen.
        float fromY = holder.itemView.getTranslationY();
        prepareHolderForAnimation(holder);
        holder.itemView.setTranslationY(fromY);
        pendingRemovals.add(holder);
        if (holder.itemView instanceof ChatMessageCell) {
            ChatMessageCell cell = (ChatMessageCell) holder.itemView;
            ChatMessageCell.TranslateState animationView = cell.animationView;
            // Marks the cell's animation state active with its default offset while it slides out;
            // animateRemoveImpl resets that state when the slide ends.
            animationView.animating = true;
            animationView.offset = cell.getDefaultOffset();
        }
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        if (!canAnimateHolder(newHolder) ||newHolder == null) {
            prepareHolderForAnimation(newHolder);
            dispatchChangeFinished(newHolder, false);
            dispatchIfIdle();
            return false;
        }

        if (newHolder.getAdapterPosition() != 0) {
            // Adding the current translation keeps a row that was mid-animation from jumping when
            // its earlier animation is ended.
            fromY = (int) (oldHolder.itemView.getTranslationY() + fromY);
            prepareHolderForAnimation(oldHolder);
            oldHolder.itemView.setTranslationY(fromY - toY);
            if (oldHolder.itemView instanceof ChatMessageCell) {
                ((ChatMessageCell) oldHolder.itemView).requestLayout();
            }
        }

        final ChangeInfo info = new ChangeInfo(oldHolder,newHolder,fromX, fromY, toX, toY);
        pendingChanges.add(info);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        if (!canAnimateHolder(holder)) {
            prepareHolderForAnimation(holder);
            dispatchMoveFinished(holder);
            dispatchIfIdle();
            return false;
        }
        fromY = (int) (holder.itemView.getTranslationY() + fromY);
        prepareHolderForAnimation(holder);
        holder.itemView.setTranslationY(fromY - toY);

        if (holder.itemView instanceof ChatMessageCell) {
            ((ChatMessageCell) holder.itemView).requestLayout();
        }

        final MoveInfo moveInfo = new MoveInfo(holder, fromX, fromY, toX, toY);
        pendingMoves.add(moveInfo);
        return true;
    }

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        return !payloads.isEmpty() || canReuseUpdatedViewHolder(viewHolder);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        View view = item.itemView;
        Animator existing = runningAnimators.remove(item);
        if (existing != null) {
            existing.cancel();
        }
        // Loops run backward so that removing by index does not skip entries.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            if (moveInfo.holder == item) {
                resetViewTransforms(view);
                dispatchMoveFinished(item);
                pendingMoves.remove(i);
            }
        }

        removeChangeInfosFor(pendingChanges, item);
        if (pendingRemovals.remove(item)) {
            resetViewTransforms(view);
            dispatchRemoveFinished(item);
        }

        if (pendingAdditions.remove(item)) {
            resetViewTransforms(view);
            dispatchAddFinished(item);
        }

        for (int i = changesBatches.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changesBatches.get(i);
            removeChangeInfosFor(changes, item);
            if (changes.isEmpty()) {
                changesBatches.remove(i);
            }
        }

        for (int i = movesBatches.size() - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = movesBatches.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                if (moveInfo.holder == item) {
                    resetViewTransforms(view);
                    dispatchMoveFinished(item);
                    moves.remove(j);
                    // Only the first match per batch is finished; prepareHolderForAnimation in
                    // animateMove leaves at most one queued move per holder.
                    if (moves.isEmpty()) {
                        movesBatches.remove(i);
                    }
                    break;
                }
            }
        }
        for (int i = additionsBatches.size() - 1; i >= 0; i--) {
            ArrayList<RecyclerView.ViewHolder> additions = additionsBatches.get(i);
            if (additions.remove(item)) {
                resetViewTransforms(view);
                dispatchAddFinished(item);
                if (additions.isEmpty()) {
                    additionsBatches.remove(i);
                }
            }
        }
        if (!isRunning()) {
            dispatchIfIdle();
        }
    }

    @Override
    public void endAnimations() {
        int count = pendingMoves.size();
        for (int i = count - 1; i >= 0; i--) {
            MoveInfo item = pendingMoves.get(i);
            View view = item.holder.itemView;
            resetViewTransforms(view);
            dispatchMoveFinished(item.holder);
            pendingMoves.remove(i);
        }
        count = pendingRemovals.size();
        for (int i = count - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = pendingRemovals.get(i);
            View view = item.itemView;
            resetViewTransforms(view);
            dispatchRemoveFinished(item);
            pendingRemovals.remove(i);
        }
        count = pendingAdditions.size();
        for (int i = count - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = pendingAdditions.get(i);
            View view = item.itemView;
            resetViewTransforms(view);
            dispatchAddFinished(item);
            pendingAdditions.remove(i);
        }
        count = pendingChanges.size();
        for (int i = count - 1; i >= 0; i--) {
            ChangeInfo item = pendingChanges.get(i);
            clearChangeInfo(item);
        }
        pendingChanges.clear();
        if (!isRunning()) {
            return;
        }

        int listCount = movesBatches.size();
        for (int i = listCount - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = movesBatches.get(i);
            count = moves.size();
            for (int j = count - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                RecyclerView.ViewHolder item = moveInfo.holder;
                View view = item.itemView;
                resetViewTransforms(view);
                dispatchMoveFinished(moveInfo.holder);
                moves.remove(j);
                if (moves.isEmpty()) {
                    movesBatches.remove(moves);
                }
            }
        }
        listCount = additionsBatches.size();
        for (int i = listCount - 1; i >= 0; i--) {
            ArrayList<RecyclerView.ViewHolder> additions = additionsBatches.get(i);
            count = additions.size();
            for (int j = count - 1; j >= 0; j--) {
                RecyclerView.ViewHolder item = additions.get(j);
                View view = item.itemView;
                resetViewTransforms(view);
                dispatchAddFinished(item);
                additions.remove(j);
                if (additions.isEmpty()) {
                    additionsBatches.remove(additions);
                }
            }
        }
        listCount = changesBatches.size();
        for (int i = listCount - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changesBatches.get(i);
            count = changes.size();
            for (int j = count - 1; j >= 0; j--) {
                ChangeInfo change = changes.get(j);
                clearChangeInfo(change);
                if (changes.isEmpty()) {
                    changesBatches.remove(changes);
                }
            }
        }
        // Cancel and end listeners remove entries from runningAnimators, so the values are copied
        // before iterating.
        ArrayList<Animator> runningAnimatorsCopy = new ArrayList<>(runningAnimators.values());
        for (int i = 0; i < runningAnimatorsCopy.size(); ++i) {
            runningAnimatorsCopy.get(i).cancel();
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return (
                !pendingAdditions.isEmpty() ||
                        !pendingChanges.isEmpty() ||
                        !pendingMoves.isEmpty() ||
                        !pendingRemovals.isEmpty() ||
                        !runningAnimators.isEmpty() ||
                        !movesBatches.isEmpty() ||
                        !additionsBatches.isEmpty() ||
                        !changesBatches.isEmpty()
        );
    }

    @Override
    public void runPendingAnimations() {
        boolean removalsPending = !pendingRemovals.isEmpty();
        boolean movementsPending = !pendingMoves.isEmpty();
        boolean changesPending = !pendingChanges.isEmpty();
        boolean additionsPending = !pendingAdditions.isEmpty();
        if (!removalsPending && !movementsPending && !additionsPending && !changesPending) {
            // nothing to animate
            return;
        }
        // First, remove stuff
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        // Next, move stuff
        if (movementsPending) {
            // The batch is visible to endAnimation and isRunning only while this loop starts its
            // animators; afterwards it is emptied and dropped, and runningAnimators alone tracks
            // progress.
            final ArrayList<MoveInfo> moves = new ArrayList<>();
            moves.addAll(pendingMoves);
            movesBatches.add(moves);
            pendingMoves.clear();
            for (MoveInfo m : moves) {
                animateMoveImpl(m.holder, m.fromX, m.fromY, m.toX, m.toY);
            }
            moves.clear();
            movesBatches.remove(moves);
        }
        // Next, change stuff, to run in parallel with move animations
        if (changesPending) {
            final ArrayList<ChangeInfo> changes = new ArrayList<>();
            changes.addAll(pendingChanges);
            changesBatches.add(changes);
            pendingChanges.clear();
            for (ChangeInfo change : changes) {
                animateChangeImpl(change);
            }
            changes.clear();
            changesBatches.remove(changes);
        }
        // Next, add stuff
        if (additionsPending) {
            final ArrayList<RecyclerView.ViewHolder > additions = new ArrayList<>();
            additions.addAll(pendingAdditions);
            additionsBatches.add(additions);
            pendingAdditions.clear();
            for (RecyclerView.ViewHolder holder : additions) {
                animateAddImpl(holder);
            }
            additions.clear();
            additionsBatches.remove(additions);
        }
    }

    /**
     * The slide distance is always 10 dp plus the measured height, whatever animateAdd preset;
     * updateAddAnimation reduces it to 0 while fading the row in.
     */
    void animateAddImpl(final RecyclerView.ViewHolder holder) {
        int height = holder.itemView.getMeasuredHeight();
        long distanceY = AndroidUtilities.dp(10) + height;

        ValueAnimator animator = ValueAnimator.ofFloat(
                0.0f, 1.0f)
                .setDuration(DEFAULT_DURATION);

        runningAnimators.put(holder, animator);
        animator.setInterpolator(interpolator);

        animator.addUpdateListener(animation -> {
            updateAddAnimation(holder, distanceY, animation);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancelled add still reaches onAnimationEnd, which restores alpha and
                // dispatches the finished callback.
                holder.itemView.setTranslationX(0f);
                holder.itemView.setTranslationY(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (holder.itemView instanceof ChatMessageCell) {
                    ((ChatMessageCell) holder.itemView).animationView.reset();
                }
                // Resetting to 0 makes later removals, moves and changes use DEFAULT_DURATION
                // until another add records a distance.
                lastTranslationDistance = 0;
                holder.itemView.setAlpha(1.0f);
                dispatchAddFinished(holder);
                runningAnimators.remove(holder);
                dispatchIfIdle();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                dispatchAddStarting(holder);
            }
        });
        animator.start();
    }

    void animateChangeImpl(final ChangeInfo changeInfo) {
        final RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
        // For the holder at adapter position 0, nothing moves. The change is reported finished at
        // once, or when the animator already registered for that holder ends. Within one pass,
        // removals and moves have been started by this point but additions have not.
        if (canAnimateHolder(newHolder) && newHolder != null && newHolder.getAdapterPosition() == 0) {
            // the top holder finishes its change only after its own running animation ends
            Animator listener = runningAnimators.get(newHolder);
            if (listener == null) {
                dispatchChangeFinished(changeInfo.newHolder, false);
                dispatchIfIdle();
            } else {
                listener.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dispatchChangeFinished(changeInfo.newHolder, false);
                        dispatchIfIdle();
                    }
                });
            }
        } else {
            // Other holders use the same distance-scaled duration as moves, applied to the old
            // holder's view, which animateChange already offset by this delta.
            final float deltaY = changeInfo.fromY - changeInfo.toY;
            long duration;
            if (lastTranslationDistance > 0) {
                duration = (long) Math.abs(DEFAULT_DURATION / (float) lastTranslationDistance * deltaY);
            } else {
                duration = DEFAULT_DURATION;
            }
            if (duration > DEFAULT_DURATION) {
                duration = DEFAULT_DURATION;
            }

            final RecyclerView.ViewHolder oldHolder = changeInfo.oldHolder;
            ObjectAnimator animator = ObjectAnimator.ofFloat(oldHolder.itemView, "translationY", deltaY, 0)
                    .setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(animation -> onChangeOldUpdate(oldHolder, animation));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    oldHolder.itemView.setTranslationY(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dispatchChangeFinished(changeInfo.newHolder, false);
                    runningAnimators.remove(oldHolder);
                    dispatchIfIdle();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    dispatchChangeStarting(oldHolder, true);
                }
            });
            runningAnimators.put(oldHolder, animator);
            animator.start();
        }

    }

    void animateMoveImpl(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final float deltaY = fromY - toY;
        long duration;
        if (lastTranslationDistance > 0) {
            duration = (long) Math.abs(DEFAULT_DURATION / (float) lastTranslationDistance * deltaY);
        } else {
            duration = DEFAULT_DURATION;
        }
        if (duration > DEFAULT_DURATION) {
            duration = DEFAULT_DURATION;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, "translationY", deltaY, 0)
                .setDuration(duration);
        runningAnimators.put(holder, animator);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> onMoveUpdate(holder, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                holder.itemView.setTranslationY(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dispatchMoveFinished(holder);
                runningAnimators.remove(holder);
                dispatchIfIdle();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                dispatchMoveStarting(holder);
            }
        });
        animator.start();
    }

    /**
     * Ends the part of each change record that involves holder, and drops a record once neither
     * its old nor its new holder is left.
     */
    private void removeChangeInfosFor(List<ChangeInfo> infos, RecyclerView.ViewHolder holder) {
        for (int i = infos.size() - 1; i >= 0; i--) {
            final ChangeInfo changeInfo = infos.get(i);
            if (endChangeForHolder(changeInfo, holder)) {
                if (changeInfo.oldHolder == holder) {
                    changeInfo.oldHolder = null;
                }
                if (changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                    infos.remove(changeInfo);
                }
            }
        }
    }

    private void clearChangeInfo(ChangeInfo changeInfo) {
        if (changeInfo.oldHolder != null) {
            endChangeForHolder(changeInfo, changeInfo.oldHolder);
        }
        if (changeInfo.newHolder != null) {
            endChangeForHolder(changeInfo, changeInfo.newHolder);
        }
    }

    /**
     * newHolder is checked first, so when one holder fills both slots, as when a view is rebound
     * in place, only newHolder is cleared and the callback reports oldItem false. Returns false
     * when the holder is in neither slot.
     */
    private boolean endChangeForHolder(ChangeInfo changeInfo, RecyclerView.ViewHolder item) {
        boolean oldItem = false;
        if (changeInfo.newHolder == item) {
            changeInfo.newHolder = null;
        } else if (changeInfo.oldHolder == item) {
            changeInfo.oldHolder = null;
            oldItem = true;
        } else {
            return false;
        }
        resetViewTransforms(item.itemView);
        dispatchChangeFinished(item, oldItem);
        return true;
    }

    /**
     * value runs from 0 to 1 and translation goes from height to 0. For type 0 the offset slides
     * from maxOffset to the default offset: maxOffset 850, default 100 and value 0.5 give 850 -
     * 750 * 0.5 = 475. Type 13 stays at alpha 0 throughout and becomes visible only when the end
     * listener sets alpha 1.
     */
    private void updateAddAnimation(RecyclerView.ViewHolder holder, long height, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        float position = (1f - value) * height;
        holder.itemView.setTranslationY(position);

        View view = holder.itemView;
        if (view instanceof ChatMessageCell) {
            ChatMessageCell cell = (ChatMessageCell) view;
            MessageObject messageObject = cell.getMessageObject();
            if (messageObject.type == 13) {
                cell.setAlpha(0f);
            } else {
                if (messageObject.type == 0) {
                    int maxOffset = cell.getMeasuredWidth() - AndroidUtilities.dp(50);
                    int position1 = (int) (maxOffset - (maxOffset - cell.getDefaultOffset()) * value);
                    cell.animationView.offset = position1;
                }
                cell.setAlpha(value);
            }
            cell.requestLayout();
            cell.invalidate();
        }
        // Invoked on every frame with the same 0 to 1 progress, after the view has been updated.
        onAnimationProgress(holder, value);
    }


    /**
     * Record of one queued move, with fromY already including the view's earlier translation.
     */
    private static class MoveInfo {
        public RecyclerView.ViewHolder  holder;
        public int fromX, fromY, toX, toY;
        MoveInfo(RecyclerView.ViewHolder  holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    /**
     * Pairs the holders of one change; endChangeForHolder nulls each slot as it finishes, and a
     * record with both slots null is dropped.
     */
    private static class ChangeInfo {
        public RecyclerView.ViewHolder oldHolder, newHolder;
        public int fromX, fromY, toX, toY;
        private ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
        }
        ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
            this(oldHolder, newHolder);
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }

        @Override
        public String toString() {
            return "ChangeInfo{" +
                    "oldHolder=" + oldHolder +
                    ", newHolder=" + newHolder +
                    ", fromX=" + fromX +
                    ", fromY=" + fromY +
                    ", toX=" + toX +
                    ", toY=" + toY +
                    '}';
        }
    }
}
