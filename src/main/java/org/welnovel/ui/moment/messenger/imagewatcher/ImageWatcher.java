/*
 * Full-screen black overlay that shows one picture at a time over an activity's content. The
 * Builder creates it, copies its fade length, placeholder and loader into it, and adds it hidden
 * to the activity's content view. show sets the current key, fades the overlay in and asks the
 * loader for the picture; the loader's callbacks write into the single ImageView only while that
 * key is still current. A tap on the picture reports the current key to the click listener, and
 * dismiss or handleBackPressed hides the overlay and clears the image.
 */
package org.welnovel.ui.moment.messenger.imagewatcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A full-screen preview of a picture over the activity: its loader fetches the picture for a key,
 * showing the placeholder until then; a tap on the picture goes to the picture click listener;
 * back or dismiss closes it.
 */
public class ImageWatcher extends FrameLayout {

    public interface ImageWatcherLoadCallback {
        void onLoadStarted(Drawable placeholder);

        void onLoadSuccess(Bitmap bitmap);

        void onLoadFailed(Drawable error);
    }

    public interface Loader {
        void load(Context context, String url, ImageWatcherLoadCallback callback);
    }

    public interface OnPictureClickListener {
        void onPictureClick(ImageView view, String url, int page);
    }

    private final ImageView imageView;
    private int animationDuration;
    private int placeholder;
    private Loader loader;
    private OnPictureClickListener clickListener;
    /**
     * The key of the picture last passed to show; load callbacks compare against it to drop late
     * results.
     */
    private String url;

    private ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(0xff000000);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(v -> {
            if (clickListener != null) {
                // The page is always 0, as one picture is shown at a time.
                clickListener.onPictureClick(imageView, url, 0);
            }
        });
        // Starts hidden, so handleBackPressed returns false until show is called.
        setVisibility(GONE);
    }

    public void setOnPictureClickListener(OnPictureClickListener listener) {
        clickListener = listener;
    }

    /** Shows the picture of the key, loaded by the loader. */
    public void show(String url) {
        this.url = url;
        // The placeholder goes in first so the previous picture does not stay on screen while the
        // new one loads.
        imageView.setImageResource(placeholder);
        // Alpha is reset to 0 before each fade-in so a repeated show animates from transparent
        // again.
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(animationDuration).start();
        if (loader != null) {
            loader.load(getContext(), url, new ImageWatcherLoadCallback() {
                // Stale when show has since been called with another key: the parameter url is the
                // key this load was made for, and the field holds the current one. E.g. show("a")
                // then show("b"): a's success arrives late, "a" differs from "b", and it is
                // dropped instead of replacing b's picture.
                private boolean isStale() {
                    return !TextUtils.equals(url, ImageWatcher.this.url);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    if (isStale()) {
                        return;
                    }
                    // A null drawable leaves the placeholder in place.
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                }

                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    if (isStale()) {
                        return;
                    }
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    if (isStale()) {
                        return;
                    }
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                }
            });
        }
    }

    public void dismiss() {
        setVisibility(GONE);
        // Clearing the drawable lets go of the shown picture; the key itself is kept.
        imageView.setImageDrawable(null);
    }

    /** Closes the preview when it shows; whether it did. */
    public boolean handleBackPressed() {
        if (getVisibility() == VISIBLE) {
            dismiss();
            return true;
        }
        return false;
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Default fade-in length in milliseconds, as passed to the view animator's setDuration.
         */
        private int animationDuration = 300;
        private int placeholder;
        private Loader loader;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public static Builder with(Activity activity) {
            return new Builder(activity);
        }

        public Builder setAnimationDuration(int duration) {
            animationDuration = duration;
            return this;
        }

        public Builder setPlaceholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Builder setLoader(Loader loader) {
            this.loader = loader;
            return this;
        }

        /** The preview, put over the activity's content, hidden until shown. */
        public ImageWatcher build() {
            ImageWatcher watcher = new ImageWatcher(activity);
            watcher.animationDuration = animationDuration;
            watcher.placeholder = placeholder;
            watcher.loader = loader;
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Without a content view the overlay is returned without being added to any parent.
            if (content != null) {
                content.addView(watcher, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return watcher;
        }
    }
}
