// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (com.scwang.smartrefresh.layout.api).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Keeps only three of the library interface's methods.
 */
public interface RefreshLayout {

	RefreshLayout setOnRefreshListener(OnRefreshListener listener);

	RefreshLayout finishRefresh();

	RefreshLayout finishRefresh(boolean success);
}
