/*
 * Drives PinchGesture against a recording PointerStream and checks both the emitted action
 * sequence and the pair's geometry. The pair covers engaging, span growth by exp(speed·dt),
 * clamping to the playfield, the minimum span, release and cancel.
 */
package com.bridatra.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class PinchGestureTest {
  private final List<PointerStream.Frame> frames = new ArrayList<>();
  private final PointerStream stream = new PointerStream(frames::add);
  private final PinchGesture pinch = new PinchGesture(stream, 2f);

  /**
   * Fixes the playfield origin at 10,20, its size at 1000×600 and the time at 0, so the pair
   * centres on the cursor plus the origin.
   */
  private void update(float zoom, float dt, float cursorX, float cursorY) {
    pinch.update(zoom, dt, cursorX, cursorY, 10, 20, 1000, 600, 0);
  }

  /**
   * Joins each frame's action number into one string, which records the order of the actions
   * emitted.
   */
  private String actions() {
    StringBuilder text = new StringBuilder();
    for (PointerStream.Frame frame : frames) text.append(frame.action);
    return text.toString();
  }

  @Test
  public void zoomAxisDrivesTwoPointersApart() {
    // The cursor at 500,300 plus the origin 10,20 centres the pair at 510,320 with a 72 px half
    // span.
    update(1, 0.016f, 500, 300);
    assertEquals("05", actions());
    assertEquals(510 - 72, pinch.leftX(), 0.001f);
    assertEquals(510 + 72, pinch.rightX(), 0.001f);
    assertEquals(320, pinch.y(), 0f);

    update(1, 0.016f, 500, 300);
    // Speed 2 over 0.016 s multiplies the half span by exp(0.032) ≈ 1.0325, taking it to about
    // 74.34.
    float span = 72 * (float) Math.exp(2 * 0.016);
    assertEquals("052", actions());
    assertEquals(510 - span, frames.get(2).points.get(0).x, 0.001f);
    assertEquals(510 + span, frames.get(2).points.get(1).x, 0.001f);
  }

  @Test
  public void activationWaitsForAnEmptyField() {
    // A live finger keeps the pinch from activating. After the finger lifts, the next update
    // engages the pair.
    stream.down("finger", 0, 0, 1f, 0);
    update(1, 0.016f, 500, 300);
    assertFalse(pinch.isActive());
    stream.up("finger", 0);
    update(1, 0.016f, 500, 300);
    assertTrue(pinch.isEngaged());
    assertEquals("0105", actions());
  }

  @Test
  public void geometryIsClampedInsideThePlayfield() {
    // The centre is clamped to origin + 240, so leftX is 10 + 240 − 72 = 178, and y to top + 1 =
    // 21. At the far corner the centre is 10 + 999 − 240 = 769, so rightX is 841, and y becomes 20
    // + 598 = 618.
    update(1, 0, -50, -50);
    assertEquals(10 + 240 - 72, pinch.leftX(), 0.001f);
    assertEquals(21, pinch.y(), 0f);
    pinch.cancel(0);
    update(1, 0, 5000, 5000);
    assertEquals(10 + 999 - 240 + 72, pinch.rightX(), 0.001f);
    assertEquals(20 + 598, pinch.y(), 0f);
  }

  @Test
  public void clampedSpanPressesThePairAgain() {
    update(-1, 0, 500, 300);
    // A 10 s step is capped to 0.05 s, so the half span becomes 72·exp(−0.1) ≈ 65.15.
    pinch.update(-1, 10f, 500, 300, 10, 20, 1000, 600, 0);
    assertEquals(510 - 72 * (float) Math.exp(-2 * 0.05), pinch.leftX(), 0.001f);
    PinchGesture fast = new PinchGesture(stream, 100f);
    pinch.cancel(0);
    frames.clear();
    // At speed 100 the second update shrinks the half span to its 15 px floor. The third update
    // lifts the pair and presses it again at 72.
    fast.update(-1, 0.05f, 500, 300, 10, 20, 1000, 600, 0);
    fast.update(-1, 0.05f, 500, 300, 10, 20, 1000, 600, 0);
    assertEquals(510 - 15, fast.leftX(), 0.001f);
    fast.update(-1, 0.05f, 500, 300, 10, 20, 1000, 600, 0);
    assertEquals("0526105", actions());
    assertEquals(510 - 72, fast.leftX(), 0.001f);
  }

  @Test
  public void zeroAxisOrSmallFieldReleasesAndNoTimeMovesNothing() {
    // An update with dt 0 emits no move. An axis of 0 releases both pointers. A field 19 px high
    // also releases the pair, leaving the stream empty.
    update(1, 0, 500, 300);
    update(1, 0, 500, 300);
    assertEquals("05", actions());
    update(0, 0.016f, 500, 300);
    assertEquals("0561", actions());
    assertFalse(pinch.isActive());

    update(1, 0, 500, 300);
    pinch.update(1, 0.016f, 500, 300, 0, 0, 1000, 19, 0);
    assertEquals("0561" + "0561", actions());
    assertEquals(0, stream.size());
  }

  @Test
  public void cancelClearsTheWholeField() {
    // Cancel emits one frame, and a second cancel on the empty field emits nothing.
    update(1, 0, 500, 300);
    pinch.cancel(0);
    assertEquals("053", actions());
    assertFalse(pinch.isActive());
    pinch.cancel(0);
    assertEquals("053", actions());
  }
}
