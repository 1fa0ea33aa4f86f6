/*
 * Checks which touch events PhysicalTouchRouter lets through. Ownership of a gesture is decided at
 * DOWN by the second argument and lasts until UP or CANCEL, after which a synthetic move is
 * rejected.
 */
package com.bridatra.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import org.junit.Test;

public class PhysicalTouchRouterTest {
  @Test
  public void physicalStrokeOwnsTheGestureUntilItEnds() {
    PhysicalTouchRouter router = new PhysicalTouchRouter();
    assertTrue(router.passThrough(MotionEvent.ACTION_DOWN, false));
    // Once a physical DOWN owns the stroke, even a move flagged true passes.
    assertTrue(router.passThrough(MotionEvent.ACTION_MOVE, true));
    assertTrue(router.passThrough(MotionEvent.ACTION_UP, false));
    assertFalse(router.isNativeGesture());
    assertFalse(router.passThrough(MotionEvent.ACTION_MOVE, true));
  }

  @Test
  public void ownershipIsSetAtDownAndClosedByUpOrCancel() {
    PhysicalTouchRouter router = new PhysicalTouchRouter();
    // A DOWN flagged true is rejected, and so is a move flagged true. A move flagged false passes
    // and marks the gesture native, and the UP that follows still passes.
    assertFalse(router.passThrough(MotionEvent.ACTION_DOWN, true));
    assertFalse(router.passThrough(MotionEvent.ACTION_MOVE, true));
    assertTrue(router.passThrough(MotionEvent.ACTION_MOVE, false));
    assertTrue(router.isNativeGesture());
    assertTrue(router.passThrough(MotionEvent.ACTION_UP, true));
    assertFalse(router.passThrough(MotionEvent.ACTION_MOVE, true));

    assertTrue(router.passThrough(MotionEvent.ACTION_DOWN, false));
    assertTrue(router.passThrough(MotionEvent.ACTION_CANCEL, false));
    assertFalse(router.passThrough(MotionEvent.ACTION_MOVE, true));
  }
}
