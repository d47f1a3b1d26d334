/*
 * A pull-to-refresh list view that reports pulls from either end to one listener. The
 * attribute-set constructor labels both loading layouts and enables pulling from both ends. It
 * then routes each refresh by the current mode: a pull from the start calls refresh, and a pull
 * from the end calls loadMore. The other constructors do none of this setup.
 */
package com.ixvonix.yayibao.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyPullToRefreshListView extends PullToRefreshListView {
	private onRefresh listener;
	public void setListener(onRefresh listener) {
		this.listener = listener;
	}

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setLabelTop uses the no-argument proxy, which in this library covers both ends, so the
		// bottom labels must be set after it to stay on the footer.
		setLabelTop("下拉刷新", "数据加载中", "松开刷新数据");
		setMode(Mode.BOTH);
		setLabelBottom("上拉加载更多", "数据加载中", "松开加载更多");
		setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> lv) {
				// A pull made before setListener is ignored.
				if (listener != null) {
					if (isHeaderShown()) {
						listener.refresh();
					} else if (isFooterShown()) {
						listener.loadMore();
					}
				}
			}
		});
	}

	// 这次拉动是从顶部拉下（头部显示）
	private boolean isHeaderShown() {
		return getCurrentMode() == Mode.PULL_FROM_START;
	}

	// 这次拉动是从底部拉上（尾部显示）
	private boolean isFooterShown() {
		return getCurrentMode() == Mode.PULL_FROM_END;
	}

	public MyPullToRefreshListView(Context context, Mode mode,
			AnimationStyle style) {
		super(context, mode, style);
	}

	public MyPullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public MyPullToRefreshListView(Context context) {
		super(context);
	}

	// 设置顶部文本提示
	public void setLabelTop(String pullLable, String refreshingLabel,
			String releaseLabel) {
		getLoadingLayoutProxy().setPullLabel(pullLable);
		getLoadingLayoutProxy().setRefreshingLabel(refreshingLabel);
		getLoadingLayoutProxy().setReleaseLabel(releaseLabel);
	}

	// 设置底部文本提示
	public void setLabelBottom(String pullLable, String refreshingLabel,
			String releaseLabel) {
		getLoadingLayoutProxy(false, true).setPullLabel(pullLable);
		getLoadingLayoutProxy(false, true).setRefreshingLabel(refreshingLabel);
		getLoadingLayoutProxy(false, true).setReleaseLabel(releaseLabel);
	}

	public interface onRefresh {
		// 下拉刷新
		void refresh();

		// 加载更多
		void loadMore();
	}
}
