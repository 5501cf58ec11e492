/*
 * Serialises fields into an Android Parcel as tagged entries, each led by a header int. Fixed-size
 * values put their byte size in the upper 16 bits and the id in the lower 16. Variable-size values
 * set the upper 16 bits to 0xFFFF and follow the header with a size int that starts at zero and is
 * patched once the data is written. A whole object uses the same pattern: beginObjectHeader
 * returns the position to hand to finishObjectHeader after all fields are written. A null object
 * is either skipped or written as a header with size 0.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SafeParcelWriter {
   // Writes the object header with a placeholder size and returns the position after it.
   public static int beginObjectHeader(Parcel parcel) {
      // The upper 16 bits are all set, as for a variable-size field; the int after it holds the
      // object size once finishObjectHeader patches it.
      parcel.writeInt(0xFFFF << 16 | 0x4F45);
      parcel.writeInt(0);
      return parcel.dataPosition();
   }

   public static void finishObjectHeader(Parcel parcel, int start) {
      // start must be the value beginObjectHeader returned; the patched size counts every byte
      // written since, not the two header ints.
      patchObjectSize(parcel, start);
   }

   public static void writeBoolean(Parcel parcel, int id, boolean value) {
      writeHeader(parcel, id, 4);
      parcel.writeInt(value ? 1 : 0);
   }

   public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull) {
      // With writeNull the field is present with size 0; without it nothing is written and the
      // field is absent.
      if (value == null) {
         if (writeNull) {
            writeHeader(parcel, id, 0);
         }

      } else {
         // id is reused to hold the data start position needed for the size patch.
         id = writeObjectStart(parcel, id);
         parcel.writeBundle(value);
         patchObjectSize(parcel, id);
      }
   }

   public static void writeBinder(Parcel parcel, int id, IBinder value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeHeader(parcel, id, 0);
         }

      } else {
         id = writeObjectStart(parcel, id);
         parcel.writeStrongBinder(value);
         patchObjectSize(parcel, id);
      }
   }

   public static void writeInt(Parcel parcel, int id, int value) {
      writeHeader(parcel, id, 4);
      parcel.writeInt(value);
   }

   public static void writeIntArray(Parcel parcel, int id, int[] value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeHeader(parcel, id, 0);
         }

      } else {
         id = writeObjectStart(parcel, id);
         parcel.writeIntArray(value);
         patchObjectSize(parcel, id);
      }
   }

   public static void writeLong(Parcel parcel, int id, long value) {
      writeHeader(parcel, id, 8);
      parcel.writeLong(value);
   }

   public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeHeader(parcel, id, 0);
         }

      } else {
         id = writeObjectStart(parcel, id);
         value.writeToParcel(parcel, flags);
         patchObjectSize(parcel, id);
      }
   }

   public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeHeader(parcel, id, 0);
         }

      } else {
         id = writeObjectStart(parcel, id);
         parcel.writeString(value);
         patchObjectSize(parcel, id);
      }
   }

   public static void writeStringArray(Parcel parcel, int id, String[] value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeHeader(parcel, id, 0);
         }

      } else {
         id = writeObjectStart(parcel, id);
         parcel.writeStringArray(value);
         patchObjectSize(parcel, id);
      }
   }

   public static void writeStringList(Parcel parcel, int id, List<String> value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeHeader(parcel, id, 0);
         }

      } else {
         id = writeObjectStart(parcel, id);
         parcel.writeStringList(value);
         patchObjectSize(parcel, id);
      }
   }

   public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int id, T[] values, int flags, boolean writeNull) {
      if (values == null) {
         if (writeNull) {
            writeHeader(parcel, id, 0);
         }

      } else {
         int start = writeObjectStart(parcel, id);
         // id is reused as the element count; the parcel holds the count, then per element either
         // 0 for null or a size int followed by the element's bytes.
         id = values.length;
         parcel.writeInt(id);

         for(int index = 0; index < id; ++index) {
            Parcelable item = values[index];
            if (item == null) {
               parcel.writeInt(0);
            } else {
               writeParcelableWithSize(parcel, item, flags);
            }
         }

         patchObjectSize(parcel, start);
      }
   }

   public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int id, List<T> values, boolean writeNull) {
      if (values == null) {
         if (writeNull) {
            writeHeader(parcel, id, 0);
         }

      } else {
         int start = writeObjectStart(parcel, id);
         id = values.size();
         parcel.writeInt(id);

         for(int index = 0; index < id; ++index) {
            Parcelable item = values.get(index);
            if (item == null) {
               parcel.writeInt(0);
            } else {
               // List elements are written with flags 0, unlike the array form, which passes the
               // caller's flags.
               writeParcelableWithSize(parcel, item, 0);
            }
         }

         patchObjectSize(parcel, start);
      }
   }

   // Writes a field header marked as variable-sized with a placeholder size; returns the position after it.
   private static int writeObjectStart(Parcel parcel, int id) {
      // For example id 3 gives 0xFFFF0003; an id wider than 16 bits loses its upper bits to the
      // marker.
      parcel.writeInt(id | 0xFFFF0000);
      parcel.writeInt(0);
      return parcel.dataPosition();
   }

   // Fills in the size placeholder written just before start.
   private static void patchObjectSize(Parcel parcel, int start) {
      int end = parcel.dataPosition();
      // start - 4 is the placeholder int written by writeObjectStart or beginObjectHeader; the
      // size excludes that int and the header, so a string taking 12 bytes patches 12.
      parcel.setDataPosition(start - 4);
      parcel.writeInt(end - start);
      parcel.setDataPosition(end);
   }

   // Field header: size in the upper 16 bits, id in the lower 16 bits.
   private static void writeHeader(Parcel parcel, int id, int size) {
      // For example writeInt with id 2 gives 4 << 16 | 2 = 0x00040002, then the value; an id above
      // 0xFFFF would overlap the size bits.
      parcel.writeInt(size << 16 | id);
   }

   private static void writeParcelableWithSize(Parcel parcel, Parcelable value, int flags) {
      int sizePosition = parcel.dataPosition();
      // The 1 is a placeholder overwritten below with the element's byte length.
      parcel.writeInt(1);
      int start = parcel.dataPosition();
      value.writeToParcel(parcel, flags);
      // flags is reused to hold the end position; an element that writes 20 bytes gets a size int
      // of 20, and the position then returns to just after its data.
      flags = parcel.dataPosition();
      parcel.setDataPosition(sizePosition);
      parcel.writeInt(flags - start);
      parcel.setDataPosition(flags);
   }
}
