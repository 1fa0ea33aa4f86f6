/*
 * Drives the input library the way a host app would and prints what each step yields. One
 * PointerStream feeds every emitted frame to both the console and a TouchTimingTrace. A physical
 * stroke is gated through PhysicalTouchRouter before it reaches the stream. PinchGesture writes
 * its two pointers into that same stream. Gamepad mapping, touch button edges and the snap helpers
 * run independently and only print their results.
 */
package com.bridatra.input;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays a caller's part for the input library under Robolectric and prints each result:
 * mvn -q test -Dtest=InputExample
 */
@RunWith(RobolectricTestRunner.class)
public class InputExample {
  /**
   * Formats one frame as its action, action index and each live point's key, id and x,y rounded to
   * one decimal.
   */
  private static String describe(PointerStream.Frame frame) {
    StringBuilder text =
        new StringBuilder("frame action=" + frame.action + " index=" + frame.actionIndex);
    for (PointerStream.Point point : frame.points) {
      text.append(String.format(" [%s id=%d %.1f,%.1f]", point.key, point.id, point.x, point.y));
    }
    return text.toString();
  }

  @Test
  public void play() {
    // Sends Android Log output to stdout, so lines that TouchTimingTrace logs appear beside the
    // printed frames.
    ShadowLog.stream = System.out;
    TouchTimingTrace trace = new TouchTimingTrace();
    // Every frame the stream emits is first printed and then handed to the trace, so both see the
    // same frames in the same order.
    PointerStream stream =
        new PointerStream(
            frame -> {
              System.out.println(describe(frame));
              trace.observe(frame);
            });

    System.out.println("-- physical stroke through PhysicalTouchRouter");
    PhysicalTouchRouter router = new PhysicalTouchRouter();
    int[] actions = {
      MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP
    };
    for (int i = 0; i < actions.length; i++) {
      // Advances the Robolectric clock by 16 ms before each event, so successive events carry
      // increasing uptime values.
      SystemClock.sleep(16);
      long now = SystemClock.uptimeMillis();
      // False marks the event as physical. An event the router rejects never reaches the stream.
      boolean pass = router.passThrough(actions[i], false);
      System.out.println("physical action=" + actions[i] + " passes=" + pass);
      if (!pass) continue;
      if (actions[i] == MotionEvent.ACTION_DOWN) stream.down("finger", 100, 200, 1f, now);
      if (actions[i] == MotionEvent.ACTION_MOVE) {
        // The finger moves 10 px per step: x is 110 at i=1 and 120 at i=2.
        stream.position("finger", 100 + 10 * i, 200, 1f);
        stream.move(now);
      }
      if (actions[i] == MotionEvent.ACTION_UP) stream.up("finger", now);
    }
    // The UP above closed the physical stroke, so a synthetic move is expected to print false, as
    // PhysicalTouchRouterTest asserts.
    System.out.println("synthetic move passes=" + router.passThrough(MotionEvent.ACTION_MOVE, true));

    System.out.println("-- pinch");
    PinchGesture pinch = new PinchGesture(stream, 2f);
    // Three updates with the axis at 1 engage the pinch and then widen it; the final 0 releases
    // it. The field's origin is 0,0 and its size 1000×600, so the pair centres on the cursor at
    // 500,300.
    for (float zoom : new float[] {1f, 1f, 1f, 0f}) {
      pinch.update(zoom, 0.016f, 500, 300, 0, 0, 1000, 600, SystemClock.uptimeMillis());
      System.out.println("pinch zoom=" + zoom + " active=" + pinch.isActive()
          + " left=" + pinch.leftX() + " right=" + pinch.rightX());
    }

    System.out.println("-- gamepads");
    // According to GamepadMappingTest, these two inputs select PS5_LEGACY and XBOX_ONE_S_2016.
    GamepadMapping dualSense = GamepadMapping.select(0x054c, 0x0ce6, 0x0010, GamepadMapping.AUTO);
    GamepadMapping xbox = GamepadMapping.select(0x045e, 0x02e0, 0, GamepadMapping.AUTO);
    TouchButtons buttons = new TouchButtons(TouchButtons.ALL);
    for (GamepadMapping mapping : new GamepadMapping[] {dualSense, xbox}) {
      int button = mapping.touchButton(KeyEvent.KEYCODE_BUTTON_B);
      // Each mapping presses and then releases its touch button with the third argument at 0, so
      // the expected edges are PRESSED followed by RELEASED.
      System.out.println(mapping.name() + ": BUTTON_B -> key " + mapping.keyCode(KeyEvent.KEYCODE_BUTTON_B)
          + ", touch button " + button + ", right stick Y axis " + mapping.rightStickYAxis(true, true)
          + ", press edge " + buttons.update(button, true, 0)
          + ", release edge " + buttons.update(button, false, 0));
    }

    System.out.println("-- snap");
    SnapStopGate gate = new SnapStopGate();
    // Motion at 0 and a stop at 100 arm the gate. At 150 only 50 ms have passed, short of the 120
    // ms pause, so that poll is false. At 220, 120 ms have passed, so that poll fires.
    gate.observe(true, false, 0);
    gate.observe(false, false, 100);
    System.out.println("stop gate at 150: " + gate.poll(150, 120) + ", at 220: " + gate.poll(220, 120));
    System.out.println("approach towards: " + SnapApproach.towards(50, 0, 5, 1)
        + ", continues: " + SnapApproach.continueAnimation(40, 0, -3, 0));
    // The candidate at x=105 is 5 px past the right edge of the 0..100 box, which is inside the 10
    // px range, so the check passes.
    System.out.println("bounds within range: " + SnapBounds.withinRange(105, 50, 50, 50, 0, 0, 100, 100, 10));
    SnapAnimation animation = new SnapAnimation();
    // The animation runs over 100 ms from 1000. The loop prints samples at 1000, 1025, 1050, 1075
    // and 1100, where it reaches 100,40. At 1125 sample returns false because the animation has
    // ended.
    animation.start(0, 0, 100, 40, 1000, 100);
    for (long now = 1000; animation.sample(now); now += 25) {
      System.out.println("animation at " + now + ": " + animation.x() + "," + animation.y());
    }
  }
}
