package org.welnovel.tgnet;

/** Writes the elements of an int vector one at a time, for loops that advance by its result. */
public class VectorWriter {

    /** Writes value as an int32 and returns the index of the next element. */
    public static int writeIntAndAdvance(int value, SerializedStream stream, int index, int step) {
        stream.writeInt32(value);
        return index + step;
    }
}
