/*
 * Drives the shared full-screen media viewer from one moment cell in the album list. A plain tap
 * opens the moment's detail page, and so does an image tap that comes without a view. Otherwise
 * findMediaIndex flattens the files of every non-audio moment into mediaFiles and mediaItems, two
 * lists kept in step, and the viewer's provider callbacks index both with the same number. As the
 * user pages, the provider retitles the viewer, rebinds its footer and scrolls the album list to
 * match. It also loads the next page at the last item and runs the long-press save, share and
 * delete menu.
 */
package org.welnovel.ui.moment.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.NullProvider;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.moment.cells.MomentFeedCell;
import org.welnovel.ui.moment.componets.MomentFooterView;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.ui.PersonAlbumActivity.AlbumAdapter;

/**
 * One instance per bound feed cell. position is the adapter row, so the cell's moment sits at
 * moments index position - 2, because rows 0 and 1 are the header and the camera entry.
 */
class AlbumMediaCallback implements MomentFeedCell.MomentCellDelegate {
    final int position;
    final AlbumAdapter adapter;
    /**
     * Filled by findMediaIndex and kept parallel to mediaItems: entry i of both lists describes
     * the same file, and the viewer passes that shared index back to every provider callback.
     */
    ArrayList<MomentFileDM> mediaFiles;
    List<AlbumAdapter.MediaItem> mediaItems;

    /**
     * Rebuilds mediaItems from the adapter's current moments and mediaFiles from them, then
     * returns the index of the file whose key equals fid. With no match it returns 0, and with
     * duplicate keys the last match wins because the loop never stops early. Example: three
     * moments with 2, 0 and 3 files give five items, and the first file of the third moment is at
     * index 2.
     */
    final int findMediaIndex(String fid) {
        int moreIndex = 0;
        mediaItems = adapter.buildMediaItems();
        mediaFiles = new ArrayList<>();
        for (int i = 0; i < mediaItems.size(); i++) {
            MomentFileDM momentFileDM = mediaItems.get(i).momentFile;
            mediaFiles.add(momentFileDM);
            if (momentFileDM.getFileKey().equals(fid)) {
                moreIndex = i;
            }
        }
        return moreIndex;
    }

