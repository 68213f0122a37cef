/*
 * Each test builds three pay types and a bare Activity, shows a dialog, and forces its
 * RecyclerView to lay out so the rows exist as child views. It then drives one row and checks what
 * the listener got and that the dialog closed. types() and laidOut are shared by both tests.
 * findList digs the sheet's list out of its window, while CoinTypeDialog's list is reached through
 * its binding.
 */
package org.welnovel.ui.wallet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.adapter.BuyCoinPayType;

/**
 * Buying coins: the pay-type choices. In the single-choice sheet a checked pay type
 * becomes the only selected one and the sheet reports the list; in the coin-type dialog a tapped
 * row is the chosen type.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinPickersTest {

    /**
     * Rows are Card, Bank and Wallet, in that order. Only Card starts selected, through
     * name.equals("Card"), so the single-choice test can watch the selection move from index 0 to
     * index 1.
     */
    private static ArrayList<BuyCoinPayType> types() {
        ArrayList<BuyCoinPayType> types = new ArrayList<>();
        for (String name : new String[]{"Card", "Bank", "Wallet"}) {
            types.add(new BuyCoinPayType("", "", "", 0xffeeeeee, name, name.toLowerCase(), name.equals("Card"), 1f, "1", "USDT", "$", name + " pay"));
        }
        return types;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Idling the main looper first runs the work posted by show(), so the adapter is attached
        // before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        // Without an exact measure and layout the list creates no child rows and getChildCount
        // stays 0. A 720×1280 area gives room for all three rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void singleChoiceSheetKeepsOnlyTheCheckedType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BuyCoinPayTypeSelectBottomDialog sheet = new BuyCoinPayTypeSelectBottomDialog(activity, 0, types());
        sheet.setSingleSelectMode(true);
        List<List<BuyCoinPayType>> reported = new ArrayList<>();
        // reported::add records every listener call, so the size check below counts calls as well
        // as content.
        sheet.setListener(reported::add);
        sheet.show();
        RecyclerView list = laidOut(findList(sheet.getWindow().getDecorView()));
        assertEquals(3, list.getChildCount());

        ((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox)).setChecked(true);

        // Checking row 1 (Bank) yields exactly one report. In it Bank is selected and Card,
        // selected at the start, is cleared.
        assertEquals(1, reported.size());
        List<BuyCoinPayType> result = reported.get(0);
        assertFalse(result.get(0).getSelected());
        assertTrue(result.get(1).getSelected());
        assertFalse(result.get(2).getSelected());
        // The sheet dismisses itself once a choice is made.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void coinTypeDialogReportsTheTappedType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoinTypeDialog dialog = new CoinTypeDialog(activity, types());
        List<BuyCoinPayType> chosen = new ArrayList<>();
        dialog.setListener(chosen::add);
        dialog.show();
        RecyclerView list = laidOut(dialog.binding.payTypeList);

        // Index 2 is the Wallet row, so the listener must receive the type named "Wallet".
        list.getChildAt(2).performClick();

        assertEquals(1, chosen.size());
        assertEquals("Wallet", chosen.get(0).getName());
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches depth-first, in child order, for the first RecyclerView, checking the view itself
     * first. Returns null when the tree holds none.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
