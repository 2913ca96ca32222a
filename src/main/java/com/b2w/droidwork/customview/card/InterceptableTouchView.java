package com.b2w.droidwork.customview.card;

/**
 * In the parent class (ViewGroup from widget) please override the method
 * onInterceptTouchEvent() and add this verification:
 *
 * <code>
 * boolean shouldIntercept = false;
 *
 * switch(ev.getAction()) {
 *
 *    case MotionEvent.ACTION_POINTER_DOWN:
 *       shouldIntercept = false;
 *       break;
 *
 *    case MotionEvent.ACTION_MOVE:
 *       shouldIntercept = (ev.getDeviceId() > 1);
 *       break;
 *
 *    default:
 *       shouldIntercept = super.onInterceptTouchEvent(ev);
 *       break;
 * }
 * return shouldIntercept;
 * </code>
 *
 * @description A tag to alert to the implementing parent that the touch event
 * must be stopped and merged together with the gesture using MotionEvent.findPointerIndex
 * method.
 */
public interface InterceptableTouchView {
}
