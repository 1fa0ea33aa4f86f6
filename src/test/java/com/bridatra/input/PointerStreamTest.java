/*
 * Specifies PointerStream's frame protocol. Each frame lists every live pointer with its key and
 * id. An UP frame still lists the pointer that is leaving, and downTime comes from the down that
 * started the gesture. The tests also cover id allocation and wrap-around, the 32-pointer limit,
 * duplicate keys, releasing only physical pointers, and cancel.
 */
package com.bridatra.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class PointerStreamTest {
  private final List<PointerStream.Frame> frames = new ArrayList<>();
  private final PointerStream stream = new PointerStream(frames::add);

  /**
   * Checks the action and action index, and compares the live points as a concatenation of key and
   * id in list order.
   */
  private void assertFrame(int action, int index, String keys, PointerStream.Frame frame) {
    StringBuilder live = new StringBuilder();
    for (PointerStream.Point point : frame.points) live.append(point.key).append(point.id);
    assertEquals(action, frame.action);
    assertEquals(index, frame.actionIndex);
    assertEquals(keys, live.toString());
  }

  private PointerStream.Frame last() {
    return frames.get(frames.size() - 1);
  }

  @Test
  public void emitsWholeFieldFrames() {
    // The second down gives POINTER_DOWN at index 1. Every frame keeps downTime 100, taken from
    // the first down, while the eventTime of the last frame is 140.
    stream.down("a", 1, 2, 1f, 100);
    stream.down("b", 3, 4, 1f, 110);
    stream.position("b", 30, 40, 0.5f);
    stream.move(120);
    stream.up("a", 130);
    stream.up("b", 140);

    assertEquals(5, frames.size());
    assertFrame(PointerStream.DOWN, 0, "a0", frames.get(0));
    assertFrame(PointerStream.POINTER_DOWN, 1, "a0b1", frames.get(1));
    assertFrame(PointerStream.MOVE, 0, "a0b1", frames.get(2));
    assertEquals(30f, frames.get(2).points.get(1).x, 0f);
    // Frame 1 still shows b at y=4 after the later position call, so each frame is expected to
    // keep the values it had when it was emitted.
    assertEquals(4f, frames.get(1).points.get(1).y, 0f);
    assertFrame(PointerStream.POINTER_UP, 0, "a0b1", frames.get(3));
    assertFrame(PointerStream.UP, 0, "b1", frames.get(4));
    for (PointerStream.Frame frame : frames) assertEquals(100, frame.downTime);
    assertEquals(140, last().eventTime);
    assertEquals(0, stream.size());
  }

  @Test
  public void idsSkipLiveOnesAndWrap() {
    // With "held" keeping id 0, each new down takes the next id, from 1 up to 31. After 31 the ids
    // wrap and skip the live 0, so the next one is 1. downTime stays 0 because the gesture never
    // emptied.
    stream.down("held", 0, 0, 1f, 0);
    for (int i = 1; i < 32; i++) {
      stream.down("k", 0, 0, 1f, i);
      assertEquals(i, last().points.get(1).id);
      stream.up("k", i);
    }
    stream.down("k", 0, 0, 1f, 40);
    assertEquals(1, last().points.get(1).id);
    assertEquals(0, last().downTime);
  }

  @Test
  public void dropsDuplicatesAndDownsPastAFullField() {
    // A repeated down for a live key is ignored. A down past 32 pointers is dropped, and position
    // or up calls for that unknown key emit nothing.
    stream.down("a", 0, 0, 1f, 0);
    stream.down("a", 5, 5, 1f, 1);
    assertEquals(1, frames.size());
    for (int i = 1; i < 32; i++) stream.down("p" + i, 0, 0, 1f, i);
    stream.down("extra", 0, 0, 1f, 40);
    assertEquals(32, frames.size());
    assertEquals(32, stream.size());
    stream.position("extra", 1, 1, 1f);
    stream.up("extra", 41);
    assertEquals(32, frames.size());
  }

  @Test
  public void upReportsTheLeavingPointersIndex() {
    stream.down("a", 0, 0, 1f, 0);
    stream.down("b", 0, 0, 1f, 1);
    stream.down("c", 0, 0, 1f, 2);
    // The index is b's position in the list, which is 1. Ids are not renumbered after b leaves, so
    // the remaining pointers are a0 and c2.
    stream.up("b", 3);
    assertFrame(PointerStream.POINTER_UP, 1, "a0b1c2", last());
    stream.move(4);
    assertFrame(PointerStream.MOVE, 0, "a0c2", last());
  }

  @Test
  public void releasePhysicalKeepsVirtualPointers() {
    stream.down(PointerStream.VIRTUAL, 0, 0, 1f, 0);
    stream.down("finger", 0, 0, 1f, 1);
    stream.down(PointerStream.PINCH_LEFT, 0, 0, 1f, 2);
    // Only the physical pointer is lifted, so there are three downs and one POINTER_UP, and both
    // virtual keys stay live.
    stream.releasePhysical(3);
    assertFrame(PointerStream.POINTER_UP, 1, "virtual0finger1virtual:pinch-left2", last());
    assertEquals(4, frames.size());
    assertTrue(stream.contains(PointerStream.VIRTUAL) && stream.contains(PointerStream.PINCH_LEFT));
  }

  @Test
  public void cancelEndsTheWholeFieldOnce() {
    // Cancel and move on an empty stream emit nothing. A cancel with pointers live emits one
    // CANCEL frame and empties the stream, and the next down starts a new downTime.
    stream.cancel(0);
    stream.move(0);
    assertEquals(0, frames.size());
    stream.down("a", 0, 0, 1f, 5);
    stream.down(PointerStream.VIRTUAL, 0, 0, 1f, 6);
    stream.cancel(7);
    assertFrame(PointerStream.CANCEL, 0, "a0virtual1", last());
    assertEquals(0, stream.size());
    stream.down("b", 0, 0, 1f, 9);
    assertEquals(9, last().downTime);
  }
}
