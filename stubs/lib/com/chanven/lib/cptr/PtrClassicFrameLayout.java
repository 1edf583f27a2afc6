// Stand-in for the chanven pull-to-refresh library's PtrClassicFrameLayout: the PtrFrameLayout
// behaviour without the classic header's drawing.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
