/*
 * Pins GamepadMapping.select to a profile for each vendor, product, version and mode combination.
 * It also checks how each profile remaps key codes, picks the right-stick Y axis and turns a key
 * into a TouchButtons bit. Profiles are compared by identity with assertSame, so select must
 * return the shared constants rather than copies.
 */
package com.bridatra.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Test;

public class GamepadMappingTest {
  @Test
  public void oldDualSenseGetsTheLegacyMapping() {
    GamepadMapping mapping = GamepadMapping.select(0x054c, 0x0ce6, 0x0010, GamepadMapping.AUTO);

    assertSame(GamepadMapping.PS5_LEGACY, mapping);
    assertEquals(KeyEvent.KEYCODE_BUTTON_X, mapping.keyCode(KeyEvent.KEYCODE_BUTTON_A));
    assertEquals(MotionEvent.AXIS_RZ, mapping.rightStickYAxis(true, false));
    // touchButton follows the remapped key code. On PS5_LEGACY, BUTTON_B lands on touch button A.
    assertEquals(TouchButtons.A, mapping.touchButton(KeyEvent.KEYCODE_BUTTON_B));
  }

  @Test
  public void exactXboxMatchesWinWhateverTheMode() {
    assertSame(GamepadMapping.XBOX_ONE_S_2016,
        GamepadMapping.select(0x045e, 0x02e0, 0, GamepadMapping.FORCE_LEGACY));
    assertSame(GamepadMapping.XBOX_SERIES_X_BLUETOOTH,
        GamepadMapping.select(0x045e, 0x0b13, 0, GamepadMapping.FORCE_STANDARD));
    assertSame(GamepadMapping.STANDARD, GamepadMapping.select(0x045e, 0x0b12, 0, GamepadMapping.AUTO));
    assertSame(GamepadMapping.STANDARD, GamepadMapping.select(0x054c, 0x05c4, 0, GamepadMapping.FORCE_LEGACY));
  }

  @Test
  public void dualSenseModeThenVersionDecide() {
    // In AUTO mode the version decides: 0x001e still gets the legacy profile and 0x001f gets
    // STANDARD. The forced modes override the version. An unrecognised mode value, 7 here with
    // version 0x0020, is expected to give STANDARD.
    assertSame(GamepadMapping.PS5_LEGACY, GamepadMapping.select(0x054c, 0x0df2, 0x001e, GamepadMapping.AUTO));
    assertSame(GamepadMapping.STANDARD, GamepadMapping.select(0x054c, 0x0df2, 0x001f, GamepadMapping.AUTO));
    assertSame(GamepadMapping.STANDARD, GamepadMapping.select(0x054c, 0x0ce6, 0x0001, GamepadMapping.FORCE_STANDARD));
    assertSame(GamepadMapping.PS5_LEGACY, GamepadMapping.select(0x054c, 0x0ce6, 0x00ff, GamepadMapping.FORCE_LEGACY));
    assertSame(GamepadMapping.STANDARD, GamepadMapping.select(0x054c, 0x0ce6, 0x0020, 7));
  }

  @Test
  public void keyMapsRemapTheirButtons() {
    GamepadMapping legacy = GamepadMapping.PS5_LEGACY;
    // The legacy profile moves L2 to SELECT, START to THUMBR and SELECT to THUMBL. THUMBL itself
    // maps to 0, so it is dropped. Keys the profile doesn't list, such as DPAD_UP, pass through
    // unchanged.
    assertEquals(KeyEvent.KEYCODE_BUTTON_SELECT, legacy.keyCode(KeyEvent.KEYCODE_BUTTON_L2));
    assertEquals(KeyEvent.KEYCODE_BUTTON_THUMBR, legacy.keyCode(KeyEvent.KEYCODE_BUTTON_START));
    assertEquals(KeyEvent.KEYCODE_BUTTON_THUMBL, legacy.keyCode(KeyEvent.KEYCODE_BUTTON_SELECT));
    assertEquals(0, legacy.keyCode(KeyEvent.KEYCODE_BUTTON_THUMBL));
    assertEquals(KeyEvent.KEYCODE_DPAD_UP, legacy.keyCode(KeyEvent.KEYCODE_DPAD_UP));

    GamepadMapping xbox = GamepadMapping.XBOX_ONE_S_2016;
    // XBOX_ONE_S_2016 keeps A, moves C to X, L1 to SELECT and R2 to THUMBR, and drops THUMBR by
    // mapping it to 0.
    assertEquals(KeyEvent.KEYCODE_BUTTON_A, xbox.keyCode(KeyEvent.KEYCODE_BUTTON_A));
    assertEquals(KeyEvent.KEYCODE_BUTTON_X, xbox.keyCode(KeyEvent.KEYCODE_BUTTON_C));
    assertEquals(KeyEvent.KEYCODE_BUTTON_SELECT, xbox.keyCode(KeyEvent.KEYCODE_BUTTON_L1));
    assertEquals(KeyEvent.KEYCODE_BUTTON_THUMBR, xbox.keyCode(KeyEvent.KEYCODE_BUTTON_R2));
    assertEquals(0, xbox.keyCode(KeyEvent.KEYCODE_BUTTON_THUMBR));

    assertEquals(KeyEvent.KEYCODE_BUTTON_L2, GamepadMapping.STANDARD.keyCode(KeyEvent.KEYCODE_BUTTON_L2));
  }

  @Test
  public void rightStickAxisFollowsTheProfile() {
    // -1 means the profile offers no axis for that pair of flags. XBOX_ONE_S_2016 answers only
    // when the second flag is set, with RY. XBOX_SERIES_X_BLUETOOTH answers only when the first
    // flag is set, with RZ. STANDARD prefers RZ, falls back to RY and gives -1 when both flags are
    // false.
    assertEquals(-1, GamepadMapping.XBOX_ONE_S_2016.rightStickYAxis(true, false));
    assertEquals(MotionEvent.AXIS_RY, GamepadMapping.XBOX_ONE_S_2016.rightStickYAxis(false, true));
    assertEquals(MotionEvent.AXIS_RZ, GamepadMapping.XBOX_SERIES_X_BLUETOOTH.rightStickYAxis(true, false));
    assertEquals(-1, GamepadMapping.XBOX_SERIES_X_BLUETOOTH.rightStickYAxis(false, true));
    assertEquals(MotionEvent.AXIS_RZ, GamepadMapping.STANDARD.rightStickYAxis(true, true));
    assertEquals(MotionEvent.AXIS_RY, GamepadMapping.STANDARD.rightStickYAxis(false, true));
    assertEquals(-1, GamepadMapping.STANDARD.rightStickYAxis(false, false));
  }

  @Test
  public void touchButtonFollowsTheRemappedCode() {
    assertEquals(TouchButtons.X, GamepadMapping.PS5_LEGACY.touchButton(KeyEvent.KEYCODE_BUTTON_A));
    assertEquals(TouchButtons.B, GamepadMapping.PS5_LEGACY.touchButton(KeyEvent.KEYCODE_BUTTON_C));
    assertEquals(TouchButtons.NONE, GamepadMapping.PS5_LEGACY.touchButton(KeyEvent.KEYCODE_BUTTON_Y));
    assertEquals(TouchButtons.Y, GamepadMapping.XBOX_ONE_S_2016.touchButton(KeyEvent.KEYCODE_BUTTON_X));
    assertEquals(TouchButtons.DPAD_CENTER, GamepadMapping.STANDARD.touchButton(KeyEvent.KEYCODE_DPAD_CENTER));
  }
}
