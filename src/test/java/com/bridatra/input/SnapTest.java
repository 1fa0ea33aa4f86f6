/*
 * Covers the snap helpers. SnapAnimation eases from a start point to a target over a duration.
 * SnapApproach decides whether to start or continue an approach. SnapBounds accepts a candidate
 * within a range of the box. SnapStopGate fires once after motion has stopped for a given pause.
 */
package com.bridatra.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SnapTest {
  @Test
  public void animationEasesToTheTarget() {
    SnapAnimation animation = new SnapAnimation();
    // A quarter of the way through the 100 ms duration, the point is 15.625% of the way:
    // 15.625,31.25. A sample past the end lands exactly on the target and returns true once, and
    // after that sample returns false.
    animation.start(0, 0, 100, 200, 1000, 100);
    assertTrue(animation.sample(1025));
    assertEquals(15.625f, animation.x(), 0.0001f);
    assertEquals(31.25f, animation.y(), 0.0001f);
    assertTrue(animation.sample(1200));
    assertEquals(100f, animation.x(), 0f);
    assertEquals(200f, animation.y(), 0f);
    assertFalse(animation.isActive());
    assertFalse(animation.sample(1300));
  }

  @Test
  public void animationClampsTimeAndDuration() {
    SnapAnimation animation = new SnapAnimation();
    // A time before the start holds the start point. Cancel ends the animation. A duration of 0 or
    // less jumps to the target on the first sample.
    animation.start(10, 10, 20, 30, 1000, 100);
    assertTrue(animation.sample(900));
    assertEquals(10f, animation.x(), 0f);
    animation.cancel();
    assertFalse(animation.sample(1050));

    for (long duration : new long[] {0, -5}) {
      animation.start(10, 10, 20, 30, 1000, duration);
      assertTrue(animation.sample(0));
      assertEquals(30f, animation.y(), 0f);
      assertFalse(animation.isActive());
    }
  }

  @Test
  public void approachNeedsSpeedTowardsTheEntity() {
    // The cases fix the thresholds: a third argument of 3 passes and 2 fails. With the third
    // argument at 1, a fourth of 9 passes and 10 fails. A negative third argument or a zero first
    // argument fails.
    assertTrue(SnapApproach.towards(10, 0, 3, 0));
    assertFalse(SnapApproach.towards(10, 0, 2, 0));
    assertTrue(SnapApproach.towards(10, 0, 1, 9));
    assertFalse(SnapApproach.towards(10, 0, 1, 10));
    assertFalse(SnapApproach.towards(10, 0, -3, 0));
    assertFalse(SnapApproach.towards(0, 0, 3, 0));
  }

  @Test
  public void approachContinuesUntilARetreat() {
    // A small negative value such as −0.005 still continues, but −0.5 stops. With a first argument
    // of 0, the call continues even at −5.
    assertTrue(SnapApproach.continueAnimation(10, 0, 0.5f, 0));
    assertTrue(SnapApproach.continueAnimation(10, 0, -0.005f, 0));
    assertFalse(SnapApproach.continueAnimation(10, 0, -0.5f, 0));
    assertFalse(SnapApproach.continueAnimation(10, 0, 0, 3));
    assertTrue(SnapApproach.continueAnimation(0, 0, -5, 0));
  }

  @Test
  public void boundsAcceptCandidatesWithinRange() {
    assertTrue(SnapBounds.withinRange(50, 50, 50, 50, 0, 0, 100, 100, 0));
    assertTrue(SnapBounds.withinRange(110, 50, 50, 50, 0, 0, 100, 100, 10));
    assertFalse(SnapBounds.withinRange(110.1f, 50, 50, 50, 0, 0, 100, 100, 10));
    // 107,−7 lies √98 ≈ 9.9 from the corner 100,0, which is within 10. 108,−8 lies √128 ≈ 11.3
    // from it, which is outside.
    assertTrue(SnapBounds.withinRange(107, -7, 50, 50, 0, 0, 100, 100, 10));
    assertFalse(SnapBounds.withinRange(108, -8, 50, 50, 0, 0, 100, 100, 10));
  }

  @Test
  public void boundsRejectNonFiniteAndMalformedInput() {
    // NaN or infinite values, an inverted box, a negative range or an entity outside the box each
    // make the check fail.
    assertFalse(SnapBounds.withinRange(Float.NaN, 50, 50, 50, 0, 0, 100, 100, 10));
    assertFalse(SnapBounds.withinRange(50, 50, 50, 50, 0, 0, 100, 100, Float.POSITIVE_INFINITY));
    assertFalse(SnapBounds.withinRange(50, 50, 50, 50, 0, 0, Float.NEGATIVE_INFINITY, 100, 10));
    assertFalse(SnapBounds.withinRange(50, 50, 50, 50, 100, 0, 0, 100, 10));
    assertFalse(SnapBounds.withinRange(50, 50, 50, 50, 0, 100, 100, 0, 10));
    assertFalse(SnapBounds.withinRange(50, 50, 50, 50, 0, 0, 100, 100, -1));
    assertFalse(SnapBounds.withinRange(50, 50, 150, 50, 0, 0, 100, 100, 10));
    assertFalse(SnapBounds.withinRange(50, 50, 50, -1, 0, 0, 100, 100, 10));
  }

  @Test
  public void stopGateFiresOnceAfterThePause() {
    SnapStopGate gate = new SnapStopGate();
    gate.observe(true, false, 0);
    gate.observe(false, false, 100);
    // The pause is timed from the first stop at 100, not from the repeat at 150: at 200, 200 − 100
    // = 100 ms meets the pause. The gate fires only once.
    gate.observe(false, false, 150);
    assertFalse(gate.poll(199, 100));
    assertTrue(gate.poll(200, 100));
    assertFalse(gate.poll(300, 100));
  }

  @Test
  public void stopGateNeedsMovementAndClearsOnCancelOrMotion() {
    SnapStopGate gate = new SnapStopGate();
    // Without prior motion the gate never fires. A true second flag clears it. Renewed motion
    // cancels the pending stop until the next stop, which can fire immediately with a pause of 0.
    gate.observe(false, false, 0);
    assertFalse(gate.poll(1000, 0));

    gate.observe(true, false, 0);
    gate.observe(false, false, 10);
    gate.observe(false, true, 20);
    assertFalse(gate.poll(1000, 0));

    gate.observe(true, false, 0);
    gate.observe(false, false, 10);
    gate.observe(true, false, 20);
    assertFalse(gate.poll(1000, 0));
    gate.observe(false, false, 30);
    assertTrue(gate.poll(30, 0));
  }
}
