// Stand-in for the chanven pull-to-refresh library's OnLoadMoreListener: called when the list
// reaches its end with load-more enabled.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
	void loadMore();
}
