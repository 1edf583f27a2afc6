// Stand-in for the chanven pull-to-refresh library's PtrDefaultHandler: a refresh may start when
// the content is scrolled to its top; onRefreshBegin is the caller's.
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler {

	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return !content.canScrollVertically(-1);
	}

	public abstract void onRefreshBegin(PtrFrameLayout frame);
}
