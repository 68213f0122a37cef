/*
 * Serializes values into a growable byte array and reads them back in the same layout. Integers
 * are little-endian, booleans are one of two 32-bit tags, and byte arrays or strings carry a 1- or
 * 4-byte length prefix padded to a multiple of four. Writes advance position and raise limit, the
 * end of the valid data; reads advance position up to limit. Readers pass exception=true to throw
 * on truncated input, or false to get zeros or empty arrays with position moved to limit.
 */
package org.welnovel.tgnet;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A little-endian SerializedStream over a byte array: new ByteStream() / new ByteStream(capacity)
 * to write (it grows as needed), new ByteStream(bytes) to read a received frame.
 */
public class ByteStream extends SerializedStream {

    /**
     * readBool treats any tag other than BOOL_TRUE as false, or throws on an unknown tag when
     * exception is set.
     */
    private static final int BOOL_TRUE = 0x997275b5;
    private static final int BOOL_FALSE = 0xbc799737;

    /**
     * The buffer can be longer than the data. limit marks the end of what was written or received,
     * and position is the next byte to read or write.
     */
    private byte[] buffer;
    private int limit;
    private int position;

    public ByteStream() {
        this(64);
    }

    public ByteStream(int capacity) {
        // The buffer is at least 16 bytes, so a capacity of zero or less still gives an array that
        // ensure can double.
        buffer = new byte[Math.max(capacity, 16)];
    }

    public ByteStream(byte[] data) {
        // Wraps the given array directly and starts reading at position 0.
        buffer = data;
        limit = data.length;
    }

