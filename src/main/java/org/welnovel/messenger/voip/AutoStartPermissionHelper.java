/*
 * Prompts the user, once per call to showPermissionPrompt, either to let the app start
 * automatically or to exempt it from battery optimization, and opens a matching system settings
 * screen when the user confirms. A single static instance holds the dialogs now shown and
 * intentStep, which is the position in the fallback chain used for the manufacturer held in
 * huaweiBrand. showPermissionPrompt shows at most one dialog per call. It shows the auto-start
 * dialog when FeatureFlags allows it; otherwise it shows the battery dialog, but only when
 * AppConfig allows it and the app is not already exempt. The auto-start OK button calls
 * openAutoStartSettings, which maps Build.MANUFACTURER to a settings screen and falls back to
 * general settings when starting it throws.
 */
package org.welnovel.messenger.voip;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.config.FeatureFlags;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.CheckBoxCell;
import org.welnovel.ui.components.LayoutHelper;

/**
 * 手机自动启动权限工具类
 */
public class AutoStartPermissionHelper {

    /**
     * Steps of the fallback chain in openAutoStartSettings. Only the huaweiBrand branch moves from
     * PRIMARY_STEP to FALLBACK_STEP.
     */
    private static final int PRIMARY_STEP = 1;
    private static final int FALLBACK_STEP = 2;
    /**
     * Each brand value is compared with Build.MANUFACTURER through String.equals, which is
     * case-sensitive, so the exact spelling here decides which branch a device takes.
     */
    private static String xiaomiBrand = "Xiaomi";
    private static String samsungBrand = "samsung";
    public static String huaweiBrand = "HUAWEI";
    private static String vivoBrand = "vivo";
    private static String meizuBrand = "Meizu";
    private static String oppoBrand = "OPPO";
    /**
     * A single shared instance, so a dialog still showing and intentStep persist across prompts
     * from different activities.
     */
    private static final AutoStartPermissionHelper instance = new AutoStartPermissionHelper();

    /**
     * The dialogs now on screen, or null. They are kept so that a new prompt can dismiss the
     * previous dialog of the same kind, and each is cleared by its own dismiss listener.
     */
    private AlertDialog2 autoStartDialog;
    private AlertDialog2 batteryDialog;
    private long lastPromptTime;
    /**
     * Selects which launch target the huaweiBrand branch tries. showPermissionPrompt resets it to
     * PRIMARY_STEP, and the catch block of openAutoStartSettings raises it.
     */
    private int intentStep = PRIMARY_STEP;

    private AutoStartPermissionHelper() {
    }


    public static AutoStartPermissionHelper getInstance() {
        return instance;
    }


    /**
     * 获取生产厂商
     */
    public static String getManufacturer() {
        // Returns the raw Build.MANUFACTURER, the same value the other methods compare against the
        // brand fields.
        return android.os.Build.MANUFACTURER;
    }

