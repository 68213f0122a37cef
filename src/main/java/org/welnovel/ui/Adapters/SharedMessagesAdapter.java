package org.welnovel.ui.Adapters;

import android.content.Context;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.SharedMediaData;

/**
 * A list of the loaded shared media of one kind (the cloud disk's photos, videos, files, music or
 * links): its data, the selection (side 0: the dialog's own messages, side 1: another dialog's,
 * each by message id) and whether rows show a check to pick them.
 */
public abstract class SharedMessagesAdapter extends RecyclerView.Adapter {

    protected final Context context;
    protected final int mediaType;
    protected SharedMediaData mediaData;
    protected SparseArray<SparseArray<MessageObject>> selectedFiles;
    protected boolean selectable;
    protected long dialogId;

    SharedMessagesAdapter(Context context, int mediaType) {
        this.context = context;
        this.mediaType = mediaType;
    }

    public void setMediaData(SharedMediaData mediaData) {
        this.mediaData = mediaData;
    }

    public void setSelectedFiles(SparseArray<SparseArray<MessageObject>> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
    }

    /** The data changed (a page loaded, a message came or went): the rows are built again. */
    public void update() {
        notifyDataSetChanged();
    }

    protected int messageCount() {
        return mediaData == null ? 0 : mediaData.messages.size();
    }

    protected MessageObject messageAt(int index) {
        return index >= 0 && index < messageCount() ? mediaData.messages.get(index) : null;
    }

    protected boolean isSelected(MessageObject message) {
        if (message == null || selectedFiles == null) {
            return false;
        }
        SparseArray<MessageObject> side = selectedFiles.get(message.getDialogId() == dialogId ? 0 : 1);
        return side != null && side.get(message.getId()) != null;
    }
}
