package org.welnovel.tgnet;

import java.util.List;

/** Reads the elements of an int vector one at a time, for loops that advance by its result. */
public class VectorReader {

    /** Reads one int32 into list and returns the index of the next element. */
    public static int readInt32Into(SerializedStream stream, boolean exception, List<Integer> list, int index, int step) {
        list.add(stream.readInt32(exception));
        return index + step;
    }
}
