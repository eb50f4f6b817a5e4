/*
 * A Glide transformation that crops a bitmap's centre square, paints it as a circle, and strokes a
 * borderColor ring over its edge.
 */
package com.calnelor.fashionstore.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 把图片裁成圆形并加一圈边框，边框宽度单位为dp
 */
public class GlideCircleWithBorder extends BitmapTransformation {
    private float borderWidth;
    private int borderColor;

    public GlideCircleWithBorder(Context context, int borderWidth, int borderColor) {
        super(context);
        // Converts dp to px with the system density; 2dp at density 3 gives 6px.
        this.borderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // Centre crop offsets: a 400x300 image gives size 300, x 50, y 0.
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(toTransform, x, y, size, size);

        // Reuses a pooled bitmap of the same size when Glide has one, otherwise allocates a new
        // one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        // The radius is inset by half the border because a stroke is centred on its path; with
        // size 300 and a 6px border the radius is 147 and the ring spans 144 to 150.
        canvas.drawCircle(radius, radius, radius - borderWidth / 2, paint);

        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        canvas.drawCircle(radius, radius, radius - borderWidth / 2, borderPaint);
        return result;
    }

    @Override
    public String getId() {
        // The id includes width and colour so Glide caches results with different borders apart.
        return getClass().getName() + borderWidth + borderColor;
    }
}
