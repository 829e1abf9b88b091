package cn.com.calrezo.patient.yanhuatalk.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.ListView;

/**
 * A list with a refresh header (row 0, so data row = position - 1) and a load-more footer. Pulling
 * the header (a tap on it here) asks the listener to refresh; reaching the end of the list or a tap
 * on the footer asks it to load more. The listener ends either with stopRefresh/stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** What the list asks its owner for. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView header;
	private TextView footer;
	private boolean pullRefresh = true;
	private boolean refreshing;
	private boolean loading;
	private String refreshTime = "";

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = row(context, "下拉刷新");
		footer = row(context, "查看更多");
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnScrollListener(this);
	}

	private TextView row(Context context, String text) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 20, 0, 20);
		t.setText(text);
		return t;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		header.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** Starts a refresh as a pull on the header does. */
	public void refresh() {
		if (pullRefresh && !refreshing && listener != null) {
			refreshing = true;
			header.setText("正在刷新...");
			listener.onRefresh();
		}
	}

	/** Asks for the next page as reaching the footer does. */
	public void loadMore() {
		if (!loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		header.setText(refreshTime.length() > 0 ? "下拉刷新（上次更新：" + refreshTime + "）" : "下拉刷新");
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		if (!refreshing) {
			stopRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && getCount() > 2) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
