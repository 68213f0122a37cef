/*
 * Drives the scanner from the Discover tab with a QR picture placed in the device's gallery,
 * through the media picker, to the PC login page. It then waits until the server's store shows the
 * desktop login holding a session. A second test opens the PC login page directly and checks its
 * title layout using real font metrics.
 */
package org.welnovel.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.ui.MediaPickerFragment;
import org.welnovel.ui.PcLoginFragment;
import org.welnovel.ui.ptactivities.MainActivity_V2;

import stubs.server.QrHandlers;

/**
 * The QR scanner (89) from the Discover tab's scan icon: a code picked from the gallery, a
 * desktop's login code, is confirmed on the PC login page (91).
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanJobsTest extends MainScreenSteps {

    /** The desktop's login code as a picture in the device's gallery; camera and storage allowed. */
    @Override
    protected void configure() {
        try {
            // The encoded text comes from QrHandlers for this test's server, the same store the
            // first test's final wait reads.
            BitMatrix matrix = new QRCodeWriter().encode(QrHandlers.desktopLoginCode(server, "Desktop"), BarcodeFormat.QR_CODE, 240, 240);
            Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
            // Each cell of the 240 by 240 matrix becomes one pixel, black where set and white
            // otherwise. x and y index both the same way, so the picture is not transposed.
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            File gallery = folder.newFolder("gallery");
            try (FileOutputStream out = new FileOutputStream(new File(gallery, "desktop.png"))) {
                // PNG is lossless and ignores the quality argument, so the decoded pixels match
                // the matrix exactly.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            DeviceMedia.install(gallery);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Both the older storage permissions and the newer READ_MEDIA_* ones are granted along
        // with the camera, so no permission prompt interrupts the scanner or gallery on any API
        // level.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @Test
    public void desktopLoginScannedFromTheGalleryIsConfirmed() throws Exception {
        MainActivity_V2 main = openDiscover();
        // The scan icon sits on the main screen's action bar builder, which is read from
        // MainActivity_V2's actionBarMenu field through field().
        touch(((org.welnovel.ui.ActionBar.builder.MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getScanItem());
        step("tap:Gallery");
        MediaPickerFragment picker = waitForScreen(MediaPickerFragment.class);
        RecyclerView grid = first(picker.getFragmentView(), RecyclerView.class);
        // The grid fills in after the gallery loads, so the first thumbnail is waited for before
        // it is tapped.
        waitFor(() -> first(grid, ImageView.class) != null);
        touch(first(grid, ImageView.class));
        PcLoginFragment page = waitForScreen(PcLoginFragment.class);
        waitFor(() -> !page.getCanLogin());
        step("tap:Log in");
        waitFor(() -> {
            synchronized (server.store()) {
                // Passes once the first desktop login in the store has a nonzero sessionAuthKeyId.
                // If the map were empty, next() would throw NoSuchElementException inside the
                // poll.
                return server.store().qr.desktopLogins.values().iterator().next().sessionAuthKeyId != 0;
            }
        });
    }

    /** The page's title reads on one line, above the (here red, expired) description. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pcLoginTitleReadsOnOneLineAboveItsDescription() {
        // Native graphics mode gives real text measurement, which the line count and baseline
        // checked below depend on.
        PcLoginFragment page = new PcLoginFragment();
        android.os.Bundle args = new android.os.Bundle();
        // A fixed token goes straight into the arguments, so no scan supplies this page's code.
        args.putString("token", "AQID");
        page.setArguments(args);
        activity.presentFragment(page);
        // A height above zero means the title has been laid out, so its line count and baseline
        // are measured values.
        waitFor(() -> page.getTitleView() != null && page.getTitleView().getHeight() > 0);
        org.junit.Assert.assertEquals(1, page.getTitleView().getLineCount());
        // Top plus baseline is the title's first baseline in the parent, and it must sit above the
        // description's top. For example, a top of 40 and a baseline of 30 give 70, which must be
        // less than the description's top, say 80.
        org.junit.Assert.assertTrue(page.getTitleView().getTop() + page.getTitleView().getBaseline() < page.getDescView().getTop());
    }
}
