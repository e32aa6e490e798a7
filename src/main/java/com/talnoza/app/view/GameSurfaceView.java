/*
 * Draws a fixed scene: a small tag icon at the top left, a large image clipped to a circle near
 * the centre, two square button images level with it on either side, and a line of text above. All
 * bitmaps are loaded and scaled once in the constructor. onLayout places the side buttons from the
 * view size, and onDraw paints everything. onDraw relies on onLayout having run first, because the
 * button points are only set there.
 */
package com.talnoza.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talnoza.app.R;
import com.talnoza.app.util.AppUtils;

public class GameSurfaceView extends View {

	/**
	 * Pixel size of 1 dp. Field initializers run before the constructor body, so these sizes are
	 * ready when the constructor scales the bitmaps.
	 */
	private int dp1 = AppUtils.dip2px(getContext(), 1);
	private int TAG_IMG_SIZE = dp1 * 30;
	private int MAIN_IMG_SIZE = dp1 * 150;
	private int BTN_IMG_SIZE = dp1 * 65;
	private Paint mPaint = new Paint();
	private Bitmap tagImg = AppUtils.toBitmap(getContext().getResources().getDrawable(R.drawable.icon_hot_game));
	private Point btnImgLeft;
	private Point btnImgRight;
	private Bitmap mainImg;
	private Bitmap bmLeft;
	private Bitmap bmRight;

	public GameSurfaceView(Context context) {
		this(context, null);
	}

	public GameSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		tagImg = Bitmap.createScaledBitmap(tagImg, TAG_IMG_SIZE, TAG_IMG_SIZE, true);
		mainImg = AppUtils.toBitmap(getContext().getResources().getDrawable(R.drawable.eg_music_circle));
		mainImg = Bitmap.createScaledBitmap(mainImg, MAIN_IMG_SIZE, MAIN_IMG_SIZE, true);
		bmLeft = AppUtils.toBitmap(getContext().getResources().getDrawable(R.drawable.btn_game));
		bmLeft = Bitmap.createScaledBitmap(bmLeft, BTN_IMG_SIZE, BTN_IMG_SIZE, true);
		bmRight = AppUtils.toBitmap(getContext().getResources().getDrawable(R.drawable.btn_mall));
		bmRight = Bitmap.createScaledBitmap(bmRight, BTN_IMG_SIZE, BTN_IMG_SIZE, true);
		// Clip the main image into a circle
		BitmapShader mBitmapShader = new BitmapShader(mainImg, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Paint mainImgPaint = new Paint();
		mainImgPaint.setAntiAlias(true);
		mainImgPaint.setShader(mBitmapShader);
		// The circle is drawn with the shader onto a new transparent bitmap, so only pixels within
		// radius MAIN_IMG_SIZE / 2 keep the image.
		Bitmap nbmp = Bitmap.createBitmap(MAIN_IMG_SIZE, MAIN_IMG_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(nbmp);
		canvas.drawCircle(MAIN_IMG_SIZE / 2, MAIN_IMG_SIZE / 2, MAIN_IMG_SIZE / 2, mainImgPaint);
		mainImg = nbmp;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int vw = getWidth();
		int vh = getHeight();
		int btn_top = (vh - BTN_IMG_SIZE) / 2;
		// Each button is centred in the strip between a view edge and the main image. With vw
		// 1080, main 450 and button 195 px, the strip is 315 px wide, so left is (315 - 195) / 2 =
		// 60 and right is 1080 - 60 - 195 = 825.
		int btn_l_l = ((vw - MAIN_IMG_SIZE) / 2 - BTN_IMG_SIZE) / 2;
		int btn_r_l = vw - btn_l_l - BTN_IMG_SIZE;
		btnImgLeft = new Point(btn_l_l, btn_top);
		btnImgRight = new Point(btn_r_l, btn_top);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(tagImg, 0, 0, mPaint);
		// Centred horizontally, and lifted 10 dp above the vertical centre.
		canvas.drawBitmap(mainImg, (getWidth() - MAIN_IMG_SIZE) / 2, (getHeight() - MAIN_IMG_SIZE) / 2-dp1*10, mPaint);
		canvas.drawBitmap(bmLeft, btnImgLeft.x, btnImgLeft.y, mPaint);
		canvas.drawBitmap(bmRight, btnImgRight.x, btnImgRight.y, mPaint);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStrokeWidth(3);
		textPaint.setTextSize(AppUtils.sp2px(getContext(), 18));
		textPaint.setColor(Color.parseColor("#702123"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The text baseline sits at a quarter of the space above a centred main image.
		canvas.drawText("妈妈，我现在好饿！我要喝奶奶！", getWidth() / 2, (getHeight() - MAIN_IMG_SIZE) / 4, textPaint);
		// Requesting another draw from inside onDraw keeps the view redrawing continuously.
		invalidate();
	}
}
