// Stand-in for the android-pdfview library's OnPageChangeListener: called with the 1-based page
// now shown and the page count.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
	void onPageChanged(int page, int pageCount);
}
