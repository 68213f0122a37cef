/*
 * Shows the red packet themes from the controller in a four-column grid and lets the user tap one
 * to make it the pending choice. The choice is committed when the user leaves. onFragmentCreate
 * must fill themes and selectedTheme before createView builds the views, because setupView and the
 * adapter read selectedTheme directly. A tap updates selectedTheme and the label, then rebinds
 * every cell so the highlight moves. applyTheme runs on back press and again on destroy, and the
 * themeApplied flag turns the second call into a no-op, so the controller and listener hear about
 * the choice once.
 */
package org.welnovel.ui.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.ThemeCell;
import org.welnovel.ui.components.common.RecyclerListView;

public class RedPacketThemeFragment extends BaseFragment {


    private RecyclerListView themeList;
    private GridLayoutManager layoutManager;
    private ThemeAdapter adapter;
    private ArrayList<RedPacketTheme> themes = new ArrayList<>();
    private LinearLayout layout;
    private TextView titleView,selectedText;

    private RedPacketTheme selectedTheme;
    private ThemeSelectedListener listener;
    /**
     * Set on the first applyTheme call so later calls from the back button or onFragmentDestroy do
     * nothing.
     */
    private boolean themeApplied;

    @Override
    public boolean onFragmentCreate() {
        // Both must be loaded here, before createView, since setupView and onBindViewHolder call
        // methods on selectedTheme without a null check.
        themes = getRedpacketController().getThemes();
        selectedTheme = getRedpacketController().getCurrentTheme();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Commits the choice on exits other than the action bar back button; after a back press
        // this returns at once.
        applyTheme();
        super.onFragmentDestroy();
    }

    private void setupActionBar(){
        actionBar.setTitle(LocaleController.getString("RpmThemeTitle", R.string.RpmThemeTitle));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button
                if (id==-1){
                    // Commits before finishFragment, so the controller holds the new theme and the
                    // listener is told before the fragment closes.
                    applyTheme();
                    finishFragment();
                }
            }
        });
    }

    private void setupItemClick(){
        this.themeList.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                RedPacketTheme theme = adapter.getTheme(position);
                selectedTheme = theme;
                selectedText.setText(theme.getTitle());
                // Rebinds everything because both the old and the new selected cell must redraw;
                // onBindViewHolder recomputes each highlight from selectedTheme.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setupView(Context context){
        final  View view = LayoutInflater.from(context).inflate(R.layout.layout_rpm_theme,null,false);
        fragmentView = view;
        view.setBackgroundColor(Theme.getColor("fragmentBackground"));
        this.layout = view.findViewById(R.id.themeLayout);
        this.titleView = view.findViewById(R.id.themeTitle);
        this.selectedText = view.findViewById(R.id.themeText);
        this.themeList = view.findViewById(R.id.themeListView);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        titleView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        selectedText.setTextColor(Theme.getColor("key_rpm_theme_color"));
        titleView.setText(LocaleController.getString("RpmThemeTitle", R.string.RpmThemeTitle));
        selectedText.setText(selectedTheme.getTitle());
        // Four cells per row, so ten themes lay out as rows of 4, 4 and 2.
        layoutManager = new GridLayoutManager(context,4);
        themeList.setLayoutManager(layoutManager);
        adapter = new ThemeAdapter(context);
        themeList.setAdapter(adapter);
        setupItemClick();
    }

    @Override
    public View createView(Context context) {
        setupActionBar();
        setupView(context);
        return fragmentView;
    }

    private void applyTheme(){
        if (themeApplied){
            return;
        }
        themeApplied = true;
        // Stores the selection even when the user never tapped, which writes back the theme read
        // in onFragmentCreate.
        getRedpacketController().setCurrentTheme(selectedTheme);
        if (listener!=null){
            listener.onThemeSelected(selectedTheme);
        }
    }

    /**
     * Must be set before the fragment closes, since applyTheme notifies the listener at most once.
     */
    public void setListener(ThemeSelectedListener listener) {
        this.listener = listener;
    }

    public interface ThemeSelectedListener{
        void onThemeSelected(RedPacketTheme theme);
    }

    /**
     * Binds the shared themes list to ThemeCell views, and every cell accepts clicks.
     */
    private class ThemeAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public ThemeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(final RecyclerView.ViewHolder holder) {
            return true;
        }

        public RedPacketTheme getTheme(int i){
            // The index is the clicked adapter position, which lines up with themes because
            // getItemCount returns its size.
            return themes.get(i);
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ThemeCell view = (ThemeCell) holder.itemView;
            RedPacketTheme data = themes.get(position);
            view.setTheme(data);
            // Matches by theme key rather than object identity, so a separate instance with the
            // same key is still shown as selected.
            view.setSelected(selectedTheme.getThemeKey().equals(data.getThemeKey()));
        }

        @Override
        public RecyclerView.ViewHolder  onCreateViewHolder(final ViewGroup parent, final int viewType) {
            ThemeCell themeCell = new ThemeCell(context);
            return new RecyclerListView.ListHolder(themeCell);
        }


    }

}
