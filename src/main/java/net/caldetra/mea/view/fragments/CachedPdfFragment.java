/*
 * Resolves a stored document and its title in onCreateView, then starts a worker thread running
 * load. load downloads the file only if the cache does not have it yet, then posts show to the
 * main thread. show renders every page into a bitmap at screen width and stacks the bitmaps in the
 * pages layout. The status line moves from loading to hidden on success, or to a failure text.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a document's PDF: fetched once from its address into the app's cache
 * (cache/documents/<id>.pdf), then each page drawn with the platform's PdfRenderer.
 */
public class CachedPdfFragment extends MeaFragment {

    private static final String ARG_DOCUMENT_ID = "CachedPdfFragment.args.documentId";
    private static final String ARG_TITLE = "CachedPdfFragment.args.title";

    private String name;
    private Document document;
    private LinearLayout pages;
    private TextView status;
    /**
     * Brings the worker thread's results back to the main thread, where views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The document of that id; the title bar shows title, or the document's name when title is empty. */
    public static CachedPdfFragment newInstance(long documentId, String title) {
        CachedPdfFragment fragment = new CachedPdfFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DOCUMENT_ID, documentId);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cached_pdf, container, false);
        view.setBackgroundColor(mColors.getBackgroundColor());
        pages = view.findViewById(R.id.pdfPages);
        status = view.findViewById(R.id.pdfStatus);
        status.setTextColor(mColors.getFontColor());
        Bundle args = getArguments();
        if (args != null) {
            document = mDaoSession.getDocumentDao().load(args.getLong(ARG_DOCUMENT_ID));
            String title = args.getString(ARG_TITLE);
            // A non-empty title argument wins. Otherwise the name is filled from the document's
            // name below, unless setName already gave one.
            if (title != null && !title.isEmpty()) name = title;
        }
        if (document != null && (name == null || name.isEmpty())) name = document.getDocument_name();
        // Without a stored row or a file address, no download is started.
        if (document == null || document.getDocument_file() == null) {
            status.setText(R.string.pdf_not_found);
        } else {
            status.setText(R.string.pdf_loading);
            // The cache file is named by the document id, so opening the same document again
            // reuses it without the network.
            File file = new File(new File(requireContext().getCacheDir(), "documents"), document.getId() + ".pdf");
            // The download blocks, so it runs off the main thread. The thread keeps going if the
            // screen closes, which is why show checks isAdded.
            new Thread(() -> load(document.getDocument_file(), file)).start();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(name);
        enableBackButton();
    }

    private void load(String url, File file) {
        try {
            // An existing file counts as complete, since download creates it only by renaming a
            // finished .part file.
            if (!file.exists()) download(url, file);
            mainHandler.post(() -> show(file));
        } catch (Exception e) {
            mainHandler.post(() -> {
                if (status != null) status.setText(R.string.pdf_failed);
            });
        }
    }

    private static void download(String url, File file) throws Exception {
        // Creates cache/documents on first use.
        file.getParentFile().mkdirs();
        // Bytes go to <id>.pdf.part first, so an interrupted download never leaves a partial file
        // under the final name.
        File part = new File(file.getPath() + ".part");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-successful HTTP status or a missing body throws, and load turns that into the
            // failure text.
            if (!response.isSuccessful() || response.body() == null) throw new Exception("HTTP " + response.code());
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
        }
        if (!part.renameTo(file)) throw new Exception("cannot store " + file);
    }

    private void show(File file) {
        // The post can arrive after the screen has gone; then nothing is drawn.
        if (pages == null || !isAdded()) return;
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Each page is scaled to the screen width with its aspect kept. A 595×842 page
                    // on a 1080-pixel-wide screen gives 1080*842/595 = 1528 pixels in integer
                    // division. Both max(1, …) calls keep zero-sized pages from dividing by zero
                    // or making an empty bitmap.
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // The bitmap starts white, so pages show on a white ground rather than a
                    // transparent one.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(requireContext());
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
            // The status line is hidden only after all pages are added. A failure partway leaves
            // the pages drawn so far and shows the failure text.
            status.setVisibility(View.GONE);
        } catch (Exception | LinkageError e) {
            // a file that is no PDF (or a host without a PDF renderer)
            status.setText(R.string.pdf_failed);
        }
    }
}
