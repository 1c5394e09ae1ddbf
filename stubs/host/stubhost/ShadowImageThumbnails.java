// Stands in for the system's image thumbnailer behind MediaStore.Images.Thumbnails.getThumbnail (under
// Robolectric's legacy graphics ImageDecoder cannot read the provider's file descriptor): reads the image
// through the media provider and scales it into the kind's box, MICRO 96x96 or MINI 512x384.
package stubhost;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Thumbnails.class)
public class ShadowImageThumbnails {
    @Implementation
    protected static Bitmap getThumbnail(ContentResolver cr, long id, int kind, BitmapFactory.Options options) {
        boolean micro = kind == MediaStore.Images.Thumbnails.MICRO_KIND;
        try (InputStream in = cr.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))) {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b == null) return null;
            float s = Math.min((micro ? 96f : 512f) / b.getWidth(), (micro ? 96f : 384f) / b.getHeight());
            return s >= 1 ? b : Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * s)), Math.max(1, (int) (b.getHeight() * s)), true);
        } catch (IOException e) {
            return null;
        }
    }
}
