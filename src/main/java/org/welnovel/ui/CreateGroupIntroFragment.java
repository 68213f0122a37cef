/*
 * Shows an intro screen with three cards: an ordinary group, a super group and a game group. Each
 * card opens GroupCreateActivity, with no arguments, with the boolean "IsSupperGroup" or with the
 * boolean "IsGameGroup". createView sets up the action bar and then builds a GroupIntroView, whose
 * constructor fills the fragment's view fields; only after that are the click listeners and the
 * game card's visibility applied. onFragmentCreate registers for userConfigChanged and closeChats,
 * and onFragmentDestroy removes both. The first notification shows or hides the game card, and the
 * second takes this fragment off the stack. Orientation is locked to portrait in onResume and
 * unlocked in onPause and before each creation screen opens.
 */
package org.welnovel.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

public class CreateGroupIntroFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {


    /**
     * Root of the inflated intro content; it is assigned in createView when the view is added to
     * containerLayout.
     */
    private CreateGroupIntroFragment.GroupIntroView introView;
    /**
     * Outer frame returned from createView; GroupIntroView is its only child and fills it.
     */
    private FrameLayout containerLayout;
    /**
     * group Create
     */
    private TextView groupIntroText1;
    private TextView groupIntroText2;
    private TextView groupIntroText3;
    private TextView groupIntroText4;
    private ImageView groupTitleImage;
    private TextView groupTitle;
    private ImageView groupImage;
    private LinearLayout groupIntroLayout;
    private TextView groupIntroCreateText;
    /**
     * super group create
     */
    private ImageView superGroupImage;
    private LinearLayout superGroupIntroLayout;
    private ImageView superGroupTitleImage;
    private TextView superGroupTitle;
    private TextView superGroupIntroText1;
    private TextView superGroupIntroText2;
    private TextView superGroupIntroText3;
    private TextView superGroupIntroText4;
    private TextView superGroupIntroText5;
    private TextView superGroupIntroCreateText;

    /**
     * game group create
     */
    private ImageView gameGroupImage;
    private LinearLayout gameGroupIntroLayout;
    private ImageView gameGroupTitleImage;
    private TextView gameGroupTitle;
    private TextView gameGroupIntroText1;
    private TextView gameGroupIntroText2;
    private TextView gameGroupIntroText3;
    private TextView gameGroupIntroText4;
    private TextView gameGroupIntroText5;
    private TextView gameGroupIntroCreateText;

    /**
     * Declared as an inner, non-static class, so initViews writes straight into the enclosing
     * fragment's view fields; those fields stay null until an instance is constructed.
     */
    private class GroupIntroView extends FrameLayout {

        public GroupIntroView(@NonNull Context context) {
            super(context);
            // A clickable frame consumes touches that land outside the cards, so they do not pass
            // to views behind it.
            setClickable(true);
            initViews(context);
        }

        private void initViews(Context context) {
            // Inflating with this as the parent attaches the layout's views as children of this
            // frame, so every findViewById below searches that inflated tree.
            View root = LayoutInflater.from(context).inflate(R.layout.group_intro_layout, this);
            setBackgroundColor(Theme.getColor("key_group_intro_layout"));

            groupTitle = root.findViewById(R.id.tv_group_title);
            groupTitle.setText(LocaleController.getString("GroupIntroTitle", R.string.GroupIntroTitle));
            groupTitle.setTextColor(Theme.getColor("key_group_intro_title"));
            groupTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            
            groupIntroLayout = root.findViewById(R.id.tv_group_intro_layout);
            groupImage = root.findViewById(R.id.tv_group_image);
            groupTitleImage = root.findViewById(R.id.tv_group_title_image);
            groupTitleImage.setColorFilter(Theme.getColor("key_group_image_title"), PorterDuff.Mode.SRC_IN);
            
            // One Drawable instance is shared as the bullet of every intro line in all three
            // cards, so its color filter and bounds apply to all of them at once.
            Drawable image = context.getDrawable(R.drawable.slide_dot_small);
            image.setColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.SRC_IN);
            // setCompoundDrawables draws a drawable at its current bounds rather than its
            // intrinsic size, so the bullet needs explicit bounds; here it is a 7dp by 7dp square.
            image.setBounds(0, 0, AndroidUtilities.dp(7), AndroidUtilities.dp(7));

