/*
 * Handles each press on one ListView, starting from ACTION_DOWN. Once the finger moves sideways
 * past the touch slop, it takes over the gesture, cancels the list's own handling and drags the
 * row. On release it chooses between slideOut and a spring-back animation. Only the listener from
 * makeScrollListener changes paused, so that listener must also be set on the list. The
 * per-gesture fields (downX, downPosition, downView, velocityTracker, swiping) are set on down and
 * cleared on up or cancel.
 */
package com.pellatec.headsup.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a list row be swiped sideways to dismiss it. A row dragged past a third of the list's width,
 * or flung, slides out and its position goes to the callback; a shorter drag springs back. No swipe
 * starts while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		/**
		 * slideOut always passes a one-element array holding the adapter position of the dismissed
		 * row.
		 */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final OnDismissCallback callback;
	private final int slop;
	private final int minFlingVelocity;
	private final long animationTime;

	private boolean paused = false;
	private boolean swiping = false;
	private float downX;
	private int downPosition;
	private View downView;
	private VelocityTracker velocityTracker;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		this.listView = listView;
		this.callback = callback;
		ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
		slop = configuration.getScaledTouchSlop();
		// The platform minimum fling speed is multiplied by sixteen, so only a fast flick
		// dismisses without the one-third drag. For example, a minimum of 50 px/s becomes 800
		// px/s.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
		animationTime = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * Pauses swiping while the list is being scrolled by touch.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every other state, idle or fling, clears the pause. A fling that goes on after
				// the finger lifts therefore does not block the next swipe.
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
	}

	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
			if (paused || position == ListView.INVALID_POSITION) {
				return false;
			}
			downPosition = position;
			// The list holds views only for visible rows, so the child index is the adapter
			// position minus the first visible position. For example, position 7 with first
			// visible 5 is child 2.
			downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
			downX = event.getRawX();
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			// Returns false so the list still gets the down and can scroll or tap until a swipe is
			// recognised.
			return false;

		case MotionEvent.ACTION_MOVE:
			// A null tracker means the down was refused (paused, or not on a row), so the whole
			// gesture is ignored.
			if (velocityTracker == null) {
				return false;
			}
			velocityTracker.addMovement(event);
			float deltaX = event.getRawX() - downX;
			// Only horizontal travel from the down point is measured. Once it passes slop the
			// swipe stays on until up or cancel, even if the finger comes back.
			if (!swiping && Math.abs(deltaX) > slop) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);
				// The list stops treating the press as a tap or a scroll.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (swiping) {
				downView.setTranslationX(deltaX);
				// Consuming the moves while swiping stops the list from scrolling under the
				// dragged row.
				return true;
			}
			return false;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker == null) {
				return false;
			}
			boolean wasSwiping = swiping;
			if (swiping) {
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				deltaX = event.getRawX() - downX;
				// A cancel never dismisses. An up dismisses after a drag past a third of the width
				// (for example, more than 360 px on a 1080 px list), or after a fling of at least
				// minFlingVelocity. The fling must go the same way as the drag, which the positive
				// product of velocity and delta checks.
				boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
						&& (Math.abs(deltaX) > listView.getWidth() / 3
								|| (Math.abs(velocityX) >= minFlingVelocity && velocityX * deltaX > 0));
				if (dismiss) {
					slideOut(downView, downPosition, deltaX > 0);
				} else {
					// The null listener means no dismiss callback is attached to the spring-back.
					downView.animate().translationX(0).setDuration(animationTime).setListener(null);
				}
			}
			velocityTracker.recycle();
			velocityTracker = null;
			swiping = false;
			downView = null;
			// Only a gesture that became a swipe is reported as consumed. downView is dropped so a
			// row view is not held across gestures.
			return wasSwiping;
		}
		return false;
	}

	private void slideOut(final View row, final int position, boolean right) {
		// The row moves a full list width in the drag's direction, so it ends off screen from any
		// starting offset.
		row.animate().translationX(right ? listView.getWidth() : -listView.getWidth())
				.setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The row view is reused by the list, so it is put back before the callback.
						row.animate().setListener(null);
						row.setTranslationX(0);
						callback.onDismiss(listView, new int[] { position });
					}
				});
	}
}
