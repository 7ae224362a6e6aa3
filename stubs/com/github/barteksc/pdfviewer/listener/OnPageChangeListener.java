// Stand-in for android-pdf-viewer (com.github.barteksc, not served): told the current page
// (0-based) and the page count, on the main thread.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
