/*
 * Checks that TouchButtons reports a PRESSED edge when the held set becomes non-empty and a
 * RELEASED edge when it empties. It also checks configured-button filtering, blocking of presses
 * when the third argument is non-zero, and reset.
 */
package com.bridatra.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchButtonsTest {
  @Test
  public void pressAndReleaseGiveEdges() {
    TouchButtons buttons = new TouchButtons(TouchButtons.ALL);
    assertEquals(TouchButtons.PRESSED, buttons.update(TouchButtons.A, true, 0));
    assertTrue(buttons.isHeld());
    assertEquals(TouchButtons.RELEASED, buttons.update(TouchButtons.A, false, 0));
    assertFalse(buttons.isHeld());
  }

  @Test
  public void onlyConfiguredButtonsAreAccepted() {
    // Bit 64 isn't a configured button. accepts needs a non-empty set of configured bits, and a
    // press of an unconfigured button holds nothing.
    TouchButtons buttons = new TouchButtons(TouchButtons.A | TouchButtons.X | 64);
    assertTrue(buttons.accepts(TouchButtons.A | TouchButtons.X));
    assertFalse(buttons.accepts(TouchButtons.A | TouchButtons.B));
    assertFalse(buttons.accepts(TouchButtons.NONE));
    assertFalse(buttons.accepts(64));
    assertEquals(TouchButtons.NONE, buttons.update(TouchButtons.B, true, 0));
    assertFalse(buttons.isHeld());
  }

  @Test
  public void busyFingerBlocksPressesButNotReleases() {
    TouchButtons buttons = new TouchButtons(TouchButtons.ALL);
    // A non-zero third argument blocks a press, but the release that follows is still reported.
    assertEquals(TouchButtons.NONE, buttons.update(TouchButtons.Y, true, 1));
    assertFalse(buttons.isHeld());
    buttons.update(TouchButtons.Y, true, 0);
    assertEquals(TouchButtons.RELEASED, buttons.update(TouchButtons.Y, false, 2));
  }

  @Test
  public void edgesDescribeTheHeldSet() {
    TouchButtons buttons = new TouchButtons(TouchButtons.ALL);
    // A press while another button is held, or a release while one remains held, gives NONE. reset
    // empties the held set, so the next press is PRESSED again.
    assertEquals(TouchButtons.PRESSED, buttons.update(TouchButtons.B, true, 0));
    assertEquals(TouchButtons.NONE, buttons.update(TouchButtons.DPAD_CENTER, true, 0));
    assertEquals(TouchButtons.NONE, buttons.update(TouchButtons.B, false, 0));
    assertEquals(TouchButtons.RELEASED, buttons.update(TouchButtons.DPAD_CENTER, false, 0));
    buttons.update(TouchButtons.X, true, 0);
    buttons.reset();
    assertEquals(TouchButtons.PRESSED, buttons.update(TouchButtons.A, true, 0));
  }
}