            groupIntroText1 = root.findViewById(R.id.tv_group_intro1);
            // Leaves 5dp between the bullet and the text; the same bullet and padding are set on
            // each line that follows.
            groupIntroText1.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            groupIntroText1.setCompoundDrawables(image, null,null,null);
            groupIntroText1.setText(LocaleController.getString("GroupIntroText1", R.string.GroupIntroText1));
            groupIntroText1.setTextColor(Theme.getColor("key_group_intro_text"));

            groupIntroText2 = root.findViewById(R.id.tv_group_intro2);
            groupIntroText2.setCompoundDrawables(image, null,null,null);
            groupIntroText2.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            groupIntroText2.setText(LocaleController.getString("GroupIntroText2", R.string.GroupIntroText2));
            groupIntroText2.setTextColor(Theme.getColor("key_group_intro_text"));

            groupIntroText3 = root.findViewById(R.id.tv_group_intro3);
            groupIntroText3.setCompoundDrawables(image, null,null,null);
            groupIntroText3.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            groupIntroText3.setText(LocaleController.getString("GroupIntroText3", R.string.GroupIntroText3));
            groupIntroText3.setTextColor(Theme.getColor("key_group_intro_text"));

            groupIntroText4 = root.findViewById(R.id.tv_group_intro4);
            groupIntroText4.setCompoundDrawables(image, null,null,null);
            groupIntroText4.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            groupIntroText4.setText(LocaleController.getString("GroupIntroText4", R.string.GroupIntroText4));
            groupIntroText4.setTextColor(Theme.getColor("key_group_intro_text"));

            groupIntroCreateText = root.findViewById(R.id.tv_group_intro_create);
            groupIntroCreateText.setText(LocaleController.getString("GroupIntroCreate", R.string.GroupIntroCreate));
            groupIntroCreateText.setTextColor(Theme.getColor("key_channel_intro_create"));


            // The super group card repeats the plain group card's pattern: a bold title, a tinted
            // title image, bulleted lines and a create label.
            superGroupImage = root.findViewById(R.id.tv_super_group_image);
            superGroupIntroLayout = root.findViewById(R.id.tv_super_group_intro_layout);
            superGroupTitle = root.findViewById(R.id.tv_super_group_title);
            superGroupTitle.setText(LocaleController.getString("SuperGroupIntroTitle", R.string.SuperGroupIntroTitle));
            superGroupTitle.setTextColor(Theme.getColor("key_group_intro_title"));
            superGroupTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            
            superGroupTitleImage = root.findViewById(R.id.tv_super_group_title_image);
            superGroupTitleImage.setColorFilter(Theme.getColor("key_group_image_title"), PorterDuff.Mode.SRC_IN);

            superGroupIntroText1 = root.findViewById(R.id.tv_super_group_intro1);
            superGroupIntroText1.setCompoundDrawables(image, null,null,null);
            superGroupIntroText1.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            superGroupIntroText1.setText(LocaleController.getString("SuperGroupIntroText1", R.string.SuperGroupIntroText1));
            superGroupIntroText1.setTextColor(Theme.getColor("key_group_intro_text"));

            superGroupIntroText2 = root.findViewById(R.id.tv_super_group_intro2);
            superGroupIntroText2.setCompoundDrawables(image, null,null,null);
            superGroupIntroText2.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            superGroupIntroText2.setText(LocaleController.getString("SuperGroupIntroText2", R.string.SuperGroupIntroText2));
            superGroupIntroText2.setTextColor(Theme.getColor("key_group_intro_text"));
            
            superGroupIntroText3 = root.findViewById(R.id.tv_super_group_intro3);
            superGroupIntroText3.setCompoundDrawables(image, null,null,null);
            superGroupIntroText3.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            superGroupIntroText3.setText(LocaleController.getString("SuperGroupIntroText3", R.string.SuperGroupIntroText3));
            superGroupIntroText3.setTextColor(Theme.getColor("key_group_intro_text"));

            superGroupIntroText4 = root.findViewById(R.id.tv_super_group_intro4);
            superGroupIntroText4.setCompoundDrawables(image, null,null,null);
            superGroupIntroText4.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            superGroupIntroText4.setText(LocaleController.getString("SuperGroupIntroText4", R.string.SuperGroupIntroText4));
            superGroupIntroText4.setTextColor(Theme.getColor("key_group_intro_text"));

            superGroupIntroText5 = root.findViewById(R.id.tv_super_group_intro5);
            superGroupIntroText5.setCompoundDrawables(image, null,null,null);
            superGroupIntroText5.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            superGroupIntroText5.setText(LocaleController.getString("SuperGroupIntroText5", R.string.SuperGroupIntroText5));
            superGroupIntroText5.setTextColor(Theme.getColor("key_group_intro_text"));

