/*
 * Builds a sliding-menu screen: a behind view three quarters of the screen wide sits in a
 * FrameLayout, under a MoveLayout that wraps the ContentLayout. moveView toggles the menu by
 * starting a Scroller animation on MoveLayout, whose computeScroll steps it frame by frame. The
 * shared flags isRight (menu open) and isMoving (animation running) gate touch handling in both
 * inner layouts. Subclasses must call setBehindContentView after onCreate, since it depends on
 * mainLayout and screenWidth.
 */
package com.lorrazo.NZHGD;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

public class SlideActivity extends FragmentActivity {
	protected int screenWidth;
	protected int screenHeight;
	protected FrameLayout mainLayout = null;
	protected LinearLayout listLayout = null;
	protected MoveLayout moveLayout = null;
	protected ContentLayout contentLayout = null;
	protected Scroller scroller = null;
	protected boolean isRight = false;
	protected boolean isMoving = false;
	protected int duration = 450;
	protected int shade;
	protected int alpha = 0;
	protected boolean isTouch = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new FrameLayout(this);
		scroller = new Scroller(this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// shade is both the left padding added to the content while open and the amount taken off
		// the slide distance.
		shade = Utils.dipToPixels(this, 10.0F);
	}

	public void setBehindContentView(int layoutResID) {
		listLayout = (LinearLayout) ViewGroup.inflate(this, layoutResID, null);
		// With a 1080 px screen the behind view is 810 px wide.
		mainLayout.addView(listLayout, new FrameLayout.LayoutParams(
				screenWidth * 3 / 4, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(mainLayout);
		addMoveLayout();
	}

	public void addMoveLayout() {
		contentLayout = new ContentLayout(this);
		contentLayout.setId(12360);
		moveLayout = new MoveLayout(this);
		// Added after listLayout, so the FrameLayout draws MoveLayout on top of the menu.
		mainLayout.addView(moveLayout);
		moveLayout.addView(contentLayout);
	}

	class MoveLayout extends FrameLayout {
		float lastX;
		float lastY;

		public MoveLayout(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// touches are swallowed while the slide animation is running
			boolean isIntercept = true;
			// While isMoving is true, isIntercept stays true, so children get no touches
			// mid-animation.
			if (!isMoving) {
				if (isRight) {
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastX = ev.getX();
						lastY = ev.getY();
						isIntercept = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// A mostly horizontal drag closes the menu; a vertical one passes to the
						// content.
						if (Math.abs(ev.getX() - lastX) > Math.abs(ev.getY()
								- lastY)) {
							moveView();
							isIntercept = true;
						} else {
							isIntercept = false;
						}
						break;
					}
				} else {
					return super.onInterceptTouchEvent(ev);
				}
			}
			return isIntercept;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return super.onTouchEvent(ev);
		}

		@Override
		public void computeScroll() {
			// Once the Scroller finishes, clearing isMoving re-enables touch handling.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postInvalidate();
			} else {
				isMoving = false;
			}
		}
	}

	class ContentLayout extends FrameLayout {

		public ContentLayout(Context context) {
			super(context);
			this.setBackgroundResource(R.drawable.background_shape);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (isRight) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					moveView();
					break;
				}
			}
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// While closed, any drag within the top 45 dp opens the menu; returning true keeps
			// move events arriving.
			if (!isRight
					&& ev.getAction() == MotionEvent.ACTION_MOVE
					&& ev.getY() < Utils.dipToPixels(getApplicationContext(), 45.0F)) {
				moveView();
			}
			return true;
		}

	}

	public void moveView() {
		isMoving = true;
		Utils.removeSoftKeyboard(SlideActivity.this);
		if (!isRight) {
			contentLayout.setPadding(shade, 0, 0, 0);
			// The negative offset shifts the content right: 1080 px wide with shade 30 gives -810
			// + 30 = -780, and padding puts the content at 810.
			scroller.startScroll(0, 0, -screenWidth * 3 / 4 + shade, 0,
					duration);
			isRight = true;
		} else {
			contentLayout.setPadding(0, 0, 0, 0);
			// Starts at the current offset and adds the same distance back, returning to 0.
			scroller.startScroll(scroller.getCurrX(), 0, screenWidth * 3 / 4
					- shade, 0, duration);
			isRight = false;
		}
		moveLayout.invalidate();
	}
}
