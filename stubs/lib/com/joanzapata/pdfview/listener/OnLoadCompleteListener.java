// Stand-in for the android-pdfview library's OnLoadCompleteListener: called once the document is
// open, with its page count.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
	void loadComplete(int nbPages);
}