            superGroupIntroCreateText = root.findViewById(R.id.tv_super_group_intro_create);
            superGroupIntroCreateText.setText(LocaleController.getString("SuperGroupIntroCreate", R.string.SuperGroupIntroCreate));
            superGroupIntroCreateText.setTextColor(Theme.getColor("key_group_intro_create"));


            // The game group card is built the same way and is always inflated; whether it appears
            // is decided later from the user config.
            gameGroupImage = root.findViewById(R.id.tv_game_group_image);
            gameGroupIntroLayout = root.findViewById(R.id.tv_game_group_intro_layout);
            gameGroupTitle = root.findViewById(R.id.tv_game_group_title);
            gameGroupTitle.setText(LocaleController.getString("GameGroupIntroTitle", R.string.GameGroupIntroTitle));
            gameGroupTitle.setTextColor(Theme.getColor("key_group_intro_title"));
            gameGroupTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            
            gameGroupTitleImage = root.findViewById(R.id.tv_game_group_title_image);
            gameGroupTitleImage.setColorFilter(Theme.getColor("key_group_image_title"), PorterDuff.Mode.SRC_IN);
            
            gameGroupIntroText1 = root.findViewById(R.id.tv_game_group_intro1);
            gameGroupIntroText1.setCompoundDrawables(image, null,null,null);
            gameGroupIntroText1.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            gameGroupIntroText1.setText(LocaleController.getString("GameGroupIntroText1", R.string.GameGroupIntroText1));
            gameGroupIntroText1.setTextColor(Theme.getColor("key_group_intro_text"));

            gameGroupIntroText2 = root.findViewById(R.id.tv_game_group_intro2);
            gameGroupIntroText2.setCompoundDrawables(image, null,null,null);
            gameGroupIntroText2.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            gameGroupIntroText2.setText(LocaleController.getString("SuperGroupIntroText2", R.string.SuperGroupIntroText2));
            gameGroupIntroText2.setTextColor(Theme.getColor("key_group_intro_text"));

            gameGroupIntroText3 = root.findViewById(R.id.tv_game_group_intro3);
            gameGroupIntroText3.setCompoundDrawables(image, null,null,null);
            gameGroupIntroText3.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            gameGroupIntroText3.setText(LocaleController.getString("SuperGroupIntroText4", R.string.SuperGroupIntroText4));
            gameGroupIntroText3.setTextColor(Theme.getColor("key_group_intro_text"));

            gameGroupIntroText4 = root.findViewById(R.id.tv_game_group_intro4);
            gameGroupIntroText4.setCompoundDrawables(image, null,null,null);
            gameGroupIntroText4.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            gameGroupIntroText4.setText(LocaleController.getString("SuperGroupIntroText5", R.string.SuperGroupIntroText5));
            gameGroupIntroText4.setTextColor(Theme.getColor("key_group_intro_text"));

            gameGroupIntroText5 = root.findViewById(R.id.tv_game_group_intro5);
            gameGroupIntroText5.setCompoundDrawables(image, null,null,null);
            gameGroupIntroText5.setCompoundDrawablePadding(AndroidUtilities.dp(5));
            gameGroupIntroText5.setText(LocaleController.getString("GameGroupIntroText5", R.string.GameGroupIntroText5));
            gameGroupIntroText5.setTextColor(Theme.getColor("key_group_intro_text"));

            gameGroupIntroCreateText = root.findViewById(R.id.tv_game_group_intro_create);
            gameGroupIntroCreateText.setText(LocaleController.getString("SuperGroupIntroCreate", R.string.SuperGroupIntroCreate));
            gameGroupIntroCreateText.setTextColor(Theme.getColor("key_group_intro_create"));


