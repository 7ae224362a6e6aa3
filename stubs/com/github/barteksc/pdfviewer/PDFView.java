// Stand-in for android-pdf-viewer (com.github.barteksc:android-pdf-viewer, not served): a plain
// View that opens the given PDF (file or content Uri), counts its pages by reading the PDF's page
// objects (also inside compressed object streams), and reports the current page through
// OnPageChangeListener on the main thread. It draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

public class PDFView extends View {
    private static final String TAG = "PDFView";

    private int pageCount;
    private int currentPage;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(() -> new FileInputStream(file));
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(() -> {
            if (uri == null) throw new IOException("no uri");
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) throw new IOException("cannot open " + uri);
            return in;
        });
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the given page (clamped to the document) and reports it. */
    public void jumpTo(int page) {
        if (pageCount == 0) return;
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPage, pageCount);
    }

    interface Source {
        InputStream open() throws IOException;
    }

    public class Configurator {
        private final Source source;
        private OnPageChangeListener pageChangeListener;

        Configurator(Source source) {
            this.source = source;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.pageChangeListener = listener;
            return this;
        }

        /** Reads the document now; the first page is reported on the main thread. */
        public void load() {
            // The whole document is read on the calling thread, whereas android-pdf-viewer decodes
            // it in a background task. A failure is only logged and leaves zero pages, so jumpTo
            // reports nothing; the library passes the failure to OnErrorListener when one is set.
            int pages;
            try (InputStream in = source.open()) {
                pages = countPages(readAll(in));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "cannot load PDF", e);
                pages = 0;
            }
            final int loaded = pages;
            new Handler(Looper.getMainLooper()).post(() -> {
                pageCount = loaded;
                currentPage = 0;
                onPageChangeListener = pageChangeListener;
                invalidate();
                jumpTo(0);
            });
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern OBJ_STREAM = Pattern.compile("/Type\\s*/ObjStm");
    private static final Pattern FIRST = Pattern.compile("/First\\s+(\\d+)");
    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n");

    /** Number of distinct page objects ("/Type /Page") in the file, by object number. */
    static int countPages(byte[] pdf) {
        // Pages are counted from page objects found in the raw bytes, not from the page tree that
        // Pdfium reads in the library. A page object outside the tree still counts, and an object
        // stream not compressed with FlateDecode is skipped.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) throw new IllegalArgumentException("not a PDF file");
        Set<Integer> pages = new HashSet<>();
        Matcher m = OBJECT.matcher(text);
        while (m.find()) {
            String body = m.group(2);
            int streamAt = body.indexOf("stream");
            String dict = streamAt >= 0 ? body.substring(0, streamAt) : body;
            if (PAGE.matcher(dict).find()) {
                pages.add(Integer.parseInt(m.group(1)));
            } else if (OBJ_STREAM.matcher(dict).find()) {
                scanObjectStream(pdf, m.start(2) + streamAt, dict, pages);
            }
        }
        return pages.size();
    }

    /** Looks for page objects inside a FlateDecode object stream ("/Type /ObjStm"). */
    private static void scanObjectStream(byte[] pdf, int streamKeywordAt, String dict, Set<Integer> pages) {
        Matcher s = STREAM.matcher(new String(pdf, streamKeywordAt, Math.min(8, pdf.length - streamKeywordAt),
                StandardCharsets.ISO_8859_1));
        Matcher first = FIRST.matcher(dict);
        if (!s.lookingAt() || !first.find() || !dict.contains("/FlateDecode")) return;
        int dataAt = streamKeywordAt + s.end();
        String content;
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(pdf, dataAt, pdf.length - dataAt);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buf, 0, n);
            }
            inflater.end();
            content = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return;
        }
        int firstOffset = Integer.parseInt(first.group(1));
        if (firstOffset > content.length()) return;
        String[] header = content.substring(0, firstOffset).trim().split("\\s+");
        for (int i = 0; i + 1 < header.length; i += 2) {
            int number = Integer.parseInt(header[i]);
            int start = firstOffset + Integer.parseInt(header[i + 1]);
            int end = i + 3 < header.length ? firstOffset + Integer.parseInt(header[i + 3]) : content.length();
            if (start <= end && end <= content.length() && PAGE.matcher(content.substring(start, end)).find()) {
                pages.add(number);
            }
        }
    }
}
