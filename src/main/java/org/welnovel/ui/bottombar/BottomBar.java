package org.welnovel.ui.bottombar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NearbyNotifyData;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.config.AccountConfig;
import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.MomentPrefs;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.myviews.DotCounterView;
import org.welnovel.ui.nearby.NearbyManager;

public class BottomBar extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {
    private final static String TAG = "BottomBar";
    private int currentAccount = 0;
    private int currentPosition = 0;
    private View bottomLine;
    private FrameLayout bottomLayoutRoot;
    private LottieAnimationView currentAnimView;
    private LottieAnimationView contactAnim;
    private LottieAnimationView chatAnim;
    private LottieAnimationView gameAnim;
    private LottieAnimationView discoveryAnim;
    private LottieAnimationView walletAnim;
    private RelativeLayout chatLayout;
    private RelativeLayout contactLayout;
    private RelativeLayout walletLayout;
    private RelativeLayout gameLayout;
    private RelativeLayout discoveryLayout;
    private TextView walletText;
    private TextView contactText;
    private TextView chatText;
    private TextView gameText;
    private TextView discoveryText;
    private DotCounterView unreadCountView;
    private DotCounterView chatDotCounter;
    private DotCounterView momentDotCounter;
    private boolean dotHidden;

    private ObjectAnimator toSelectedAnimator = ObjectAnimator.ofArgb(null, "textColor",
            new int[]{Theme.getColor("bottomBarTextNormal"), Theme.getColor("bottomBarTextSelected")});
    private ObjectAnimator fromSelectedAnimator = ObjectAnimator.ofArgb(null, "textColor",
            new int[]{Theme.getColor("bottomBarTextSelected"), Theme.getColor("bottomBarTextNormal")});
    private ObjectAnimator toGameAnimator = ObjectAnimator.ofArgb(null, "textColor",
            new int[]{Theme.getColor("bottomBarTextNormal"), Theme.getColor("bottomGameCenterTextSelected")});
    private ObjectAnimator fromGameAnimator = ObjectAnimator.ofArgb(null, "textColor",
            new int[]{Theme.getColor("bottomGameCenterTextSelected"), Theme.getColor("bottomBarTextNormal")});

