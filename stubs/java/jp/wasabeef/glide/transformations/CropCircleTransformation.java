// Stand-in for glide-transformations 2.x (jp.wasabeef, the Glide 3 line), which no registry here serves.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Keeps the centre square of the bitmap and makes everything outside its inscribed circle transparent. */
public class CropCircleTransformation extends BitmapTransformation {

    public CropCircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int[] pixels = new int[size * size];
        source.getPixels(pixels, 0, size, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        float radius = size / 2f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x + 0.5f - radius;
                float dy = y + 0.5f - radius;
                // Pixels outside the circle are cleared outright, leaving a hard edge, unlike the
                // library, which paints the circle with an anti-aliased shader.
                if (dx * dx + dy * dy > radius * radius) {
                    pixels[y * size + x] = 0;
                }
            }
        }
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, size, 0, 0, size, size);
        return result;
    }

    @Override
    public String getId() {
        return "CropCircleTransformation()";
    }
}
