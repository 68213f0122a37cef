package org.welnovel.tgnet;

import java.io.Serializable;

/**
 * Base of every wire object. A type writes its constructor id and then its fields in
 * serializeToStream, reads the same fields (without the id, which the caller has consumed) in
 * readParams, and a request decodes its reply in deserializeResponse. A wire object may be passed
 * in a Bundle (a login page hands the authorization on).
 */
public class TlObject implements Serializable {

    public TlObject() {
    }

    public void readParams(SerializedStream stream, boolean exception) {
    }

    public void serializeToStream(SerializedStream stream) {
    }

    /** Decodes the reply to this request; the reply's constructor id has already been read. */
    public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
        return null;
    }

    public int getObjectSize() {
        ByteStream stream = new ByteStream();
        serializeToStream(stream);
        int size = stream.length();
        stream.release();
        return size;
    }
}
