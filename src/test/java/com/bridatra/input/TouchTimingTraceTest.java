/*
 * Feeds PointerStream frames into TouchTimingTrace and reads back the summary line it logs under
 * its tag. Move gaps come from the Robolectric clock rather than from the frame times, which stay
 * at 0.
 */
package com.bridatra.input;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TouchTimingTraceTest {
  private final TouchTimingTrace trace = new TouchTimingTrace();
  private final PointerStream stream = new PointerStream(trace::observe);

  private List<String> logged() {
    List<String> lines = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LevelUpTouchTiming")) lines.add(item.msg);
    return lines;
  }

  /**
   * Sleeping advances the Robolectric clock, which sets the gap between moves even though every
   * event time is 0.
   */
  private void moveAfter(long millis) {
    SystemClock.sleep(millis);
    stream.move(0);
  }

  @Test
  public void logsTheCadenceOfAStrokesMoves() {
    stream.down("finger", 0, 0, 1f, 0);
    moveAfter(5);
    moveAfter(10);
    moveAfter(30);
    moveAfter(16);
    stream.up("finger", 0);
    // The moves come 5, 10, 30 and 16 ms apart. The span runs from the first move: 10 + 30 + 16 =
    // 56. The largest gap is 30, and only that one exceeds 25.
    assertEquals(List.of("native moves=4 moveSpanMs=56 maxGapMs=30 gapsOver25Ms=1 end=1"), logged());
  }

  @Test
  public void eachStrokeStartsAfreshAndOnlyItsEndLogs() {
    stream.down("finger", 0, 0, 1f, 0);
    moveAfter(40);
    moveAfter(40);
    // The other pointer's down and up don't end the stroke. The cancel logs it with its single 40
    // ms gap, and a fresh stroke with no moves logs zeros.
    stream.down("other", 0, 0, 1f, 0);
    stream.up("other", 0);
    stream.cancel(0);
    stream.down("finger", 0, 0, 1f, 0);
    stream.up("finger", 0);
    assertEquals(
        List.of(
            "native moves=2 moveSpanMs=40 maxGapMs=40 gapsOver25Ms=1 end=3",
            "native moves=0 moveSpanMs=0 maxGapMs=0 gapsOver25Ms=0 end=1"),
        logged());
  }
}
