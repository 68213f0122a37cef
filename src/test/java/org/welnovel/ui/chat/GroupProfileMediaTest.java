/*
 * Checks that a file sent in a group can be reached again from the group's profile. The test
 * writes a small file into the test's temporary folder and sends it as a PDF document to the
 * group, whose peer id is the negated chat id. It waits until the chat screen holds a document
 * message with a positive id, then opens the profile from the chat's title. From there it opens
 * the Files tab, long-presses the file's cell and taps "Show in chat" in the sheet.
 */
package org.welnovel.ui.chat;

import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.Cells.SharedDocumentCell;
import org.welnovel.ui.ChatActivity;

/**
 * The group's profile shows its shared media: a file sent in the group is listed under Files, a long
 * press opens its sheet (MediaActionSheet, which asks the profile), and "Show in chat" opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileMediaTest extends GroupScreen {

    @Test
    public void aFileOfTheGroupOpensItsSheetFromTheProfile() throws Exception {
        TLRPC.Chat chat = group("Hikers", contact("Bob"));
        File file = folder.newFile("report.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("the route".getBytes("UTF-8"));
        }
        Bundle args = new Bundle();
        args.putInt("chat_id", chat.id);
        ChatActivity chatScreen = present(new ChatActivity(args));
        TLRPC.Document document = new TLRPC.TL_document();
        document.mime_type = "application/pdf";
        document.size = (int) file.length();
        // The peer is -chat.id because groups are addressed by negated ids.
        SendMessagesHelper.getInstance(0).sendDocument(document, null, file.getPath(), -chat.id, null, null, null, 0);
        // Only a message with a positive id and document media counts, so the wait does not end on
        // a message without one.
        waitFor(() -> chatScreen.messages.stream().anyMatch(m -> m.getId() > 0 && m.messageOwner.media instanceof TLRPC.MessageMediaDocument));

        // the profile, from the chat's title
        tap(chat.title);
        waitFor(() -> current() instanceof GroupProfile_V2);
        tap("Files");
        View row = shown("report.pdf");
        // Climbs from the label to its SharedDocumentCell, since the long press is handled by the
        // cell and not by the text view.
        while (!(row instanceof SharedDocumentCell)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        AppStart.settle(500);
        waitFor(() -> inDialog("Show in chat") != null);
        // The tap is given inside the dialog window's decor view, because the sheet is not part of
        // the fragment's views.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), inDialog("Show in chat"));
        // A chat screen other than the one presented earlier proves the sheet opened the chat
        // anew.
        waitFor(() -> current() instanceof ChatActivity && current() != chatScreen);
    }
}
