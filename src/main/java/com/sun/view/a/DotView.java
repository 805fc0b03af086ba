package com.sun.view.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DotView extends View {
	private int mSize;
	private Paint mPaint = new Paint();

	public DotView(Context context) {
		super(context);
	}

	/**
	 * Each call replaces the paint, so the colour changes on the next draw. Until the first call
	 * the dot is drawn with a default paint.
	 */
	private void initPaint(int color) {
		mPaint = new Paint();
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(10);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(mSize / 2, mSize / 2, mSize / 2, mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The radius is half the measured width. Layout params give a square.
		mSize = getMeasuredWidth();
	}

	public void setColor(int color) {
		initPaint(color);
	}
}