            // Only the dark theme swaps the card images, card backgrounds and create-label
            // backgrounds. Under any other theme, whatever the inflated layout sets is kept.
            if(Theme.isDarkTheme()){
                groupImage.setImageResource(R.drawable.img_newgroup_group_night);
                groupIntroLayout.setBackgroundResource(R.drawable.create_group_intro_dark_bg);
                groupIntroCreateText.setBackgroundResource(R.drawable.channel_intro_create_btn_dark_bg);

                superGroupImage.setImageResource(R.drawable.img_newgroup_supergroup_night);
                superGroupIntroLayout.setBackgroundResource(R.drawable.create_group_intro_dark_bg);
                superGroupIntroCreateText.setBackgroundResource(R.drawable.channel_intro_create_btn_dark_bg);

                gameGroupImage.setImageResource(R.drawable.img_newgroup_gamegroup_night);
                gameGroupIntroLayout.setBackgroundResource(R.drawable.create_group_intro_dark_bg);
                gameGroupIntroCreateText.setBackgroundResource(R.drawable.channel_intro_create_btn_dark_bg);
            }


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the lock taken in onResume, so the activity is not left locked when another
        // screen takes over.
        AndroidUtilities.unlockOrientation(getParentActivity());
    }

    @Override
    public View createView(Context context) {
        // The action bar is set up before the content view is built.
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("CreateGroupTitle", R.string.CreateGroupTitle));
        // The listener acts only on id -1, which closes this fragment; every other id is ignored.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The same container is kept both as fragmentView, which createView returns, and as
        // containerLayout.
        fragmentView = containerLayout = new FrameLayout(context);

        // Constructing GroupIntroView runs initViews, which sets groupIntroLayout,
        // superGroupIntroLayout and gameGroupIntroLayout. The listener lines below depend on this
        // happening first, or they would dereference null fields.
        containerLayout.addView(introView = new GroupIntroView(context), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        
        // Each card's whole layout is the tap target, not just its create label.
        groupIntroLayout.setOnClickListener(this::openCreateGroup);
        superGroupIntroLayout.setOnClickListener(this::openCreateSuperGroup);
        gameGroupIntroLayout.setOnClickListener(this::openCreateGameGroup);


        // The game-group card is shown only when the user config enables it.
        // didReceivedNotification applies the same rule again when the config changes.
        gameGroupIntroLayout.setVisibility(getUserConfig().gameGroupEnabled ? View.VISIBLE : View.GONE);

        return fragmentView;
    }

    /**
     * Unlocks orientation before presenting, so the creation screen does not inherit this screen's
     * lock.
     */
    private void openCreateGroup(View view) {
        AndroidUtilities.unlockOrientation(getParentActivity());
        // The plain group path passes no Bundle; the other two paths differ from it only by the
        // flag they put in their Bundle.
        BaseFragment baseFragment = new GroupCreateActivity();
        presentFragment(baseFragment);
    }

    private void openCreateSuperGroup(View view) {
        AndroidUtilities.unlockOrientation(getParentActivity());
        Bundle args2 = new Bundle();
        // This Bundle carries a single boolean; GroupCreateActivity is given it at construction,
        // before presentFragment.
        args2.putBoolean("IsSupperGroup", true);
        BaseFragment baseFragment = new GroupCreateActivity(args2);
        presentFragment(baseFragment);
    }

    private void openCreateGameGroup(View view) {

        AndroidUtilities.unlockOrientation(getParentActivity());
        Bundle args3 = new Bundle();
        // Same sequence as openCreateSuperGroup, but with the game flag set instead.
        args3.putBoolean("IsGameGroup", true);
        BaseFragment baseFragment = new GroupCreateActivity(args3);

        presentFragment(baseFragment);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true with no other handling, so what happens on back is left to how the base
        // class treats that result.
        return true;
    }

    @Override
    public boolean onFragmentCreate() {
        // Each observer added here has a matching removeObserver in onFragmentDestroy; adding a
        // notification id means changing both places.
        getNotificationCenter().addObserver(this, NotificationCenter.userConfigChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.closeChats);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        // Removes the same two ids that onFragmentCreate added, before the base class tears down.
        getNotificationCenter().removeObserver(this, NotificationCenter.userConfigChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
        super.onFragmentDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locks the current orientation and then asks for portrait, so the screen is shown in
        // portrait whichever way the device was turned when it resumed.
        AndroidUtilities.lockOrientation(getParentActivity());
        v1ParentPortrait();
    }

    // Forces the hosting activity into portrait while this screen is shown
    private void v1ParentPortrait() {
        getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if(id == NotificationCenter.userConfigChanged){
            // Applies the same gameGroupEnabled rule as createView, so the card appears or
            // disappears while this screen is open without being rebuilt.
            gameGroupIntroLayout.setVisibility(getUserConfig().gameGroupEnabled ? View.VISIBLE : View.GONE);
        } else if (id == NotificationCenter.closeChats) {
            // the group is made and its chat opens: back from it returns to where creation started
            removeSelfFromStack();
        }
    }

}
