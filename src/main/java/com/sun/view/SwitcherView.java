/*
 * Shows a list of bitmaps in an ImageSwitcher as a carousel. A swipe of more than 100 px moves to
 * the previous or next image with a slide animation, and shorter touches report a click to the
 * SwitchViewListener. A Handler timer advances the image every 4000 ms. The bitmaps, width, height
 * and listener must be set before init(). addDotsLayout() adds the optional row of dot indicators,
 * and startTimedTask() starts the auto-advance. The touch handler, the timer and the close button
 * all share picIndex and the same list.
 */
package com.sun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.sun.listener.SwitchViewListener;
import com.sun.util.AnimationUtil;
import com.sun.util.Tool;
import com.sun.view.a.DotView;

import java.util.List;

public class SwitcherView extends RelativeLayout implements View.OnTouchListener, ViewSwitcher.ViewFactory {
	private SwitchViewListener listener;
	private ImageSwitcher mSwitcher;
	private Handler mHandler = new Handler();
	/**
	 * Index into mBitmaps of the image on screen. Moves wrap around at both ends.
	 */
	private int picIndex = 0;
	private List<Bitmap> mBitmaps;
	private float touchDownX, touchUpX;
	private int height;
	private int width;
	private Context context;
	private LinearLayout dotLayout;
	/**
	 * When false, updateDotsView leaves the dot row as it is, so the highlighted dot stops
	 * following picIndex.
	 */
	private boolean isUpdate = true;

	public SwitcherView(Context context) {
		super(context);
		this.context = context;
	}

	private LinearLayout getDots() {
		dotLayout = new LinearLayout(context);
		dotLayout.setOrientation(LinearLayout.HORIZONTAL);
		int size = Tool.dip2px(context, 10);
		LinearLayout.LayoutParams layoutDots = new LinearLayout.LayoutParams(size, size);
		layoutDots.setMargins(Tool.dip2px(context, 12), 0, 0, 0);
		for (int i = 0; i < mBitmaps.size(); i++) {
			DotView dot = new DotView(context);
			if (picIndex == i) {
				dot.setColor(Color.WHITE);
			} else {
				dot.setColor(Color.GRAY);
			}
			dot.setLayoutParams(layoutDots);
			dotLayout.addView(dot, layoutDots);
		}
		return dotLayout;
	}

