// Stands in for the device's media provider (MediaStore, authority "media") and its media scanner: a table per
// kind (content://media/<volume>/{images,audio,video}/media[/id], .../file) over real files on the device's
// storage, answering queries, inserts, updates, deletes and thumbnail requests as the system's would.
// The Host registers it; scan() is what the scanner does when a file appears on the storage.
package stubhost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.RuntimeEnvironment;

public class MediaProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String kind : new String[] {"images", "audio", "video", "file"}) {
            // Each kind keeps its own table, and the file table holds only what is inserted into
            // it, whereas the system's files collection also lists every image, audio and video
            // item. The volume in a URI is ignored, so all volumes share one set of tables.
            db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, title TEXT, artist TEXT, album TEXT, duration INTEGER, width INTEGER, height INTEGER,"
                    + " _size INTEGER, date_added INTEGER, date_modified INTEGER, description TEXT)");
        }
        return true;
    }

    /** The media scanner: registers a file of the device's storage with its kind, type, size, bounds or length. */
    public static Uri scan(File f, ContentValues given) {
        String name = f.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        // Only these six extensions get a type, while a device's scanner knows many more; any
        // other file is stored untyped in the file table.
        String mime = ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("png") ? "image/png"
                : ext.equals("bmp") ? "image/bmp" : ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4" : null;
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.SIZE, f.length());
        v.put(MediaStore.MediaColumns.DATE_ADDED, f.lastModified() / 1000);
        Uri kind = MediaStore.Files.getContentUri("external");
        if (mime != null && mime.startsWith("image/")) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), o);
            v.put(MediaStore.MediaColumns.WIDTH, o.outWidth);
            v.put(MediaStore.MediaColumns.HEIGHT, o.outHeight);
            kind = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mime != null) {
            MediaPlayer p = new MediaPlayer();
            try {
                p.setDataSource(f.getAbsolutePath());
                p.prepare();
                v.put(MediaStore.MediaColumns.DURATION, p.getDuration());
            } catch (Exception e) {
                // not playable: no length
            }
            p.release();
            kind = mime.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        if (given != null) v.putAll(given);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(kind, v);
    }

    static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) return selection;
        String id = "_id=" + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // A collection URI gives null here, where the system's provider gives a directory type.
        return column(uri, MediaStore.MediaColumns.MIME_TYPE);
    }

    /** The item's file; the system's thumbnail request (ContentResolver.loadThumbnail) reads an image through it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, MediaStore.MediaColumns.DATA);
        if (path == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    String column(Uri uri, String column) {
        if (uri.getPathSegments().size() < 4) return null;
        try (Cursor c = query(uri, new String[] {column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
