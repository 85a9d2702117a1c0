// Stand-in for the PDF viewer library's listener (the library is not served here): see README.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int pages, float pageWidth, float pageHeight);
}
