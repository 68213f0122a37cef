package org.welnovel.ui.ptactivities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder;
import org.welnovel.ui.moment.SignedInScreen;

import vb.QRCodeDecoder;

/**
 * The main screen's scan opens the scanner, whose "my QR code" shows the user's own code;
 * read back, the code leads to the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanActivityTest extends SignedInScreen {

    /** The code on white paper (it is drawn on a clear background), with a quiet zone around it. */
    private static Bitmap onPaper(Bitmap code) {
        Bitmap paper = Bitmap.createBitmap(code.getWidth() + 80, code.getHeight() + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paper);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 40, 40, null);
        return paper;
    }

    @Test
    public void ownQrCodeOpensFromTheScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity_V2 main = waitForScreen(MainActivity_V2.class);
        tap(((MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getScanItem());
        waitForScreen(QrScanActivity.class);
        tap("My QR code");
        MyQrCodeFragment mine = waitForScreen(MyQrCodeFragment.class);
        ImageView code = mine.getFragmentView().findViewById(R.id.ivQrCodeForDraw);
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        String link = QRCodeDecoder.decodeQRCode(onPaper(((BitmapDrawable) code.getDrawable()).getBitmap()));
        assertTrue(String.valueOf(link), link != null && link.startsWith("u.app.example/qr/u/"));
        assertTrue(new String(Base64.decode(link.substring(19), Base64.DEFAULT)).startsWith(me.id + "-"));
    }

    /** A code with the address of the app's site, which names no user, is told as no user found. */
    @Test
    public void theSiteAddressFindsNoUser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity_V2 main = waitForScreen(MainActivity_V2.class);
        tap(((MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getScanItem());
        QrScanActivity scanner = waitForScreen(QrScanActivity.class);
        scanner.onScanned("http://u.app.example");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No user found for this code") != null);
    }
}
