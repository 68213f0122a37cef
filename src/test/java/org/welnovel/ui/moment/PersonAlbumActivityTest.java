/*
 * Exercises the user's own album and the screens reached from it. openAlbum publishes a text
 * moment straight through MomentsProtoController and keeps its server id in mid. It then goes from
 * the main screen's left action bar item to the Me page and taps "Album". The tests check the
 * listing, a comment sent from the detail screen, and a comment added by a second user over gRPC
 * and shown under "Message". They also cover cover uploads started by a notification, by the
 * camera and by the system gallery, a photo notification opening the composer, and a date cell's
 * text.
 */
package org.welnovel.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder;
import org.welnovel.ui.moment.componets.CommentBarView;
import org.welnovel.ui.moment.ui.ChangeCoverFragment;
import org.welnovel.ui.moment.ui.MomentDetailActivity;
import org.welnovel.ui.moment.ui.MomentMessageFragment;
import org.welnovel.ui.moment.ui.MomentsSendActivity;
import org.welnovel.ui.moment.ui.PersonAlbumActivity;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.ptactivities.MineFragment;

import io.grpc.CallOptions;
import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;
import srv.comment.CommentInfo;
import srv.comment.CommentStub;
import srv.schema.MomentResponse;
import stubs.server.Store;

/**
 * The Me page's "Album" lists the user's own moments; one opens in its
 * detail screen, where a comment is added; a contact's comment on it is listed in the album's
 * "Message" (the moment notifications); a new cover is uploaded; a photo taken goes into a moment.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonAlbumActivityTest extends SignedInScreen {

    /**
     * Server id of the moment openAlbum publishes; it holds a value only after openAlbum has run
     * in the same test.
     */
    private long mid;

    private PersonAlbumActivity openAlbum() {
        // The success and failure callbacks only return null; the test learns the result by
        // polling the server's store instead.
        MomentsProtoController.getInstance(0).sendTextMoment(MomentResponse.newBuilder().setContent("First steps")
                .setType(0).setPrivacy("1"), m -> null, m -> null, e -> null, false);
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty());
        mid = server.moments().momentsOf(me.id).get(0).getMid();
        MainActivity_V2 main = waitForScreen(MainActivity_V2.class);
        // actionBarMenu is private in MainActivity_V2, so it is read reflectively through field,
        // which turns a missing field into an AssertionError.
        tap(((MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getLeftItem());
        waitForScreen(MineFragment.class);
        tap("Album");
        return waitForScreen(PersonAlbumActivity.class);
    }

    @Test
    public void albumListsOwnMoments() {
        PersonAlbumActivity album = openAlbum();
        // The album is opened for the signed-in user, carried in its arguments as the int "uid".
        assertEquals(me.id, album.getArguments().getInt("uid"));
        // reveal scrolls the list up to 20 steps of 200 pixels and fails through waitFor if the
        // moment's text never shows.
        reveal("First steps");
    }

    @Test
    public void momentDetailTakesAComment() {
        openAlbum();
        tap(reveal("First steps"));
        MomentDetailActivity detail = waitForScreen(MomentDetailActivity.class);
        CommentBarView bar = first(detail.getFragmentView(), CommentBarView.class);
        // Waits until the detail screen shows the moment's text before typing into the comment
        // bar.
        waitFor(() -> AppStart.find(detail.getFragmentView(), "First steps") != null);
        first(bar, EditText.class).setText("Well done");
        // Send is looked for only inside the comment bar, not elsewhere on the screen.
        tap(AppStart.find(bar, "Send"));
        waitFor(() -> server.moments().commentsOf(mid).size() == 1);
        assertEquals("Well done", server.moments().commentsOf(mid).get(0).getContent());
        // shown at once on the page that sent it
        waitFor(() -> showsComment(detail.getFragmentView(), "Well done"));
    }

    /** The picture picked as the cover (ChangeCoverFragment's coverImageSelected) is uploaded and kept. */
    @Test
    public void pickedCoverIsUploaded() throws Exception {
        openAlbum();
        // The path of a generated 400 by 300 PNG is posted as if the cover picker had chosen it.
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.coverImageSelected, picture("cover.png").getPath());
        waitFor(() -> {
            // The store is read under its own lock, the same one SignedInScreen takes when it
            // writes users and sessions.
            synchronized (server.store()) {
                return server.store().moments.covers.containsKey(me.id);
            }
        });
    }

    /** A photo taken with the camera the album opened (VideoCaptureFragment's momentPhotoTaken) is published in a new moment. */
    @Test
    public void capturedPhotoIsPublishedInANewMoment() throws Exception {
        openAlbum();
        // Posting the photo path brings up the composer; sending from it must yield a moment with
        // exactly one file.
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.momentPhotoTaken, picture("shot.png").getPath());
        MomentsSendActivity send = waitForScreen(MomentsSendActivity.class);
        tap(send.getActionBar().getMenu().findViewWithTag(1));
        waitFor(() -> server.moments().momentsOf(me.id).stream().anyMatch(m -> m.getFiles().size() == 1));
    }

    @Test
    public void contactsCommentIsListedInNotifications() {
        openAlbum();
        Store.User bob = addUser("Bob");
        // A separate plaintext channel to the moments port lets the test add a comment as Bob on
        // Ann's moment, as another client would; setMUid names the moment's owner.
        ManagedChannel channel = OkHttpChannelBuilder.forAddress("127.0.0.1", server.moments().getPort()).usePlaintext().build();
        try {
            new CommentStub(channel, CallOptions.DEFAULT).addComment(CommentInfo.newBuilder().setMid(mid).setMUid(me.id)
                    .setUid(bob.id).setCommentType(1).setContent("Nice one").setTaskId("bob-1").build());
        } finally {
            // shutdownNow runs in finally, so the channel is closed even when addComment throws.
            channel.shutdownNow();
        }
        // The comment was added after the album opened; "Message" opens MomentMessageFragment,
        // where shown waits for its text.
        tap("Message");
        waitForScreen(MomentMessageFragment.class);
        shown("Nice one");
    }

    /** A photo taken with the camera for the cover is still on the device once its preview opens, to be sent. */
    @Test
    public void photoTakenForTheCoverIsKept() throws Exception {
        openAlbum();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.CAMERA);
        // The cover screen is presented directly on the activity instead of being reached through
        // the album's views.
        activity.presentFragment(new ChangeCoverFragment());
        ChangeCoverFragment cover = waitForScreen(ChangeCoverFragment.class);
        tap("Take photo");
        org.robolectric.shadows.ShadowActivity.IntentForResult camera =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // photoPath is the file the fragment chose for the camera; the test copies a picture there
        // before returning the result.
        File photo = new File((String) field(cover, ChangeCoverFragment.class, "photoPath"));
        // what the camera app writes into the photo's file
        java.nio.file.Files.copy(picture("shot.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // RESULT_OK comes back with no data intent, so the photo can only be found at photoPath.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        AppStart.settle(300);
        assertTrue(photo.exists());
    }

    /** A picture picked in the system gallery (the picker's "Album") becomes the cover. */
    @Test
    public void coverPickedInTheSystemGalleryIsUploaded() throws Exception {
        openAlbum();
        // Both media read permissions are granted up front, so the picker does not stop on a
        // permission request.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        activity.presentFragment(new ChangeCoverFragment());
        waitForScreen(ChangeCoverFragment.class);
        tap("Choose from album");
        waitForScreen(org.welnovel.ui.MediaPickerFragment.class);
        tap("Album");
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        org.robolectric.Shadows.shadowOf(activity).receiveResult(gallery.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture("cover.png"))));
        waitFor(() -> {
            synchronized (server.store()) {
                return server.store().moments.covers.containsKey(me.id);
            }
        });
    }

    /** A one-character date on an album row is shown. */
    @Test
    public void oneCharacterDateIsShown() {
        // The cell is built directly on the activity, without any list or moment behind it.
        org.welnovel.ui.moment.cells.MomentFeedCell row = new org.welnovel.ui.moment.cells.MomentFeedCell(activity);
        row.setDateText(new android.text.SpannableStringBuilder("5"));
        assertEquals("5", ((android.widget.TextView) field(row, org.welnovel.ui.moment.cells.MomentFeedCell.class, "dateView")).getText().toString());
    }
}
