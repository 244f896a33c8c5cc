/*
 * Supplies the images for HTML text shown in a TextView. getDrawable returns an empty UrlDrawable
 * placeholder at once and starts an asynchronous Glide bitmap load. When the load completes,
 * loadFinish scales the bitmap to fit the 200-pixel limit, stores it inside the placeholder and
 * sizes both. It then posts a refresh so the TextView lays out the image. The TextView and each
 * placeholder are held only weakly, so a load that finishes after either has been collected is
 * dropped.
 */
package com.jd.lib.icssdk.v2.ui.view.htmltext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.weltetia.app.util.image.JDDisplayImageOptions;

import java.lang.ref.WeakReference;
import java.net.URI;

import jd.cdyjy.jimcore.App;

public class HtmlJDImgeGetter implements JDHtml.ImageGetter {

    /**
     * Held weakly so a pending image load does not keep the view alive; loadFinish does nothing
     * once the view is gone.
     */
    private WeakReference<TextView> textViewWeakReference;
    private URI baseUri;
    private JDDisplayImageOptions options;
    /**
     * Pixel limits applied to the longer side of a loaded bitmap in loadFinish.
     */
    public final int MAX_WIDTH = 200;
    public final int MAX_HEIGHT = 200;


    /**
     * Draws nothing until loadFinish assigns the inner drawable; its bounds start empty, so it
     * takes no space in the layout until then.
     */
    public class UrlDrawable extends BitmapDrawable {

        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                Log.d("HtmlTextView", "drawable bound：" + drawable.getBounds());
                drawable.draw(canvas);
            }
        }
    }

    /**
     * A null baseUrl leaves baseUri null; URI.create throws IllegalArgumentException for a
     * malformed string.
     */
    public HtmlJDImgeGetter(TextView textView, String baseUrl) {
        textViewWeakReference = new WeakReference<>(textView);
        if (baseUrl != null) {
            this.baseUri = URI.create(baseUrl);
        }
        options = new JDDisplayImageOptions();
    }

    public HtmlJDImgeGetter(TextView textView) {
        textViewWeakReference = new WeakReference<>(textView);
        options = new JDDisplayImageOptions();
    }

    @Override
    public Drawable getDrawable(final String source) {
        Log.d("HtmlTextView", "getDrawable:" + source);

        UrlDrawable result = new UrlDrawable();
        // Only this weak reference reaches the Glide callback, so a pending load does not keep the
        // placeholder alive after the text drops it.
        final WeakReference<UrlDrawable> reference = new WeakReference<UrlDrawable>(result);

        // The load uses the application context with disk and memory caching enabled;
        // onResourceReady runs later, after this method has returned.
        Glide.with(App.getAppContext())
                .load(source)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        loadFinish(bitmap, reference);
                    }
                });

        // Returned before the bitmap arrives, so the first layout sees an empty placeholder.
        return result;
    }

    final void loadFinish(Bitmap bitmap, WeakReference<UrlDrawable> reference) {
        if (null != bitmap) {
            Log.d("HtmlTextView", "loadFinish:" + bitmap);
            final TextView textView = textViewWeakReference.get();
            UrlDrawable urlDrawable = reference.get();

            if (textView != null && urlDrawable != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // The image is scaled down by its longer side when that side exceeds the limit
                float scaleW = 1.0f, scaleH = 1.0f;
                // Both axes use the same factor, so the aspect ratio is kept: 400x100 becomes 200x50,
                // and 100x400 becomes 50x200. Square images take the height branch.
                if (width > height) {
                    if (width > MAX_WIDTH) {
                        scaleW = (MAX_WIDTH * 1.0f) / (width * 1.0f);
                        scaleH = scaleW;
                    }
                } else {
                    if (height > MAX_HEIGHT) {
                        scaleH = (MAX_HEIGHT * 1.0f) / (height * 1.0f);
                        scaleW = scaleH;
                    }
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scaleW, scaleH);
                // Produces the scaled copy through the matrix; filter false means no smoothing is
                // applied while scaling down.
                Bitmap bitmapTmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                if (bitmapTmp != null) {
                    Log.d("HtmlTextView", "processed bitmap[" + bitmapTmp.getWidth() + "," + bitmapTmp.getHeight() + "]");
                    urlDrawable.drawable = new BitmapDrawable(textView.getResources(), bitmapTmp);

                    // Both need the same bounds: the placeholder's bounds set the space the text
                    // layout reserves, and the inner drawable's bounds set where it paints.
                    urlDrawable.drawable.setBounds(0, 0, bitmapTmp.getWidth(), bitmapTmp.getHeight());
                    urlDrawable.setBounds(0, 0, bitmapTmp.getWidth(), bitmapTmp.getHeight());

                    // Runs on the view's UI thread; setting the same text again forces a new
                    // layout that picks up the new placeholder size, which invalidate alone would
                    // not do.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.invalidate();
                            textView.setText(textView.getText());
                        }
                    });
                }
            }
        } else {
            Log.d("HtmlTextView", "load bitmap is null");
        }
    }
}
