// Stand-in for the android-pdfview library's PDFView. The renderer is not replaced: this plain
// view shows "page / count" only. The page count comes from the file (Android's PdfRenderer, or,
// where that gives nothing, the number of "/Type /Page" objects in the bytes); pages are 1-based,
// and jumpTo reports page changes to the listener.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pageCount;
	private int currentPage;
	private OnPageChangeListener onPageChangeListener;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public int getPageCount() {
		return pageCount;
	}

	/** page is 1-based; out-of-range pages are clamped. */
	public void jumpTo(int page) {
		if (pageCount == 0) return;
		currentPage = Math.max(1, Math.min(pageCount, page));
		invalidate();
		if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPage, pageCount);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageCount > 0) canvas.drawText(currentPage + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
	}

	static int countPages(File file) {
		try {
			ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			PdfRenderer renderer = new PdfRenderer(fd);
			try {
				if (renderer.getPageCount() > 0) return renderer.getPageCount();
			} finally {
				renderer.close();
			}
		} catch (Throwable noRenderer) {
			// fall back to reading the bytes
		}
		try {
			Matcher m = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
			int n = 0;
			while (m.find()) n++;
			return n;
		} catch (Exception e) {
			return 0;
		}
	}

	public class Configurator {
		private final File file;
		private int defaultPage = 1;
		private OnLoadCompleteListener onLoadCompleteListener;
		private OnPageChangeListener pageChangeListener;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			onLoadCompleteListener = listener;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			pageChangeListener = listener;
			return this;
		}

		/** Counts the pages off the main thread, then reports loadComplete and the default page on it. */
		public void load() {
			onPageChangeListener = pageChangeListener;
			final Handler main = new Handler(Looper.getMainLooper());
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					final int count = countPages(file);
					main.post(new Runnable() {
						@Override
						public void run() {
							pageCount = count;
							if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(count);
							jumpTo(defaultPage);
						}
					});
				}
			}, "PDFView-load");
			t.setDaemon(true);
			t.start();
		}
	}
}
