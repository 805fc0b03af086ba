/*
 * Draws an X as two diagonal strokes across a size by size square at the view's top-left corner.
 * setSize also sets the stroke width to a tenth of size, so 40 gives 4 px. Neither setter
 * invalidates, so changes appear on the next draw; until setSize is called size is 0 and nothing
 * shows.
 */
package com.sun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A cross drawn corner to corner over size x size.
 */
public class CloseView extends View {
	private Paint mPaint = new Paint();
	private int size;

	public CloseView(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(0, 0, size, size, mPaint);
		canvas.drawLine(size, 0, 0, size, mPaint);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	public void setSize(int size) {
		this.size = size;
		mPaint.setStrokeWidth((float) (size * 0.1));
	}
}