    AlbumMediaCallback(final AlbumAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onMomentClick() {
        // Opens the detail page for the moment at position - 2 through buildMomentBundle.
        adapter.openMoment(position);
    }

    @Override
    public void onImageUpdate(BackupImageView imageView, final String fid) {
        // Without an image view, getThumbInfo below would have no view to measure, so the tap
        // falls back to the moment's detail page.
        if (imageView == null) {
            adapter.openMoment(position);
            return;
        }
        // Must run before openPhoto, because it fills mediaFiles and mediaItems, which the viewer
        // and every provider callback read.
        int currentMediaIndex = findMediaIndex(fid);
        // One footer view serves all pages of this viewer session; onIndexChanged rebinds it to
        // the moment of the item now shown.
        MomentFooterView bottomView = adapter.createBottomLayout();

        // Each call goes through getInstance, so these settings configure the same viewer object
        // that openPhoto then shows.
        MomentMediaViewer.getInstance().setParentActivity(adapter.getActivity().getParentActivity());
        MomentMediaViewer.getInstance().setAutoPlayWhenDownloaded(true);
        MomentMediaViewer.getInstance().setCustomTitle(true);
        View actionbar = MomentMediaViewer.getInstance().getActionBar();
        if (actionbar != null) {
            actionbar.setVisibility(View.VISIBLE);
        }
        MomentMediaViewer.getInstance().setCustomView(bottomView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        // Opens at currentMediaIndex in the flattened list. Every index passed to the callbacks
        // below is a position in mediaFiles and mediaItems.
        MomentMediaViewer.getInstance().openPhoto(mediaFiles, currentMediaIndex, new MomentMediaViewer.EmptyMediaProvider() {

            @Override
            public void willHideViewer() {
                // Closing the viewer also dismisses whatever dialog the album page is showing at
                // that moment.
                adapter.getActivity().dismissCurrentDialog();
            }

            @Override
            public boolean canSwipeToClose() {
                return false;
            }

            @Override
            public Bitmap getThumbBitmap(int index) {
                // An out-of-range index yields null rather than an exception; mediaFiles can
                // shrink after a delete.
                if (index >= 0 && index < mediaFiles.size()) {
                    MomentFileDM momentDM = mediaFiles.get(index);
                    return adapter.getActivity().getMomentsController().resolveFileBitmap(momentDM);
                }
                return null;
            }

            @Override
            @SuppressLint("CheckResult")
            public void onLongPress(int index) {
                // Audio files get no menu. The last argument to showMomentFileMenu tells it
                // whether the item's moment uid equals the signed-in client user id.
                final AlbumAdapter.MediaItem item = mediaItems.get(index);
                if (item.momentFile.isAudio()) return;
                final MomentFileDM momentFileDM = item.momentFile;
                MomentMediaHelper.getInstance().showMomentFileMenu(momentFileDM, adapter.context, adapter.getActivity(), (anchor, which) -> {
                    onMenuSelected(item, index, anchor, which);
                }, mediaItems.get(index).momentDM.getUid() == adapter.getActivity().getUserConfig().getClientUserId());
            }

            @Override
            public boolean shouldLoopVideo() {
                return false;
            }

            @Override
            public void onIndexChanged(final int index) {
                // Any index beyond the current mediaItems is ignored.
                if (index >= mediaItems.size()) return;
                final AlbumAdapter.MediaItem item = mediaItems.get(index);
                // Finds the shown item's moment in the album list. Its adapter row is the moment
                // index plus 2, because of the header and camera rows. Example: a moment at
                // moments index 3 scrolls the list to row 5. If no moment matches, listPosition
                // stays -1 and the list does not scroll.
                int listPosition = -1;
                for (int i = 0; i < adapter.getActivity().moments.size(); i++) {
                    if (adapter.getActivity().moments.get(i).getMid() == item.momentDM.getMid()) {
                        listPosition = i + 2;
                        break;
                    }
                }
                if (listPosition != -1 && adapter.getActivity().layoutManager != null) {
                    adapter.getActivity().layoutManager.smoothScrollToPosition(adapter.getActivity().recyclerView, null, listPosition);
                }
                final MomentFileDM momentFileDM = item.momentFile;
                final MomentDM momentDM = item.momentDM;
                // The listener is replaced on every page change, so the footer's jump always opens
                // the moment now shown.
                bottomView.setJumpToDetailListener(() -> {
                    openMomentFromViewer(momentDM);
                });
                bottomView.bind(momentDM);
                // Images show "n of total" within their own moment, using mediaIndex + 1 and
                // totalCount; the second of four images in one moment gives 2 and 4. Videos and
                // audio show a type label instead.
                String timeInfo = MomentMediaHelper.getInstance().formatPostDate(momentDM.getPostTime());
                String fileInfo = "";
                if (momentFileDM.isVideo()) {
                    fileInfo = LocaleController.getString("video", org.welnovel.messenger.web.R.string.Videos);
                } else if (momentFileDM.isAudio()) {
                    fileInfo = LocaleController.getString("audio", org.welnovel.messenger.web.R.string.RecordAudio);
                } else {
                    fileInfo = LocaleController.formatString("Of", org.welnovel.messenger.web.R.string.Of, item.mediaIndex + 1, item.totalCount);
                }
                MomentMediaViewer.getInstance().setTitle(timeInfo, fileInfo);

                // reaching the last item loads the next page of moments
                if (mediaFiles.size() - index == 1 && adapter.hasMoreData) {
                    // Cleared before the request, so further index changes on the last item cannot
                    // start a second load; the callback restores it from whether the page was
                    // non-empty. Example: with five files, index 4 gives 5 - 4 == 1 and starts the
                    // load.
                    adapter.hasMoreData = false;
                    adapter.getActivity().loadMoreWith(list -> {
                        adapter.hasMoreData = list.size() != 0;
                        // Both lists are rebuilt on a worker thread, then the viewer receives the
                        // new mediaFiles on the UI thread and stays at the same index.
                        new Thread(() -> {
                            findMediaIndex(fid);
                            AndroidUtilities.runOnUIThread(() -> {
                                MomentMediaViewer.getInstance().updatePhotos(mediaFiles, index);
                            });
                        }).start();
                    });
                }

                Log.i("MomentAlbum", "index:" + index + ", size:" + mediaFiles.size());
            }

            private void onMenuSelected(final AlbumAdapter.MediaItem item, final int index, View anchor, int id) {
                // A null file sends the save option to the PleaseDownload alert; share still
                // receives the value as it is.
                final File file = item.momentFile.getFileIfExist();
                adapter.getActivity().dismissCurrentDialog();
                // Menu ids: 0 saves the file to pictures, 1 shares it, and 2 asks before deleting
                // its moment.
                switch (id) {
                    case 0: {
                        if (file != null) {
                            // When requestPermission returns false the method returns and the save
                            // is left to the callback; when it returns true the save runs directly
                            // below. On both paths the loading animation shows only if
                            // saveImageToPictures reports success.
                            if (!AndroidUtilities.requestPermission(adapter.getActivity(), 153, (requestCode, permissions, grantResults) -> {
                                if (MomentMediaHelper.getInstance().saveImageToPictures(file)) {
                                    LottieLoadingDialog loading = new LottieLoadingDialog(adapter.getActivity().getParentActivity());
                                    adapter.getActivity().showDialog(loading);
                                    loading.play();
                                }
                            })) {
                                return;
                            }
                            if (MomentMediaHelper.getInstance().saveImageToPictures(file)) {
                                LottieLoadingDialog loading = new LottieLoadingDialog(adapter.getActivity().getParentActivity());
                                adapter.getActivity().showDialog(loading);
                                loading.play();
                            }
                        } else {
                            AlertDialog2.AlertDialogBuilder alertDialogBuilder = new AlertDialog2.AlertDialogBuilder(adapter.context);
                            alertDialogBuilder.setTitle(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName));
                            alertDialogBuilder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), null);
                            alertDialogBuilder.setMessage(LocaleController.getString("PleaseDownload", org.welnovel.messenger.web.R.string.PleaseDownload));
                            alertDialogBuilder.show();
                        }
                    }
                    break;
                    case 1: {
                        // Closes the viewer first, then passes both the model and the local file,
                        // which may be null, to shareMomentFile.
                        MomentMediaViewer.getInstance().close(false);
                        MomentFileDM resDm = item.momentFile;
                        MomentMediaHelper.getInstance().shareMomentFile(adapter.getActivity(), resDm, adapter.context, file);
                        break;
                    }
                    case 2: {
                        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(adapter.getActivity().getParentActivity());
                        builder.setTitle("Tuber");
                        builder.setMessage(LocaleController.getString("AreSureDelete", org.welnovel.messenger.web.R.string.AreSureDelete));
                        builder.setPositiveButton(LocaleController.getString("Delete", org.welnovel.messenger.web.R.string.Delete), (dialog, which) -> {
                            // On confirm, the item is read again by index from the mediaItems
                            // current at that time. Deleting removes the whole moment, so all of
                            // its files leave the rebuilt lists, not just the one that was
                            // long-pressed.
                            final AlbumAdapter.MediaItem item2 = mediaItems.get(index);
                            long deleteMid = item2.momentDM.getMid();
                            int removeIndex = -1;
                            // The loop does not break, so the last moment with this mid is the one
                            // removed.
                            for (int i = 0; i < adapter.getActivity().moments.size(); i++) {
                                MomentDM moment = adapter.getActivity().moments.get(i);
                                if (moment.getMid() == deleteMid) {
                                    removeIndex = i;
                                }
                            }
                            // Order: update the local list and redraw, notify other screens with
                            // momentDeleted, send the server delete with its errors ignored, and
                            // finally hand the viewer the shorter list at the same index. This
                            // page's own momentDeleted handler then finds no moment with that mid
                            // and changes nothing.
                            if (removeIndex != -1) {
                                adapter.getActivity().moments.remove(removeIndex);
                                mediaItems = adapter.buildMediaItems();
                                mediaFiles = new ArrayList<>();
                                for (int i = 0; i < mediaItems.size(); i++) {
                                    mediaFiles.add(mediaItems.get(i).momentFile);
                                }
                                adapter.getActivity().adapter.notifyDataSetChanged();
                                adapter.getActivity().getNotificationCenter().postNotificationName(NotificationCenter.momentDeleted, deleteMid);
                                adapter.getActivity().getMomentsController().deleteMoment(deleteMid, new NullProvider(), new ExceptionIgnoringCallback());
                                MomentMediaViewer.getInstance().updatePhotos(mediaFiles, index);
                            }
                        });
                        builder.setButtonColors(Theme.getColor("dialogButton"), Theme.getColor("text_important"));
                        builder.setNegativeButton(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), null);
                        adapter.getActivity().showDialog(builder.create());
                        break;
                    }

                }
            }

            private void openMomentFromViewer(MomentDM momentDM) {
                // Closes the viewer before pushing the detail page; uid is cast to int, as in
                // buildMomentBundle.
                MomentMediaViewer.getInstance().close(false);
                Bundle args = new Bundle();
                args.putLong("mid", momentDM.getMid());
                args.putInt("uid", (int) momentDM.getUid());
                adapter.getActivity().presentFragment(new MomentDetailActivity(args));
            }

            @Override
            public MomentMediaViewer.ThumbInfo getThumbInfo(int index) {
                Rect globalRect = new Rect();
                // Only the item the viewer was opened from maps back to the tapped thumbnail, and
                // only while that view is at least partly on screen; every other index returns
                // null.
                if (imageView.getGlobalVisibleRect(globalRect) && index == currentMediaIndex) {
                    int[] coords = new int[2];
                    MomentMediaViewer.ThumbInfo thumbInfo = new MomentMediaViewer.ThumbInfo();
                    imageView.getLocationInWindow(coords);
                    thumbInfo.viewX = coords[0];
                    thumbInfo.viewY = coords[1] - 0;
                    thumbInfo.parentView = imageView;
                    thumbInfo.imageReceiver = imageView.getImageReceiver();
                    thumbInfo.thumb = imageView.getImageReceiver().getBitmap();
                    thumbInfo.type = -1;
                    thumbInfo.scale = imageView.getScaleX();
                    return thumbInfo;
                }
                return null;
            }
        });
    }
}
