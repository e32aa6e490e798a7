/*
 * Shows a WheelAdapter's items as text rows, with currentItem centred between two lines and offset
 * shifting all rows by pixels during a drag. Touches go through a GestureDetector: a down stops
 * any animation and starts a scroll session, while drags and fling steps go to doScroll, which
 * steps currentItem by whole rows. computeScroll advances the Scroller each frame and, once the
 * finger is up and nothing animates, settles offset to zero before telling scroll listeners the
 * session ended.
 */
package com.talnoza.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: draws the adapter's items as text rows with the current item in the middle band,
 * scrolls and flings by touch and settles on the nearest item.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	/** Pixel shift of the rows from their rest position; positive moves them down. */
	private int offset;
	/**
	 * Scroller position already applied; fling and settle both start at 0, so it is reset first.
	 */
	private int lastScrollY;
	private boolean scrolling;
	private boolean touching;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(18 * density);
		linePaint.setColor(0xFFFF6F8F);
		linePaint.setStrokeWidth(density);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling or settle so a new touch starts from where the rows are.
				scroller.forceFinished(true);
				startScrolling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is old minus new finger position, so the negation is positive when
				// dragging down, matching offset.
				doScroll(Math.round(-distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Limits are wide; computeScroll feeds each step to doScroll, which stops the
				// fling at either end.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -100000, 100000);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setTextSize(float px) {
		textPaint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// e.g. index 40 on a 31-item adapter becomes 30; offset is cleared so the row rests
		// exactly in the band.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		offset = 0;
		changeCurrent(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeCurrent(int index) {
		int old = currentItem;
		currentItem = index;
		if (old != index) {
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	private int itemHeight() {
		return Math.round(textPaint.getTextSize() * 2);
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void doScroll(int delta) {
		int h = itemHeight();
		int count = adapter.getItemsCount();
		offset += delta;
		int index = currentItem;
		// Crossing half a row moves to the neighbour; e.g. h = 72 and offset 40: index drops by
		// one and offset becomes -32.
		while (offset > h / 2 && index > 0) {
			index--;
			offset -= h;
		}
		while (offset < -h / 2 && index < count - 1) {
			index++;
			offset += h;
		}
		// At either end, overscroll is dropped and any fling stopped so rows cannot pull past the
		// first or last item.
		if ((index == 0 && offset > 0) || (index == count - 1 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		changeCurrent(index);
		invalidate();
	}

	/** Settles on the nearest item once touch and fling are over. */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			postInvalidateOnAnimation();
		} else if (scrolling && !touching) {
			if (offset != 0) {
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, -offset, 200);
				postInvalidateOnAnimation();
			} else {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// Redrawing runs computeScroll, which can now settle because touching is false.
			invalidate();
			break;
		}
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// One extra glyph width beyond the longest label; e.g. 2100年 has 5 characters and reserves
		// 6.
		int chars = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 1);
		int width = Math.round(textPaint.measureText("年") * (chars + 1)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, linePaint);
		canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Ascent is negative, so this moves from the row centre to a baseline that centres the
		// glyphs.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// half = 3 paints one row beyond the visible five on each side so rows sliding in are
		// already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), cx, cy + i * h + offset + baseline, textPaint);
		}
	}
}