    private void ensure(int count) {
        // Grows to twice the current size or to exactly what is needed, whichever is larger. For
        // example, a 64-byte buffer at position 60 that writes 100 bytes grows to 160.
        if (position + count > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, position + count));
        }
    }

    private void wrote(int count) {
        position += count;
        // limit only rises. After moving position back into the data, writing overwrites bytes
        // without shortening the stream.
        if (position > limit) {
            limit = position;
        }
    }

    /**
     * Returns true when fewer than count bytes remain before limit. Without exception it also
     * moves position to limit, so later reads on this stream find nothing too.
     */
    private boolean lacks(int count, boolean exception) {
        if (position + count <= limit) {
            return false;
        }
        if (exception) {
            throw new RuntimeException("read past the end: need " + count + ", have " + (limit - position));
        }
        position = limit;
        return true;
    }

    @Override
    public void writeInt32(int x) {
        ensure(4);
        for (int i = 0; i < 4; i++) {
            // Lowest byte first: 0x12345678 is stored as 78 56 34 12.
            buffer[position + i] = (byte) (x >> (i * 8));
        }
        wrote(4);
    }

    @Override
    public void writeInt64(long x) {
        ensure(8);
        for (int i = 0; i < 8; i++) {
            buffer[position + i] = (byte) (x >> (i * 8));
        }
        wrote(8);
    }

    @Override
    public void writeBool(boolean value) {
        writeInt32(value ? BOOL_TRUE : BOOL_FALSE);
    }

    @Override
    public void writeBytes(byte[] b) {
        writeBytes(b, 0, b.length);
    }

    @Override
    public void writeBytes(byte[] b, int offset, int count) {
        ensure(count);
        System.arraycopy(b, offset, buffer, position, count);
        wrote(count);
    }

    @Override
    public void writeByte(int b) {
        ensure(1);
        buffer[position] = (byte) b;
        wrote(1);
    }

    @Override
    public void writeString(String s) {
        writeByteArray(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeByteArray(byte[] b) {
        if (b == null) {
            b = new byte[0];
        }
        int header;
        // Lengths up to 253 take one byte. Longer arrays get the marker 254 and then three length
        // bytes, so the length field holds at most 16,777,215.
        if (b.length <= 253) {
            writeByte(b.length);
            header = 1;
        } else {
            writeByte(254);
            writeByte(b.length);
            writeByte(b.length >> 8);
            writeByte(b.length >> 16);
            header = 4;
        }
        writeBytes(b);
        // Pads header plus data to a multiple of four. A 5-byte array with its 1-byte header fills
        // 6 bytes, so 2 zero bytes follow; a 3-byte array fills exactly 4 and gets none.
        for (int i = (header + b.length) % 4; i != 0 && i < 4; i++) {
            writeByte(0);
        }
    }

    @Override
    public void writeDouble(double d) {
        writeInt64(Double.doubleToRawLongBits(d));
    }

    @Override
    public int readInt32(boolean exception) {
        if (lacks(4, exception)) {
            return 0;
        }
        int x = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xff stops bytes of 0x80 or more from sign-extending into the higher
            // bits.
            x |= (buffer[position + i] & 0xff) << (i * 8);
        }
        position += 4;
        return x;
    }

    @Override
    public long readInt64(boolean exception) {
        if (lacks(8, exception)) {
            return 0;
        }
        long x = 0;
        for (int i = 0; i < 8; i++) {
            // Casting to long before the shift lets bytes 4 to 7 reach bits 32 to 63, which an int
            // shift could not reach.
            x |= (long) (buffer[position + i] & 0xff) << (i * 8);
        }
        position += 8;
        return x;
    }

    @Override
    public boolean readBool(boolean exception) {
        int constructor = readInt32(exception);
        if (constructor == BOOL_TRUE) {
            return true;
        } else if (constructor != BOOL_FALSE && exception) {
            throw new RuntimeException(String.format("not bool value %x", constructor));
        }
        return false;
    }

    @Override
    public void readBytes(byte[] b, boolean exception) {
        if (lacks(b.length, exception)) {
            return;
        }
        System.arraycopy(buffer, position, b, 0, b.length);
        position += b.length;
    }

    @Override
    public byte[] readData(int count, boolean exception) {
        // A negative count reads nothing instead of failing on array creation.
        byte[] b = new byte[Math.max(count, 0)];
        readBytes(b, exception);
        return b;
    }

    @Override
    public String readString(boolean exception) {
        return new String(readByteArray(exception), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] readByteArray(boolean exception) {
        if (lacks(1, exception)) {
            return new byte[0];
        }
        int header = 1;
        int length = buffer[position++] & 0xff;
        // Both 254 and 255 are read as the long form, though writeByteArray only writes 254.
        if (length >= 254) {
            if (lacks(3, exception)) {
                return new byte[0];
            }
            length = (buffer[position] & 0xff) | (buffer[position + 1] & 0xff) << 8 | (buffer[position + 2] & 0xff) << 16;
            position += 3;
            header = 4;
        }
        byte[] b = readData(length, exception);
        // Same padding rule as writeByteArray, so the reader skips exactly what the writer added.
        // For example, a 300-byte array with its 4-byte header fills 304 bytes and needs no
        // padding.
        int padding = (4 - (header + length) % 4) % 4;
        if (!lacks(padding, exception)) {
            position += padding;
        }
        return b;
    }

    @Override
    public double readDouble(boolean exception) {
        return Double.longBitsToDouble(readInt64(exception));
    }

    @Override
    public int length() {
        return limit;
    }

    @Override
    public int remaining() {
        return limit - position;
    }

    public int position() {
        return position;
    }

    public void position(int position) {
        // Not bounds-checked: reads compare against limit, and writes grow the buffer from
        // wherever position is.
        this.position = position;
    }

    public byte[] toByteArray() {
        // Copies only the first limit bytes, so later writes do not change the returned array.
        return Arrays.copyOf(buffer, limit);
    }

    /** Empties the stream for reuse. */
    public void cleanup() {
        // Keeps the allocated buffer. The old bytes remain but lie beyond limit, so they are never
        // read.
        position = 0;
        limit = 0;
    }

    /** Drops the buffer; the stream is not used again. */
    public void release() {
        // Replacing the array lets the old bytes be garbage-collected; all data in the stream is
        // lost.
        buffer = new byte[0];
        position = 0;
        limit = 0;
    }
}
