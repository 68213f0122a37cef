package org.welnovel.tgnet;

import java.util.ArrayList;

/**
 * The core wire types. Each type family has a base class whose static parse / deserialize /
 * TLdeserialize(stream, constructor, exception) picks the subclass by constructor id and reads
 * it; an unknown id throws when exception is true and gives null otherwise.
 */
public class TLRPC {

    static RuntimeException unknown(int constructor, String family) {
        return new RuntimeException(String.format("can't parse magic %x in %s", constructor, family));
    }

    public static class TL_error extends TlObject {
        public static final int constructor = 0xc4b9f9bb;

        public int code;
        public String text;

        public static TL_error TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            if (TL_error.constructor != constructor) {
                if (exception) {
                    throw unknown(constructor, "TL_error");
                }
                return null;
            }
            TL_error result = new TL_error();
            result.readParams(stream, exception);
            return result;
        }

        public static TL_error parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_error deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            code = stream.readInt32(exception);
            text = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(code);
            stream.writeString(text);
        }
    }

    /** A bare vector: the id 0x1cb5c415, a count, then the elements. */
    public static class Vector extends TlObject {
        public static final int constructor = 0x1cb5c415;
        public static final int magic = constructor;

        public ArrayList<Object> objects = new ArrayList<>();
    }

    public static class ObjectVector extends Vector {
        public static final int constructorId = Vector.constructor;
        public static final int CONSTRUCTOR_ID = Vector.constructor;
    }

    /** The Bool reply of most requests: TL_boolTrue or TL_boolFalse. */
    public static class ActionFactory extends TlObject {

        public static ActionFactory TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            ActionFactory result = null;
            switch (constructor) {
                case TL_boolTrue.constructor:
                    result = new TL_boolTrue();
                    break;
                case TL_boolFalse.constructor:
                    result = new TL_boolFalse();
                    break;
            }
            if (result == null && exception) {
                throw unknown(constructor, "Bool");
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }

        public static ActionFactory parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ActionFactory deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }
    }

    public static class Bool extends ActionFactory {
    }

    public static class BoolTrue extends Bool {
    }

    public static class TL_boolTrue extends BoolTrue {
        public static final int constructor = 0x997275b5;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_boolFalse extends Bool {
        public static final int constructor = 0xbc799737;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }
}