    public BottomBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BottomBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void registerNotifications() {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.globalConfigUpdated);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsUnreadCountUpdated);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.nearbyNotifyUpdated);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.momentsUpdated);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.momentUnreadUpdated);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.momentDotHiddenChanged);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.discoveryConfigUpdated);
    }

    private void animateTab(View currentView, boolean useAnim) {
        if (fromSelectedAnimator.isRunning()) {
            fromSelectedAnimator.end();
        }
        if (toSelectedAnimator.isRunning()) {
            toSelectedAnimator.end();
        }
        if (fromGameAnimator.isRunning()) {
            fromGameAnimator.end();
        }
        if (toGameAnimator.isRunning()) {
            toGameAnimator.end();
        }
        fromSelectedAnimator.setTarget(toSelectedAnimator.getTarget());
        fromGameAnimator.setTarget(toGameAnimator.getTarget());
        fromSelectedAnimator.end();
        fromGameAnimator.end();
        if (currentView == gameText) {
            toGameAnimator.setTarget(currentView);
            if (useAnim){
                toGameAnimator.start();
            }else{
                toGameAnimator.end();
            }
        } else {
            toSelectedAnimator.setTarget(currentView);
            if (useAnim){
                toSelectedAnimator.start();
            }else{
                toSelectedAnimator.end();
            }
        }
    }

    /**
     * 获取 moment 未读数量
     *
     * @return 数量
     */
    private int getMomentUnreadCount() {
        return AppConfig3.Companion.getInstance(currentAccount).getMomentPrefs().getInt("momentUnreadMessageCount", 0);
    }

    private int getUnreadCount() {
        NearbyNotifyData notifyData = NearbyManager.Companion.getInstance(currentAccount).getNearbyUnreadData();
        return notifyData == null ? 0 : notifyData.getCount();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        toSelectedAnimator.setDuration(500);
        toGameAnimator.setDuration(500);
        bottomLayoutRoot = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.module_bottom_layout, null);
        addView(bottomLayoutRoot, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        chatDotCounter = bottomLayoutRoot.findViewById(R.id.dot_chat);
        chatDotCounter.setSize(AndroidUtilities.dp(12.0f));
        bottomLine = bottomLayoutRoot.findViewById(R.id.bottom_line);
        bottomLine.setBackgroundColor(Theme.getColor("bottomBarLineDefault"));

        chatLayout = bottomLayoutRoot.findViewById(R.id.bottom_layout_chat);
        contactLayout = bottomLayoutRoot.findViewById(R.id.layout_contact);
        gameLayout = bottomLayoutRoot.findViewById(R.id.bottom_layout_game);
        discoveryLayout = bottomLayoutRoot.findViewById(R.id.layout_dicovery);
        walletLayout = bottomLayoutRoot.findViewById(R.id.layout_digital_wallet);
        contactText = bottomLayoutRoot.findViewById(R.id.text_contact);
        contactText.setText(LocaleController.getString("AttachContact", R.string.AttachContact));
        chatText = bottomLayoutRoot.findViewById(R.id.text_chat);
        chatText.setText(LocaleController.getString("CustomChat", R.string.CustomChat));
        gameText = bottomLayoutRoot.findViewById(R.id.text_game);
        gameText.setText(LocaleController.getString("Game", R.string.Game));
        discoveryText = bottomLayoutRoot.findViewById(R.id.text_discovery);
        discoveryText.setText(LocaleController.getString("AttachDiscovery", R.string.AttachDiscovery));
        walletText = bottomLayoutRoot.findViewById(R.id.text_digital_wallet);
        walletText.setText(LocaleController.getString("Wallet", R.string.Wallet));
        contactText.setTextColor(Theme.getColor("bottomBarTextNormal"));
        chatText.setTextColor(Theme.getColor("bottomBarTextNormal"));
        gameText.setTextColor(Theme.getColor("bottomBarTextNormal"));
        discoveryText.setTextColor(Theme.getColor("bottomBarTextNormal"));
        walletText.setTextColor(Theme.getColor("bottomBarTextNormal"));


        contactAnim = bottomLayoutRoot.findViewById(R.id.image_contact);
        chatAnim = bottomLayoutRoot.findViewById(R.id.image_chat);
        discoveryAnim = bottomLayoutRoot.findViewById(R.id.image_discovery);
        gameAnim = bottomLayoutRoot.findViewById(R.id.image_game);
        walletAnim = bottomLayoutRoot.findViewById(R.id.image_digital_wallet);
        unreadCountView = bottomLayoutRoot.findViewById(R.id.unReadCount);
        unreadCountView.setSize(AndroidUtilities.dp(12.0f));
        momentDotCounter = bottomLayoutRoot.findViewById(R.id.unReadCount_moment);
        if (ContactsController.getInstance(currentAccount).unreadApplyCount > 0) {
            unreadCountView.setCount(ContactsController.getInstance(currentAccount).unreadApplyCount);
            unreadCountView.updateView();
            unreadCountView.setNumberColor(Color.parseColor("#ffffff"));
        }
        if (Theme.isCurrentThemeNight()) {
            try {
                LottieComposition composition = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/LXR_night.json").getValue();
                if (composition != null) {
                    contactAnim.setComposition(composition);
                }
                LottieComposition composition2 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/FX_night.json").getValue();
                if (composition2 != null) {
                    discoveryAnim.setComposition(composition2);
                }
                LottieComposition composition3 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/LT_night.json").getValue();
                if (composition3 != null) {
                    chatAnim.setComposition(composition3);
                }
                LottieComposition composition4 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/QB_night.json").getValue();
                if (composition4 != null) {
                    walletAnim.setComposition(composition4);
                }
                LottieComposition composition5 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/tab_games_day.json").getValue();
                if (composition5 != null) {
                    gameAnim.setComposition(composition5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                LottieComposition composition = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/LXR.json").getValue();
                if (composition != null) {
                    contactAnim.setComposition(composition);
                }
                LottieComposition composition2 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/FX.json").getValue();
                if (composition2 != null) {
                    discoveryAnim.setComposition(composition2);
                }
                LottieComposition composition3 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/LT.json").getValue();
                if (composition3 != null) {
                    chatAnim.setComposition(composition3);
                }
                LottieComposition composition4 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/QB.json").getValue();
                if (composition4 != null) {
                    walletAnim.setComposition(composition4);
                }
                LottieComposition composition5 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/tab_games_day.json").getValue();
                if (composition5 != null) {
                    gameAnim.setComposition(composition5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        gameAnim.setSpeed(2);
    }

    private void unregisterNotifications() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.globalConfigUpdated);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsUnreadCountUpdated);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.nearbyNotifyUpdated);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.momentsUpdated);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.momentUnreadUpdated);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.momentDotHiddenChanged);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.discoveryConfigUpdated);
    }

    private void showMomentDot() {

        momentDotCounter.showDotOnly();
        momentDotCounter.setSize(AndroidUtilities.dp(5));
        momentDotCounter.setLabel("");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) momentDotCounter.getLayoutParams();
    }

    public RelativeLayout getChatLayout() {
        return chatLayout;
    }

    public RelativeLayout getContactLayout() {
        return contactLayout;
    }

    public RelativeLayout getWalletLayout() {
        return walletLayout;
    }

    public RelativeLayout getDiscoveryLayout() {
        return discoveryLayout;
    }

    public RelativeLayout getGameLayout() {
        return gameLayout;
    }

    public void selectTab(int position, boolean useAnim) {
        if (currentAnimView != null) {
            currentAnimView.cancelAnimation();
            currentAnimView.setProgress(0);
        }
        currentPosition = position;
        View currentView = null;
        switch (position) {
            case 0:
                currentView = contactText;
                currentAnimView = contactAnim;
                break;
            case 1:
                currentView = chatText;
                currentAnimView = chatAnim;
                break;
            case 2:
                currentView = gameText;
                currentAnimView = gameAnim;
                break;
            case 3:
                currentView = discoveryText;
                currentAnimView = discoveryAnim;
                break;
            case 4:
                currentView = walletText;
                currentAnimView = walletAnim;
                break;
        }
        animateTab(currentView,useAnim);
        currentAnimView.cancelAnimation();
        if (useAnim){
            currentAnimView.playAnimation();
        }else{
            currentAnimView.setProgress(1);
        }
    }

    public void setBackgroundColor2(int color) {
        bottomLayoutRoot.setBackgroundColor(color);
    }

    public void setChatProgress(float chatProgress) {
        chatAnim.setProgress(chatProgress);
    }

    public void setContactProgress(float contactProgress) {
        contactAnim.setProgress(contactProgress);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerNotifications();
        unreadCountView.setCount(ContactsController.getInstance(currentAccount).unreadApplyCount);
        unreadCountView.updateView();
        unreadCountView.setNumberColor(Color.parseColor("#ffffff"));
        refreshUnreadBadge();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterNotifications();
    }

    public void setCurrentAccount(int account) {
        unregisterNotifications();
        currentAccount = account;
        registerNotifications();
    }

    public void refreshUnreadBadge() {
        if (momentDotCounter == null) {
            return;
        }
        if (dotHidden) {
            return;
        }
        // 周边 未读数量
        int unreadCount = getUnreadCount();
        boolean showDot;
        if (MomentPrefs.isMomentRead(currentAccount) && unreadCount == 0
                && getMomentUnreadCount() == 0) {
            showDot = false;
        } else {
            showDot = true;
        }
        if (!showDot) {
            showDot = AccountConfig.Companion.getInstance(currentAccount).shouldShowMomentDot();
        }
        int momentUnreadCount = getMomentUnreadCount();
        if (momentUnreadCount > 0) {
            momentDotCounter.setCount(momentUnreadCount);
            momentDotCounter.setSize(AndroidUtilities.dp(9));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) momentDotCounter.getLayoutParams();
        } else if (showDot) {
            showMomentDot();
        } else {
            momentDotCounter.setCount(0);
        }
    }

    public void setLineColor(int color) {
        bottomLine.setBackgroundColor(color);
    }

    public void setDiscoveryProgress(float discoveryProgress) {
        discoveryAnim.setProgress(discoveryProgress);
    }

    public void setUnreadCount(int chatUnreadCount) {
        if (chatDotCounter == null) {
            return;
        }
        if (chatUnreadCount <= 0) {
            chatUnreadCount = 0;
        }
        chatDotCounter.setCount(chatUnreadCount);
        chatDotCounter.updateView();
        chatDotCounter.setNumberColor(Color.parseColor("#ffffff"));
    }

    public void setWalletProgress(float walletProgress) {
        walletAnim.setProgress(walletProgress);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.contactsUnreadCountUpdated) {
            unreadCountView.setCount(ContactsController.getInstance(currentAccount).unreadApplyCount);
            unreadCountView.updateView();
            unreadCountView.setNumberColor(Color.parseColor("#ffffff"));
        } else if (id == NotificationCenter.nearbyNotifyUpdated) {
            refreshUnreadBadge();
        } else if (id == NotificationCenter.momentsUpdated) {
            refreshUnreadBadge();
        } else if (id == NotificationCenter.globalConfigUpdated) {
        } else if (id == NotificationCenter.momentUnreadUpdated) {
            refreshUnreadBadge();
        } else if (id == NotificationCenter.momentDotHiddenChanged) {
            if (args != null && args.length > 0) {
                dotHidden = (boolean) args[0];
                if (momentDotCounter == null) {
                    return;
                }
                refreshUnreadBadge();
            }
        } else if (id == NotificationCenter.discoveryConfigUpdated) {
            refreshUnreadBadge();
        }
    }
}
