// Small working replacement for the PDF viewer library's view (the library is not served here):
// only the members the app calls. Apache PDFBox opens and renders the pages; see README.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    private boolean bestQuality;
    private boolean fitWidth;
    private PDDocument document;
    private Configurator config;
    private int currentPage;
    private Bitmap pageBitmap;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public void fitToWidth() {
        fitWidth = true;
        invalidate();
    }

    private void showPage(int page) {
        currentPage = page;
        pageBitmap = render(document, page);
        invalidate();
        if (config.pageChangeListener != null) {
            config.pageChangeListener.onPageChanged(page, document.getNumberOfPages());
        }
    }

    private Bitmap render(PDDocument doc, int page) {
        try {
            // Here best quality doubles the render resolution from 72 to 144 dpi; in the library
            // it picks the bitmap format instead, ARGB_8888 rather than RGB_565.
            BufferedImage image = new PDFRenderer(doc).renderImageWithDPI(page, bestQuality ? 144 : 72);
            int w = image.getWidth();
            int h = image.getHeight();
            return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Log.e(TAG, "Cannot render page " + page, e);
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageBitmap == null) {
            return;
        }
        int width = fitWidth ? getWidth() : pageBitmap.getWidth();
        int height = pageBitmap.getHeight() * width / pageBitmap.getWidth();
        canvas.drawBitmap(pageBitmap, null, new Rect(0, 0, width, height), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (document == null || !config.swipe || config.horizontal) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // One swipe here jumps exactly one whole page, with no scrolling, flinging or zoom in
            // between, unlike the library's scrolling view.
            if (dy < -slop && currentPage < document.getNumberOfPages() - 1) {
                showPage(currentPage + 1);
            } else if (dy > slop && currentPage > 0) {
                showPage(currentPage - 1);
            }
        }
        return true;
    }

    public class Configurator {
        private final Uri uri;
        private boolean swipe;
        private boolean horizontal;
        private int defaultPage;
        private String password;
        private OnPageChangeListener pageChangeListener;
        private OnRenderListener renderListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            swipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            horizontal = swipeHorizontal;
            return this;
        }

        // Double tap zoom, annotations and antialiasing are not kept: pages are drawn plain.
        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            pageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            renderListener = onRenderListener;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        // Opens the document off the main thread, then shows the default page on it.
        public void load() {
            config = this;
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the Uri's path is opened as a local file here, so content Uris
                        // fail; the library opens the Uri through the content resolver.
                        final PDDocument doc = Loader.loadPDF(new File(uri.getPath()), password);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                document = doc;
                                PDRectangle box = doc.getPage(0).getCropBox();
                                if (renderListener != null) {
                                    renderListener.onInitiallyRendered(doc.getNumberOfPages(), box.getWidth(), box.getHeight());
                                }
                                showPage(defaultPage);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "Cannot open " + uri, e);
                    }
                }
            }).start();
        }
    }
}