    private static String getAutoStartMessage() {
        // Builds the intro text, then a blank line, then for four brands a path of localized
        // screen names joined by "-". For example, a device matching xiaomiBrand gets
        // autoStartFunction, a blank line, then
        // autoStartup：settings-appManagement-potatoApp-autoStartupOn.
        String brand = android.os.Build.MANUFACTURER;
        if (brand.equals(xiaomiBrand)) {
            return LocaleController.getString("autoStartFunction", R.string.autoStartFunction) + "\n\n" +
                    LocaleController.getString("autoStartup", R.string.autoStartup) + "：" + LocaleController.getString("settings", R.string.settings) + "-" +
                    LocaleController.getString("appManagement", R.string.appManagement) + "-" +
                    LocaleController.getString("potatoApp", R.string.potatoApp) + "-" +
                    LocaleController.getString("autoStartupOn", R.string.autoStartupOn);
        } else if (brand.equals(vivoBrand)) {
            return LocaleController.getString("autoStartFunction", R.string.autoStartFunction) + "\n\n" +
                    LocaleController.getString("autoStartup", R.string.autoStartup) + "：" + LocaleController.getString("settings", R.string.settings) + "-" +
                    LocaleController.getString("appManagement", R.string.appManagement) + "-" +
                    LocaleController.getString("permissionManagement", R.string.permissionManagement) + "-" +
                    LocaleController.getString("permission", R.string.permission) + "-" +
                    LocaleController.getString("autoStartup", R.string.autoStartup) + "-" +
                    LocaleController.getString("potatoApp", R.string.potatoApp) + "-" +
                    LocaleController.getString("autoStartupChanger", R.string.autoStartupChanger);
        } else if (brand.equals(meizuBrand)) {
            // The meizuBrand branch uses the background-running intro and labels instead of the
            // auto-start ones.
            return LocaleController.getString("autoBackgroundFunction", R.string.autoBackgroundFunction) + "\n\n" +
                    LocaleController.getString("runsInTheBackground", R.string.runsInTheBackground) + "：" + LocaleController.getString("settings", R.string.settings) + "-" +
                    LocaleController.getString("appManagement", R.string.appManagement) + "-" +
                    LocaleController.getString("appPermission", R.string.appPermission) + "-" +
                    LocaleController.getString("potatoApp", R.string.potatoApp) + "-" +
                    LocaleController.getString("backgroundManagement", R.string.backgroundManagement) + "-" +
                    LocaleController.getString("allowRunInBackground2", R.string.allowRunInBackground2);
        } else if (brand.equals(oppoBrand)) {
            return LocaleController.getString("autoStartFunction", R.string.autoStartFunction) + "\n\n" +
                    LocaleController.getString("autoStartup", R.string.autoStartup) + "：" + LocaleController.getString("settings", R.string.settings) + "-" +
                    LocaleController.getString("appManagement", R.string.appManagement) + "-" +
                    LocaleController.getString("potatoApp", R.string.potatoApp) + "-" +
                    LocaleController.getString("batteryUsage", R.string.batteryUsage) + "-" +
                    LocaleController.getString("autoStartup", R.string.autoStartup);
        }

        // Any manufacturer not matched above gets only the intro text, with no settings path.
        return LocaleController.getString("autoStartFunction", R.string.autoStartFunction) ;
    }


    /**
     * 打开当前品牌的自启动管理页面
     */
    private void openAutoStartSettings(Context context) {
        Intent intent = new Intent();

        // Every branch either fills in the intent or returns early. Any exception from building or
        // starting it, including one thrown inside openAppDetailsSettings, lands in the catch
        // below.
        try {
            // NEW_TASK lets the intent start even when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Stays null for the action-based branches, so setComponent(null) below leaves the
            // intent to be resolved by its action alone.
            ComponentName componentName = null;
            String brand = android.os.Build.MANUFACTURER;
            if (brand.equals(xiaomiBrand)) {
                //小米
                componentName = new ComponentName(
                        "com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");

            } else if (brand.equals("Letv")) {
                //乐视
                intent.setAction("com.letv.android.permissionautoboot");

            } else if (brand.equals(samsungBrand)) {
                //三星
                componentName = ComponentName.unflattenFromString("com.samsung.android.sm_cn/com.samsung.android.sm.ui.battery.BatteryActivity");

            } else if (brand.equals(huaweiBrand))

            {
                //华为
                if (intentStep == PRIMARY_STEP) {
                    // PRIMARY_STEP targets the vendor screen. If starting it throws, the catch
                    // raises intentStep and the method re-enters here with FALLBACK_STEP, which
                    // targets a settings screen instead.
                    componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
                } else if (intentStep == FALLBACK_STEP) {
                    // 直接进入应用设置页
                    componentName = ComponentName.unflattenFromString("com.android.settings/.Settings$AppAndNotificationDashboardActivity");
                }

            } else if (brand.equals(vivoBrand)) {
                //vivo
                componentName = ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity");

            } else if (brand.equals(meizuBrand)) {
                //魅族
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");

            } else if (brand.equals(oppoBrand)) {
                //OPPO
                openAppDetailsSettings(context);
                // Returns before setComponent because openAppDetailsSettings builds and starts its
                // own intent.
                return;
            } else if (brand.equals("ulong")) {
                //酷派
                componentName = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
            } else {
                // 其他手机品牌
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
            }
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) { //抛出异常时华为先尝试下一步，否则打开设置页面
            FileLog.v("exception:" + e.getMessage());
            // Trace for huaweiBrand: the first call with intentStep 1 throws, intentStep becomes
            // 2, and the method recurses with a fresh intent. If that call also throws, 2 < 2 is
            // false and general settings open. Every other brand goes straight to general
            // settings.
            if (android.os.Build.MANUFACTURER.equals(huaweiBrand) && intentStep < FALLBACK_STEP) {
                intentStep++;
                openAutoStartSettings(context);
                // The return stops this failed attempt from also opening general settings after
                // the recursive call has handled it.
                return;
            }
            intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }

    }