	private RelativeLayout.LayoutParams getISVLayoutParam() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The dots sit in the last twentieth of the height. Integer division floors it: a height
		// of 410 gives 20 * 19 = 380.
		params.topMargin = (height / 20) * 19;
		return params;
	}

	private void listenShow() {
		if (listener != null) {
			listener.show(picIndex);
		}
	}

	private void onItemClick() {
		if (listener != null) {
			listener.onClick(picIndex);
		}
	}

	private void setNextPageAnimation() {
		mSwitcher.setInAnimation(AnimationUtil.Slide_Right_In(width));
		mSwitcher.setOutAnimation(AnimationUtil.Slide_Left_Out(width));
	}

	private void setPrePageAnimation() {
		mSwitcher.setInAnimation(AnimationUtil.Slide_Left_In(width));
		mSwitcher.setOutAnimation(AnimationUtil.Slide_Right_Out(width));
	}

	private void updateDotsView() {
		// The row is rebuilt only if addDotsLayout created it earlier. The listener is told of the
		// new index in either case.
		if (dotLayout != null && isUpdate) {
			removeView(dotLayout);
			addView(getDots(), getISVLayoutParam());
		}
		listenShow();
	}

	public void addCloseButton(int size, int positionRow, int positionCol, int color) {
		CloseView close = new CloseView(context);
		close.setBackgroundColor(Color.TRANSPARENT);
		close.setColor(color);
		close.setSize(size);
		LayoutParams lpClose = new LayoutParams(size, size);
		lpClose.addRule(positionRow);
		lpClose.addRule(positionCol);
		lpClose.rightMargin = Tool.dip2px(context, 10);
		lpClose.topMargin = Tool.dip2px(context, 10);
		addView(close, lpClose);
		close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// With one image left, the close button ends the view. Otherwise it
							// drops the current bitmap from the shared list, tells the listener,
							// and resets to index 0. The switcher and the dots are not redrawn
							// here, so the next swipe or timer tick shows the change.
							if (mBitmaps.size() == 1) {
								listener.onClose();
							} else {
								mBitmaps.remove(picIndex);
								listener.remove(picIndex);
								picIndex = 0;
							}
						} catch (Exception e) {
							// Any exception during removal also falls back to closing.
							e.printStackTrace();
							listener.onClose();
						}
					}
				});
	}

	public void addDotsLayout() {
		dotLayout = new LinearLayout(context);
		dotLayout.setBackgroundColor(Color.TRANSPARENT);
		int size = Tool.dip2px(context, 10);
		LinearLayout.LayoutParams layoutDots = new LinearLayout.LayoutParams(size, size);
		layoutDots.setMargins(Tool.dip2px(context, 12), 0, 0, 0);
		for (int i = 0; i < mBitmaps.size(); i++) {
			DotView dot = new DotView(context);
			if (picIndex == i) {
				dot.setColor(Color.WHITE);
			} else {
				dot.setColor(Color.GRAY);
			}
			dot.setLayoutParams(layoutDots);
			dotLayout.addView(dot, layoutDots);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = (height / 20) * 19;
		addView(dotLayout, params);
	}

	public void cancelTimedTask() {
		// Passing null removes every pending post, which stops the self-reposting auto-advance
		// chain.
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
	}

	public void init() {
		mSwitcher = new ImageSwitcher(context);
		mSwitcher.setOnTouchListener(this);
		mSwitcher.setFactory(this);
		// A starting index of 1 is reset to 0, and any other value is kept. mBitmaps must be
		// non-empty here, because get() would throw otherwise.
		if (picIndex == 1) {
			picIndex = 0;
		}
		mSwitcher.setImageDrawable(new BitmapDrawable(mBitmaps.get(picIndex)));
		mSwitcher.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		addView(mSwitcher);
		listenShow();
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(context);
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		i.setLayoutParams(new ImageSwitcher.LayoutParams(ImageSwitcher.LayoutParams.MATCH_PARENT,
				ImageSwitcher.LayoutParams.MATCH_PARENT));
		return i;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				// Touching pauses auto-advance. ACTION_UP restarts it after handling the gesture.
				cancelTimedTask();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_OUTSIDE:
				onItemClick();
				break;
			case MotionEvent.ACTION_UP:
				touchUpX = event.getX();
				if (touchUpX > touchDownX) {
					// A swipe right goes back. From index 0 with 3 images, picIndex becomes 3 and
					// then 2, so it wraps to the last image.
					if (touchUpX - touchDownX > 100) {
						if (mBitmaps.size() > 1) {
							picIndex = picIndex == 0 ? mBitmaps.size() : picIndex;
							picIndex -= 1;
							setPrePageAnimation();
							mSwitcher.setImageDrawable(new BitmapDrawable(mBitmaps.get(picIndex)));
							updateDotsView();
						}
					} else {
						onItemClick();
					}
				} else if (touchUpX < touchDownX) {
					if (touchDownX - touchUpX > 100) {
						if (mBitmaps.size() > 1) {
							// A swipe left goes forward. With 3 images, index 2 wraps to 0.
							picIndex = picIndex == mBitmaps.size() - 1 ? 0 : picIndex + 1;
							setNextPageAnimation();
							mSwitcher.setImageDrawable(new BitmapDrawable(mBitmaps.get(picIndex)));
							updateDotsView();
						}
					} else {
						onItemClick();
					}
				} else {
					onItemClick();
				}
				// Each ACTION_UP posts a new timer chain.
				startTimedTask();
				break;
		}
		// Returning true consumes ACTION_DOWN, which is what lets the later ACTION_UP reach this
		// listener.
		return true;
	}

	public void setBitmaps(List<Bitmap> bitmaps) {
		mBitmaps = bitmaps;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setListener(SwitchViewListener listener) {
		this.listener = listener;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void startTimedTask() {
		// With a single image, no timer is posted at all.
		if (mBitmaps.size() > 1) {
			Runnable run = new Runnable() {
				public void run() {
					// The size is checked again on each tick because the close button can shrink
					// the list. While more than one image remains, the runnable reposts itself
					// every 4000 ms.
					if (mBitmaps.size() > 1) {
						if (picIndex == mBitmaps.size() - 1) {
							picIndex = 0;
						} else {
							picIndex++;
						}
						setNextPageAnimation();
						mSwitcher.setImageDrawable(new BitmapDrawable(mBitmaps.get(picIndex)));
						updateDotsView();
						mHandler.postDelayed(this, 4000);
					}
				}
			};
			mHandler.postDelayed(run, 4000);
		}
	}
}
