/*
 * Tells the data-binding runtime which binding class belongs to each app layout and which layout a
 * root view's tag names. The constructor hands one AppMapper to the merged mapper. AppMapper's
 * constructor fills two maps through put, one keyed by layout id and one by tag, so both come from
 * the same rows. getDataBinder looks up a simple class name by layout id and builds the binding by
 * reflection, while getLayoutId turns a tag such as "layout/withdraw_0" back into its id.
 */
package androidx.databinding;

import android.view.View;

import org.welnovel.messenger.web.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The mapper DataBindingUtil creates: it tells, for each data-binding layout of the app, which
 * binding class binds it. A layout's root carries the tag "layout/NAME_0".
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    /**
     * AppMapper is the only mapper registered here, so every lookup below goes to its two maps.
     */
    DataBinderMapperImpl() {
        addMapper(new AppMapper());
    }

    static class AppMapper extends DataBinderMapper {
        /**
         * Prefix for the simple names given to put. "TransferBindingImpl" is loaded as this
         * package plus that name, so every listed class must live in this one package.
         */
        private static final String PACKAGE = "org.welnovel.messenger.databinding.";
        /**
         * Maps a layout resource id to a simple binding class name; getDataBinder reads it.
         */
        private final Map<Integer, String> bindings = new HashMap<>();
        /**
         * Maps a root view tag to a layout resource id; getLayoutId reads it. It is the reverse
         * direction of bindings.
         */
        private final Map<String, Integer> tags = new HashMap<>();

        /**
         * Each row gives the layout id, the layout's file name (used only to build its tag) and
         * the binding class. Adding a layout means adding one row here.
         */
        AppMapper() {
            put(R.layout.activity_charge, "activity_charge", "WalletChargeBinding");
            put(R.layout.new_wallet_asset, "new_wallet_asset", "WalletIndexBinding");
            put(R.layout.item_add_focus, "item_add_focus", "CoinItemBinding");
            put(R.layout.dialog_pay_type_select, "dialog_pay_type_select", "BuyCoinPayTypeBinding");
            put(R.layout.backup_mnemonic_activity, "backup_mnemonic_activity", "ProfileNameBinding");
            put(R.layout.withdraw, "withdraw", "WithdrawBindingImpl");
            put(R.layout.wallet_item_base, "wallet_item_base", "WalletItemBinding");
            put(R.layout.currency_choose, "currency_choose", "WalletItemBinding2");
            put(R.layout.item_currency_picker, "item_currency_picker", "ItemCurrencyPickerBinding");
            put(R.layout.item_coin_type, "item_coin_type", "ItemCoinTypeBinding");
            put(R.layout.item_select_buy_coin_pay_type, "item_select_buy_coin_pay_type", "ItemSelectBuyCoinPayTypeBindingImpl");
            put(R.layout.item_buy_coin_rate, "item_buy_coin_rate", "ItemBuyCoinRateBinding");
            put(R.layout.quotes_item, "quotes_item", "QuoteInfoBinding");
            put(R.layout.buy_coin_pay_type2, "buy_coin_pay_type2", "WalletDialogBinding");
            put(R.layout.activity_edit_online_status_layout, "activity_edit_online_status_layout", "EmojiNameBinding");
            put(R.layout.item_base, "item_base", "ConstraintRootBinding");
            put(R.layout.buy_coin_item_base, "buy_coin_item_base", "BuyCoinItemBinding");
            put(R.layout.activity_nearby_complete_profile, "activity_nearby_complete_profile", "NearbyProfileBindingImpl");
            put(R.layout.activity_wallet_password_setting, "activity_wallet_password_setting", "WalletPasswordSettingBinding");
            put(R.layout.activity_match, "activity_match", "ActivityMatchBindingImpl");
            put(R.layout.activity_asset_detail, "activity_asset_detail", "ActivityAssetDetailBinding");
            put(R.layout.activity_add_focus, "activity_add_focus", "AddFocusBinding");
            put(R.layout.activity_buy_coin, "activity_buy_coin", "BuyCoinBinding");
            put(R.layout.activity_confirm_payment_buy_coin, "activity_confirm_payment_buy_coin", "ConfirmPaymentBinding");
            put(R.layout.activity_my_asset, "activity_my_asset", "ActivityMyAssetBinding");
            put(R.layout.fragment_quote_list, "fragment_quote_list", "FragmentQuoteListBinding");
            put(R.layout.activity_coin_k_line, "activity_coin_k_line", "FragmentCoinKLineBinding");
            put(R.layout.activity_wallet_main, "activity_wallet_main", "DigitalWalletBinding");
            put(R.layout.item_asset, "item_asset", "ItemAssetBinding");
            put(R.layout.item_wallet_focus_main, "item_wallet_focus_main", "ItemWalletFocusMainBinding");
            put(R.layout.item_select_address, "item_select_address", "SelectAddressItemBinding");
            put(R.layout.item_buy_coin_pay_icon, "item_buy_coin_pay_icon", "ItemBuyCoinPayIconBinding");
            put(R.layout.activity_buy_coin, "activity_buy_coin", "BuyCoinBinding");
            put(R.layout.activity_wallet_setting, "activity_wallet_setting", "ActivityWalletSettingBindingImpl");
            put(R.layout.fast_buy_coin, "fast_buy_coin", "FastBuyCoinBindingImpl");
            put(R.layout.item_fast_coin_select, "item_fast_coin_select", "ItemFastCoinSelectBindingImpl");
            put(R.layout.item_buyable_coin_type, "item_buyable_coin_type", "BuyableCoinTypeBindingImpl");
            put(R.layout.activity_transfer, "activity_transfer", "TransferBindingImpl");
            put(R.layout.activity_wallet_address, "activity_wallet_address", "WalletAddressBindingImpl");
        }

        /**
         * The tag is derived from the name. "activity_match" is stored as
         * "layout/activity_match_0" pointing to R.layout.activity_match, while that id points to
         * "ActivityMatchBindingImpl".
         */
        private void put(int layoutId, String layoutName, String bindingClass) {
            bindings.put(layoutId, bindingClass);
            tags.put("layout/" + layoutName + "_0", layoutId);
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
            // A layout id not registered here yields null rather than an exception.
            String name = bindings.get(layoutId);
            if (name == null) {
                return null;
            }
            try {
                // getConstructor finds only a public constructor taking exactly
                // (DataBindingComponent, View). The result is cast, so the class must extend
                // ViewDataBinding.
                return (ViewDataBinding) Class.forName(PACKAGE + name)
                        .getConstructor(DataBindingComponent.class, View.class)
                        .newInstance(bindingComponent, view);
            } catch (ReflectiveOperationException e) {
                // A missing class, a missing constructor or a constructor that throws all surface
                // as one IllegalStateException naming the class.
                throw new IllegalStateException("Cannot bind layout " + name, e);
            }
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
            // Only the first root view is bound; a null or empty array gives null.
            return views == null || views.length == 0 ? null : getDataBinder(bindingComponent, views[0], layoutId);
        }

        @Override
        public int getLayoutId(String tag) {
            // A null tag is not looked up, and a null or unknown tag gives 0 instead of a layout
            // id.
            Integer id = tag == null ? null : tags.get(tag);
            return id == null ? 0 : id;
        }

        @Override
        public String convertBrIdToString(int id) {
            // No binding variable ids are mapped to names, so any id gives null.
            return null;
        }
    }
}
