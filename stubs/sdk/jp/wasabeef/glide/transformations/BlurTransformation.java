// Stand-in for glide-transformations 2.x BlurTransformation, which is not served (1.x needs
// RenderScript): a Glide 3 bitmap transformation that blurs with a box blur on the pixel array,
// one pass along rows and one along columns.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
    private final int mRadius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        int[] pixels = new int[w * h];
        int[] transposed = new int[w * h];
        toTransform.getPixels(pixels, 0, w, 0, 0, w, h);
        blurRows(pixels, transposed, w, h, mRadius);
        blurRows(transposed, pixels, h, w, mRadius);
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each pixel with r neighbours either side along its row (edges repeat) and writes the result transposed. */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.max(0, Math.min(w - 1, i))];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
                int gone = in[row + Math.max(0, x - r)];
                int next = in[row + Math.min(w - 1, x + r + 1)];
                a += (next >>> 24) - (gone >>> 24);
                red += ((next >> 16) & 0xff) - ((gone >> 16) & 0xff);
                g += ((next >> 8) & 0xff) - ((gone >> 8) & 0xff);
                b += (next & 0xff) - (gone & 0xff);
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + mRadius + ")";
    }
}
