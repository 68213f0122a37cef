package org.welnovel.tgnet;

/**
 * A TL stream: int32/int64/double little-endian; strings and byte arrays with a 1-byte length
 * (or 254 and a 3-byte length from 254 bytes on), padded to 4 bytes; Bool as boolTrue/boolFalse.
 */
public abstract class SerializedStream {

    public abstract void writeInt32(int x);

    public abstract void writeInt64(long x);

    public abstract void writeBool(boolean value);

    public abstract void writeBytes(byte[] b);

    public abstract void writeBytes(byte[] b, int offset, int count);

    public abstract void writeByte(int b);

    public abstract void writeString(String s);

    public abstract void writeByteArray(byte[] b);

    public abstract void writeDouble(double d);

    public abstract int readInt32(boolean exception);

    public abstract long readInt64(boolean exception);

    public abstract boolean readBool(boolean exception);

    public abstract void readBytes(byte[] b, boolean exception);

    public abstract byte[] readData(int count, boolean exception);

    public abstract String readString(boolean exception);

    public abstract byte[] readByteArray(boolean exception);

    public abstract double readDouble(boolean exception);

    public abstract int length();

    public abstract int remaining();
}
