package org.welnovel.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the device holds, for the host: {@code -Dgallery=folder} is the device's shared storage, and
 * the media index (MediaStore's images, videos, audio and files) lists the files in it, as the
 * system's media scanner would, and opens each by its address (a picked picture's); a picture the app saves into
 * the media store becomes a file of it (without {@code -Dgallery}, of the device's own shared storage); {@code -Dplaces=Name, street@lat,lon;...} are the places the device's
 * geocoder knows (Geocoder here has no map data), found near a point or by name.
 */
public final class DeviceMedia {

    /** The folder of {@code -Dgallery}, null without one. */
    static File gallery;

    private DeviceMedia() {
    }

    /**
     * The media index's address of the gallery's file with that name, as the system's picker hands
     * it back ({@code content://media/external/images/media/3}).
     */
    static Uri uriOf(String name) {
        File[] files = gallery != null ? gallery.listFiles() : null;
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && files[i].getName().equals(name)) {
                String mime = MediaIndex.mimeOf(files[i]);
                String type = mime.substring(0, mime.indexOf('/'));
                String kind = type.equals("image") ? "images/media" : type.equals("video") || type.equals("audio") ? type + "/media" : "file";
                return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/" + kind + "/" + (i + 1));
            }
        }
        throw new IllegalStateException("the gallery has no " + name);
    }

    /** Installs the gallery folder of {@code -Dgallery}, if given; else the media index is the device's own shared storage's. */
    public static void install() {
        String gallery = System.getProperty("gallery", "");
        if (!gallery.isEmpty()) {
            install(new File(gallery).getAbsoluteFile());
        } else {
            index(Environment.getExternalStorageDirectory());
        }
    }

    public static void install(File folder) {
        gallery = folder;
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        index(folder);
    }

    private static void index(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        ContentProviderController.of(new MediaIndex(folder)).create(info);
    }

    /** MediaStore as the scanner would fill it from the folder: one row a file, in the columns asked for. */
    static final class MediaIndex extends ContentProvider {
        private final File folder;

        MediaIndex(File folder) {
            this.folder = folder;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // content://media/external/{images,video,audio}/media or content://media/external/file
            String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
            if (projection == null) {
                projection = new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                if (item(uri) > 0 && item(uri) != i + 1) {
                    continue;
                }
                String mime = mimeOf(file);
                String type = mime.substring(0, mime.indexOf('/'));
                int mediaType = type.equals("image") ? 1 : type.equals("audio") ? 2 : type.equals("video") ? 3 : 0;
                boolean listed = kind.equals("file") ? mediaType == 0 : kind.equals(type.equals("image") ? "images" : type);
                if (!file.isFile() || !listed) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = column(projection[c], i + 1, file, mime, mediaType);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        private Object column(String name, int id, File file, String mime, int mediaType) {
            switch (name) {
                case MediaStore.MediaColumns._ID:
                    return id;
                case MediaStore.MediaColumns.DATA:
                    return file.getAbsolutePath();
                case MediaStore.MediaColumns.BUCKET_ID:
                    return folder.getAbsolutePath().hashCode();
                case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME:
                    return folder.getName();
                case MediaStore.MediaColumns.SIZE:
                    return file.length();
                case MediaStore.MediaColumns.MIME_TYPE:
                    return mime;
                case MediaStore.MediaColumns.DATE_TAKEN:
                    return file.lastModified();
                case MediaStore.MediaColumns.DATE_MODIFIED:
                    return file.lastModified() / 1000;
                case MediaStore.Files.FileColumns.MEDIA_TYPE:
                    return mediaType;
                case MediaStore.MediaColumns.TITLE:
                    return file.getName().replaceFirst("\\.[^.]*$", "");
                default:
                    return null;
            }
        }

        private static String mimeOf(File file) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.ROOT);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            return mime != null ? mime : "application/octet-stream";
        }

        /** The file an item's address names ({@code .../media/3}), or -1 for a whole table. */
        private static int item(Uri uri) {
            String last = uri.getLastPathSegment();
            return last != null && last.matches("\\d+") ? Integer.parseInt(last) : -1;
        }

        private File file(Uri uri) throws java.io.FileNotFoundException {
            File[] files = folder.listFiles();
            int id = item(uri);
            if (files == null || id < 1 || id > files.length || !files[id - 1].isFile()) {
                throw new java.io.FileNotFoundException(uri.toString());
            }
            return files[id - 1];
        }

        /** An item's bytes, read from its file (what a picked picture's reader opens), or written to it (a saved picture's). */
        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(file(uri), android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            try {
                return item(uri) > 0 ? mimeOf(file(uri)) : null;
            } catch (java.io.FileNotFoundException e) {
                return null;
            }
        }

        /** A picture the app saves: a new file of the folder by its display name, at its address in the index. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File file = new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            try {
                folder.mkdirs();
                file.createNewFile();
            } catch (java.io.IOException e) {
                return null;
            }
            return Uri.withAppendedPath(uri, String.valueOf(java.util.Arrays.asList(folder.listFiles()).indexOf(file) + 1));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The device's geocoder: the places of {@code -Dplaces} within about a degree of the point asked about, or
     * those inside the box asked about whose name or address line holds the text searched for (case aside).
     */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return find(null, maxResults, latitude - 1, longitude - 1, latitude + 1, longitude + 1);
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
            return find(locationName.toLowerCase(Locale.ROOT), maxResults, lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude);
        }

        /** The places inside the box, those whose address line (it starts with the name) holds the text if one is given. */
        private static List<Address> find(String text, int maxResults, double south, double west, double north, double east) {
            List<Address> found = new ArrayList<>();
            for (String place : System.getProperty("places", "").split(";")) {
                int at = place.lastIndexOf('@');
                if (at <= 0 || found.size() >= maxResults) {
                    continue;
                }
                String[] point = place.substring(at + 1).split(",");
                // "Name, street@lat,lon": the name is up to the first comma, the address line all of it.
                String line = place.substring(0, at).trim();
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(line.split(",")[0].trim());
                address.setAddressLine(0, line);
                address.setLatitude(Double.parseDouble(point[0].trim()));
                address.setLongitude(Double.parseDouble(point[1].trim()));
                if (address.getLatitude() >= south && address.getLatitude() <= north && address.getLongitude() >= west
                        && address.getLongitude() <= east && (text == null || line.toLowerCase(Locale.ROOT).contains(text))) {
                    found.add(address);
                }
            }
            return found;
        }
    }
}
