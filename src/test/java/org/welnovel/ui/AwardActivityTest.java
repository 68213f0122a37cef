/*
 * Sets a reward range on message 5 of channel 77 through the API, as the message's owner would. It
 * then opens the award screen for that message and checks that the send button follows the range.
 * It also checks that a valid amount leads to the web cashier with a pay link the server has
 * recorded.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.CoinRewardRange;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

/**
 * A reader rewards a channel message within the range its owner set: an amount out of the
 * range keeps pay off, one within it gets the pay link, which the web cashier opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AwardActivityTest extends SignedInScreen {

    @Test
    public void rewardWithinTheRangeOpensItsPayLink() {
        // the message's owner set 1 to 20 USDT (as SetRewardActivity does)
        ApiTypes.PeerConfigUpdate range = new ApiTypes.PeerConfigUpdate();
        // The range is keyed by channel and message id, and the award screen below is opened with
        // the same pair, 77 and 5.
        range.id = 5;
        range.peer = new TLRPC.TL_inputChannel();
        range.peer.channel_id = 77;
        range.config = new TLRPC.TL_captchaAnswer();
        range.config.data = new Gson().toJson(new CoinRewardRange("USDT", 20, 1));
        // This one-slot holder is there so the callback can write to it; it takes the response, or
        // the error when there is no response.
        Object[] set = new Object[1];
        ConnectionsManager.getInstance(0).sendRequest(range, (response, error) -> set[0] = response != null ? response : error);
        waitFor(() -> set[0] instanceof TLRPC.ChannelKeyResult);

        Bundle args = new Bundle();
        args.putInt("chatID", 77);
        args.putInt("messageId", 5);
        AwardActivity award = present(new AwardActivity(args));
        EditText amount = (EditText) shown("@id/award_amount_input");
        // The hint names the upper bound 20 once the range has loaded, so the amounts below are
        // checked against the range and not against an empty one.
        waitFor(() -> String.valueOf(amount.getHint()).contains("20"));
        amount.setText("25");
        assertFalse(shown("@id/award_btn").isEnabled());
        // 2.5 lies within 1 to 20, so a fractional amount is accepted; 25 above is over the top
        // and disables the button.
        amount.setText("2.5");
        assertTrue(shown("@id/award_btn").isEnabled());
        click(shown("@id/award_btn"));

        waitFor(() -> current() instanceof VirtualCurrencyActivity);
        String url = current().getArguments().getString("url");
        assertTrue(url, url.startsWith(server.http().baseUrl() + "/award/"));
        synchronized (server.store()) {
            // The rewards are searched as JSON: the amount is kept as the text 2.5, and the reward
            // is keyed "77:5", the channel then the message.
            String kept = new Gson().toJson(server.store().rewards);
            assertTrue(kept, kept.contains("\"amount\":\"2.5\"") && kept.contains("\"77:5\""));
        }
    }
}
