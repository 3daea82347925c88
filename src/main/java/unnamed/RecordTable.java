/*
 * Stores a fixed-layout table of rows in a single RMS record, or only in memory when the store
 * name is null or empty. The whole table lives in one byte buffer. A 12-byte header holds the row
 * count at offset 0, the last issued id at offset 4 and the capacity at offset 8, followed by
 * capacity rows of recordSize bytes each. Columns are numbered across all types in the order ints,
 * longs, doubles, booleans, strings, and column 0 is an id int added on top of the requested ints.
 * Reads go through a cursor moved by moveToFirst and moveNext, while writes need addRow or
 * beginEdit first and commitEdit after, which copies the full buffer to the store.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordTable {
   public RecordStore store = null;
   public RecordEnumeration enumeration = null;
   /**
    * Holds the header followed by the row slots. Every read and write goes through it, and
    * commitEdit and deleteRow copy all of it into the store.
    */
   public byte[] buffer = null;
   private String storeName = "";
   /**
    * The id of the single store record that holds the buffer.
    */
   public int recordId = 0;
   /**
    * The number of committed rows. A row started by addRow is not included until commitEdit.
    */
   public int count = 0;
   public int capacity = 0;
   /**
    * The row that the get and set methods address; moveNext never moves it past count.
    */
   private int cursor = 0;
   /**
    * Bytes per row; offsets gives each column's start within a row.
    */
   private int recordSize;
   /**
    * The number of non-string columns, used to turn a string column number into an index into
    * stringSizes.
    */
   private int totalFields;
   private int intCount;
   private int longCount;
   private int doubleCount;
   private int boolCount;
   private int[] stringSizes;
   private int[] offsets;
   /**
    * adding and updating mark an edit in progress. Cursor movement and new edits are refused while
    * either one is set.
    */
   private boolean adding = false;
   private boolean updating = false;
   private boolean persistent = true;

   public RecordTable(String storeName, int intCount, int longCount, int doubleCount, int boolCount, int[] stringSizes) throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException, IOException {
      this.persistent = storeName != null && storeName.length() > 0;
      // Reserves column 0 for the row id, so a caller asking for 2 ints gets columns 0 to 2.
      intCount++;
      if(stringSizes == null) {
         stringSizes = new int[0];
      }

      this.storeName = storeName;
      this.intCount = intCount;
      this.longCount = longCount;
      this.doubleCount = doubleCount;
      this.boolCount = boolCount;
      this.stringSizes = stringSizes;
      int stringBytes = 0;

      for(int i = 0; i < stringSizes.length; ++i) {
         stringBytes += stringSizes[i];
      }

      // For example, 2 ints (3 with the id), 1 long, 1 double, 1 boolean and one 20-byte string
      // give 12+8+8+1+(4+20) = 53 bytes per row.
      this.recordSize = (intCount << 2) + (longCount << 3) + (doubleCount << 3) + boolCount + 4 * stringSizes.length + stringBytes;
      this.totalFields = intCount + longCount + doubleCount + boolCount;
      this.offsets = new int[intCount + longCount + doubleCount + boolCount + stringSizes.length];
      int fieldIndex = 0;
      int offset = 0;

      int i;
      // For that example the offsets are: ints at 0, 4 and 8, the long at 12, the double at 20,
      // the boolean at 28, and the string's length at 29 with its bytes from 33.
      for(i = 0; i < intCount; ++i) {
         this.offsets[fieldIndex] = offset;
         offset += 4;
         ++fieldIndex;
      }

      for(i = 0; i < longCount; ++i) {
         this.offsets[fieldIndex] = offset;
         offset += 8;
         ++fieldIndex;
      }

      for(i = 0; i < doubleCount; ++i) {
         this.offsets[fieldIndex] = offset;
         offset += 8;
         ++fieldIndex;
      }

      for(i = 0; i < boolCount; ++i) {
         this.offsets[fieldIndex] = offset;
         ++offset;
         ++fieldIndex;
      }

      for(i = 0; i < stringSizes.length; ++i) {
         this.offsets[fieldIndex] = offset;
         offset += 4 + stringSizes[i];
         ++fieldIndex;
      }

      if(this.persistent) {
         this.store = RecordStore.openRecordStore(storeName, true);
         this.enumeration = this.store.enumerateRecords(null, null, false);
         // Only the first record is used. When the store is empty, a 16-row buffer with count 0
         // and id counter 0 is added as that record.
         if(this.enumeration.hasNextElement()) {
            this.recordId = this.enumeration.nextRecordId();
            this.buffer = this.store.getRecord(this.recordId);
            this.count = this.readInt(0);
            this.capacity = this.readInt(8);
         } else {
            this.capacity = 16;
            this.buffer = new byte[12 + this.capacity * this.recordSize];
            this.resetCount();
            this.writeInt(8, this.capacity);
            this.writeInt(4, 0);
            this.recordId = this.store.addRecord(this.buffer, 0, this.buffer.length);
         }

         this.enumeration.destroy();
         this.enumeration = null;
      } else {
         this.capacity = 16;
         this.buffer = new byte[12 + this.capacity * this.recordSize];
         this.resetCount();
         this.writeInt(8, this.capacity);
         this.writeInt(4, 0);
      }

   }

   private void resetCount() {
      this.count = 0;
      this.writeInt(0, 0);
   }

   /**
    * Returns false on an empty table. Like moveNext, it throws while an edit is open.
    */
   public final boolean moveToFirst() throws Throwable {
      this.assertNotEditing();
      this.cursor = 0;
      return this.cursor < this.count;
   }

   public final boolean moveNext() throws Throwable {
      this.assertNotEditing();
      if(this.cursor < this.count) {
         ++this.cursor;
      }

      return this.cursor < this.count;
   }

   public final int addRow() throws Throwable {
      this.assertNotEditing();
      this.adding = true;
      // The new row goes in the slot just past the last committed row.
      this.cursor = this.count;
      // Ids come from a header counter that only grows, so ids of deleted rows are not reused. The
      // first row in a new table gets 1.
      int nextId = this.readInt(4) + 1;
      this.writeInt(4, nextId);
      // A full buffer grows by 16 row slots, and the old header and rows are copied into it.
      if(this.count == this.capacity) {
         this.capacity += 16;
         byte[] oldBuffer = this.buffer;
         this.buffer = new byte[12 + this.capacity * this.recordSize];
         System.arraycopy(oldBuffer, 0, this.buffer, 0, oldBuffer.length);
      }

      this.setInt(0, nextId);
      return nextId;
   }

   public final void beginEdit() throws Throwable {
      this.assertNotEditing();
      this.updating = true;
   }

   public final void commitEdit() throws Throwable {
      this.assertEditing();
      // Only an add changes the count; an update just rewrites bytes already in place.
      if(this.adding) {
         ++this.count;
         this.writeInt(8, this.capacity);
         this.writeInt(0, this.count);
      }

      this.adding = false;
      this.updating = false;
      // Memory-only tables keep their changes in the buffer alone.
      if(this.persistent) {
         this.store.setRecord(this.recordId, this.buffer, 0, this.buffer.length);
      }

   }

   public final void deleteRow(int key) throws Throwable {
      // containsKey leaves the cursor on the row whose id matches, and that is the row removed. A
      // missing key does nothing.
      if(this.containsKey(key)) {
         int row = this.cursor;
         this.assertNotEditing();
         if(row < 0 | row >= this.count) {
            throw new Throwable("index out of range.");
         }

         // Later rows move down one slot, byte by byte, and the last row needs no move. The freed
         // slot keeps its old bytes but lies past count.
         if(row < this.count - 1) {
            int rowStart = this.rowOffset(row);
            int length = (this.count - row - 1) * this.recordSize;

            for(int i = 0; i < length; ++i) {
               this.buffer[rowStart + i] = this.buffer[rowStart + i + this.recordSize];
            }
         }

         --this.count;
         this.writeInt(0, this.count);
         if(this.persistent) {
            this.store.setRecord(this.recordId, this.buffer, 0, this.buffer.length);
         }
      }

   }

   /**
    * Setters write to the cursor row and check only that an edit is open, not which type the
    * column holds.
    */
   public final void setInt(int column, int value) throws Throwable {
      this.assertEditing();
      int rowStart = this.rowOffset(this.cursor);
      this.writeInt(rowStart + this.offsets[column], value);
   }

   public final void setLong(int column, long value) throws Throwable {
      this.assertEditing();
      int rowStart = this.rowOffset(this.cursor);
      this.writeLong(rowStart + this.offsets[column], value);
   }

   public final void setDouble(int column, double value) throws Throwable {
      this.assertEditing();
      int rowStart = this.rowOffset(this.cursor);
      int position = rowStart + this.offsets[column];
      this.writeLong(position, Double.doubleToLongBits(value));
   }

   public final void setString(int column, String value) throws Throwable {
      this.assertEditing();
      int rowStart = this.rowOffset(this.cursor);
      int position = rowStart + this.offsets[column];
      // String columns follow all the fixed-size ones, so the column number minus totalFields
      // indexes stringSizes.
      int maxSize = this.stringSizes[column - this.totalFields];
      byte[] bytes = value.getBytes("UTF-8");
      // Values longer than the column size are cut to that many UTF-8 bytes. For example, 25 bytes
      // written into a 20-byte column keep 20.
      int length = maxSize <= bytes.length?maxSize:bytes.length;
      this.writeInt(position, length);

      for(int i = 0; i < length; ++i) {
         this.buffer[position + 4 + i] = bytes[i];
      }

   }

   public final void setBoolean(int column, boolean value) throws Throwable {
      this.assertEditing();
      int rowStart = this.rowOffset(this.cursor);
      int position = rowStart + this.offsets[column];
      this.buffer[position] = value?(byte)1:0;
   }

   public final int getInt(int column) throws Throwable {
      // Each getter accepts only column numbers in its own type's range and throws otherwise.
      if(column >= 0 && column < this.intCount) {
         int rowStart = this.rowOffset(this.cursor);
         return this.readInt(rowStart + this.offsets[column]);
      } else {
         throw new Throwable("index out of range.");
      }
   }

   public final long getLong(int column) throws Throwable {
      if(column >= this.intCount && column < this.intCount + this.longCount) {
         int rowStart = this.rowOffset(this.cursor);
         return this.readLong(rowStart + this.offsets[column]);
      } else {
         throw new Throwable("index out of range.");
      }
   }

   public final double getDouble(int column) throws Throwable {
      if(column >= this.intCount + this.longCount && column < this.intCount + this.longCount + this.doubleCount) {
         int rowStart = this.rowOffset(this.cursor);
         int position = rowStart + this.offsets[column];
         return Double.longBitsToDouble(this.readLong(position));
      } else {
         throw new Throwable("index out of range.");
      }
   }

   public final boolean getBoolean(int column) throws Throwable {
      if(column >= this.intCount + this.longCount + this.doubleCount && column < this.intCount + this.longCount + this.doubleCount + this.boolCount) {
         int rowStart = this.rowOffset(this.cursor);
         int position = rowStart + this.offsets[column];
         // Only a stored byte of 1 reads as true.
         if(this.buffer[position] == 1) {
            return true;
         } else {
            return false;
         }
      } else {
         throw new Throwable("index out of range.");
      }
   }

   public final String getString(int column) throws Throwable {
      if(column >= this.intCount + this.longCount + this.doubleCount + this.boolCount && column < this.intCount + this.longCount + this.doubleCount + this.boolCount + this.stringSizes.length) {
         int rowStart = this.rowOffset(this.cursor);
         int position = rowStart + this.offsets[column];
         int length = this.readInt(position);
         return new String(this.buffer, position + 4, length, "UTF-8");
      } else {
         throw new Throwable("index out of range.");
      }
   }

   /**
    * Does a linear scan of column 0. On a hit the cursor stays on that row for the caller's next
    * reads; on a miss it ends at count.
    */
   public final boolean containsKey(int key) throws Throwable {
      if(this.moveToFirst()) {
         do {
            if(this.getInt(0) == key) {
               return true;
            }
         } while(this.moveNext());
      }

      return false;
   }

   public final String backupName() {
      return new StringBuffer(String.valueOf(this.storeName)).append("-backup-0").toString();
   }

   /**
    * Ints are stored low byte first, as readInt expects. Longs below use the reverse order, high
    * byte first.
    */
   private void writeInt(int offset, int value) {
      this.buffer[offset + 3] = (byte)(value >> 24);
      this.buffer[offset + 2] = (byte)(value >>> 16);
      this.buffer[offset + 1] = (byte)(value >>> 8);
      this.buffer[offset] = (byte)value;
   }

   public final int readInt(int offset) {
      // The masks undo the sign extension of each byte before the four are added.
      return (0xff000000 & this.buffer[offset + 3] << 24) + (0xff0000 & this.buffer[offset + 2] << 16) + (65280 & this.buffer[offset + 1] << 8) + (255 & this.buffer[offset]);
   }

   private void writeLong(int offset, long value) {
      this.buffer[offset] = (byte)(value >> 56 & 255L);
      this.buffer[offset + 1] = (byte)(value >> 48 & 255L);
      this.buffer[offset + 2] = (byte)(value >> 40 & 255L);
      this.buffer[offset + 3] = (byte)(value >> 32 & 255L);
      this.buffer[offset + 4] = (byte)(value >> 24 & 255L);
      this.buffer[offset + 5] = (byte)(value >> 16 & 255L);
      this.buffer[offset + 6] = (byte)(value >> 8 & 255L);
      this.buffer[offset + 7] = (byte)(value & 255L);
   }

   private long readLong(int offset) {
      // The first byte is left signed so it carries the sign into the top of the result.
      return ((long)this.buffer[offset] << 56) + ((long)(this.buffer[offset + 1] & 255) << 48) + ((long)(this.buffer[offset + 2] & 255) << 40) + ((long)(this.buffer[offset + 3] & 255) << 32) + ((long)(this.buffer[offset + 4] & 255) << 24) + (long)((this.buffer[offset + 5] & 255) << 16) + (long)((this.buffer[offset + 6] & 255) << 8) + (long)(this.buffer[offset + 7] & 255);
   }

   private int rowOffset(int row) {
      // Rows start after the 12-byte header.
      return 12 + row * this.recordSize;
   }

   public final void assertNotEditing() throws Throwable {
      if(this.adding | this.updating) {
         throw new Throwable("Запись находится в состоянии редактирования.");
      }
   }

   private void assertEditing() throws Throwable {
      if(!(this.adding | this.updating)) {
         throw new Throwable("Запись не находится в состоянии редактирования.");
      }
   }
}
