/*
 * A ListView with a text header that appears during a downward drag at the top, and a clickable
 * footer for paging. onTouchEvent tracks the gesture through downY. When a drag past the threshold
 * ends, it marks refreshing and calls the listener's onRefresh. The header stays visible until the
 * caller calls stopRefresh. The footer, shown by setPullLoadEnable, calls onLoadMore once and
 * ignores further clicks until stopLoadMore clears loading.
 */
package com.ixvonix.yayibao.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、点击底部加载更多的 ListView。
 * 列表在顶部时下拉超过一定距离后松开，回调 onRefresh；底部"查看更多"可用时点击回调 onLoadMore。
 */
public class XListView extends ListView {

	/** 下拉多少像素松开后刷新 */
	private static final int PULL_DISTANCE = 60;

	private TextView headerView;
	private TextView footerView;
	private IXListViewListener listener;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private String refreshTime = "";
	/**
	 * -1 means no gesture is under way; the value is set on down and reset when the gesture ends.
	 */
	private float downY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setPadding(pad, pad, pad, pad);
		headerView.setVisibility(View.GONE);
		// Both the header and the footer are added as non-selectable, so they do not act as list
		// items.
		addHeaderView(headerView, null, false);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(pad, pad, pad, pad);
		footerView.setText("查看更多");
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 结束刷新，隐藏顶部提示 */
	public void stopRefresh() {
		refreshing = false;
		headerView.setVisibility(View.GONE);
	}

	/** 结束加载更多，底部恢复为"查看更多" */
	public void stopLoadMore() {
		loading = false;
		footerView.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time == null ? "" : time;
	}

	private void startLoadMore() {
		// With paging off, no listener, or a load already running, the click does nothing.
		if (!pullLoadEnable || loading || listener == null) {
			return;
		}
		loading = true;
		footerView.setText("正在加载...");
		listener.onLoadMore();
	}

	private void setHeader(String state) {
		headerView.setVisibility(View.VISIBLE);
		headerView.setText(refreshTime.length() > 0 ? state + "\n最后更新：" + refreshTime : state);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Distances are raw pixels, not dp. Example: down at 100 and a move to 170 gives 70,
			// which is over 60, so the header shows 松开刷新; at 150 it shows 下拉刷新.
			if (!refreshing && downY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() > downY) {
				setHeader(ev.getRawY() - downY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		// This branch covers up, cancel and every other action. Releasing at 170 after a down at
		// 100 starts a refresh; a shorter pull hides the header unless a refresh is running.
		default:
			if (!refreshing && downY >= 0 && getFirstVisiblePosition() == 0
					&& ev.getRawY() - downY > PULL_DISTANCE && listener != null) {
				refreshing = true;
				setHeader("正在刷新...");
				listener.onRefresh();
			} else if (!refreshing) {
				headerView.setVisibility(View.GONE);
			}
			downY = -1;
			break;
		}
		// The event is always passed on, so normal list scrolling still works during a pull.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
