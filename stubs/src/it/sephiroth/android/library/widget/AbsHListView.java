// Stand-in for the HListView library (it.sephiroth.android.library.widget), which no registry serves.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontal list built on a HorizontalScrollView holding one row with a view per adapter item;
 * scroll events reach the OnScrollListener.
 */
public abstract class AbsHListView extends HorizontalScrollView {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(AbsHListView view, int scrollState);

		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private final LinearLayout row;
	private ListAdapter adapter;
	private OnScrollListener scrollListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int lastScrollX;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	private final Runnable settleCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollX() == lastScrollX) {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			} else {
				lastScrollX = getScrollX();
				postDelayed(this, 50);
			}
		}
	};

	public AbsHListView(Context context) {
		super(context);
		row = new LinearLayout(context);
		init();
	}

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		init();
	}

	public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		row = new LinearLayout(context);
		init();
	}

	private void init() {
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	/**
	 * Builds a view for every adapter item at once and always passes null as the view to reuse,
	 * unlike the library's HListView, which creates views only for visible items and recycles
	 * those scrolled off.
	 */
	private void fill() {
		row.removeAllViews();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				row.addView(adapter.getView(i, null, row));
			}
		}
		notifyScroll();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
		notifyScroll();
	}

	public int getFirstVisiblePosition() {
		int x = getScrollX();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i).getRight() > x) {
				return i;
			}
		}
		return 0;
	}

	private int getVisibleCount() {
		int right = getScrollX() + getWidth();
		int count = 0;
		for (int i = getFirstVisiblePosition(); i < row.getChildCount() && row.getChildAt(i).getLeft() < right; i++) {
			count++;
		}
		return count;
	}

	private void notifyScroll() {
		if (scrollListener != null) {
			scrollListener.onScroll(this, getFirstVisiblePosition(), getVisibleCount(), row.getChildCount());
		}
	}

	private void setScrollState(int state) {
		if (state != scrollState) {
			scrollState = state;
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		notifyScroll();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		notifyScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any release after a touch scroll is reported as a fling in this stub, and the state
			// goes idle once scrollX stays the same across a 50 ms check; the library reports a
			// fling only when the release is fast enough, and otherwise goes straight to idle.
			if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				setScrollState(OnScrollListener.SCROLL_STATE_FLING);
				lastScrollX = getScrollX();
				removeCallbacks(settleCheck);
				postDelayed(settleCheck, 50);
			}
			break;
		}
		return handled;
	}
}