    /**
     * 进入app的详情页面
     */
    private void openAppDetailsSettings(Context context) {
        Intent intent = new Intent();
        // Same target as the default branch of openAutoStartSettings, but with no component set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    private static void onAutoStartCellClick(View view) {
        CheckBoxCell cell = (CheckBoxCell) view;
        // Toggles the box with animation and stores the inverse. Checking "no longer remind" sets
        // the auto-start prompt flag to false, and unchecking sets it back to true, so the choice
        // is saved on each tap, not on OK.
        cell.setChecked(!cell.isChecked(), true);
        FeatureFlags.setShowAutoStartPrompt(!cell.isChecked());
    }

    private void onAutoStartConfirm(Activity parent, DialogInterface dialog, int which) {
        // Runs only for the positive button, with intentStep at the value showPermissionPrompt
        // reset it to.
        openAutoStartSettings(parent);

    }


    //电池优化
    private static void onBatteryCellClick(View view) {
        CheckBoxCell cell = (CheckBoxCell) view;
        cell.setChecked(!cell.isChecked(), true);
        // Works like onAutoStartCellClick, but the inverted check state is stored in AppConfig for
        // the battery prompt.
        AppConfig.instance.setShowBatteryOptimizationPrompt(!cell.isChecked());
    }

    private static void openBatteryOptimizationSettings(Activity parent, DialogInterface dialog, int which) {
        // Asks the system to exempt this package. No NEW_TASK flag is added because the intent is
        // started from the Activity itself.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + parent.getPackageName()));
        parent.startActivity(intent);
    }

