/*
 * An ImageView that lets the user remove its picture: a long click on a view holding a bitmap
 * raises showDeleteButton and redraws, onDraw then paints a scaled close icon near the top-left
 * corner, and the next touch-down either deletes the image or just hides the icon. The editable
 * flag gates the long click and the drawing, while isImageViewSet records whether setImageBitmap
 * supplied the current picture; setImageDrawable leaves it unchanged.
 */
package com.talnoza.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talnoza.app.R;
import com.talnoza.app.util.AppUtils;

public class EditableImageView extends ImageView implements View.OnLongClickListener {
    private final static String TAG = "EditableImageView";
    private int size_delete_btn = 0;
    private boolean isImageViewSet = false;
    /**
     * Shared by onLongClick (sets it), onDraw (paints the icon) and onTouchEvent (clears it on the
     * next touch-down).
     */
    boolean showDeleteButton = false;
    private OnImageDeleteListener onImageDeleteListener;
    private boolean editable = true;
    private int index;

    Paint mPaint = new Paint();

    public interface OnImageDeleteListener {
        public void onDelete(View view);
    }

    public EditableImageView(Context context) {
        this(context, null);
    }

    public EditableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClickListener(this);
        // Side length in pixels of both the drawn icon and the square hit area, taken from
        // AppUtils.dip2px for 20.
        size_delete_btn = AppUtils.dip2px(getContext(), 20);
        Log.d(TAG, ">>>>>>>> SIZE:" + size_delete_btn);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (showDeleteButton && event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // A tap inside the top-left delete button area removes the image
            if (x <= size_delete_btn && y <= size_delete_btn) {
                isImageViewSet = false;
                if (onImageDeleteListener != null) {
                    onImageDeleteListener.onDelete(this);
                }
                // Calls super directly so the override does not set isImageViewSet back to true.
                super.setImageBitmap(null);
            }
            // Any touch-down while the icon shows hides it and is consumed, so it does not reach
            // super.onTouchEvent as a normal press.
            showDeleteButton = false;
            this.invalidate();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Set even when bm is null, since only the delete path clears it.
        isImageViewSet = true;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editable && showDeleteButton) {
            // The icon is scaled and copied again on every draw while it is visible.
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_close_50_50);
            Bitmap bm = bd.getBitmap();
            Matrix matrix = new Matrix();
            bm = Bitmap.createScaledBitmap(bm, size_delete_btn, size_delete_btn, true);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            canvas.drawBitmap(bm, 5, 5, mPaint);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (editable) {
            if (isImageViewSet) {
                Log.d(TAG, ">>>>>>>>>>Show del button");
                showDeleteButton = true;
                invalidate();
            } else {
                Log.d(TAG, ">>>>>>>>>>Keep Hide del button");
            }
        }
        // Consumes the long click even when the icon stays hidden.
        return true;
    }

    public void setOnImageDeleteListener(OnImageDeleteListener listener) {
        this.onImageDeleteListener = listener;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
