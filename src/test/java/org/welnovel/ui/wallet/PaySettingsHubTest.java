package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.welnovel.ui.walletactivities.ChangePayEmailActivity;
import org.welnovel.ui.walletactivities.NoSecretPaySettingsActivity;
import org.welnovel.ui.walletactivities.PayEmailFragment;
import org.welnovel.ui.walletactivities.SetPasswordFragment;
import org.welnovel.ui.walletactivities.WalletEmailVerifyFragment;
import org.welnovel.ui.walletactivities.WalletPaySettingFragment;

import stubs.server.WalletHandlers;

/**
 * On a device with a fingerprint enrolled and a wallet with its pay
 * password, the pay settings hub shows the password, fingerprint and password-free rows; password-free
 * pay is turned on with the pay password, and the stand-in keeps the switch; the pay e-mail is
 * verified and changed with the codes sent to it.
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

    /** The rows read: their text stands out from their own background. */
    @Test
    public void hubShowsEveryRow() {
        openHub();
        android.widget.TextView title = (android.widget.TextView) shown("Set pay password");
        int row = ((android.graphics.drawable.ColorDrawable) ((android.view.View) title.getParent()).getBackground()).getColor();
        assertTrue(Math.abs(android.graphics.Color.luminance(row) - android.graphics.Color.luminance(title.getCurrentTextColor())) > 0.5f);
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

    /** The password-free page's verify step keeps its own request above the limit tips. */
    @Test
    public void passwordFreeVerifyAsksForThePayPassword() {
        openHub();
        tapRow(shown("Pay without password"));
        opened(NoSecretPaySettingsActivity.class);
        tapRow(shown("Mini-program payments"));
        waitFor(() -> AppStart.find(root(), "@id/passwordInputView") != null);
        assertEquals("Enter your pay password to confirm", text(shown("@id/verifyHintView")));
    }

    /** A wrong pay password is refused with the choice of retrying or the forgotten password. */
    @Test
    public void passwordFreePayRefusesAWrongPassword() {
        openHub();
        tapRow(shown("Pay without password"));
        opened(NoSecretPaySettingsActivity.class);
        tapRow(shown("Mini-program payments"));
        waitFor(() -> AppStart.find(root(), "@id/passwordInputView") != null);
        ((EditText) AppStart.find(root(), "@id/passwordInputView")).setText("111111");
        waitFor(() -> inDialog("Wrong pay password") != null);
        assertTrue(inDialog("Retry") != null && inDialog("Forgot password") != null);
    }

    /** Types the e-mail, asks for the code and types the one the stand-in sent to it. */
    private void codeTo(String email, String emailField, String getCode, String codeField) {
        ((EditText) shown(emailField)).setText(email);
        tap(shown(getCode));
        waitFor(() -> email.equals(field(wallet(), WalletHandlers.Wallet.class, "pendingEmail"))
                && !((String) field(wallet(), WalletHandlers.Wallet.class, "emailCode")).isEmpty());
        ((EditText) shown(codeField)).setText((String) field(wallet(), WalletHandlers.Wallet.class, "emailCode"));
    }

    /** Another code than the one typed is refused with the words shown; the typed one is put back. */
    private void refusedOnce(String codeField, String confirm, String refusal) {
        String code = text(shown(codeField));
        ((EditText) shown(codeField)).setText(code.equals("000000") ? "111111" : "000000");
        tap(shown(confirm));
        waitFor(() -> inDialog(refusal) != null);
        tap(inDialog("OK"));
        ((EditText) shown(codeField)).setText(code);
    }

    /** "Forgot password" shows the bound pay e-mail; the code sent to it verifies it (another is refused with the tries left) and the new password is set next. */
    @Test
    public void payEmailVerifiedWithItsCode() {
        bindPayEmail();
        openHub();
        tapRow(shown("Set pay password"));
        tap(shown("Forgot password"));
        opened(WalletEmailVerifyFragment.class);
        shown("bob@example.com");
        codeTo("bob@example.com", "@id/emailInput", "@id/getCode", "@id/inputVertifyCode");
        refusedOnce("@id/inputVertifyCode", "@id/vertifyCode", "Wrong verification code. 4 attempts left.");
        tap(shown("@id/vertifyCode"));
        opened(SetPasswordFragment.class);
    }

    /** The fifth wrong code spends the tries: it and then the right code are refused until the wait is over. */
    @Test
    public void payEmailCodesFreezeOnceTheTriesAreSpent() {
        bindPayEmail();
        openHub();
        tapRow(shown("Set pay password"));
        tap(shown("Forgot password"));
        opened(WalletEmailVerifyFragment.class);
        codeTo("bob@example.com", "@id/emailInput", "@id/getCode", "@id/inputVertifyCode");
        for (int left = 4; left > 0; left--) {
            refusedOnce("@id/inputVertifyCode", "@id/vertifyCode", "Wrong verification code. " + left + " attempts left.");
        }
        refusedOnce("@id/inputVertifyCode", "@id/vertifyCode", "Wrong code 5 times. Try again in 30 minutes.");
        tap(shown("@id/vertifyCode"));
        waitFor(() -> inDialog("Wrong code 5 times. Try again in 30 minutes.") != null);
    }

    /** The pay e-mail page shows the bound one; its code (another is refused with the tries left) lets a new one be bound with that one's code. */
    @Test
    public void payEmailChanged() {
        bindPayEmail();
        openHub();
        tapRow(shown("Set pay password"));
        tap((android.view.View) shown("Pay e-mail").getParent());
        PayEmailFragment page = opened(PayEmailFragment.class);
        shown("bob@example.com");
        tap(shown("@id/changeButton"));
        opened(ChangePayEmailActivity.class);
        codeTo("bob@example.com", "@id/newEmailInput", "@id/getEmailCodeView", "@id/emailCodeInput");
        refusedOnce("@id/emailCodeInput", "@id/confirmEmailButton", "Wrong verification code. 4 attempts left.");
        tap(shown("@id/confirmEmailButton"));
        waitFor(() -> AppStart.find(root(), "Link e-mail") != null);
        codeTo("bob.new@example.com", "@id/newEmailInput", "@id/getEmailCodeView", "@id/emailCodeInput");
        tap(shown("Link e-mail"));
        waitFor(() -> current() == page);
        shown("bob.new@example.com");
        assertEquals("bob.new@example.com", wallet().email);
    }

    /** The e-mail's code typed and the e-mail then cleared, confirming is off again. */
    @Test
    public void payEmailChangeWantsTheEmail() {
        bindPayEmail();
        openHub();
        tapRow(shown("Set pay password"));
        tap((android.view.View) shown("Pay e-mail").getParent());
        opened(PayEmailFragment.class);
        tap(shown("@id/changeButton"));
        opened(ChangePayEmailActivity.class);
        codeTo("bob@example.com", "@id/newEmailInput", "@id/getEmailCodeView", "@id/emailCodeInput");
        assertTrue(shown("@id/confirmEmailButton").isEnabled());
        ((EditText) shown("@id/newEmailInput")).setText("");
        assertFalse(shown("@id/confirmEmailButton").isEnabled());
    }
}
