/*
 * Extends ListView with pull-down refresh and tap-to-load-more. onTouchEvent tracks a downward
 * drag that starts with the list at its top: the header appears while pulling, and releasing past
 * a threshold starts a refresh. The footer starts a load-more when tapped. The refreshing and
 * loading flags block repeat requests until the owner calls onRefreshComplete or
 * onLoadMoreComplete.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点底部加载更多的列表。在顶部下拉超过一定距离后松手即刷新。
 */
public class XListView extends ListView {

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Converted to pixels at release time, e.g. 120 px at density 2.
	 */
	private static final float PULL_DISTANCE_DP = 60;

	private IXListViewListener listener;
	private final TextView header;
	private final TextView footer;
	/**
	 * Refresh by pulling is on by default; load-more stays off until setPullLoadEnable(true).
	 */
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private String refreshTime;
	/**
	 * -1 means the current drag did not start at the top and cannot trigger a refresh.
	 */
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		header.setPadding(pad, pad, pad, pad);
		header.setVisibility(View.GONE);
		// Added as a non-selectable header, so it never reports item clicks.
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(pad, pad, pad, pad);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.setVisibility(View.GONE);
		// Non-selectable as well; taps reach it only through its own click listener.
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	/** 是否在底部显示“查看更多” */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 去掉下拉刷新 */
	public void removeHeaderView() {
		pullRefreshEnable = false;
		removeHeaderView(header);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** 以代码开始一次刷新 */
	public void beginRefesh() {
		// Ignored while a refresh is running; the flag stays set until onRefreshComplete, so a
		// missing call blocks all later refreshes.
		if (refreshing) {
			return;
		}
		refreshing = true;
		header.setText("正在刷新...");
		header.setVisibility(View.VISIBLE);
		// A missing listener still shows the refreshing state; only onRefreshComplete clears it.
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	private void startLoadMore() {
		// Skipped when load-more is off, already running or has no listener; onLoadMoreComplete
		// must clear loading before the next tap works.
		if (!pullLoadEnable || loading || listener == null) {
			return;
		}
		loading = true;
		footer.setText("正在加载...");
		listener.onLoadMore();
	}

	public void onLoadMoreComplete() {
		loading = false;
		footer.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start only if the first item is showing, so drags starting mid-list
			// never refresh.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Any downward movement shows the prompt; the distance is checked only on release.
			if (pullRefreshEnable && !refreshing && downY >= 0 && ev.getY() - downY > 0) {
				header.setVisibility(View.VISIBLE);
				header.setText(refreshTime == null ? "松开刷新" : "松开刷新\n上次更新：" + refreshTime);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dist = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			// With density 2 a drag of more than 120 px refreshes; a shorter one hides the header
			// unless a refresh is already running.
			if (pullRefreshEnable && !refreshing && downY >= 0 && ev.getY() - downY > dist) {
				beginRefesh();
			} else if (!refreshing) {
				header.setVisibility(View.GONE);
			}
			// Reset so the next gesture must start again from an ACTION_DOWN at the top.
			downY = -1;
			break;
		default:
			break;
		}
		// Always passed on, so normal scrolling and clicks keep working during a pull.
		return super.onTouchEvent(ev);
	}
}
