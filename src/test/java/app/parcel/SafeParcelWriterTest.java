/*
 * Robolectric tests of SafeParcelWriter's layout: each test writes fields into one Parcel, rewinds
 * it and reads raw ints back, checking headers, size ints, payload bounds and how nulls are
 * written.
 */
package app.parcel;

import static app.parcel.SafeParcelWriter.*;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeParcelWriterTest {
   Parcel p = Parcel.obtain();
   Bundle bundle = new Bundle();
   /**
    * Absolute data position where the current variable-size payload ends; header sets it.
    */
   int end;

   { bundle.putInt("k", 9); }

   // Reads a variable-size header and its size int; end is where its payload must stop.
   void header(int expected) {
      assertEquals(expected, p.readInt());
      int size = p.readInt();
      // The size int counts only the payload bytes that follow it.
      end = p.dataPosition() + size;
   }

   /**
    * Each non-null element carries its own byte length, which must match what readBundle consumes.
    */
   void element() {
      int size = p.readInt();
      int start = p.dataPosition();
      assertEquals(9, p.readBundle().getInt("k"));
      assertEquals(size, p.dataPosition() - start);
   }

   @Test
   public void objectHeaderSizeIsBytesWrittenAfterIt() {
      int start = beginObjectHeader(p);
      writeInt(p, 2, 7);
      finishObjectHeader(p, start);
      p.setDataPosition(0);
      header(0xFFFF4F45);
      // The object header's size covers everything written after it, up to the end of the parcel.
      assertEquals(p.dataSize(), end);
   }

   @Test
   public void fixedSizeFields() {
      writeBoolean(p, 1, true);
      writeInt(p, 2, -5);
      writeLong(p, 3, 1L << 40);
      p.setDataPosition(0);
      // A fixed-size field gets one header int, with its payload byte count in the high 16 bits
      // and the field id in the low ones: 4<<16|1 for the boolean, 8<<16|3 for the long, and no
      // size int.
      assertArrayEquals(new int[] {0x40001, 1, 0x40002, -5, 0x80003}, new int[] {p.readInt(), p.readInt(), p.readInt(), p.readInt(), p.readInt()});
      assertEquals(1L << 40, p.readLong());
   }

   @Test
   public void variableSizeFieldsAndNulls() {
      writeString(p, 4, "ab", false);
      writeBundle(p, 5, bundle, false);
      writeString(p, 6, null, false);
      // A null string with false writes nothing for field 6, while a null bundle with true writes
      // only a zero-size header, which reads back as 7.
      writeBundle(p, 7, null, true);
      p.setDataPosition(0);
      header(0xFFFF0004);
      assertEquals("ab", p.readString());
      assertEquals(end, p.dataPosition());
      header(0xFFFF0005);
      assertEquals(9, p.readBundle().getInt("k"));
      assertEquals(end, p.dataPosition());
      assertEquals(7, p.readInt());
      assertEquals(p.dataSize(), p.dataPosition());
   }

   @Test
   public void parcelableArraysAndListsWithNullElements() {
      writeParcelableArray(p, 8, new Bundle[] {bundle, null}, 0, false);
      writeParcelableList(p, 9, Arrays.asList(null, bundle), false);
      p.setDataPosition(0);
      header(0xFFFF0008);
      assertEquals(2, p.readInt());
      element();
      // A null element is a single 0 int with no payload.
      assertEquals(0, p.readInt());
      assertEquals(end, p.dataPosition());
      header(0xFFFF0009);
      assertEquals(2, p.readInt());
      assertEquals(0, p.readInt());
      element();
      assertEquals(end, p.dataPosition());
   }
}
