// Stand-in for the chanven pull-to-refresh library's GridViewWithHeaderAndFooter: the callers add
// no headers or footers, so a plain GridView.
package com.chanven.lib.cptr.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
