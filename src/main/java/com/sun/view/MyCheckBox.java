/*
 * Draws a round check box: a filled circle, light green when the view is selected and light gray
 * otherwise, with a two-stroke white check mark on top. setSize must be called before the first
 * draw, because it is what computes the stroke width and the check-mark points that onDraw uses.
 */
package com.sun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.CheckBox;

import com.sun.util.MyColor;

public class MyCheckBox extends CheckBox {
	private Paint circlePaint = new Paint();
	private Paint checkPaint;
	private int size;

	private int x1;
	private int y1;

	private int x2;
	private int y2;

	private int x3;
	private int y3;

	public MyCheckBox(Context context) {
		super(context);
		circlePaint.setAntiAlias(true);
		checkPaint = new Paint();
		checkPaint.setAntiAlias(true); /* 设置画笔 */
		checkPaint.setColor(MyColor.white);
	}

	/**
	 * The points scale with size. For size 100, point is 20, so the strokes run (20,50) to (42,76)
	 * to (88,32), and the stroke width is 7. The circle has radius size/2 and is centred at
	 * (size/2, size/2).
	 */
	private void initCoordinate() {
		checkPaint.setStrokeWidth((float) (size * 0.07));
		checkPaint.setStyle(Paint.Style.FILL);
		int point = (int) (size * 0.2);
		x1 = point;
		y1 = size / 2;
		x2 = (int) (point * 2.1);
		y2 = (int) (size - point * 1.2);
		x3 = (int) (size - point * 0.6);
		y3 = (int) (point * 1.6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The colour follows isSelected() rather than the checked state, so callers have to set
		// the selection to change it.
		if (isSelected()) {
			circlePaint.setColor(MyColor.light_green);
		} else {
			circlePaint.setColor(MyColor.light_gray);
		}
		canvas.drawCircle(size / 2, size / 2, size / 2, circlePaint);
		canvas.drawLine(x1, y1, x2, y2, checkPaint);
		canvas.drawLine(x2, y2, x3, y3, checkPaint);
	}

	public void setSize(int size) {
		this.size = size;
		initCoordinate();
	}
}
