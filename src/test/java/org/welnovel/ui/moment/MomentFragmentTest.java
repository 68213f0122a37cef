/*
 * Exercises the moments timeline against the stub server. Most tests post moments through
 * MomentsProtoController, wait until the server's moments service holds them, then open Discover
 * and Moments and drive the screen. Other users' comments and votes go straight to the server's
 * gRPC comment service over a plaintext channel to localhost, shut down right after. Private
 * views, delegates and the viewer's parts are reached by field reflection. The screen is drawn
 * onto throwaway 320x470 bitmaps where a test needs draw regions or loaded pictures. Tests that
 * open a profile finish it before returning.
 */
package org.welnovel.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.moment.cells.MomentItemView;
import org.welnovel.ui.moment.componets.CommentBarView;
import org.welnovel.ui.moment.componets.MultiImageView;
import org.welnovel.ui.moment.ui.MomentFragment;
import org.welnovel.ui.moment.ui.MomentMessageFragment;
import org.welnovel.ui.moment.ui.MomentsSendActivity;
import org.welnovel.ui.moment.viewholder.MomentAdapter2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.grpc.CallOptions;
import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;
import kotlin.Unit;
import srv.comment.CommentInfo;
import srv.comment.CommentStub;
import srv.schema.MomentResponse;
import stubs.server.AdHandlers;
import stubs.server.Store;

