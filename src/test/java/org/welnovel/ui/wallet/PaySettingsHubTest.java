package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.welnovel.host.AppStart;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.walletactivities.NoSecretPaySettingsActivity;
import org.welnovel.ui.walletactivities.WalletPaySettingFragment;

/**
 * Jobs 124 and 127: on a device with a fingerprint enrolled and a wallet with its pay password, the
 * pay settings hub shows the password, fingerprint and password-free rows; password-free pay is
 * turned on with the pay password, and the stand-in keeps the switch.
 */
@RunWith(RobolectricTestRunner.class)
public class PaySettingsHubTest extends WalletScreenBase {

    @Before
    public void fingerprintAndPayPassword() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        synchronized (server.store()) {
            setPayPassword(wallet());
        }
    }

    private void openHub() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap((ActionBarMenuItem) field(current(), MainActivity_V2.class, "walletSettingButton"));
        opened(WalletSettingActivity.class);
        tap(shown("Payment settings"));
        opened(WalletPaySettingFragment.class);
    }

    @Test
    public void hubShowsEveryRow() {
        openHub();
        shown("Set pay password");
        shown("Fingerprint");
        shown("Pay without password");
    }

    @Test
    public void passwordFreePayTurnsOnWithThePayPassword() {
        openHub();
        tapRow(shown("Pay without password"));
        NoSecretPaySettingsActivity page = opened(NoSecretPaySettingsActivity.class);
        tapRow(shown("Mini-program payments"));
        waitFor(() -> AppStart.find(root(), "@id/passwordInputView") != null);
        ((EditText) AppStart.find(root(), "@id/passwordInputView")).setText("135790");
        waitFor(() -> wallet().payWays.getOrDefault("nosecrectpay", 0) == 1);
        waitFor(() -> current() == page);
        assertEquals(1, (int) wallet().payWays.get("nosecrectpay"));
    }
}