    public void showPermissionPrompt(Activity parent) {
        // Resetting here makes each prompt start the huaweiBrand fallback chain from its first
        // target.
        intentStep = PRIMARY_STEP; //每次弹出引导框时都重置品牌策略的步骤。
        String brand = android.os.Build.MANUFACTURER;
        // For huaweiBrand and samsungBrand the auto-start flag is forced off on every call, so
        // those devices only ever reach the battery branch.
        if(brand.equals(huaweiBrand)||brand.equals(samsungBrand)){
            FeatureFlags.setShowAutoStartPrompt(false);
        }
        if (FeatureFlags.shouldShowAutoStartPrompt()) {
            // Dismisses an older auto-start dialog before the field is replaced, so two prompts
            // never stack.
            if (autoStartDialog != null && autoStartDialog.isShowing()) {
                autoStartDialog.dismiss();
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(parent);
            builder.setTitle(LocaleController.getString("applyForPermission", R.string.applyForPermission));
            builder.setMessage(getAutoStartMessage());
            FrameLayout frameLayout = new FrameLayout(parent);
            CheckBoxCell cell = new CheckBoxCell(parent, true);
            cell.setBackgroundDrawable(Theme.getSelectorDrawable(false));
            cell.setText(LocaleController.getString("noLongerRemind", R.string.noLongerRemind), "", false, false);
            // In right-to-left layouts the padding is mirrored: 16 dp on the left and 8 dp on the
            // right, instead of 8 dp left and 16 dp right.
            cell.setPadding(LocaleController.isRTL ? AndroidUtilities.dp(16) : AndroidUtilities.dp(8), 0, LocaleController.isRTL ? AndroidUtilities.dp(8) : AndroidUtilities.dp(16), 0);
            frameLayout.addView(cell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48.0F, Gravity.TOP | Gravity.LEFT, 0.0F, 0.0F, 0.0F, 0.0F));
            cell.setOnClickListener(v -> onAutoStartCellClick(v));
            builder.setView(frameLayout);
            autoStartDialog = builder.create();
            autoStartDialog.setOnDismissListener(dialog -> {
                // The identity check keeps a late dismiss callback from an older dialog from
                // clearing the field after a newer dialog has been stored there.
                if (autoStartDialog == dialog) {
                    autoStartDialog = null;
                }
            });
            autoStartDialog.setCanceledOnTouchOutside(true);
            autoStartDialog.setCancelable(true);
            autoStartDialog.setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("OK", R.string.OK),
                    (dialog, which) -> onAutoStartConfirm(parent, dialog, which));
            // A null listener means Cancel only closes the dialog; the saved flag changes only
            // through the check box.
            autoStartDialog.setButton(DialogInterface.BUTTON_NEGATIVE, LocaleController.getString("Cancel", R.string.Cancel), null);
            autoStartDialog.show();
        } else if (AppConfig.instance.shouldShowBatteryOptimizationPrompt()) {
            try {
                final PowerManager powerManager = (PowerManager) parent.getSystemService(Context.POWER_SERVICE);
                // If the app is already exempt, the method returns without a dialog and leaves the
                // saved flag unchanged, so the check repeats on later calls.
                if (powerManager.isIgnoringBatteryOptimizations(parent.getPackageName())) return;
                if (batteryDialog != null && batteryDialog.isShowing()) {
                    batteryDialog.dismiss();
                }
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(parent);
                builder.setTitle(LocaleController.getString("applyForPermission", R.string.applyForPermission));
                builder.setMessage(LocaleController.getString("", R.string.IgnoreBatteryOptimizationsMsg));

                FrameLayout frameLayout = new FrameLayout(parent);
                CheckBoxCell cell = new CheckBoxCell(parent, true);
                cell.setBackgroundDrawable(Theme.getSelectorDrawable(false));
                cell.setText(LocaleController.getString("noLongerRemind", R.string.noLongerRemind), "", false, false);
                cell.setPadding(LocaleController.isRTL ? AndroidUtilities.dp(16) : AndroidUtilities.dp(8), 0, LocaleController.isRTL ? AndroidUtilities.dp(8) : AndroidUtilities.dp(16), 0);
                frameLayout.addView(cell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48.0F, Gravity.TOP | Gravity.LEFT, 0.0F, 0.0F, 0.0F, 0.0F));
                cell.setOnClickListener(v -> onBatteryCellClick(v));
                builder.setView(frameLayout);
                batteryDialog = builder.create();
                batteryDialog.setOnDismissListener(dialog -> {
                    if (batteryDialog == dialog) {
                        batteryDialog = null;
                    }
                });
                batteryDialog.setCanceledOnTouchOutside(true);
                batteryDialog.setCancelable(true);
                batteryDialog.setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("OK", R.string.OK),
                        (dialog, which) -> openBatteryOptimizationSettings(parent, dialog, which));
                batteryDialog.setButton(DialogInterface.BUTTON_NEGATIVE, LocaleController.getString("Cancel", R.string.Cancel), null);
                batteryDialog.show();
            } catch (Exception e) {
                // Exceptions from the power service or from building the dialog are logged and
                // swallowed, so the caller never sees them.
                FileLog.logException(e);
            }

        }

    }
}