/**
 * On the moments timeline (Discover, Moments) a moment is liked and commented on,
 * and deleted; a moment's photo opens full screen; a contact's comment shows in the new-notifications bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentFragmentTest extends SignedInScreen {

    /** Taps the moment's "..." and gives the popup's item (its clickable row). */
    private View popupItem(MomentFragment moments, String item) {
        // Only the first moment cell found is used, so callers keep to timelines where that cell
        // is the moment they mean.
        MomentItemView cell = first(moments.getFragmentView(), MomentItemView.class);
        tap((View) field(cell, MomentItemView.class, "dotsView"));
        // The popup is held by the timeline's adapter and is read only after the tap on the dots
        // has shown it.
        PopupWindow popup = ((MomentAdapter2) field(moments, MomentFragment.class, "adapter")).popupWindow;
        // find gives the item's label; its parent is the clickable row, which is what tapping or
        // performClick needs.
        return (View) AppStart.find(popup.getContentView(), item).getParent();
    }

    @Test
    public void momentIsLikedAndCommented() {
        // Type 0 with privacy "1" is how every text moment in these tests is posted; the three
        // callbacks do nothing with what they get.
        MomentsProtoController.getInstance(0).sendTextMoment(MomentResponse.newBuilder().setContent("Sunny day")
                .setType(0).setPrivacy("1"), m -> null, m -> null, e -> null, false);
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty());
        // The server holds only this one moment, so its first entry gives the id that the comments
        // are looked up by.
        long mid = server.moments().momentsOf(me.id).get(0).getMid();
        openDiscover();
        touch(shown("Moments"));
        MomentFragment moments = waitForScreen(MomentFragment.class);
        shown("Sunny day");

        tap(popupItem(moments, "Like"));
        // The like reaches the server as an entry in the moment's comments, so it is counted
        // there.
        waitFor(() -> server.moments().commentsOf(mid).size() == 1);
        // a vote (type 2) that likes (operation 1)
        assertEquals(2, server.moments().commentsOf(mid).get(0).getCommentType());
        assertEquals(1, server.moments().commentsOf(mid).get(0).getOperation());

        // Lets the screen settle after the like before the popup is opened a second time.
        AppStart.settle(600);
        // typed and sent in one go: this host has no soft keyboard, and the screen closes the bar
        // at its next layout when it finds the keyboard closed
        popupItem(moments, "Comment").performClick();
        CommentBarView bar = first(moments.getFragmentView(), CommentBarView.class);
        first(bar, EditText.class).setText("Lovely");
        AppStart.find(bar, "Send").performClick();
        waitFor(() -> server.moments().commentsOf(mid).size() == 2);
        List<CommentInfo> comments = server.moments().commentsOf(mid);
        // The like is the first entry, so the typed comment is the second, at index 1.
        assertEquals("Lovely", comments.get(1).getContent());
        assertEquals(me.id, comments.get(1).getUid());
        // the commented row shows it at once
        waitFor(() -> showsComment(moments.getFragmentView(), "Lovely"));
    }

    /** A like the server took is kept on the stored moment, which the timeline shows first when it opens again. */
    @Test
    public void likedMomentIsStoredAsLiked() {
        MomentsProtoController.getInstance(0).sendTextMoment(MomentResponse.newBuilder().setContent("Sunny day")
                .setType(0).setPrivacy("1"), m -> null, m -> null, e -> null, false);
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty());
        openDiscover();
        touch(shown("Moments"));
        MomentFragment moments = waitForScreen(MomentFragment.class);
        shown("Sunny day");

        tap(popupItem(moments, "Like"));
        // This reads the locally stored first page rather than the server, and waits until its
        // first moment is marked as upvoted.
        waitFor(() -> MomentsProtoController.getInstance(0).queryMomentsPage(1).get(0).isUpvote());
    }

    /** A moment's photo opens full screen with its picture drawn. */
    @Test
    public void photoOpensFullScreenWithItsPicture() throws Exception {
        // The image callbacks return Unit.INSTANCE, the Kotlin Unit value, where the text moments'
        // callbacks return null.
        MomentsProtoController.getInstance(0).sendImageMoment(MomentResponse.newBuilder().setContent("Beach")
                .setType(MomentsSendActivity.TYPE_IMAGES).setPrivacy("1"), List.of(picture("beach.png")),
                m -> Unit.INSTANCE, m -> Unit.INSTANCE, e -> null, false);
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty());
        openDiscover();
        touch(shown("Moments"));
        MomentFragment moments = waitForScreen(MomentFragment.class);
        shown("Beach");
        MultiImageView images = first(moments.getFragmentView(), MultiImageView.class);
        // the screen drawn, as a device draws it: the viewer opens from the thumbnail's drawn place
        waitFor(() -> {
            root().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
            return !images.getImageView().isEmpty() && images.getImageView().get(0).getImageReceiver().getDrawRegion().width() > 0;
        });
        // The tap comes only after the wait above has found a drawn thumbnail with a non-empty
        // draw region.
        tap(images.getImageView().get(0));
        // The viewer is one shared instance, so it is closed at the end of the test.
        MomentMediaViewer viewer = MomentMediaViewer.getInstance();
        View window = (View) field(viewer, MomentMediaViewer.class, "windowView");
        ImageReceiver picture = (ImageReceiver) field(viewer, MomentMediaViewer.class, "currentReceiver");
        // The full-screen window is drawn on each check until its current picture has a width and
        // height, which shows the image was loaded and not just its placeholder.
        waitFor(() -> {
            window.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
            return picture.getImageWidth() > 0 && picture.getImageHeight() > 0;
        });
        viewer.close(false);
    }

    /** A moment whose picture is the QR code of the text, opened from the timeline and scanned ("Scan QR code in picture"). */
    private MomentFragment scanQrInPicture(String text) throws Exception {
        // The picture is written into the test's folder as a PNG and posted as the moment's only
        // image.
        File qr = new File(folder.getRoot(), "qr.png");
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Each module of the 300x300 matrix becomes an opaque black pixel and every other
                // pixel opaque white.
                bitmap.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        try (FileOutputStream out = new FileOutputStream(qr)) {
            // PNG is lossless, so the quality argument of 100 does not change the pixels the
            // scanner reads.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MomentsProtoController.getInstance(0).sendImageMoment(MomentResponse.newBuilder().setContent("Menu")
                .setType(MomentsSendActivity.TYPE_IMAGES).setPrivacy("1"), List.of(qr),
                m -> Unit.INSTANCE, m -> Unit.INSTANCE, e -> null, false);
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty());
        openDiscover();
        touch(shown("Moments"));
        MomentFragment moments = waitForScreen(MomentFragment.class);
        shown("Menu");
        MultiImageView images = first(moments.getFragmentView(), MultiImageView.class);
        waitFor(() -> {
            root().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
            return !images.getImageView().isEmpty() && images.getImageView().get(0).getImageReceiver().getDrawRegion().width() > 0;
        });
        tap(images.getImageView().get(0));
        ((MomentMediaViewer.MediaProvider) field(MomentMediaViewer.getInstance(), MomentMediaViewer.class, "provider")).onLongPress(0);
        // The menu is a dialog, and the test waits until it shows the scan item before tapping it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Scan QR code in picture") != null);
        tap(AppStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Scan QR code in picture"));
        AppStart.settle(500);
        return moments;
    }

    /** "Scan QR code in picture" in the viewer opened from the timeline opens the code, the timeline kept. */
    @Test
    public void qrCodeInPictureOpensFromTheTimeline() throws Exception {
        MomentFragment moments = scanQrInPicture("https://example.com/menu");
        // The scanned link leaves the app as a started activity whose data is exactly the encoded
        // text.
        assertEquals("https://example.com/menu", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        // The scan must leave the timeline as the current screen.
        assertSame(moments, current());
    }

    /** A user's code in a moment's picture goes to the app, which opens the user's profile as its scanner does. */
    @Test
    public void usersCodeInPictureOpensTheirProfile() throws Exception {
        Store.User bob = addUser("Bob");
        // The code's text is a fixed path followed by the Base64 of the user's id, a dash and a
        // fixed suffix. For an id of 5, the part after the path is the Base64 of "5-k3v9qa".
        MomentFragment moments = scanQrInPicture("u.app.example/qr/u/" + java.util.Base64.getEncoder().encodeToString((bob.id + "-k3v9qa").getBytes()));
        android.content.Intent link = Shadows.shadowOf(activity).getNextStartedActivity();
        // A user's code does not go to the browser: it starts the app's own LaunchActivity.
        assertEquals(org.welnovel.ui.LaunchActivity.class.getName(), link.getComponent().getClassName());
        // the app's one LaunchActivity (singleTask) gets the link, as the system hands it
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, link);
        // The profile counts as open once a screen other than the timeline has a view and that
        // view shows Bob's name.
        waitFor(() -> current() != moments && current().getFragmentView() != null && AppStart.find(current().getFragmentView(), "Bob") != null);
        // the profile hears no more of the app before the next test's app starts
        current().finishFragment(false);
    }

    /** The user's only moment, deleted from the timeline, leaves it at once. */
    @Test
    public void deletedMomentLeavesTheTimelineAtOnce() {
        MomentsProtoController.getInstance(0).sendTextMoment(MomentResponse.newBuilder().setContent("Old news")
                .setType(0).setPrivacy("1"), m -> null, m -> null, e -> null, false);
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty());
        long mid = server.moments().momentsOf(me.id).get(0).getMid();
        openDiscover();
        touch(shown("Moments"));
        MomentFragment moments = waitForScreen(MomentFragment.class);
        shown("Old news");
        // The delete goes through the cell's delegate with the moment's id, bypassing the popup,
        // and the confirmation dialog is then tapped.
        MomentItemView cell = first(moments.getFragmentView(), MomentItemView.class);
        ((MomentItemView.MomentActionDelegate) field(cell, MomentItemView.class, "delegate")).onDeleteMoment(mid, null);
        tap(AppStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        // Checked with no wait, because the moment must leave the timeline as soon as the delete
        // is confirmed.
        assertNull(AppStart.find(moments.getFragmentView(), "Old news"));
        // With the only moment gone, the timeline shows its empty text.
        shown("No moments yet");
    }

    /**
     * A game moment opens its game; the game's link to its own site loads in the game's view, and a
     * link to another site opens in the browser, not beside the game's bridge.
     */
    @Test
    public void gamesLinkToAnotherSiteOpensInTheBrowser() {
        // Type 7 with a game URL makes this a game moment, whose body link opens the game's web
        // screen.
        MomentsProtoController.getInstance(0).sendTextMoment(MomentResponse.newBuilder().setContent("Chess").setType(7).setPrivacy("1")
                .setGame(srv.schema.GameParam.newBuilder().setGameUrl("https://games.example/chess").build()), m -> null, m -> null, e -> null, false);
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty());
        openDiscover();
        touch(shown("Moments"));
        waitForScreen(MomentFragment.class);
        tap(shown("@id/urlBody"));
        android.webkit.WebView web = first(waitForScreen(org.welnovel.ui.GameWebView.class).getFragmentView(), android.webkit.WebView.class);
        // The web view's client is called directly: a link under the game's own site must load in
        // the same view, so it becomes the last loaded URL.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://games.example/chess/level2");
        assertEquals("https://games.example/chess/level2", Shadows.shadowOf(web).getLastLoadedUrl());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/");
        // A link to another site must not load in the game's view, so the last loaded URL is still
        // the game's page.
        assertEquals("https://games.example/chess/level2", Shadows.shadowOf(web).getLastLoadedUrl());
        // Instead, that link goes out as a VIEW intent carrying the other site's address.
        android.content.Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/", browser.getDataString());
    }

    /** A moment deleted in a timeline with an ad row, then the timeline scrolled down: it stays, its rows in order. */
    @Test
    public void deleteInATimelineWithAnAdThenScrollDown() {
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("id", "a1");
        ad.put("nickName", "Corner Bakery");
        ad.put("text", "Fresh bread every morning");
        synchronized (server.store()) {
            server.store().ads = new AdHandlers.Data();
            // The ads here are nested immutable lists: one group holding the one ad.
            server.store().ads.ads.put("timeline_v2", List.of(List.of(ad)));
            server.store().save();
        }
        for (int i = 1; i <= 5; i++) {
            MomentsProtoController.getInstance(0).sendTextMoment(MomentResponse.newBuilder().setContent("Day " + i)
                    .setType(0).setPrivacy("1"), m -> null, m -> null, e -> null, false);
        }
        waitFor(() -> server.moments().momentsOf(me.id).size() == 5);
        // The moment is picked by its content, so the test does not depend on the order of the
        // server's list.
        long mid = server.moments().momentsOf(me.id).stream().filter(m -> m.getContent().equals("Day 5")).findFirst().get().getMid();
        openDiscover();
        touch(shown("Moments"));
        MomentFragment moments = waitForScreen(MomentFragment.class);
        shown("Day 5");
        // The first cell is only used for its delegate; the delete acts on the id given, that of
        // "Day 5".
        MomentItemView cell = first(moments.getFragmentView(), MomentItemView.class);
        ((MomentItemView.MomentActionDelegate) field(cell, MomentItemView.class, "delegate")).onDeleteMoment(mid, null);
        tap(AppStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        // down to the list's end, where the next page and the ads are asked for again
        RecyclerView list = (RecyclerView) field(moments, MomentFragment.class, "recyclerView");
        // Ten scrolls of 200 pixels, each followed by a settle, carry the list to its end so it
        // asks for more pages and ads again.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 200);
            AppStart.settle(300);
        }
        // The timeline must still be the current screen after the scrolling.
        assertSame(moments, current());
        // the rows on the screen, top to bottom
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // Rows are sorted by their top edge, because the list's child order need not be the order
        // on screen.
        rows.sort(java.util.Comparator.comparingInt(View::getTop));
        StringBuilder shown = new StringBuilder();
        for (View row : rows) {
            // Each row is checked against every text in turn, and each text it shows is added in
            // this list's order.
            for (String text : new String[] {"Day 5", "Day 4", "Day 3", "Day 2", "Day 1", "Corner Bakery"}) {
                if (AppStart.find(row, text) != null) {
                    shown.append(text).append(';');
                }
            }
        }
        // The shown texts must end with "Day 1;" and appear inside "Day 4;Day 3;Day 2;Day 1;". So
        // "Day 2;Day 1;" passes, while "Day 1;Day 2;", "Day 3;Day 1;" or anything naming "Day 5"
        // or the ad fails, and an empty result fails too.
        assertTrue(shown.toString(), shown.toString().endsWith("Day 1;") && "Day 4;Day 3;Day 2;Day 1;".contains(shown));
    }

    /** Scrolled past its cover, the timeline's bar is light under its dark "Moments" title. */
    @Test
    public void scrolledBarReadsItsTitle() {
        // Eight moments make the list long enough for the 3000-pixel scroll below to carry it past
        // the cover.
        for (int i = 1; i <= 8; i++) {
            MomentsProtoController.getInstance(0).sendTextMoment(MomentResponse.newBuilder().setContent("Day " + i)
                    .setType(0).setPrivacy("1"), m -> null, m -> null, e -> null, false);
        }
        waitFor(() -> server.moments().momentsOf(me.id).size() == 8);
        openDiscover();
        touch(shown("Moments"));
        MomentFragment moments = waitForScreen(MomentFragment.class);
        shown("Day 8");
        ((View) field(moments, MomentFragment.class, "recyclerView")).scrollBy(0, 3000);
        AppStart.settle(100);
        // An alpha of 255 means the bar is fully opaque once scrolled.
        assertEquals(255, moments.getActionBar().getBackground().getAlpha());
        int bar = ((android.graphics.drawable.ColorDrawable) moments.getActionBar().getBackground()).getColor();
        // Only the red channels are compared: above 0xc0 for a light bar and below 0x80 for a dark
        // title.
        assertTrue(android.graphics.Color.red(bar) > 0xc0 && android.graphics.Color.red(moments.getActionBar().getTitleTextView().getTextColor()) < 0x80);
    }

    /** A comment's notification row reads when the comment was made, whatever the id of its source. */
    @Test
    public void notificationRowReadsWhenTheCommentWasMade() {
        MomentsProtoController.getInstance(0).sendTextMoment(MomentResponse.newBuilder().setContent("Hello all")
                .setType(0).setPrivacy("1"), m -> null, m -> null, e -> null, false);
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty());
        long mid = server.moments().momentsOf(me.id).get(0).getMid();
        Store.User bob = addUser("Bob");
        // The comment is added straight on the server's gRPC port, as a contact would, not through
        // the app.
        ManagedChannel channel = OkHttpChannelBuilder.forAddress("127.0.0.1", server.moments().getPort()).usePlaintext().build();
        try {
            // Comment type 1 carries text here, where the votes in the other tests use type 2.
            new CommentStub(channel, CallOptions.DEFAULT).addComment(CommentInfo.newBuilder().setMid(mid).setMUid(me.id)
                    .setUid(bob.id).setCommentType(1).setContent("Nice one").setTaskId("bob-1").build());
        } finally {
            // The channel is shut down in finally, so it is closed even when the call throws.
            channel.shutdownNow();
        }
        synchronized (server.store()) {
            // The stored notification's source id is overwritten with a different value, so the
            // row's time cannot come from that id.
            server.store().moments.notifications.get(me.id).get(0).sourceId = 7;
        }
        openDiscover();
        touch(shown("Moments"));
        waitForScreen(MomentFragment.class);
        // The timeline's bar counts the one comment as one new message, and touching it opens the
        // notifications.
        touch(shown("New messages: 1"));
        waitForScreen(MomentMessageFragment.class);
        shown("Nice one");
        // The row must read the time the comment was made, which was moments ago.
        shown("Just now");
    }

    /** One contact's comment reads as one in the timeline's bar, which opens the notifications. */
    @Test
    public void contactsCommentShowsInTheNewNotificationsBar() {
        MomentsProtoController.getInstance(0).sendTextMoment(MomentResponse.newBuilder().setContent("Hello all")
                .setType(0).setPrivacy("1"), m -> null, m -> null, e -> null, false);
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty());
        long mid = server.moments().momentsOf(me.id).get(0).getMid();
        Store.User bob = addUser("Bob");
        ManagedChannel channel = OkHttpChannelBuilder.forAddress("127.0.0.1", server.moments().getPort()).usePlaintext().build();
        try {
            new CommentStub(channel, CallOptions.DEFAULT).addComment(CommentInfo.newBuilder().setMid(mid).setMUid(me.id)
                    .setUid(bob.id).setCommentType(1).setContent("Nice one").setTaskId("bob-1").build());
        } finally {
            channel.shutdownNow();
        }
        openDiscover();
        touch(shown("Moments"));
        waitForScreen(MomentFragment.class);
        touch(shown("New messages: 1"));
        waitForScreen(MomentMessageFragment.class);
        shown("Nice one");
    }

    /** An audio item kept on the device, its play button tapped in the full-screen viewer, plays. */
    @Test
    public void audioOnTheDevicePlaysInTheViewer() throws Exception {
        // a minute-long clip
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        // The clip is an empty file; the shadow media player supplies its length.
        File clip = folder.newFile("clip.m4a");
        org.welnovel.ui.moment.db.dbmodel.MomentFileDM audio = new org.welnovel.ui.moment.db.dbmodel.MomentFileDM();
        audio.setType(3);
        audio.setFileName(clip.getPath());
        audio.setFileKey("clip");
        MomentMediaViewer viewer = MomentMediaViewer.getInstance();
        viewer.setParentActivity(activity);
        // An empty provider is enough for a single item opened straight from the device.
        viewer.openPhoto(new java.util.ArrayList<>(List.of(audio)), 0, new MomentMediaViewer.EmptyMediaProvider());
        View container = (View) field(viewer, MomentMediaViewer.class, "containerView");
        // The viewer's container has to be laid out before a tap position can be computed from its
        // width.
        waitFor(() -> container.getWidth() > 0);
        // The single tap lands at the middle of the container's width and halfway down the display
        // height plus the status bar, where the test expects the play button.
        viewer.onSingleTapConfirmed(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP,
                container.getWidth() / 2f, (org.welnovel.messenger.AndroidUtilities.displaySize.y + org.welnovel.messenger.AndroidUtilities.statusBarHeight) / 2f, 0));
        // Playing alone is not enough: the shared audio player must be playing this clip's file.
        waitFor(() -> org.welnovel.messenger.AudioPlayer.getInstance().isPlaying()
                && org.welnovel.messenger.AudioPlayer.getInstance().isPlayingFile(clip));
        viewer.close(false);
        // The audio player is shared, so playback is stopped here and does not carry on after the
        // viewer is closed.
        org.welnovel.messenger.AudioPlayer.getInstance().stopPlayback();
    }

    /** A down vote's name, shown after the up votes', opens the profile of the one who gave it. */
    @Test
    public void downNameOpensItsUser() {
        MomentsProtoController.getInstance(0).sendTextMoment(MomentResponse.newBuilder().setContent("Hello all")
                .setType(0).setPrivacy("1"), m -> null, m -> null, e -> null, false);
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty());
        long mid = server.moments().momentsOf(me.id).get(0).getMid();
        Store.User bob = addUser("Bob");
        Store.User cal = addUser("Cal");
        ManagedChannel channel = OkHttpChannelBuilder.forAddress("127.0.0.1", server.moments().getPort()).usePlaintext().build();
        try {
            CommentStub comments = new CommentStub(channel, CallOptions.DEFAULT);
            // Bob's vote is an up vote (operation 1) and Cal's a down vote (operation 2).
            comments.addComment(CommentInfo.newBuilder().setMid(mid).setMUid(me.id).setUid(bob.id)
                    .setCommentType(2).setOperation(1).setTaskId("bob-1").build());
            comments.addComment(CommentInfo.newBuilder().setMid(mid).setMUid(me.id).setUid(cal.id)
                    .setCommentType(2).setOperation(2).setTaskId("cal-1").build());
        } finally {
            channel.shutdownNow();
        }
        for (Store.User voter : List.of(bob, cal)) {
            // Both voters are put into the app's user cache so the vote list can show their first
            // names.
            org.welnovel.tgnet.TLRPC.User known = new org.welnovel.tgnet.TLRPC.TL_user();
            known.id = voter.id;
            known.first_name = voter.firstName;
            org.welnovel.messenger.MessagesController.getInstance(0).putUser(known, false);
        }
        openDiscover();
        touch(shown("Moments"));
        MomentFragment moments = waitForScreen(MomentFragment.class);
        org.welnovel.ui.moment.componets.SupportListView votes = (org.welnovel.ui.moment.componets.SupportListView) shown("@id/supportList");
        // The timeline shows up votes only, so Bob's name is the sign that the votes have loaded.
        waitFor(() -> votes.getText().toString().contains("Bob"));
        // the timeline shows up votes only; this view shows the down ones after them when asked to
        votes.setShowDown(true);
        votes.refresh();
        android.text.Spanned text = (android.text.Spanned) votes.getText();
        // Cal's name is found in the refreshed text, and the clickable span over its first letter
        // is clicked as a tap on the name would.
        int at = text.toString().indexOf("Cal");
        text.getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(votes);
        AppStart.settle(500);
        // The profile counts as open once a screen other than the timeline shows Cal's name.
        waitFor(() -> current() != moments && current().getFragmentView() != null
                && AppStart.find(current().getFragmentView(), "Cal") != null);
        // the profile hears no more of the app before the next test's app starts
        current().finishFragment(false);
    }
}
