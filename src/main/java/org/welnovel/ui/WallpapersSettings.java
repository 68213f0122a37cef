/*
 * Chat background settings screen: a gallery entry, a three-column grid holding one theme colour
 * cell and eleven bundled images, and a preview image. On creation it restores the selection from
 * AppConfig, listens for file-load and wallpaper-list notifications, and asks storage for saved
 * wallpapers; that list arrives as wallpapersLoaded, fills wallpapersById and starts a server
 * fetch whose result is stored back. Grid taps and gallery picks set selectedWallpaperId, and
 * saveWallpaperFiles copies files and writes AppConfig before applying the wallpaper.
 * updatePreview chooses what the preview shows from the selected id, and server photo downloads
 * finish in didReceivedNotification.
 */
package org.welnovel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.BitmapUtils;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Cells.HintTextCell;
import org.welnovel.ui.Cells.PhotoPlaceholderCell;
import org.welnovel.ui.Cells.TextDetailSettingsCell;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.ProgressCell;
import org.welnovel.ui.components.WallpaperPicker;

public class WallpapersSettings extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private final String tag = "WallpapersSetting";

    private ImageView wallpaperImage;
    private FrameLayout loaderContainer;
    private View loaderView;
    private ProgressCell progressView;

    private RecyclerListView wallpapersList;

    private int backgroundColor;
    private boolean useDefaultWallpaper;
    /**
     * Encodes the choice: 1000001 plus the grid position for bundled images, the raw colour int
     * for the colour cell, 1000101 after a gallery pick, -1 for the custom file in the preview,
     * and otherwise a server wallpaper id.
     */
    private int selectedWallpaperId;
    /**
     * Grid position whose image cell shows the check mark; set to -1 after a gallery pick so no
     * image cell is checked.
     */
    private int selectedPosition = FIRST_POSITION;
    private static final int FIRST_POSITION = 1;
    private File customWallpaperFile;
    /**
     * Night variant of the chosen bundled image, copied next to the day file on save; null after a
     * gallery pick, which makes saveWallpaperFiles reload the theme wallpaper instead.
     */
    private File nightWallpaperFile;
    private Drawable themeDrawable;

    private WallpaperPicker wallpaperPicker;
    private ArrayList<TLRPC.WallPaper> wallpapers = new ArrayList<>();
    private HashMap<Integer, TLRPC.WallPaper> wallpapersById = new HashMap<>();
    private WallpapersAdapter adapter;
    private SharedPreferences prefs;

    /**
     * These three describe the one preview download in flight; they are set together in
     * updatePreview and cleared together when it loads, fails or the preview switches to something
     * else.
     */
    private String pendingFileName = null;
    private File pendingFile = null;
    private TLRPC.PhotoSize pendingPhotoSize = null;
    /**
     * Keyed by grid position: position 0 holds a ColorDrawable and 1 to 11 hold image files. The
     * adapter's item count is its size, and it is filled on a background thread from createView.
     */
    private final HashMap<Integer, Object> wallpaperItems = new HashMap<>();

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.fileLoadFailed);
        getNotificationCenter().addObserver(this, NotificationCenter.fileLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.wallpapersLoaded);
        selectedWallpaperId = (int) AppConfig.instance.getWallpaperId();
        // Stored ids map back to grid positions by subtracting 1000001, so 1000004 gives position
        // 3, matching the 1000001 plus position written on a tap. 1000001 itself would give the
        // colour cell at 0, so it maps to the first image instead.
        if (selectedWallpaperId == 1000001) {
            selectedPosition = FIRST_POSITION;
        } else {
            selectedPosition = selectedWallpaperId - 1000001;
        }
        useDefaultWallpaper = AppConfig.instance.isUseDefaultWallpaper();
        backgroundColor = AppConfig.instance.getWallpaperColor();
        // The stored list comes back through the wallpapersLoaded notification handled below.
        getMessagesStorage().loadWallpapers();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The picker is created in createView, so this assumes the view was built before the
        // fragment is destroyed.
        wallpaperPicker.onDestroy();
        wallpaperItems.clear();
        getNotificationCenter().removeObserver(this, NotificationCenter.fileLoadFailed);
        getNotificationCenter().removeObserver(this, NotificationCenter.fileLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.wallpapersLoaded);
    }

    @Override
    public View createView(Context context) {
        themeDrawable = Theme.getWallpaperDrawable(true);
        prefs = getAccountConfig().getPreferences();

        // The callback is kept in pickerCallback; the grid click handler acts only when it is
        // non-null, so taps do nothing until this assignment. A finished gallery pick goes to
        // onCustomImageReady.
        wallpaperPicker = new WallpaperPicker(getParentActivity(), this, pickerCallback = new WallpaperPicker.WallpaperPickerCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onCustomImageReady(File pathToImage, Bitmap bitmap) {
                WallpapersSettings.this.onCustomImageReady(pathToImage, bitmap);
            }
        });


        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.applyDefaultStyle();
        actionBar.setTitle(LocaleController.getString("ChatBackground", R.string.ChatBackground));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button, and item 1 saves the current files.
                if (id == -1) {
                    WallpapersSettings.this.finishFragment();
                } else if (id == 1) {
                    saveWallpaperFiles();
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        // Alias of the same vertical layout; every child below is stacked in it.
        LinearLayout frameLayout = linearLayout;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
        fragmentView = linearLayout;

        wallpaperImage = new ImageView(context);
        wallpaperImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Consumes each touch on the preview so it never reaches views beneath it.
        wallpaperImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        loaderContainer = new FrameLayout(context);
        // Shown only while a server wallpaper for the preview is downloading.
        loaderContainer.setVisibility(View.INVISIBLE);

        loaderView = new View(context);
        loaderView.setBackgroundResource(R.drawable.system_loader);
        loaderContainer.addView(loaderView, LayoutHelper.createFrame(36, 36, Gravity.CENTER));

        progressView = new ProgressCell(context);
        progressView.setSize(AndroidUtilities.dp(28.0F));
        progressView.setProgressColor(0xffffffff);

        TextDetailSettingsCell textCell = new TextDetailSettingsCell(context);
        textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        textCell.setTextAndValue(LocaleController.getString("PicAlbum", R.string.PicAlbum), "", true);
        frameLayout.addView(textCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 13, 0, 0));
        textCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpapersSettings.this.wallpaperPicker.openGallery();
            }
        });

        HintTextCell hintTextCell = new HintTextCell(context);
        hintTextCell.setText(LocaleController.getString("Theme", R.string.Theme));
        hintTextCell.setTextColor(Theme.getColor("key_section_text_color2"));
        frameLayout.addView(hintTextCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 13, 0, 0));

        wallpapersList = new RecyclerListView(context, null, null);
        wallpapersList.setClipToPadding(false);
        wallpapersList.setTag(8);
        // Three vertical columns; with twelve items this gives four rows.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        wallpapersList.setLayoutManager(layoutManager);
        wallpapersList.setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(13), AndroidUtilities.dp(15), AndroidUtilities.dp(15));
        wallpapersList.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        wallpapersList.setOverScrollMode(RecyclerListView.OVER_SCROLL_NEVER);
        this.adapter = new WallpapersAdapter(context);
        wallpapersList.setAdapter(adapter);
        frameLayout.addView(wallpapersList, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        wallpapersList.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is stored before the branches below so the next bind moves the
                // check mark.
                WallpapersSettings.this.selectedPosition = position;
                Object item = wallpaperItems.get(position);
                if (item instanceof File) {
                    File file = (File) item;
                    // Position p maps to asset builtin-wallpaper-(p-1).jpg in both the day and
                    // night folders, e.g. position 4 gives builtin-wallpaper-3.jpg, whatever the
                    // current theme; the night file is saved alongside.
                    if (position > 0) {
                        file = loadWallpaperFile("wall/day", "builtin-wallpaper-" + (position - 1) + ".jpg");
                        nightWallpaperFile = loadWallpaperFile("wall/night", "builtin-wallpaper-" + (position - 1) + ".jpg");
                    }
                    if (WallpapersSettings.this.pickerCallback != null) {
                        WallpapersSettings.this.wallpaperPicker.setSelectedFile(file);
                        // Position 4 is stored as 1000005, which onFragmentCreate later turns back
                        // into position 4.
                        selectedWallpaperId = 1000001 + position;
                        saveWallpaperFiles();
                        adapter.notifyDataSetChanged();
                    }
                } else if (item instanceof ColorDrawable) {
                    ColorDrawable color = (ColorDrawable) item;
                    int colorInt = color.getColor();
                    if (WallpapersSettings.this.pickerCallback != null) {
                        selectedWallpaperId = colorInt;
                        backgroundColor = colorInt;
                        Theme.setColor("chat_wallpaper", colorInt, false);
                        saveWallpaperPrefs();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // createView blocks until the background thread has filled wallpaperItems, so the grid
        // sees all twelve items on first layout. countDown followed by await also makes the other
        // thread's map writes visible here. On first use the thread decodes each asset and writes
        // it to the cache.
        CountDownLatch latch = new CountDownLatch(1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadBuiltinWallpapers();
                latch.countDown();
            }
        });
        thread.start();
        try {
            latch.await();
        } catch (Exception e) {
            // If the wait is interrupted the screen is built with whatever items are already in
            // the map.
            FileLog.logException(e);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Needs wallpaperImage and the loader views, so it runs only after they are created.
        updatePreview();
        return fragmentView;
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        wallpaperPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updatePreview();
    }

    /**
     * Restores the picker's pending picture path saved under "path"; wallpaperPicker must already
     * exist, so this only works after createView.
     */
    public void restoreState(Bundle bundle) {
        wallpaperPicker.setCurrentPicturePath(bundle.getString("path"));
    }

    public void saveState(Bundle bundle) {
        String path = wallpaperPicker.getCurrentPicturePath();
        // Nothing is stored when no pick is in progress, so a later restore passes null to the
        // picker.
        if (path != null) {
            bundle.putString("path", path);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.fileLoadFailed) {
            String fileName = (String) args[0];
            // Only the download started by updatePreview is handled; failures for other files are
            // ignored.
            if (pendingFileName != null && pendingFileName.equals(fileName)) {
                pendingFile = null;
                pendingFileName = null;
                pendingPhotoSize = null;
                loaderContainer.setVisibility(View.GONE);
            }
        } else if (id == NotificationCenter.fileLoaded) {
            String fileName = (String) args[0];
            if (pendingFileName != null && pendingFileName.equals(fileName)) {
                // pendingFile was set to the expected cache path when the download started, so it
                // now names the downloaded image.
                wallpaperImage.setImageURI(Uri.fromFile(pendingFile));
                loaderContainer.setVisibility(View.GONE);
                wallpaperImage.setBackgroundColor(0);
                pendingFile = null;
                pendingFileName = null;
                pendingPhotoSize = null;
            }
        } else if (id == NotificationCenter.wallpapersLoaded) {
            // Replaces the list with the one from storage and rebuilds the id index. Every such
            // notification also starts a server request for a fresh list.
            wallpapers = (ArrayList<TLRPC.WallPaper>) args[0];
            wallpapersById.clear();
            for (TLRPC.WallPaper wallPaper : wallpapers) {
                wallpapersById.put(wallPaper.id, wallPaper);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // With an empty list there is no server wallpaper to show, so the preview is left as
            // it is.
            if (!wallpapers.isEmpty() && wallpaperImage != null) {
                updatePreview();
            }
            loadServerWallpapers();
        }
    }

    private class WallpapersAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public WallpapersAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            // One cell per map entry; keys are positions 0 to 11, so positions and keys line up.
            return wallpaperItems == null ? 0 : wallpaperItems.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoPlaceholderCell cell = (PhotoPlaceholderCell) holder.itemView;
            Object item = wallpaperItems.get(position);
            if (item instanceof File) {
                File file = (File) item;
                // Image cells are checked by position, the colour cell below by comparing its
                // colour with the selected id. The bitmap is decoded from file on every bind.
                cell.setCheckVisible(selectedPosition != position ? false : true);
                cell.setPhotoBitmap(BitmapUtils.loadBitmap(file));
            } else if (item instanceof ColorDrawable) {
                ColorDrawable color = (ColorDrawable) item;
                int colorInt = color.getColor();
                cell.setPlaceholderDrawable(color);
                cell.setCheckVisible(selectedWallpaperId != colorInt ? false : true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            PhotoPlaceholderCell cell = new PhotoPlaceholderCell(context);
            return new RecyclerListView.ListHolder(cell);
        }
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundWhite"),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(wallpapersList, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "actionBarDefault"),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),

                new ThemeDescription(wallpapersList, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "listSelectorSDK21"),

        };
    }

    /**
     * Returns the cached copy under the cache directory's folder if it exists; otherwise decodes
     * the asset at the same relative path, writes it there with saveBitmap, and returns the saved
     * file. If opening fails istr stays null, and the failure then surfaces in the decode or cast
     * inside the last try.
     */
    private File loadWallpaperFile(String folder, String fileName) {
        String fileFolder = AndroidUtilities.getCacheDirectory().getAbsolutePath() + "/" + folder;
        File filefolder = new File(fileFolder);
        if (!filefolder.exists()) {
            filefolder.mkdirs();
        }
        File file = new File(fileFolder + "/" + fileName);
        if (file.exists()) {
            return file;
        }
        AssetManager assetManager = getParentActivity().getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open(folder + "/" + fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable drawable = null;
        drawable = Drawable.createFromStream(istr, null);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                FileLog.logException(e);
            }
        }
        try {
            file = BitmapUtils.saveBitmap(((BitmapDrawable) drawable).getBitmap(), file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.logException(e);
            return new File("");
        }
        return file;
    }

    /**
     * Position 0 is the theme's chat wallpaper colour and positions 1 to 11 are bundled images 0
     * to 10 from the folder matching the current night or day theme. It runs off the UI thread.
     */
    private void loadBuiltinWallpapers() {
        wallpaperItems.put(0, new ColorDrawable(Theme.getColor("chat_wallpaper")));
        String folder = "wall/" + (Theme.isNightTheme() ? "night" : "day");
        wallpaperItems.put(1, loadWallpaperFile(folder, "builtin-wallpaper-0" + ".jpg"));
        wallpaperItems.put(2, loadWallpaperFile(folder, "builtin-wallpaper-1" + ".jpg"));
        wallpaperItems.put(3, loadWallpaperFile(folder, "builtin-wallpaper-2" + ".jpg"));
        wallpaperItems.put(4, loadWallpaperFile(folder, "builtin-wallpaper-3" + ".jpg"));
        wallpaperItems.put(5, loadWallpaperFile(folder, "builtin-wallpaper-4" + ".jpg"));
        wallpaperItems.put(6, loadWallpaperFile(folder, "builtin-wallpaper-5" + ".jpg"));
        wallpaperItems.put(7, loadWallpaperFile(folder, "builtin-wallpaper-6" + ".jpg"));
        wallpaperItems.put(8, loadWallpaperFile(folder, "builtin-wallpaper-7" + ".jpg"));
        wallpaperItems.put(9, loadWallpaperFile(folder, "builtin-wallpaper-8" + ".jpg"));
        wallpaperItems.put(10, loadWallpaperFile(folder, "builtin-wallpaper-9" + ".jpg"));
        wallpaperItems.put(11, loadWallpaperFile(folder, "builtin-wallpaper-10" + ".jpg"));

    }

    private void loadServerWallpapers() {
        TLRPC.TL_account_getWallPapers req = new TLRPC.TL_account_getWallPapers();
        // On success the list and index are replaced on the UI thread, the grid and preview
        // refreshed, and the list saved to storage; on error nothing changes.
        int reqId = getConnectionsManager().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TlObject response, final TLRPC.TL_error error) {
                if (error == null) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            wallpapers.clear();
                            TLRPC.All_Vector res = (TLRPC.All_Vector) response;
                            wallpapersById.clear();
                            for (Object object : res.objects) {
                                wallpapers.add((TLRPC.WallPaper) object);
                                wallpapersById.put(((TLRPC.WallPaper) object).id, (TLRPC.WallPaper) object);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            if (wallpaperImage != null) {
                                updatePreview();
                            }
                            getMessagesStorage().putWallpapers(wallpapers);
                        }
                    });
                }
            }
        });
        // Ties the request to this fragment's classGuid.
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    private void updatePreview() {
        // A theme with its own wallpaper wins unless the user chose the default; otherwise the
        // branch depends on selectedWallpaperId.
        if (Theme.hasThemeWallpaper() && !useDefaultWallpaper) {
            wallpaperImage.setImageDrawable(Theme.getWallpaperDrawable(false));
        } else {
            TLRPC.WallPaper wallPaper = wallpapersById.get(selectedWallpaperId);
            // Server photo wallpapers are downloaded at the size nearest the screen's shorter
            // side; the gallery id 1000101 and 1000001 never take this path even if a server
            // wallpaper has that id.
            if (selectedWallpaperId != 1000101 && selectedWallpaperId != 1000001 && wallPaper != null && wallPaper instanceof TLRPC.PhotoWallPaper) {
                Point point = AndroidUtilities.displaySize;
                int w = point.x;
                int h = point.y;
                // Swapping makes w the shorter side in either orientation: a 2340 by 1080 display
                // gives w 1080.
                if (w > h) {
                    w = point.y;
                    h = point.x;
                }
                TLRPC.PhotoSize closestPhotoSizeWithSize = FileLoader.getClosestPhotoSizeWithSize(wallPaper.sizes, Math.min(w, h));
                if (closestPhotoSizeWithSize == null) {
                    return;
                }
                // The cache name is built from the size's location, e.g. volume 5 and local 7 give
                // 5_7.jpg, in FileLoader directory 4.
                String fileName = closestPhotoSizeWithSize.location.volume_id + "_" + closestPhotoSizeWithSize.location.local_id + ".jpg";
                File path = new File(FileLoader.getDirectory(4), fileName);
                // If already cached, any other pending download is cancelled and the file shown at
                // once.
                if (path.exists()) {
                    if (pendingFileName != null) {
                        getFileLoader().cancelLoadFile(pendingPhotoSize);
                    }
                    pendingFile = null;
                    pendingFileName = null;
                    pendingPhotoSize = null;
                    try {
                        wallpaperImage.setImageURI(Uri.fromFile(path));
                    } catch (Throwable e) {
                        FileLog.logException(e);
                    }
                    wallpaperImage.setBackgroundColor(0);
                    backgroundColor = 0;
                    loaderContainer.setVisibility(View.GONE);
                } else {
                    // While downloading, the loader is tinted with the first colour
                    // calcDrawableColor returns for the current preview drawable; fileLoaded or
                    // fileLoadFailed later clears the pending fields.
                    int[] params = AndroidUtilities.calcDrawableColor(wallpaperImage.getDrawable());
                    loaderView.getBackground().setColorFilter(new PorterDuffColorFilter(params[0], PorterDuff.Mode.MULTIPLY));
                    pendingFileName = fileName;
                    pendingFile = path;
                    loaderContainer.setVisibility(View.VISIBLE);
                    pendingPhotoSize = closestPhotoSizeWithSize;
                    backgroundColor = 0;
                    getFileLoader().loadFile(closestPhotoSizeWithSize, null, 1);
                    wallpaperImage.setBackgroundColor(0);
                }
            } else {
                // Starts from the theme wallpaper and cancels any pending download before deciding
                // on the id.
                wallpaperImage.setImageDrawable(Theme.getWallpaperDrawable(false));
                if (pendingFileName != null) {
                    getFileLoader().cancelLoadFile(pendingPhotoSize);
                }
                // Ids 1000001 to 1000006 show the bundled HD background resource in the preview.
                if (selectedWallpaperId == 1000001 || selectedWallpaperId == 1000002 || selectedWallpaperId == 1000003 || selectedWallpaperId == 1000004 || selectedWallpaperId == 1000005 || selectedWallpaperId == 1000006) {
                    wallpaperImage.setImageResource(R.drawable.background_hd);
                    wallpaperImage.setBackgroundColor(0);
                    backgroundColor = 0;
                } else if (selectedWallpaperId == -1) {
                    File file = customWallpaperFile != null ? customWallpaperFile : new File(ApplicationLoader.getFilesDirectory(), "wallpaper.jpg");
                    if (file.exists()) {
                        wallpaperImage.setImageURI(Uri.fromFile(file));
                    } else {
                        // A missing custom file falls back to 1000001 and recurses once; that id
                        // takes the branch above, so the recursion ends.
                        selectedWallpaperId = 1000001;
                        useDefaultWallpaper = true;
                        updatePreview();
                    }
                } else {
                    if (wallPaper == null) {
                        // Returns before the pending fields and loader below are reset, leaving
                        // the theme wallpaper in the preview; a gallery pick with id 1000101 and
                        // no such server id takes this path.
                        return;
                    }
                    if (wallPaper instanceof TLRPC.ColorWallPaper) {
                        wallpaperImage.getDrawable();
                        wallpaperImage.setImageBitmap(null);
                        // Forces full alpha on the server colour: bg_color 0x3366cc becomes
                        // 0xff3366cc.
                        backgroundColor = 0xff000000 | wallPaper.bg_color;
                        wallpaperImage.setBackgroundColor(backgroundColor);
                    }
                }
                pendingFile = null;
                pendingFileName = null;
                pendingPhotoSize = null;
                loaderContainer.setVisibility(View.GONE);
            }
        }
    }

    private void onCustomImageReady(File pathToImage, Bitmap bitmap) {
        // Marks a gallery pick: id 1000101, no checked grid cell and no night file, so saving
        // reloads the theme wallpaper instead of copying a night image.
        selectedWallpaperId = 1000101;
        useDefaultWallpaper = true;
        backgroundColor = 0;
        customWallpaperFile = pathToImage;
        nightWallpaperFile = null;
        selectedPosition = -1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        try {
            wallpaperImage.setImageBitmap(bitmap);
            // Saving is deferred 200 ms on the UI thread, after the preview bitmap is set.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    saveWallpaperFiles();
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.logError(e.getMessage());
        }
    }

    /**
     * Used for colour choices: writes id, colour and flag and applies them without copying any
     * file. The default flag is stored as true only when the theme has its own wallpaper.
     */
    private void saveWallpaperPrefs() {
        AppConfig.instance.setWallpaperId(selectedWallpaperId);
        AppConfig.instance.setWallpaperColor(backgroundColor);
        AppConfig.instance.setUseDefaultWallpaper(Theme.hasThemeWallpaper() && useDefaultWallpaper);
        Theme.applyWallpaper();
    }

    /**
     * Copies the picker's selected file to wallpaper.jpg and, when a night variant is set, that
     * file to wallpaper_for_other.jpg; otherwise the theme wallpaper is reloaded. Prefs are
     * written and applied only if every copy reports success; an exception counts as failure, so
     * the previous wallpaper settings stay.
     */
    private void saveWallpaperFiles() {
        boolean fileSaved = true;
        boolean fileSavedToOther = true;
        File path = wallpaperPicker.getSelectedFile();
        File toPath = new File(ApplicationLoader.getFilesDirectory(), "wallpaper.jpg");
        try {

            fileSaved = AndroidUtilities.copyFile(path, toPath);
            if (nightWallpaperFile != null) {
                File toPath_for_other = new File(ApplicationLoader.getFilesDirectory(), "wallpaper_for_other.jpg");
                fileSavedToOther = AndroidUtilities.copyFile(nightWallpaperFile, toPath_for_other);
            } else {
                fileSavedToOther = true;
                Theme.reloadWallpaper();
            }

        } catch (Exception e) {
            FileLog.logException(e);
            fileSaved = false;
        }

        if (fileSaved && fileSavedToOther) {
            AppConfig.instance.setWallpaperId(selectedWallpaperId);
            AppConfig.instance.setWallpaperColor(backgroundColor);
            AppConfig.instance.setUseDefaultWallpaper(Theme.hasThemeWallpaper() && useDefaultWallpaper);
            Theme.applyWallpaper();
        }
    }

    /**
     * Assigned in createView; the grid click handler checks it for null before acting.
     */
    WallpaperPicker.WallpaperPickerCallback pickerCallback;
}
