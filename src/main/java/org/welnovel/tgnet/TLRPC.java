package org.welnovel.tgnet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The core wire types. Each type family has a root class whose static TLdeserialize (also named
 * parse and deserialize) picks the subclass by constructor id and reads it; an unknown id throws
 * when exception is true and gives null otherwise. Every type writes its constructor id and then
 * its fields in the order readParams reads them. An absent object is written as the null
 * constructor, a list as a vector.
 */
public class TLRPC {

    public static final int NULL = 0x56730bcc;

    interface Reader<T> {
        T read(SerializedStream stream, boolean exception);
    }

    interface Writer<T> {
        void write(SerializedStream stream, T value);
    }

    static final Reader<Integer> READ_INT = SerializedStream::readInt32;
    static final Reader<Long> READ_LONG = SerializedStream::readInt64;
    static final Reader<String> READ_STRING = SerializedStream::readString;
    static final Writer<Integer> WRITE_INT = SerializedStream::writeInt32;
    static final Writer<Long> WRITE_LONG = SerializedStream::writeInt64;
    static final Writer<String> WRITE_STRING = SerializedStream::writeString;

    static <T extends TlObject> T finish(T result, SerializedStream stream, int constructor, boolean exception, String family) {
        if (result == null) {
            if (exception && constructor != NULL) {
                throw new RuntimeException(String.format("can't parse magic %x in %s", constructor, family));
            }
            return null;
        }
        result.readParams(stream, exception);
        return result;
    }

    /** Reads an object of the given type with its constructor id; the null constructor gives null. */
    static <T extends TlObject> T read(Class<T> type, SerializedStream stream, boolean exception) {
        int constructor = stream.readInt32(exception);
        return finish(extra(type, constructor), stream, constructor, exception, type.getSimpleName());
    }

    static void writeObject(SerializedStream stream, TlObject object) {
        if (object == null) {
            stream.writeInt32(NULL);
        } else {
            object.serializeToStream(stream);
        }
    }

    static <T> ArrayList<T> readList(SerializedStream stream, boolean exception, Reader<T> reader) {
        ArrayList<T> list = new ArrayList<>();
        int magic = stream.readInt32(exception);
        if (magic == NULL) {
            return null;
        }
        if (magic != Vector.constructor) {
            if (exception) {
                throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
            }
            return list;
        }
        int count = stream.readInt32(exception);
        for (int a = 0; a < count; a++) {
            T item = reader.read(stream, exception);
            if (item == null) {
                break;
            }
            list.add(item);
        }
        return list;
    }

    static <T> void writeList(SerializedStream stream, List<T> list, Writer<? super T> writer) {
        if (list == null) {
            stream.writeInt32(NULL);
            return;
        }
        stream.writeInt32(Vector.constructor);
        int count = list.size();
        stream.writeInt32(count);
        for (int a = 0; a < count; a++) {
            writer.write(stream, list.get(a));
        }
    }

    /** Reads an object of any family, by its constructor id. */
    public static TlObject readAny(SerializedStream stream, boolean exception) {
        int constructor = stream.readInt32(exception);
        return finish(extra(TlObject.class, constructor), stream, constructor, exception, "TlObject");
    }

    private static HashMap<Integer, ArrayList<Class<?>>> registry;

    /**
     * The class of the given family that a constructor id stands for, found from the static id
     * fields of the wire classes here and in ApiTypes, TlTypes and TlSchema (where present). Where
     * two classes share an id, the first by name wins: 1898710832 is PtUpdateRpm, the red packet
     * update.
     */
    static synchronized <T> T extra(Class<T> family, int constructor) {
        if (registry == null) {
            registry = new HashMap<>();
            ArrayList<Class<?>> types = new ArrayList<>();
            for (String outer : new String[]{"org.welnovel.tgnet.TLRPC", "org.welnovel.tgnet.ApiTypes", "org.welnovel.tgnet.TlTypes", "org.welnovel.tgnet.TlSchema"}) {
                try {
                    for (Class<?> type : Class.forName(outer).getDeclaredClasses()) {
                        types.add(type);
                    }
                } catch (ClassNotFoundException | LinkageError ignore) {
                }
            }
            types.sort((a, b) -> a.getSimpleName().compareTo(b.getSimpleName()));
            for (Class<?> type : types) {
                if (!TlObject.class.isAssignableFrom(type) || Modifier.isAbstract(type.getModifiers())) {
                    continue;
                }
                for (String name : new String[]{"constructor", "constructorId", "CONSTRUCTOR_ID", "CONSTRUCTOR", "magic"}) {
                    try {
                        Field field = type.getDeclaredField(name);
                        if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                            field.setAccessible(true);
                            registry.computeIfAbsent(field.getInt(null), k -> new ArrayList<>()).add(type);
                            break;
                        }
                    } catch (ReflectiveOperationException ignore) {
                    }
                }
            }
        }
        ArrayList<Class<?>> types = registry.get(constructor);
        if (types != null) {
            for (Class<?> type : types) {
                if (family.isAssignableFrom(type)) {
                    try {
                        return family.cast(type.getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException ignore) {
                    }
                }
            }
        }
        return null;
    }

    public static class TL_error extends TlObject {
        public static final int constructor = 0xc4b9f9bb;

        public int code;
        public String text;

        public static TL_error TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(TL_error.constructor == constructor ? new TL_error() : null, stream, constructor, exception, "TL_error");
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

    public static class Vector extends TlObject {
        public static final int constructor = 481674261;
        public ArrayList<Object> objects = new ArrayList<>();
        public static final int magic = constructor;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                TlObject object = readAny(stream, exception);
                if (object == null) {
                    return;
                }
                objects.add(object);
            }
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(objects.size());
            for (int a = 0; a < objects.size(); a++) {
                writeObject(stream, (TlObject) objects.get(a));
            }
        }

        public static Vector TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(Vector.class, constructor), stream, constructor, exception, "Vector");
        }

        public static Vector parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static Vector deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ObjectVector extends Vector {
        public static final int constructor = 481674261;
        public static final int constructorId = constructor;
        public static final int CONSTRUCTOR_ID = constructor;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class All_Vector extends Vector {
        public static final int constructor = 481674261;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ObjectItem extends TlObject {
        public static final int constructor = -1157914554;

        public static ObjectItem TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ObjectItem.class, constructor), stream, constructor, exception, "ObjectItem");
        }

        public static ObjectItem parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ObjectItem deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class ActionFactory extends TlObject {
        public static final int constructor = -203981239;

        public static ActionFactory TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        public static ActionFactory parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ActionFactory deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class Bool extends ActionFactory {
        public static final int constructor = 2093943884;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class BoolTrue extends Bool {
        public static final int constructor = -1866003516;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_boolTrue extends BoolTrue {
        public static final int constructor = -1720552011;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_boolFalse extends Bool {
        public static final int constructor = -1132882121;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class BooleanResponse extends ActionFactory {
        public static final int constructor = 406858698;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class OkResult extends ActionFactory {
        public static final int constructor = -2090646292;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class Success extends ActionFactory {
        public static final int constructor = 1557820751;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class CaptchaAnswer extends TlObject {
        public static final int constructor = -705198290;
        public String data;

        public static CaptchaAnswer TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(CaptchaAnswer.class, constructor), stream, constructor, exception, "CaptchaAnswer");
        }

        public static CaptchaAnswer parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static CaptchaAnswer deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            data = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_captchaAnswer extends CaptchaAnswer {
        public static final int constructor = -288841264;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_dataJSON extends CaptchaAnswer {
        public static final int constructor = 1503808652;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class Peer extends TlObject {
        public static final int constructor = -1951874201;
        public int user_id;
        public int chat_id;
        public int channel_id;

        public static Peer TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(Peer.class, constructor), stream, constructor, exception, "Peer");
        }

        public static Peer parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static Peer deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            user_id = stream.readInt32(exception);
            chat_id = stream.readInt32(exception);
            channel_id = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(user_id);
            stream.writeInt32(chat_id);
            stream.writeInt32(channel_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_peerUser extends Peer {
        public static final int constructor = -890905948;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PeerChannel extends Peer {
        public static final int constructor = -836350777;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PeerIds extends Peer {
        public static final int constructor = 1037406977;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputPeer extends TlObject {
        public static final int constructor = -587402039;
        public int user_id;
        public int chat_id;
        public int channel_id;
        public long access_hash;

        public static InputPeer TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(InputPeer.class, constructor), stream, constructor, exception, "InputPeer");
        }

        public static InputPeer parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static InputPeer deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            user_id = stream.readInt32(exception);
            chat_id = stream.readInt32(exception);
            channel_id = stream.readInt32(exception);
            access_hash = stream.readInt64(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(user_id);
            stream.writeInt32(chat_id);
            stream.writeInt32(channel_id);
            stream.writeInt64(access_hash);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputPeerEmpty extends InputPeer {
        public static final int constructor = -1888814848;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputPeerEmpty extends InputPeer {
        public static final int constructor = -715908803;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputPeerSelf extends InputPeer {
        public static final int constructor = 1856174701;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputPeerSelf extends InputPeer {
        public static final int constructor = 1436408979;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputPeerChat extends InputPeer {
        public static final int constructor = 1263212378;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputPeerChannel extends InputPeer {
        public static final int constructor = 1535413745;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputUser extends TlObject {
        public static final int constructor = -209069255;
        public int user_id;
        public long access_hash;

        public static InputUser TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(InputUser.class, constructor), stream, constructor, exception, "InputUser");
        }

        public static InputUser parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static InputUser deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            user_id = stream.readInt32(exception);
            access_hash = stream.readInt64(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(user_id);
            stream.writeInt64(access_hash);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputUserLike extends InputUser {
        public static final int constructor = -832896301;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputUser extends InputUserLike {
        public static final int constructor = -1404912871;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLInputUser extends TL_inputUser {
        public static final int constructor = -981563884;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputUserImpl extends TL_inputUser {
        public static final int constructor = 778447107;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputUserLike extends InputUserLike {
        public static final int constructor = -177986515;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputUserSelf extends InputUser {
        public static final int constructor = 426998531;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputUserContact extends InputUser {
        public static final int constructor = 605702299;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputChannel extends InputPeer {
        public static final int constructor = -1094426274;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputChannel extends InputChannel {
        public static final int constructor = -272476290;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputChannelEmpty extends InputChannel {
        public static final int constructor = -218900872;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputChat extends InputPeer {
        public static final int constructor = 461897690;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputChat extends InputChat {
        public static final int constructor = 1145872378;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UserProfilePhoto extends TlObject {
        public static final int constructor = 6619777;
        public long photo_id;
        public FileLocation photo_small;
        public FileLocation photo_big;
        public int dc_id;

        public static UserProfilePhoto TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(UserProfilePhoto.class, constructor), stream, constructor, exception, "UserProfilePhoto");
        }

        public static UserProfilePhoto parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static UserProfilePhoto deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            photo_id = stream.readInt64(exception);
            photo_small = read(FileLocation.class, stream, exception);
            photo_big = read(FileLocation.class, stream, exception);
            dc_id = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt64(photo_id);
            writeObject(stream, photo_small);
            writeObject(stream, photo_big);
            stream.writeInt32(dc_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_UserProfilePhoto extends UserProfilePhoto {
        public static final int constructor = -575108860;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UserProfilePhotoItem extends UserProfilePhoto {
        public static final int constructor = -238939918;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UserStatus extends MessageStatus {
        public static final int constructor = -1683687177;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class RecentlyStatus extends UserStatus {
        public static final int constructor = 2053635417;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class LastWeekStatus extends UserStatus {
        public static final int constructor = -1262198312;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class LastMonthStatus extends UserStatus {
        public static final int constructor = -946514280;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UserUsername extends TlObject {
        public static final int constructor = -882236659;
        public int flags;
        public boolean editable;
        public boolean active;
        public String username;

        public static UserUsername TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(UserUsername.class, constructor), stream, constructor, exception, "UserUsername");
        }

        public static UserUsername parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static UserUsername deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            editable = stream.readBool(exception);
            active = stream.readBool(exception);
            username = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeBool(editable);
            stream.writeBool(active);
            stream.writeString(username);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class User extends TlObject {
        public static final int constructor = -1528959849;
        public int id;
        public int flags;
        public long access_hash;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
        public UserProfilePhoto photo;
        /** The online status (a UserStatus) or the emoji status the user set (ApiTypes.EmojiStatusItem). */
        public MessageStatus status;
        public boolean self;
        public boolean contact;
        public boolean mutual_contact;
        public boolean deleted;
        public boolean bot;
        public boolean bot_chat_history;
        public boolean bot_nochats;
        public boolean verified;
        public boolean star;
        public boolean showPhoto;
        public boolean hasAlias;
        public ArrayList<UserUsername> usernames = new ArrayList<>();
        public Pinyin pinyin = new Pinyin();

        /** The name in pinyin, filled locally (PinyinUtils) for sorting and grouping; not on the wire. */
        public static class Pinyin {
            public HashMap<Character, String> charPinyinMap = new HashMap<>();
            public String pinyinFull = "";
            public String pinyinInitials = "";
            public String firstPinyin = "";
            public String lastPinyin = "";

            public HashMap<Character, String> getCharPinyinMap() {
                return charPinyinMap;
            }

            public String getPinyinFull() {
                return pinyinFull;
            }

            public String getPinyinInitials() {
                return pinyinInitials;
            }

            public String getFirstPinyin() {
                return firstPinyin;
            }

            public String getLastPinyin() {
                return lastPinyin;
            }
        }

        public void setStar(boolean star) {
            this.star = star;
        }

        public static User TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(User.class, constructor), stream, constructor, exception, "User");
        }

        public static User parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static User deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = stream.readInt32(exception);
            flags = stream.readInt32(exception);
            access_hash = stream.readInt64(exception);
            first_name = stream.readString(exception);
            last_name = stream.readString(exception);
            username = stream.readString(exception);
            phone = stream.readString(exception);
            photo = read(UserProfilePhoto.class, stream, exception);
            status = read(MessageStatus.class, stream, exception);
            self = stream.readBool(exception);
            contact = stream.readBool(exception);
            mutual_contact = stream.readBool(exception);
            deleted = stream.readBool(exception);
            bot = stream.readBool(exception);
            bot_chat_history = stream.readBool(exception);
            bot_nochats = stream.readBool(exception);
            verified = stream.readBool(exception);
            star = stream.readBool(exception);
            showPhoto = stream.readBool(exception);
            hasAlias = stream.readBool(exception);
            usernames = readList(stream, exception, (s, x) -> read(UserUsername.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(id);
            stream.writeInt32(flags);
            stream.writeInt64(access_hash);
            stream.writeString(first_name);
            stream.writeString(last_name);
            stream.writeString(username);
            stream.writeString(phone);
            writeObject(stream, photo);
            writeObject(stream, status);
            stream.writeBool(self);
            stream.writeBool(contact);
            stream.writeBool(mutual_contact);
            stream.writeBool(deleted);
            stream.writeBool(bot);
            stream.writeBool(bot_chat_history);
            stream.writeBool(bot_nochats);
            stream.writeBool(verified);
            stream.writeBool(star);
            stream.writeBool(showPhoto);
            stream.writeBool(hasAlias);
            writeList(stream, usernames, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_user extends User {
        public static final int constructor = -660661533;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLUser extends TL_user {
        public static final int constructor = 1763763514;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UserEmpty extends User {
        public static final int constructor = 431212750;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_userEmpty extends UserEmpty {
        public static final int constructor = 1182312686;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UserSelf extends TL_user {
        public static final int constructor = -1103381977;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UserContact extends TL_user {
        public static final int constructor = 2069526869;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UserDeleted extends User {
        public static final int constructor = -603729570;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UserInfo extends TlObject {
        public static final int constructor = 251245075;
        public int user_id;

        public static UserInfo TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(UserInfo.class, constructor), stream, constructor, exception, "UserInfo");
        }

        public static UserInfo parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static UserInfo deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            user_id = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(user_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UserFull extends TlObject {
        public static final int constructor = 621762532;
        public int flags;
        public User user;
        public String about;
        public PeerNotifySettings notify_settings;
        public BotInfo bot_info;
        public boolean phone_calls_available;
        public int ttl_period;
        public int common_chats_count;
        /** The user's stories as this account holds them (not on the wire: the server sends none). */
        public transient org.welnovel.ui.Stories.StoryPeerList.Types.Entry stories;
        public static UserFull deserialize(SerializedStream stream, int constructor, boolean exception, boolean minforMimx) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static UserFull TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(UserFull.class, constructor), stream, constructor, exception, "UserFull");
        }

        public static UserFull parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static UserFull deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            user = read(User.class, stream, exception);
            about = stream.readString(exception);
            notify_settings = read(PeerNotifySettings.class, stream, exception);
            bot_info = read(BotInfo.class, stream, exception);
            phone_calls_available = stream.readBool(exception);
            ttl_period = stream.readInt32(exception);
            common_chats_count = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            writeObject(stream, user);
            stream.writeString(about);
            writeObject(stream, notify_settings);
            writeObject(stream, bot_info);
            stream.writeBool(phone_calls_available);
            stream.writeInt32(ttl_period);
            stream.writeInt32(common_chats_count);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class BotInfo extends TlObject {
        public static final int constructor = 227578554;
        public int user_id;
        public String description;
        /** The bot's command menu (BotFloatMenuView in its chat). */
        public ArrayList<ApiTypes.BotCommand> commands = new ArrayList<>();

        public static BotInfo TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(BotInfo.class, constructor), stream, constructor, exception, "BotInfo");
        }

        public static BotInfo parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static BotInfo deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            user_id = stream.readInt32(exception);
            description = stream.readString(exception);
            commands = readList(stream, exception, (s, x) -> ApiTypes.BotCommand.deserialize(s, s.readInt32(x), x));
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(user_id);
            stream.writeString(description);
            writeList(stream, commands, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatBotInfo extends BotInfo {
        public static final int constructor = 201100086;

        public static ChatBotInfo TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatBotInfo.class, constructor), stream, constructor, exception, "ChatBotInfo");
        }

        public static ChatBotInfo parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChatBotInfo deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatPhoto extends TlObject {
        public static final int constructor = -1176592230;
        public FileLocation photo_small;
        public FileLocation photo_big;
        public int dc_id;
        public ArrayList<User> users;

        public static ChatPhoto TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatPhoto.class, constructor), stream, constructor, exception, "ChatPhoto");
        }

        public static ChatPhoto parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChatPhoto deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            photo_small = read(FileLocation.class, stream, exception);
            photo_big = read(FileLocation.class, stream, exception);
            dc_id = stream.readInt32(exception);
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, photo_small);
            writeObject(stream, photo_big);
            stream.writeInt32(dc_id);
            writeList(stream, users, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_chatPhotoEmpty extends ChatPhoto {
        public static final int constructor = -1745495678;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputChatPhoto extends TlObject {
        public static final int constructor = -2055598966;
        public FileRef file;

        public static InputChatPhoto TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(InputChatPhoto.class, constructor), stream, constructor, exception, "InputChatPhoto");
        }

        public static InputChatPhoto parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static InputChatPhoto deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            file = read(FileRef.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, file);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatAdminRights extends TlObject {
        public static final int constructor = -597063170;
        public int flags;
        public boolean change_info;
        public boolean post_messages;
        public boolean edit_messages;
        public boolean delete_messages;
        public boolean ban_users;
        public boolean invite_users;
        public boolean pin_messages;
        public boolean add_admins;

        public static ChatAdminRights TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatAdminRights.class, constructor), stream, constructor, exception, "ChatAdminRights");
        }

        public static ChatAdminRights parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChatAdminRights deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            change_info = stream.readBool(exception);
            post_messages = stream.readBool(exception);
            edit_messages = stream.readBool(exception);
            delete_messages = stream.readBool(exception);
            ban_users = stream.readBool(exception);
            invite_users = stream.readBool(exception);
            pin_messages = stream.readBool(exception);
            add_admins = stream.readBool(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeBool(change_info);
            stream.writeBool(post_messages);
            stream.writeBool(edit_messages);
            stream.writeBool(delete_messages);
            stream.writeBool(ban_users);
            stream.writeBool(invite_users);
            stream.writeBool(pin_messages);
            stream.writeBool(add_admins);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatBannedRights extends TlObject {
        public static final int constructor = -1929197483;
        public int flags;
        public boolean view_messages;
        public boolean send_messages;
        public boolean send_media;
        public boolean send_stickers;
        public boolean send_gifs;
        public boolean send_games;
        public boolean send_inline;
        public boolean embed_links;
        public boolean send_polls;
        public boolean change_info;
        public boolean invite_user;
        public boolean pin_messages;
        public int until_date;

        public static ChatBannedRights TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatBannedRights.class, constructor), stream, constructor, exception, "ChatBannedRights");
        }

        public static ChatBannedRights parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChatBannedRights deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            view_messages = stream.readBool(exception);
            send_messages = stream.readBool(exception);
            send_media = stream.readBool(exception);
            send_stickers = stream.readBool(exception);
            send_gifs = stream.readBool(exception);
            send_games = stream.readBool(exception);
            send_inline = stream.readBool(exception);
            embed_links = stream.readBool(exception);
            send_polls = stream.readBool(exception);
            change_info = stream.readBool(exception);
            invite_user = stream.readBool(exception);
            pin_messages = stream.readBool(exception);
            until_date = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeBool(view_messages);
            stream.writeBool(send_messages);
            stream.writeBool(send_media);
            stream.writeBool(send_stickers);
            stream.writeBool(send_gifs);
            stream.writeBool(send_games);
            stream.writeBool(send_inline);
            stream.writeBool(embed_links);
            stream.writeBool(send_polls);
            stream.writeBool(change_info);
            stream.writeBool(invite_user);
            stream.writeBool(pin_messages);
            stream.writeInt32(until_date);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class Chat extends TlObject {
        public static final int constructor = 1288947828;
        public int id;
        public int flags;
        public long access_hash;
        public String title;
        public String username;
        public ChatPhoto photo;
        public int participants_count;
        public int date;
        public int version;
        public boolean creator;
        public boolean kicked;
        public boolean left;
        public boolean admin;
        public boolean admins_enabled;
        public boolean broadcast;
        public boolean megagroup;
        public boolean verified;
        public boolean signatures;
        public boolean democracy;
        public boolean allBanned;
        public boolean isPrivateChat;
        public InputChannel migrated_to;
        public ChatAdminRights admin_rights;
        public ChatBannedRights banned_rights;
        public ChatBannedRights default_banned_rights;

        public static Chat TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(Chat.class, constructor), stream, constructor, exception, "Chat");
        }

        public static Chat parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static Chat deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = stream.readInt32(exception);
            flags = stream.readInt32(exception);
            access_hash = stream.readInt64(exception);
            title = stream.readString(exception);
            username = stream.readString(exception);
            photo = read(ChatPhoto.class, stream, exception);
            participants_count = stream.readInt32(exception);
            date = stream.readInt32(exception);
            version = stream.readInt32(exception);
            creator = stream.readBool(exception);
            kicked = stream.readBool(exception);
            left = stream.readBool(exception);
            admin = stream.readBool(exception);
            admins_enabled = stream.readBool(exception);
            broadcast = stream.readBool(exception);
            megagroup = stream.readBool(exception);
            verified = stream.readBool(exception);
            signatures = stream.readBool(exception);
            democracy = stream.readBool(exception);
            allBanned = stream.readBool(exception);
            isPrivateChat = stream.readBool(exception);
            migrated_to = read(InputChannel.class, stream, exception);
            admin_rights = read(ChatAdminRights.class, stream, exception);
            banned_rights = read(ChatBannedRights.class, stream, exception);
            default_banned_rights = read(ChatBannedRights.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(id);
            stream.writeInt32(flags);
            stream.writeInt64(access_hash);
            stream.writeString(title);
            stream.writeString(username);
            writeObject(stream, photo);
            stream.writeInt32(participants_count);
            stream.writeInt32(date);
            stream.writeInt32(version);
            stream.writeBool(creator);
            stream.writeBool(kicked);
            stream.writeBool(left);
            stream.writeBool(admin);
            stream.writeBool(admins_enabled);
            stream.writeBool(broadcast);
            stream.writeBool(megagroup);
            stream.writeBool(verified);
            stream.writeBool(signatures);
            stream.writeBool(democracy);
            stream.writeBool(allBanned);
            stream.writeBool(isPrivateChat);
            writeObject(stream, migrated_to);
            writeObject(stream, admin_rights);
            writeObject(stream, banned_rights);
            writeObject(stream, default_banned_rights);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class Channel extends Chat {
        public static final int constructor = -1859967814;
        public int channel_id;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            channel_id = stream.readInt32(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeInt32(channel_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputGeoPoint extends TlObject {
        public static final int constructor = 1259410964;
        public double lat;
        public double _long;
        public String name;
        public String country;
        public String city;
        public String address;

        public static InputGeoPoint TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(InputGeoPoint.class, constructor), stream, constructor, exception, "InputGeoPoint");
        }

        public static InputGeoPoint parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static InputGeoPoint deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            lat = stream.readDouble(exception);
            _long = stream.readDouble(exception);
            name = stream.readString(exception);
            country = stream.readString(exception);
            city = stream.readString(exception);
            address = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeDouble(lat);
            stream.writeDouble(_long);
            stream.writeString(name);
            stream.writeString(country);
            stream.writeString(city);
            stream.writeString(address);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatLocation extends InputGeoPoint {
        public static final int constructor = 2041151186;

        public static ChatLocation TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatLocation.class, constructor), stream, constructor, exception, "ChatLocation");
        }

        public static ChatLocation parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChatLocation deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class EmptyChatLocation extends ChatLocation {
        public static final int constructor = -797633503;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatLocationEmpty extends EmptyChatLocation {
        public static final int constructor = -108573434;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_emptyChatLocation extends EmptyChatLocation {
        public static final int constructor = 1675201791;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatMember extends TlObject {
        public static final int constructor = 1946120528;
        public int user_id;
        public int inviter_id;
        public int date;

        public static ChatMember TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatMember.class, constructor), stream, constructor, exception, "ChatMember");
        }

        public static ChatMember parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChatMember deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            user_id = stream.readInt32(exception);
            inviter_id = stream.readInt32(exception);
            date = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(user_id);
            stream.writeInt32(inviter_id);
            stream.writeInt32(date);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatParticipant extends ChatMember {
        public static final int constructor = 656941500;
        public int id;
        public int admin_id;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            id = stream.readInt32(exception);
            admin_id = stream.readInt32(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeInt32(id);
            stream.writeInt32(admin_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class EncryptedChat extends ChatParticipant {
        public static final int constructor = 571041611;
        public long access_hash;
        public int participant_id;
        public int ttl;
        public int layer;
        public byte[] auth_key;
        public byte[] key_hash;
        /** The other side's public Diffie-Hellman value (g_a to the participant, g_b to the admin). */
        public byte[] g_a_or_b;
        /** This device's own secret exponent until the key is made; kept on the device only, never sent. */
        public byte[] a_or_b;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            access_hash = stream.readInt64(exception);
            participant_id = stream.readInt32(exception);
            ttl = stream.readInt32(exception);
            layer = stream.readInt32(exception);
            auth_key = stream.readByteArray(exception);
            key_hash = stream.readByteArray(exception);
            g_a_or_b = stream.readByteArray(exception);
            a_or_b = stream.readByteArray(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeInt64(access_hash);
            stream.writeInt32(participant_id);
            stream.writeInt32(ttl);
            stream.writeInt32(layer);
            stream.writeByteArray(auth_key);
            stream.writeByteArray(key_hash);
            stream.writeByteArray(g_a_or_b);
            stream.writeByteArray(a_or_b);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class EncryptedChatRequested extends EncryptedChat {
        public static final int constructor = 1136020634;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class EncryptedChatWaiting extends EncryptedChat {
        public static final int constructor = -206458985;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class EncryptedChatDiscarded extends EncryptedChat {
        public static final int constructor = -657854380;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class EncryptedChatActive extends EncryptedChat {
        public static final int constructor = 1157526978;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_encryptedChat extends EncryptedChatActive {
        public static final int constructor = 422986165;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_chatParticipant extends ChatParticipant {
        public static final int constructor = 2132431693;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_chatParticipantAdmin extends ChatParticipant {
        public static final int constructor = -1996333735;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_chatParticipantCreator extends ChatParticipant {
        public static final int constructor = -982416650;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_chatChannelParticipant extends ChatParticipant {
        public static final int constructor = 2030324771;
        public ChannelParticipant channelParticipant;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            channelParticipant = read(ChannelParticipant.class, stream, exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            writeObject(stream, channelParticipant);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelParticipantMember extends TL_chatChannelParticipant {
        public static final int constructor = -2125699518;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipantMember extends TL_chatChannelParticipant {
        public static final int constructor = 831854999;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLChatParticipants extends TlObject {
        public static final int constructor = -388992824;
        public int flags;
        public int chat_id;
        public ChatParticipant self_participant;
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
        public int version;

        public static TLChatParticipants TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TLChatParticipants.class, constructor), stream, constructor, exception, "TLChatParticipants");
        }

        public static TLChatParticipants parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TLChatParticipants deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            chat_id = stream.readInt32(exception);
            self_participant = read(ChatParticipant.class, stream, exception);
            participants = readList(stream, exception, (s, x) -> read(ChatParticipant.class, s, x));
            version = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt32(chat_id);
            writeObject(stream, self_participant);
            writeList(stream, participants, TLRPC::writeObject);
            stream.writeInt32(version);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatParticipantsList extends TLChatParticipants {
        public static final int constructor = -1664324277;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_chatParticipantsList extends TLChatParticipants {
        public static final int constructor = 2099485203;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatFull extends TlObject {
        public static final int constructor = -288157494;
        public int flags;
        public int id;
        public String about;
        public int participants_count;
        public int admins_count;
        public int kicked_count;
        public int banned_count;
        public int read_inbox_max_id;
        public int read_outbox_max_id;
        public int unread_count;
        public Photo chat_photo;
        public PeerNotifySettings notify_settings;
        public ExportedInvite exported_invite;
        public ArrayList<ChatBotInfo> bot_info = new ArrayList<>();
        public int migrated_from_chat_id;
        public int migrated_from_max_id;
        public int pinned_msg_id;
        public StickerSet stickerset;
        public int available_min_id;
        public boolean can_view_participants;
        public boolean can_set_username;
        public boolean can_set_stickers;
        public boolean hidden_prehistory;
        public boolean can_admin_atall;
        public boolean rewardEnable;
        public int pre_history_day;
        public int pre_history_date;
        public int slowModeSeconds;
        public ChatBannedRights defaultBannedRight;
        public ChatLocation geoPoint;
        public ArrayList<Integer> tagCodes;
        public TLChatParticipants participants;

        public static ChatFull TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatFull.class, constructor), stream, constructor, exception, "ChatFull");
        }

        public static ChatFull parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChatFull deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            about = stream.readString(exception);
            participants_count = stream.readInt32(exception);
            admins_count = stream.readInt32(exception);
            kicked_count = stream.readInt32(exception);
            banned_count = stream.readInt32(exception);
            read_inbox_max_id = stream.readInt32(exception);
            read_outbox_max_id = stream.readInt32(exception);
            unread_count = stream.readInt32(exception);
            chat_photo = read(Photo.class, stream, exception);
            notify_settings = read(PeerNotifySettings.class, stream, exception);
            exported_invite = read(ExportedInvite.class, stream, exception);
            bot_info = readList(stream, exception, (s, x) -> read(ChatBotInfo.class, s, x));
            migrated_from_chat_id = stream.readInt32(exception);
            migrated_from_max_id = stream.readInt32(exception);
            pinned_msg_id = stream.readInt32(exception);
            stickerset = read(StickerSet.class, stream, exception);
            available_min_id = stream.readInt32(exception);
            can_view_participants = stream.readBool(exception);
            can_set_username = stream.readBool(exception);
            can_set_stickers = stream.readBool(exception);
            hidden_prehistory = stream.readBool(exception);
            can_admin_atall = stream.readBool(exception);
            rewardEnable = stream.readBool(exception);
            pre_history_day = stream.readInt32(exception);
            pre_history_date = stream.readInt32(exception);
            slowModeSeconds = stream.readInt32(exception);
            defaultBannedRight = read(ChatBannedRights.class, stream, exception);
            geoPoint = read(ChatLocation.class, stream, exception);
            tagCodes = readList(stream, exception, READ_INT);
            participants = read(TLChatParticipants.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeString(about);
            stream.writeInt32(participants_count);
            stream.writeInt32(admins_count);
            stream.writeInt32(kicked_count);
            stream.writeInt32(banned_count);
            stream.writeInt32(read_inbox_max_id);
            stream.writeInt32(read_outbox_max_id);
            stream.writeInt32(unread_count);
            writeObject(stream, chat_photo);
            writeObject(stream, notify_settings);
            writeObject(stream, exported_invite);
            writeList(stream, bot_info, TLRPC::writeObject);
            stream.writeInt32(migrated_from_chat_id);
            stream.writeInt32(migrated_from_max_id);
            stream.writeInt32(pinned_msg_id);
            writeObject(stream, stickerset);
            stream.writeInt32(available_min_id);
            stream.writeBool(can_view_participants);
            stream.writeBool(can_set_username);
            stream.writeBool(can_set_stickers);
            stream.writeBool(hidden_prehistory);
            stream.writeBool(can_admin_atall);
            stream.writeBool(rewardEnable);
            stream.writeInt32(pre_history_day);
            stream.writeInt32(pre_history_date);
            stream.writeInt32(slowModeSeconds);
            writeObject(stream, defaultBannedRight);
            writeObject(stream, geoPoint);
            writeList(stream, tagCodes, WRITE_INT);
            writeObject(stream, participants);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_chatFull extends ChatFull {
        public static final int constructor = 540752115;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelFull extends ChatFull {
        public static final int constructor = 879226863;
        public String nick_name;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            nick_name = stream.readString(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeString(nick_name);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelFull extends ChannelFull {
        public static final int constructor = -330172962;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class EmptyChatFull extends TL_chatFull {
        public static final int constructor = -1171114356;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ExportedInvite extends TlObject {
        public static final int constructor = -1960036271;
        public String link;

        public static ExportedInvite TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ExportedInvite.class, constructor), stream, constructor, exception, "ExportedInvite");
        }

        public static ExportedInvite parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ExportedInvite deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            link = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(link);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InviteLink extends TlObject {
        public static final int constructor = -679387653;
        public String message;
        public String link;

        public static InviteLink TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(InviteLink.class, constructor), stream, constructor, exception, "InviteLink");
        }

        public static InviteLink parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static InviteLink deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            message = stream.readString(exception);
            link = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(message);
            stream.writeString(link);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelParticipant extends TlObject {
        public static final int constructor = -221811870;
        public int flags;
        public int user_id;
        public int inviter_id;
        public int promoted_by;
        public int kicked_by;
        public int date;
        public String rank;
        public String nick_name;
        public boolean can_edit;
        public boolean self;
        public boolean left;
        public ChatAdminRights admin_rights;
        public ChatBannedRights banned_rights;

        public static ChannelParticipant TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelParticipant.class, constructor), stream, constructor, exception, "ChannelParticipant");
        }

        public static ChannelParticipant parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChannelParticipant deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            user_id = stream.readInt32(exception);
            inviter_id = stream.readInt32(exception);
            promoted_by = stream.readInt32(exception);
            kicked_by = stream.readInt32(exception);
            date = stream.readInt32(exception);
            rank = stream.readString(exception);
            nick_name = stream.readString(exception);
            can_edit = stream.readBool(exception);
            self = stream.readBool(exception);
            left = stream.readBool(exception);
            admin_rights = read(ChatAdminRights.class, stream, exception);
            banned_rights = read(ChatBannedRights.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt32(user_id);
            stream.writeInt32(inviter_id);
            stream.writeInt32(promoted_by);
            stream.writeInt32(kicked_by);
            stream.writeInt32(date);
            stream.writeString(rank);
            stream.writeString(nick_name);
            stream.writeBool(can_edit);
            stream.writeBool(self);
            stream.writeBool(left);
            writeObject(stream, admin_rights);
            writeObject(stream, banned_rights);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipant extends ChannelParticipant {
        public static final int constructor = -1826670551;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipantAdmin extends ChannelParticipant {
        public static final int constructor = -40402211;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipantBanned extends ChannelParticipant {
        public static final int constructor = -633803175;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipantCreator extends ChannelParticipant {
        public static final int constructor = -1930271639;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelAdminParticipant extends TL_channelParticipantAdmin {
        public static final int constructor = -833058869;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelMemberParticipant extends TL_channelParticipant {
        public static final int constructor = 1687148158;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelParticipantsFilter extends TlObject {
        public static final int constructor = -2147047694;
        public String q;

        public static ChannelParticipantsFilter TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelParticipantsFilter.class, constructor), stream, constructor, exception, "ChannelParticipantsFilter");
        }

        public static ChannelParticipantsFilter parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChannelParticipantsFilter deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            q = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(q);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipantsRecent extends ChannelParticipantsFilter {
        public static final int constructor = 1688752565;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipantsRecent2 extends TL_channelParticipantsRecent {
        public static final int constructor = -1581624993;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelParticipantsRecent extends TL_channelParticipantsRecent {
        public static final int constructor = -1834897775;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipantsAdmins extends ChannelParticipantsFilter {
        public static final int constructor = -1423240252;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipantsKicked extends ChannelParticipantsFilter {
        public static final int constructor = 1901857602;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelParticipantsKicked extends TL_channelParticipantsKicked {
        public static final int constructor = -2024410010;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipantsDefault extends ChannelParticipantsFilter {
        public static final int constructor = -270413599;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ParticipantsBase extends TlObject {
        public static final int constructor = 1634367461;
        public ArrayList<ChannelParticipant> participants = new ArrayList<>();

        public static ParticipantsBase TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ParticipantsBase.class, constructor), stream, constructor, exception, "ParticipantsBase");
        }

        public static ParticipantsBase parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ParticipantsBase deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            participants = readList(stream, exception, (s, x) -> read(ChannelParticipant.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, participants, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelParticipants extends TlObject {
        public static final int constructor = -1203763180;
        public int count;
        public ArrayList<ChannelParticipant> participants = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        public static ChannelParticipants TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelParticipants.class, constructor), stream, constructor, exception, "ChannelParticipants");
        }

        public static ChannelParticipants parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChannelParticipants deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            count = stream.readInt32(exception);
            participants = readList(stream, exception, (s, x) -> read(ChannelParticipant.class, s, x));
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(count);
            writeList(stream, participants, TLRPC::writeObject);
            writeList(stream, users, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipantsResponse extends ChannelParticipants {
        public static final int constructor = -15292032;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelParticipantResponse extends TlObject {
        public static final int constructor = -496239803;
        public ChannelParticipant participant;
        public ArrayList<User> users = new ArrayList<>();

        public static ChannelParticipantResponse TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelParticipantResponse.class, constructor), stream, constructor, exception, "ChannelParticipantResponse");
        }

        public static ChannelParticipantResponse parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChannelParticipantResponse deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            participant = read(ChannelParticipant.class, stream, exception);
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, participant);
            writeList(stream, users, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channels_channelParticipant extends ChannelParticipantResponse {
        public static final int constructor = -644734054;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelParticipantResult extends ChannelParticipantResponse {
        public static final int constructor = -490578647;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelParticipantsRequest extends TlObject {
        public static final int constructor = 925392801;
        public InputChannel channel;
        public ChannelParticipantsFilter filter;
        public int offset;
        public int limit;

        public static TL_channelParticipantsRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_channelParticipantsRequest.class, constructor), stream, constructor, exception, "TL_channelParticipantsRequest");
        }

        public static TL_channelParticipantsRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_channelParticipantsRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_channelParticipantsResponse.class, constructor), stream, constructor, exception, "TL_channelParticipantsResponse");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            channel = read(InputChannel.class, stream, exception);
            filter = read(ChannelParticipantsFilter.class, stream, exception);
            offset = stream.readInt32(exception);
            limit = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, channel);
            writeObject(stream, filter);
            stream.writeInt32(offset);
            stream.writeInt32(limit);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelParticipantsRequest extends TL_channelParticipantsRequest {
        public static final int constructor = 199078543;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class RequestChannelParticipant extends TlObject {
        public static final int constructor = 157874585;
        public InputChannel channel;
        public InputUser user_id;

        public static RequestChannelParticipant TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(RequestChannelParticipant.class, constructor), stream, constructor, exception, "RequestChannelParticipant");
        }

        public static RequestChannelParticipant parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static RequestChannelParticipant deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelParticipantResult.class, constructor), stream, constructor, exception, "ChannelParticipantResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            channel = read(InputChannel.class, stream, exception);
            user_id = read(InputUser.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, channel);
            writeObject(stream, user_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelCheckUsernameRequest extends TlObject {
        public static final int constructor = -1280333951;
        public InputChannel channel;
        public String username;

        public static ChannelCheckUsernameRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelCheckUsernameRequest.class, constructor), stream, constructor, exception, "ChannelCheckUsernameRequest");
        }

        public static ChannelCheckUsernameRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChannelCheckUsernameRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            channel = read(InputChannel.class, stream, exception);
            username = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, channel);
            stream.writeString(username);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class messages_Chats extends TlObject {
        public static final int constructor = 138032270;
        public ArrayList<Chat> chats = new ArrayList<>();

        public static messages_Chats TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(messages_Chats.class, constructor), stream, constructor, exception, "messages_Chats");
        }

        public static messages_Chats parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static messages_Chats deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chats = readList(stream, exception, (s, x) -> read(Chat.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, chats, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messages_chats extends messages_Chats {
        public static final int constructor = 1587643247;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class BotInfoFactory extends messages_Chats {
        public static final int constructor = -1018396914;

        public static BotInfoFactory TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(BotInfoFactory.class, constructor), stream, constructor, exception, "BotInfoFactory");
        }

        public static BotInfoFactory parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static BotInfoFactory deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatsAndUsers extends TlObject {
        public static final int constructor = 1998664541;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        public static ChatsAndUsers TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatsAndUsers.class, constructor), stream, constructor, exception, "ChatsAndUsers");
        }

        public static ChatsAndUsers parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChatsAndUsers deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chats = readList(stream, exception, (s, x) -> read(Chat.class, s, x));
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, chats, TLRPC::writeObject);
            writeList(stream, users, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messages_getChats extends TlObject {
        public static final int constructor = -463439650;
        public ArrayList<Integer> id = new ArrayList<>();

        public static TL_messages_getChats TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_messages_getChats.class, constructor), stream, constructor, exception, "TL_messages_getChats");
        }

        public static TL_messages_getChats parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_messages_getChats deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(BotInfoFactory.class, constructor), stream, constructor, exception, "BotInfoFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = readList(stream, exception, READ_INT);
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, id, WRITE_INT);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messages_getChatHistory extends TlObject {
        public static final int constructor = 1836229778;
        public InputPeer user_id;
        public int max_id;
        public int limit;

        public static TL_messages_getChatHistory TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_messages_getChatHistory.class, constructor), stream, constructor, exception, "TL_messages_getChatHistory");
        }

        public static TL_messages_getChatHistory parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_messages_getChatHistory deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(messages_Chats.class, constructor), stream, constructor, exception, "messages_Chats");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            user_id = read(InputPeer.class, stream, exception);
            max_id = stream.readInt32(exception);
            limit = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, user_id);
            stream.writeInt32(max_id);
            stream.writeInt32(limit);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class GetChatHistoryRequest extends TL_messages_getChatHistory {
        public static final int constructor = 854751651;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChatCreateRequest extends TlObject {
        public static final int constructor = -1170704981;
        public ArrayList<InputUser> users = new ArrayList<>();
        public String title;

        public static ChatCreateRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatCreateRequest.class, constructor), stream, constructor, exception, "ChatCreateRequest");
        }

        public static ChatCreateRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChatCreateRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            users = readList(stream, exception, (s, x) -> read(InputUser.class, s, x));
            title = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, users, TLRPC::writeObject);
            stream.writeString(title);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /**
     * Adds users to a group; answered with the updates that carry the group and the new members.
     * How much of the group's history they see: pre_history_day -1 none, 0 all, n the last n days,
     * GroupMsgSyncActivity.TYPE_CUSTOMIZE (-2) from pre_history_date (seconds).
     */
    public static class AddChatUsersRequest extends TlObject {
        public static final int constructor = 0x199f3a6c;
        public int chat_id;
        public ArrayList<InputUser> users = new ArrayList<>();
        public int pre_history_day = -1;
        public int pre_history_date;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
            users = readList(stream, exception, (s, x) -> read(InputUser.class, s, x));
            pre_history_day = stream.readInt32(exception);
            pre_history_date = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
            writeList(stream, users, TLRPC::writeObject);
            stream.writeInt32(pre_history_day);
            stream.writeInt32(pre_history_date);
        }
    }

    /** Sets the note (remark) the account keeps on another user; an empty one removes it. Answered with a Bool. */
    public static class SetRemarkRequest extends TlObject {
        public static final int constructor = 0x5e3b1a77;
        public InputUser user_id;
        public String remark;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            user_id = read(InputUser.class, stream, exception);
            remark = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, user_id);
            stream.writeString(remark);
        }
    }

    /** The account's signed-in sessions (devices); answered with an AuthorizationsList. */
    public static class GetAuthorizationsRequest extends TlObject {
        public static final int constructor = 0xe320c158;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            if (constructor != AuthorizationsList.constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in AuthorizationsList", constructor));
                }
                return null;
            }
            AuthorizationsList result = new AuthorizationsList();
            result.readParams(stream, exception);
            return result;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    /** The account's sessions, each an ApiTypes.Authorization (the asking one has current set). */
    public static class AuthorizationsList extends TlObject {
        public static final int constructor = 0x1250abde;
        public ArrayList<ApiTypes.Authorization> authorizations = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            authorizations = readList(stream, exception, (s, x) -> ApiTypes.Authorization.deserialize(s, s.readInt32(x), x));
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeList(stream, authorizations, TLRPC::writeObject);
        }
    }

    /** Ends another session of the account (by its hash); answered with a Bool. */
    public static class ResetAuthorizationRequest extends TlObject {
        public static final int constructor = 0xdf77f3bc;
        public long hash;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            hash = stream.readInt64(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(hash);
        }
    }

    /** Removes a user from a group (the user's own id: leaves it); answered with the updates that carry the group. */
    public static class DeleteChatUserRequest extends TlObject {
        public static final int constructor = 0xa2185cab;
        public int chat_id;
        public InputUser user_id;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
            user_id = read(InputUser.class, stream, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
            writeObject(stream, user_id);
        }
    }

    /** Sets a group's photo from an uploaded file; answered with the updates that carry the group. */
    public static class EditChatPhotoRequest extends TlObject {
        public static final int constructor = 0xca4c79d8;
        public int chat_id;
        public InputChatPhoto photo;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
            photo = read(InputChatPhoto.class, stream, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
            writeObject(stream, photo);
        }
    }

    /** A channel the group search found (in ApiTypes.PeersList): a peer that carries just its channel id. */
    public static class ChannelSearchItem extends Peer {
        public static final int constructor = 19608791;

        public static ChannelSearchItem TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelSearchItem.class, constructor), stream, constructor, exception, "ChannelSearchItem");
        }

        public static ChannelSearchItem parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChannelSearchItem deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            channel_id = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(channel_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /** A group the group search found (in ApiTypes.PeersList): a peer that carries just its chat id. */
    public static class ChatSearchItem extends Peer {
        public static final int constructor = -1910501643;

        public static ChatSearchItem TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatSearchItem.class, constructor), stream, constructor, exception, "ChatSearchItem");
        }

        public static ChatSearchItem parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChatSearchItem deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(chat_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageEntity extends TlObject {
        public static final int constructor = -2142904851;
        public int offset;
        public int length;
        public String url;

        public static MessageEntity TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(MessageEntity.class, constructor), stream, constructor, exception, "MessageEntity");
        }

        public static MessageEntity parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static MessageEntity deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            offset = stream.readInt32(exception);
            length = stream.readInt32(exception);
            url = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(offset);
            stream.writeInt32(length);
            stream.writeString(url);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageAction extends TlObject {
        public static final int constructor = -912190185;
        public int flags;
        public int user_id;
        public ArrayList<Integer> users = new ArrayList<>();
        public String title;
        public Photo photo;
        public UserProfilePhoto newUserPhoto;
        public int channel_id;
        public int chat_id;
        public long call_id;
        public int discardReason;
        public int duration;
        public int ttl;
        public DecryptedMessageAction encryptedAction;

        public static MessageAction TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(MessageAction.class, constructor), stream, constructor, exception, "MessageAction");
        }

        public static MessageAction parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static MessageAction deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            user_id = stream.readInt32(exception);
            users = readList(stream, exception, READ_INT);
            title = stream.readString(exception);
            photo = read(Photo.class, stream, exception);
            newUserPhoto = read(UserProfilePhoto.class, stream, exception);
            channel_id = stream.readInt32(exception);
            chat_id = stream.readInt32(exception);
            call_id = stream.readInt64(exception);
            discardReason = stream.readInt32(exception);
            duration = stream.readInt32(exception);
            ttl = stream.readInt32(exception);
            encryptedAction = read(DecryptedMessageAction.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt32(user_id);
            writeList(stream, users, WRITE_INT);
            stream.writeString(title);
            writeObject(stream, photo);
            writeObject(stream, newUserPhoto);
            stream.writeInt32(channel_id);
            stream.writeInt32(chat_id);
            stream.writeInt64(call_id);
            stream.writeInt32(discardReason);
            stream.writeInt32(duration);
            stream.writeInt32(ttl);
            writeObject(stream, encryptedAction);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageActionChatCreate extends MessageAction {
        public static final int constructor = 1344620543;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageActionChatCreate extends MessageActionChatCreate {
        public static final int constructor = 1505931397;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageActionChatEditTitle extends MessageAction {
        public static final int constructor = -990922468;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageActionChatEditTitle extends MessageActionChatEditTitle {
        public static final int constructor = -132492238;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageActionChatEditPhoto extends MessageAction {
        public static final int constructor = -76659345;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageActionChatEditPhoto extends MessageActionChatEditPhoto {
        public static final int constructor = -946100159;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageActionChatDeletePhoto extends MessageAction {
        public static final int constructor = 1498211064;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageActionChatDeletePhoto extends MessageActionChatDeletePhoto {
        public static final int constructor = -1930409500;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageActionChatAddUser extends MessageAction {
        public static final int constructor = 1143838011;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageActionChatAddUser extends MessageActionChatAddUser {
        public static final int constructor = -185275666;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ActionChatAddUser extends MessageActionChatAddUser {
        public static final int constructor = 248939678;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageActionChatDeleteUser extends MessageAction {
        public static final int constructor = -996905431;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageActionChatDeleteUser extends MessageActionChatDeleteUser {
        public static final int constructor = 410949131;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageActionChannelCreate extends MessageAction {
        public static final int constructor = -276090703;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageActionChatEvent extends MessageAction {
        public static final int constructor = -1461269237;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageActionPinMessage extends MessageAction {
        public static final int constructor = -1628181942;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageActionUserUpdatedPhoto extends MessageAction {
        public static final int constructor = 310553293;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ActionEmpty extends MessageAction {
        public static final int constructor = -433683558;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ActionHistoryClear extends MessageAction {
        public static final int constructor = 964170221;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ActionPhoneCallDiscarded extends MessageAction {
        public static final int constructor = 514518395;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class EncryptedChatAction extends MessageAction {
        public static final int constructor = 1210844498;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageEncryptedAction extends EncryptedChatAction {
        public static final int constructor = -2138329965;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageEncryptedAction extends MessageEncryptedAction {
        public static final int constructor = -785318497;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DecryptedMessageAction extends TlObject {
        public static final int constructor = 1070412352;
        public int ttl_seconds;
        public int layer;

        public static DecryptedMessageAction TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(DecryptedMessageAction.class, constructor), stream, constructor, exception, "DecryptedMessageAction");
        }

        public static DecryptedMessageAction parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static DecryptedMessageAction deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            ttl_seconds = stream.readInt32(exception);
            layer = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(ttl_seconds);
            stream.writeInt32(layer);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DecryptedActionUpdate extends DecryptedMessageAction {
        public static final int constructor = -1048992544;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_decryptedMessageActionSetMessageTTL extends DecryptedMessageAction {
        public static final int constructor = 1222208165;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class NotifyLayerChange extends DecryptedMessageAction {
        public static final int constructor = -1006126312;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PhoneCallDiscardReason extends TlObject {
        public static final int constructor = -1996899600;

        public static PhoneCallDiscardReason TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(PhoneCallDiscardReason.class, constructor), stream, constructor, exception, "PhoneCallDiscardReason");
        }

        public static PhoneCallDiscardReason parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static PhoneCallDiscardReason deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_phoneCallDiscardReasonMissed extends PhoneCallDiscardReason {
        public static final int constructor = 1700790096;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_phoneCallDiscardReasonCancelledByOther extends PhoneCallDiscardReason {
        public static final int constructor = -565048595;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_phoneCallDiscardReasonDeclinedByOther extends PhoneCallDiscardReason {
        public static final int constructor = -673727656;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_phoneCallDiscardReasonNetworkError extends PhoneCallDiscardReason {
        public static final int constructor = -986882968;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_phoneCallDiscardReasonHangup extends PhoneCallDiscardReason {
        public static final int constructor = -324638752;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class Message2 extends TlObject {
        public static final int constructor = 434518939;
        public int flags;
        public int id;
        public int from_id;
        public Peer to_id;
        public int date;
        public String message;
        public MessageMedia media;
        public MessageAction action;
        public ReplyMarkup reply_markup;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int reply_to_msg_id;
        public int edit_date;
        public int ttl;
        public int ttl_period;
        public long random_id;
        public long dialog_id;
        public boolean out;
        public boolean unread;
        public boolean mentioned;
        public boolean media_unread;
        public boolean silent;
        public boolean post;
        public int send_state;
        public int local_id;
        public String attachPath = "";
        public HashMap<String, String> params;
        public int contentType;
        public int convert_state;
        public String converted_string;
        /** Local only: 1 once the voice message was played (or converted) here. */
        public int audio_played;
        public long grouped_id;
        /** Local only: a shared game message carries the sharer's score. */
        public boolean with_my_score;

        public static Message2 TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(Message2.class, constructor), stream, constructor, exception, "Message2");
        }

        public static Message2 parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static Message2 deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            from_id = stream.readInt32(exception);
            to_id = read(Peer.class, stream, exception);
            date = stream.readInt32(exception);
            message = stream.readString(exception);
            media = read(MessageMedia.class, stream, exception);
            action = read(MessageAction.class, stream, exception);
            reply_markup = read(ReplyMarkup.class, stream, exception);
            entities = readList(stream, exception, (s, x) -> read(MessageEntity.class, s, x));
            reply_to_msg_id = stream.readInt32(exception);
            edit_date = stream.readInt32(exception);
            ttl = stream.readInt32(exception);
            ttl_period = stream.readInt32(exception);
            random_id = stream.readInt64(exception);
            dialog_id = stream.readInt64(exception);
            out = stream.readBool(exception);
            unread = stream.readBool(exception);
            mentioned = stream.readBool(exception);
            media_unread = stream.readBool(exception);
            silent = stream.readBool(exception);
            post = stream.readBool(exception);
            grouped_id = stream.readInt64(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeInt32(from_id);
            writeObject(stream, to_id);
            stream.writeInt32(date);
            stream.writeString(message);
            writeObject(stream, media);
            writeObject(stream, action);
            writeObject(stream, reply_markup);
            writeList(stream, entities, TLRPC::writeObject);
            stream.writeInt32(reply_to_msg_id);
            stream.writeInt32(edit_date);
            stream.writeInt32(ttl);
            stream.writeInt32(ttl_period);
            stream.writeInt64(random_id);
            stream.writeInt64(dialog_id);
            stream.writeBool(out);
            stream.writeBool(unread);
            stream.writeBool(mentioned);
            stream.writeBool(media_unread);
            stream.writeBool(silent);
            stream.writeBool(post);
            stream.writeInt64(grouped_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageBase extends Message2 {
        public static final int constructor = 1614583814;

        public static MessageBase TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(MessageBase.class, constructor), stream, constructor, exception, "MessageBase");
        }

        public static MessageBase parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static MessageBase deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_message extends MessageBase {
        public static final int constructor = 212548853;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageEmpty extends MessageBase {
        public static final int constructor = -357075079;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageService extends MessageBase {
        public static final int constructor = 2093056228;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageAction2 extends MessageService {
        public static final int constructor = -1714447649;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_message_speechTextContent extends TlObject {
        public static final int constructor = 1115773615;
        public String content;

        public static TL_message_speechTextContent TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_message_speechTextContent.class, constructor), stream, constructor, exception, "TL_message_speechTextContent");
        }

        public static TL_message_speechTextContent parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_message_speechTextContent deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            content = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(content);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DraftMessage extends TlObject {
        public static final int constructor = -840819482;
        public int flags;
        public int reply_to_msg_id;
        public String message;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int date;

        public static DraftMessage TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(DraftMessage.class, constructor), stream, constructor, exception, "DraftMessage");
        }

        public static DraftMessage parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static DraftMessage deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            reply_to_msg_id = stream.readInt32(exception);
            message = stream.readString(exception);
            entities = readList(stream, exception, (s, x) -> read(MessageEntity.class, s, x));
            date = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt32(reply_to_msg_id);
            stream.writeString(message);
            writeList(stream, entities, TLRPC::writeObject);
            stream.writeInt32(date);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ReplyMarkup extends TlObject {
        public static final int constructor = 10083178;
        public int flags;
        public boolean resize;
        public boolean single_use;
        public boolean selective;
        public ArrayList<RowItem> rows = new ArrayList<>();

        public static ReplyMarkup TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ReplyMarkup.class, constructor), stream, constructor, exception, "ReplyMarkup");
        }

        public static ReplyMarkup parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ReplyMarkup deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            resize = stream.readBool(exception);
            single_use = stream.readBool(exception);
            selective = stream.readBool(exception);
            rows = readList(stream, exception, (s, x) -> read(RowItem.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeBool(resize);
            stream.writeBool(single_use);
            stream.writeBool(selective);
            writeList(stream, rows, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_replyInlineMarkup extends ReplyMarkup {
        public static final int constructor = -1772500415;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ReplyKeyboardHide extends ReplyMarkup {
        public static final int constructor = 235047648;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class RowItem extends TlObject {
        public static final int constructor = -109289235;
        public ArrayList<KeyboardButton> buttons = new ArrayList<>();

        public static RowItem TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(RowItem.class, constructor), stream, constructor, exception, "RowItem");
        }

        public static RowItem parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static RowItem deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            buttons = readList(stream, exception, (s, x) -> read(KeyboardButton.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, buttons, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class KeyboardButton extends TlObject {
        public static final int constructor = 1513903453;
        public String text;
        public String url;
        public byte[] data;

        public static KeyboardButton TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(KeyboardButton.class, constructor), stream, constructor, exception, "KeyboardButton");
        }

        public static KeyboardButton parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static KeyboardButton deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            text = stream.readString(exception);
            url = stream.readString(exception);
            data = stream.readByteArray(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(text);
            stream.writeString(url);
            stream.writeByteArray(data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageStatus extends TlObject {
        public static final int constructor = -177341287;
        public int flags;
        public int id;
        public int expires;
        public String emoji;
        public String title;
        public long duration;
        public MessageStatus onlineStatus;
        public DocumentTypeBase sticker_doc;
        public Document sticker_doc_desc;

        public static MessageStatus TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(MessageStatus.class, constructor), stream, constructor, exception, "MessageStatus");
        }

        public static MessageStatus parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static MessageStatus deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            expires = stream.readInt32(exception);
            emoji = stream.readString(exception);
            title = stream.readString(exception);
            duration = stream.readInt64(exception);
            onlineStatus = read(MessageStatus.class, stream, exception);
            sticker_doc = read(DocumentTypeBase.class, stream, exception);
            sticker_doc_desc = read(Document.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeInt32(expires);
            stream.writeString(emoji);
            stream.writeString(title);
            stream.writeInt64(duration);
            writeObject(stream, onlineStatus);
            writeObject(stream, sticker_doc);
            writeObject(stream, sticker_doc_desc);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UserStatusItem extends TlObject {
        public static final int constructor = -1292257929;
        public int user_id;
        public UserStatus status;

        public static UserStatusItem TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(UserStatusItem.class, constructor), stream, constructor, exception, "UserStatusItem");
        }

        public static UserStatusItem parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static UserStatusItem deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            user_id = stream.readInt32(exception);
            status = read(UserStatus.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(user_id);
            writeObject(stream, status);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class FileLocation extends TlObject {
        public static final int constructor = 1858145152;
        public int dc_id;
        public long volume_id;
        public int local_id;
        public long secret;
        public byte[] file_reference;
        public byte[] key;
        public byte[] iv;

        public static FileLocation TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(FileLocation.class, constructor), stream, constructor, exception, "FileLocation");
        }

        public static FileLocation parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static FileLocation deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            dc_id = stream.readInt32(exception);
            volume_id = stream.readInt64(exception);
            local_id = stream.readInt32(exception);
            secret = stream.readInt64(exception);
            file_reference = stream.readByteArray(exception);
            key = stream.readByteArray(exception);
            iv = stream.readByteArray(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(dc_id);
            stream.writeInt64(volume_id);
            stream.writeInt32(local_id);
            stream.writeInt64(secret);
            stream.writeByteArray(file_reference);
            stream.writeByteArray(key);
            stream.writeByteArray(iv);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_fileLocation extends FileLocation {
        public static final int constructor = 1070022048;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_fileEncryptedLocation extends FileLocation {
        public static final int constructor = 1427186527;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class FileLocation2 extends TL_fileLocation {
        public static final int constructor = -150733786;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PhotoFileLocation extends TL_fileLocation {
        public static final int constructor = 1521740865;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /** A file of the secure store (identity documents), kept on the device only. */
    public static class SecureFile extends TlObject {
        public long id;
        public int dc_id;
        public long size;
    }

    public static class TL_webDocument extends FileLocation {
        public static final int constructor = 19589053;
        public String url;
        public String mime_type;
        public int size;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            url = stream.readString(exception);
            mime_type = stream.readString(exception);
            size = stream.readInt32(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeString(url);
            stream.writeString(mime_type);
            stream.writeInt32(size);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_cdnFileLocation extends FileLocation {
        public static final int constructor = -2072684872;
        public String url;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            url = stream.readString(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeString(url);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_cdnFileHash extends TlObject {
        public static final int constructor = -583526323;
        public int offset;
        public int limit;
        public byte[] hash;

        public static TL_cdnFileHash TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_cdnFileHash.class, constructor), stream, constructor, exception, "TL_cdnFileHash");
        }

        public static TL_cdnFileHash parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_cdnFileHash deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            offset = stream.readInt32(exception);
            limit = stream.readInt32(exception);
            hash = stream.readByteArray(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(offset);
            stream.writeInt32(limit);
            stream.writeByteArray(hash);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class FileRef extends TlObject {
        public static final int constructor = -361599262;
        public long id;
        public int parts;
        public String name;
        public String md5_checksum;

        public static FileRef TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(FileRef.class, constructor), stream, constructor, exception, "FileRef");
        }

        public static FileRef parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static FileRef deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = stream.readInt64(exception);
            parts = stream.readInt32(exception);
            name = stream.readString(exception);
            md5_checksum = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt64(id);
            stream.writeInt32(parts);
            stream.writeString(name);
            stream.writeString(md5_checksum);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PhotoSize extends TlObject {
        public static final int constructor = 36457894;
        public String type;
        public FileLocation location;
        public int w;
        public int h;
        public int size;
        public byte[] bytes;

        public static PhotoSize TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(PhotoSize.class, constructor), stream, constructor, exception, "PhotoSize");
        }

        public static PhotoSize parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static PhotoSize deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            type = stream.readString(exception);
            location = read(FileLocation.class, stream, exception);
            w = stream.readInt32(exception);
            h = stream.readInt32(exception);
            size = stream.readInt32(exception);
            bytes = stream.readByteArray(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(type);
            writeObject(stream, location);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeInt32(size);
            stream.writeByteArray(bytes);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_photoSize extends PhotoSize {
        public static final int constructor = 1575431558;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PhotoSizeEmpty extends PhotoSize {
        public static final int constructor = 1014899984;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_photoSizeEmpty extends PhotoSizeEmpty {
        public static final int constructor = 1715520813;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PhotoCachedSize extends PhotoSize {
        public static final int constructor = -336824228;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_photoCachedSize extends PhotoCachedSize {
        public static final int constructor = -1277293907;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class Photo extends TlObject {
        public static final int constructor = 1979004401;
        public int flags;
        public long id;
        public long access_hash;
        public byte[] file_reference;
        public int date;
        public int dc_id;
        public String caption;
        public ArrayList<PhotoSize> sizes = new ArrayList<>();

        public static Photo TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(Photo.class, constructor), stream, constructor, exception, "Photo");
        }

        public static Photo parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static Photo deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            file_reference = stream.readByteArray(exception);
            date = stream.readInt32(exception);
            dc_id = stream.readInt32(exception);
            caption = stream.readString(exception);
            sizes = readList(stream, exception, (s, x) -> read(PhotoSize.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeByteArray(file_reference);
            stream.writeInt32(date);
            stream.writeInt32(dc_id);
            stream.writeString(caption);
            writeList(stream, sizes, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PhotoFull extends Photo {
        public static final int constructor = 362003820;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_photo extends PhotoFull {
        public static final int constructor = 585220642;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PhotoEmpty extends Photo {
        public static final int constructor = -85958858;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_photoExpiredObsolete extends Photo {
        public static final int constructor = -547553312;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PhotoResponse extends TlObject {
        public static final int constructor = 2063208601;
        public Photo photo;
        public ArrayList<User> users = new ArrayList<>();

        public static PhotoResponse TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(PhotoResponse.class, constructor), stream, constructor, exception, "PhotoResponse");
        }

        public static PhotoResponse parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static PhotoResponse deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            photo = read(Photo.class, stream, exception);
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, photo);
            writeList(stream, users, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PhotosPhoto extends PhotoResponse {
        public static final int constructor = 2074948521;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DocumentAttribute extends TlObject {
        public static final int constructor = 1139016481;
        public int flags;
        public String alt;
        public InputStickerSet stickerset;
        public String file_name;
        public int w;
        public int h;
        public int duration;
        public boolean voice;
        public boolean round_message;
        public boolean mask;
        public String title;
        public String performer;
        public byte[] waveform;

        public static DocumentAttribute TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(DocumentAttribute.class, constructor), stream, constructor, exception, "DocumentAttribute");
        }

        public static DocumentAttribute parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static DocumentAttribute deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            alt = stream.readString(exception);
            stickerset = read(InputStickerSet.class, stream, exception);
            file_name = stream.readString(exception);
            w = stream.readInt32(exception);
            h = stream.readInt32(exception);
            duration = stream.readInt32(exception);
            voice = stream.readBool(exception);
            round_message = stream.readBool(exception);
            mask = stream.readBool(exception);
            title = stream.readString(exception);
            performer = stream.readString(exception);
            waveform = stream.readByteArray(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeString(alt);
            writeObject(stream, stickerset);
            stream.writeString(file_name);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeInt32(duration);
            stream.writeBool(voice);
            stream.writeBool(round_message);
            stream.writeBool(mask);
            stream.writeString(title);
            stream.writeString(performer);
            stream.writeByteArray(waveform);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DocumentAttributeImageSize extends DocumentAttribute {
        public static final int constructor = -1515934821;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DocumentAttributeAnimated extends DocumentAttribute {
        public static final int constructor = 21016285;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DocumentAttributeSticker extends DocumentAttribute {
        public static final int constructor = -67415253;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DocumentAttributeVideo extends DocumentAttribute {
        public static final int constructor = 648886472;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DocumentAttributeFilename extends DocumentAttribute {
        public static final int constructor = 1406109803;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DocumentAttributeFile extends DocumentAttributeFilename {
        public static final int constructor = -475870738;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_documentAttributeAudio extends DocumentAttribute {
        public static final int constructor = 330073469;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class Document extends TlObject {
        public static final int constructor = 458677885;
        public int flags;
        public long id;
        public long access_hash;
        public byte[] file_reference;
        public int date;
        public String mime_type;
        public int size;
        public PhotoSize thumb;
        public int dc_id;
        public int version;
        public String caption;
        public byte[] key;
        public byte[] iv;
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();

        public static Document TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(Document.class, constructor), stream, constructor, exception, "Document");
        }

        public static Document parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static Document deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            file_reference = stream.readByteArray(exception);
            date = stream.readInt32(exception);
            mime_type = stream.readString(exception);
            size = stream.readInt32(exception);
            thumb = read(PhotoSize.class, stream, exception);
            dc_id = stream.readInt32(exception);
            version = stream.readInt32(exception);
            caption = stream.readString(exception);
            key = stream.readByteArray(exception);
            iv = stream.readByteArray(exception);
            attributes = readList(stream, exception, (s, x) -> read(DocumentAttribute.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeByteArray(file_reference);
            stream.writeInt32(date);
            stream.writeString(mime_type);
            stream.writeInt32(size);
            writeObject(stream, thumb);
            stream.writeInt32(dc_id);
            stream.writeInt32(version);
            stream.writeString(caption);
            stream.writeByteArray(key);
            stream.writeByteArray(iv);
            writeList(stream, attributes, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DocumentTypeBase extends Document {
        public static final int constructor = -675119822;

        public static DocumentTypeBase TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(DocumentTypeBase.class, constructor), stream, constructor, exception, "DocumentTypeBase");
        }

        public static DocumentTypeBase parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static DocumentTypeBase deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class StickerFileLocation extends DocumentTypeBase {
        public static final int constructor = -221524893;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_document extends StickerFileLocation {
        public static final int constructor = -708905404;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_documentEncrypted extends TL_document {
        public static final int constructor = 1565144183;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DocumentEmpty extends Document {
        public static final int constructor = -1345822324;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_documentExpiredObsolete extends Document {
        public static final int constructor = 319635585;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputDocument extends TlObject {
        public static final int constructor = -1138876583;
        public long id;
        public long access_hash;

        public static InputDocument TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(InputDocument.class, constructor), stream, constructor, exception, "InputDocument");
        }

        public static InputDocument parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static InputDocument deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputStickerSet extends TlObject {
        public static final int constructor = 1744291728;
        public long id;
        public long access_hash;
        public String short_name;

        public static InputStickerSet TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(InputStickerSet.class, constructor), stream, constructor, exception, "InputStickerSet");
        }

        public static InputStickerSet parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static InputStickerSet deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            short_name = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeString(short_name);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputStickerSet extends InputStickerSet {
        public static final int constructor = 1069921633;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputStickerSetID extends TL_inputStickerSet {
        public static final int constructor = -700563174;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputStickerSetShortName extends TL_inputStickerSet {
        public static final int constructor = -120831346;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputStickerSetEmpty extends TL_inputStickerSet {
        public static final int constructor = 162364250;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class StickerSet extends TlObject {
        public static final int constructor = 2054976344;
        public int flags;
        public long id;
        public long access_hash;
        public String title;
        public String short_name;
        public int count;
        public int hash;
        public boolean archived;
        public boolean official;
        public boolean masks;
        public boolean installed;

        public static StickerSet TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(StickerSet.class, constructor), stream, constructor, exception, "StickerSet");
        }

        public static StickerSet parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static StickerSet deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            title = stream.readString(exception);
            short_name = stream.readString(exception);
            count = stream.readInt32(exception);
            hash = stream.readInt32(exception);
            archived = stream.readBool(exception);
            official = stream.readBool(exception);
            masks = stream.readBool(exception);
            installed = stream.readBool(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeString(title);
            stream.writeString(short_name);
            stream.writeInt32(count);
            stream.writeInt32(hash);
            stream.writeBool(archived);
            stream.writeBool(official);
            stream.writeBool(masks);
            stream.writeBool(installed);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class CachedStickerSet extends StickerSet {
        public static final int constructor = 2071449646;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class StickerSetCovered extends TlObject {
        public static final int constructor = -884274081;
        public StickerSet set;
        public Document cover;
        public ArrayList<Document> covers = new ArrayList<>();
        public ArrayList<Document> documents = new ArrayList<>();

        public static StickerSetCovered TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(StickerSetCovered.class, constructor), stream, constructor, exception, "StickerSetCovered");
        }

        public static StickerSetCovered parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static StickerSetCovered deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            set = read(StickerSet.class, stream, exception);
            cover = read(Document.class, stream, exception);
            covers = readList(stream, exception, (s, x) -> read(Document.class, s, x));
            documents = readList(stream, exception, (s, x) -> read(Document.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, set);
            writeObject(stream, cover);
            writeList(stream, covers, TLRPC::writeObject);
            writeList(stream, documents, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_stickerSetCovered extends StickerSetCovered {
        public static final int constructor = 2028442753;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class CoveredStickerSet extends TL_stickerSetCovered {
        public static final int constructor = 998277722;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_getStickerSet extends TlObject {
        public static final int constructor = 482844208;
        public InputStickerSet stickerset;

        public static TL_getStickerSet TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_getStickerSet.class, constructor), stream, constructor, exception, "TL_getStickerSet");
        }

        public static TL_getStickerSet parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_getStickerSet deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(StickerSetCovered.class, constructor), stream, constructor, exception, "StickerSetCovered");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            stickerset = read(InputStickerSet.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, stickerset);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /** The sticker sets the store offers; answered with a vector of StickerSetCovered. */
    public static class TL_getFeaturedStickerSets extends TlObject {
        public static final int constructor = 1517042705;

        public static TL_getFeaturedStickerSets TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_getFeaturedStickerSets.class, constructor), stream, constructor, exception, "TL_getFeaturedStickerSets");
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ObjectVector.class, constructor), stream, constructor, exception, "ObjectVector");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class WebPage extends TlObject {
        public static final int constructor = -1446058016;
        public int flags;
        public long id;
        public String url;
        public String display_url;
        public String type;
        public String site_name;
        public String title;
        public String description;
        public Photo photo;
        public String embed_url;
        public String embed_type;
        public int embed_width;
        public int embed_height;
        public int duration;
        public String author;
        public Document document;

        public static WebPage TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(WebPage.class, constructor), stream, constructor, exception, "WebPage");
        }

        public static WebPage parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static WebPage deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt64(exception);
            url = stream.readString(exception);
            display_url = stream.readString(exception);
            type = stream.readString(exception);
            site_name = stream.readString(exception);
            title = stream.readString(exception);
            description = stream.readString(exception);
            photo = read(Photo.class, stream, exception);
            embed_url = stream.readString(exception);
            embed_type = stream.readString(exception);
            embed_width = stream.readInt32(exception);
            embed_height = stream.readInt32(exception);
            duration = stream.readInt32(exception);
            author = stream.readString(exception);
            document = read(Document.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeString(url);
            stream.writeString(display_url);
            stream.writeString(type);
            stream.writeString(site_name);
            stream.writeString(title);
            stream.writeString(description);
            writeObject(stream, photo);
            stream.writeString(embed_url);
            stream.writeString(embed_type);
            stream.writeInt32(embed_width);
            stream.writeInt32(embed_height);
            stream.writeInt32(duration);
            stream.writeString(author);
            writeObject(stream, document);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLWebPageSubtype extends WebPage {
        public static final int constructor = -841983540;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLWebPageDocument extends WebPage {
        public static final int constructor = 1929084245;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class WebPageEmpty extends WebPage {
        public static final int constructor = 781062260;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_webPageEmpty extends WebPageEmpty {
        public static final int constructor = 2139629140;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class Game extends TlObject {
        public static final int constructor = 174394194;
        public int flags;
        public long id;
        public long access_hash;
        public String short_name;
        public String title;
        public String description;
        public Photo photo;
        public Document document;

        public static Game TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(Game.class, constructor), stream, constructor, exception, "Game");
        }

        public static Game parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static Game deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            short_name = stream.readString(exception);
            title = stream.readString(exception);
            description = stream.readString(exception);
            photo = read(Photo.class, stream, exception);
            document = read(Document.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeString(short_name);
            stream.writeString(title);
            stream.writeString(description);
            writeObject(stream, photo);
            writeObject(stream, document);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class GameMediaBase extends TlObject {
        public static final int constructor = -1651077767;
        public int flags;

        public static GameMediaBase TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(GameMediaBase.class, constructor), stream, constructor, exception, "GameMediaBase");
        }

        public static GameMediaBase parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static GameMediaBase deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InlineResult extends TlObject {
        public static final int constructor = -1468271905;
        public int flags;
        public String id;
        public String type;
        public String title;
        public String description;
        public String url;
        public String thumb_url;
        public String content_url;
        public String content_type;
        public int w;
        public int h;
        public int duration;
        public Photo photo;
        public Document document;
        public InlineSendMessage send_message;

        public static InlineResult TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(InlineResult.class, constructor), stream, constructor, exception, "InlineResult");
        }

        public static InlineResult parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static InlineResult deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readString(exception);
            type = stream.readString(exception);
            title = stream.readString(exception);
            description = stream.readString(exception);
            url = stream.readString(exception);
            thumb_url = stream.readString(exception);
            content_url = stream.readString(exception);
            content_type = stream.readString(exception);
            w = stream.readInt32(exception);
            h = stream.readInt32(exception);
            duration = stream.readInt32(exception);
            photo = read(Photo.class, stream, exception);
            document = read(Document.class, stream, exception);
            send_message = read(InlineSendMessage.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeString(id);
            stream.writeString(type);
            stream.writeString(title);
            stream.writeString(description);
            stream.writeString(url);
            stream.writeString(thumb_url);
            stream.writeString(content_url);
            stream.writeString(content_type);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeInt32(duration);
            writeObject(stream, photo);
            writeObject(stream, document);
            writeObject(stream, send_message);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InlineResultGame extends InlineResult {
        public static final int constructor = 1604852516;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InlineSendMessage extends TlObject {
        public static final int constructor = -884243359;
        public int flags;
        public String message;
        public String caption;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public ReplyMarkup reply_markup;

        public static InlineSendMessage TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(InlineSendMessage.class, constructor), stream, constructor, exception, "InlineSendMessage");
        }

        public static InlineSendMessage parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static InlineSendMessage deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            message = stream.readString(exception);
            caption = stream.readString(exception);
            entities = readList(stream, exception, (s, x) -> read(MessageEntity.class, s, x));
            reply_markup = read(ReplyMarkup.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeString(message);
            stream.writeString(caption);
            writeList(stream, entities, TLRPC::writeObject);
            writeObject(stream, reply_markup);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class GeoPoint extends TlObject {
        public static final int constructor = -329656528;
        public double lat;
        public double _long;
        public long access_hash;

        public static GeoPoint TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(GeoPoint.class, constructor), stream, constructor, exception, "GeoPoint");
        }

        public static GeoPoint parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static GeoPoint deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            lat = stream.readDouble(exception);
            _long = stream.readDouble(exception);
            access_hash = stream.readInt64(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeDouble(lat);
            stream.writeDouble(_long);
            stream.writeInt64(access_hash);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_geoPoint extends GeoPoint {
        public static final int constructor = 582090505;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_inputGeoPoint extends ChatLocation {
        public static final int constructor = 1882075370;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageMedia extends TlObject {
        public static final int constructor = -1185227375;
        public int flags;
        public Photo photo;
        public Document document;
        public WebPage webpage;
        public GeoPoint geo;
        public String title;
        public String address;
        public String provider;
        public String venue_id;
        public String venue_type;
        public Game game;
        public String caption;
        public int ttl_seconds;
        public int user_id;
        public int period;
        public Peer peer;

        public static MessageMedia TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(MessageMedia.class, constructor), stream, constructor, exception, "MessageMedia");
        }

        public static MessageMedia parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static MessageMedia deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            photo = read(Photo.class, stream, exception);
            document = read(Document.class, stream, exception);
            webpage = read(WebPage.class, stream, exception);
            geo = read(GeoPoint.class, stream, exception);
            title = stream.readString(exception);
            address = stream.readString(exception);
            provider = stream.readString(exception);
            venue_id = stream.readString(exception);
            venue_type = stream.readString(exception);
            game = read(Game.class, stream, exception);
            caption = stream.readString(exception);
            ttl_seconds = stream.readInt32(exception);
            user_id = stream.readInt32(exception);
            period = stream.readInt32(exception);
            peer = read(Peer.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            writeObject(stream, photo);
            writeObject(stream, document);
            writeObject(stream, webpage);
            writeObject(stream, geo);
            stream.writeString(title);
            stream.writeString(address);
            stream.writeString(provider);
            stream.writeString(venue_id);
            stream.writeString(venue_type);
            writeObject(stream, game);
            stream.writeString(caption);
            stream.writeInt32(ttl_seconds);
            stream.writeInt32(user_id);
            stream.writeInt32(period);
            writeObject(stream, peer);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageMediaEmpty extends MessageMedia {
        public static final int constructor = 1994283885;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /** A contact card: the user it shows (user_id) with the phone and name it was sent with. */
    public static class TL_messageMediaContact extends MessageMedia {
        public static final int constructor = 0x70322949;
        public String phone_number;
        public String first_name;
        public String last_name;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            phone_number = stream.readString(exception);
            first_name = stream.readString(exception);
            last_name = stream.readString(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeString(phone_number);
            stream.writeString(first_name);
            stream.writeString(last_name);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageMediaPhoto extends MessageMedia {
        public static final int constructor = -1191019921;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageMediaPhoto extends MessageMediaPhoto {
        public static final int constructor = 179233457;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageMediaDocument extends MessageMedia {
        public static final int constructor = -1193050306;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageMediaWebPage extends MessageMedia {
        public static final int constructor = -1603284862;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLMessageMediaWebPage extends MessageMediaWebPage {
        public static final int constructor = -1479773192;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageMediaGame extends MessageMedia {
        public static final int constructor = -245563162;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageMediaPeer extends MessageMedia {
        public static final int constructor = 1888536787;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class MessageMediaRockPaperScissors extends MessageMedia {
        public static final int constructor = 461857010;
        public int value;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            value = stream.readInt32(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeInt32(value);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class Venue extends MessageMedia {
        public static final int constructor = -254563612;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_messageMediaVenue extends Venue {
        public static final int constructor = -1886880348;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class WallPaper extends TlObject {
        public static final int constructor = -2092782092;
        public int flags;
        public int id;
        public long access_hash;
        public String title;
        public int bg_color;
        public int color;
        public ArrayList<PhotoSize> sizes = new ArrayList<>();

        public static WallPaper TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(WallPaper.class, constructor), stream, constructor, exception, "WallPaper");
        }

        public static WallPaper parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static WallPaper deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            access_hash = stream.readInt64(exception);
            title = stream.readString(exception);
            bg_color = stream.readInt32(exception);
            color = stream.readInt32(exception);
            sizes = readList(stream, exception, (s, x) -> read(PhotoSize.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeInt64(access_hash);
            stream.writeString(title);
            stream.writeInt32(bg_color);
            stream.writeInt32(color);
            writeList(stream, sizes, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PhotoWallPaper extends WallPaper {
        public static final int constructor = -1213478329;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ColorWallPaper extends WallPaper {
        public static final int constructor = -133017969;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_account_getWallPapers extends TlObject {
        public static final int constructor = 174006747;

        public static TL_account_getWallPapers TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_account_getWallPapers.class, constructor), stream, constructor, exception, "TL_account_getWallPapers");
        }

        public static TL_account_getWallPapers parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_account_getWallPapers deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(All_Vector.class, constructor), stream, constructor, exception, "All_Vector");
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class PeerNotifySettings extends TlObject {
        public static final int constructor = -467642610;
        public int flags;
        public boolean show_previews;
        public boolean silent;
        public int mute_until;
        public String sound;

        public static PeerNotifySettings TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(PeerNotifySettings.class, constructor), stream, constructor, exception, "PeerNotifySettings");
        }

        public static PeerNotifySettings parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static PeerNotifySettings deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            show_previews = stream.readBool(exception);
            silent = stream.readBool(exception);
            mute_until = stream.readInt32(exception);
            sound = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeBool(show_previews);
            stream.writeBool(silent);
            stream.writeInt32(mute_until);
            stream.writeString(sound);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLPeerNotifySettings extends PeerNotifySettings {
        public static final int constructor = 709309450;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class NotifySettingsBase extends TlObject {
        public static final int constructor = -362880049;
        public int flags;
        public boolean notifyWhenPersonlizedStatus;

        public static NotifySettingsBase TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(NotifySettingsBase.class, constructor), stream, constructor, exception, "NotifySettingsBase");
        }

        public static NotifySettingsBase parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static NotifySettingsBase deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            notifyWhenPersonlizedStatus = stream.readBool(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeBool(notifyWhenPersonlizedStatus);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class Dialog2 extends TlObject {
        public static final int constructor = -1963559588;
        public int flags;
        public long id;
        public Peer peer;
        public boolean pinned;
        public boolean unread_mark;
        public boolean delete_mark;
        public int top_message;
        public int read_inbox_max_id;
        public int read_outbox_max_id;
        public int unread_count;
        public int unread_mentions_count;
        public PeerNotifySettings notify_settings;
        public int pts;
        public DraftMessage draft;
        public int folder_id;
        public int ttl_period;
        public int last_message_date;
        public int pinnedNum;

        public static Dialog2 TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(Dialog2.class, constructor), stream, constructor, exception, "Dialog2");
        }

        public static Dialog2 parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static Dialog2 deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt64(exception);
            peer = read(Peer.class, stream, exception);
            pinned = stream.readBool(exception);
            unread_mark = stream.readBool(exception);
            delete_mark = stream.readBool(exception);
            top_message = stream.readInt32(exception);
            read_inbox_max_id = stream.readInt32(exception);
            read_outbox_max_id = stream.readInt32(exception);
            unread_count = stream.readInt32(exception);
            unread_mentions_count = stream.readInt32(exception);
            notify_settings = read(PeerNotifySettings.class, stream, exception);
            pts = stream.readInt32(exception);
            draft = read(DraftMessage.class, stream, exception);
            folder_id = stream.readInt32(exception);
            ttl_period = stream.readInt32(exception);
            last_message_date = stream.readInt32(exception);
            pinnedNum = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt64(id);
            writeObject(stream, peer);
            stream.writeBool(pinned);
            stream.writeBool(unread_mark);
            stream.writeBool(delete_mark);
            stream.writeInt32(top_message);
            stream.writeInt32(read_inbox_max_id);
            stream.writeInt32(read_outbox_max_id);
            stream.writeInt32(unread_count);
            stream.writeInt32(unread_mentions_count);
            writeObject(stream, notify_settings);
            stream.writeInt32(pts);
            writeObject(stream, draft);
            stream.writeInt32(folder_id);
            stream.writeInt32(ttl_period);
            stream.writeInt32(last_message_date);
            stream.writeInt32(pinnedNum);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class Dialog extends Dialog2 {
        public static final int constructor = -1663647729;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_dialog extends Dialog {
        public static final int constructor = -2091165802;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class SecretDialog extends Dialog {
        public static final int constructor = 2015585658;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLSecretDialog extends SecretDialog {
        public static final int constructor = 1685779545;
        public Folder folder;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DialogAd extends Dialog {
        public static final int constructor = -23557293;
        /** The advertisement this row shows, from the ad service; not on the wire. */
        public org.welnovel.messenger.ad.AdDetailInfo adInfo;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class EncryptedMessage extends TlObject {
        public static final int constructor = -439770195;
        public long random_id;
        public int chat_id;
        public int date;
        public byte[] bytes;

        public static EncryptedMessage TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(EncryptedMessage.class, constructor), stream, constructor, exception, "EncryptedMessage");
        }

        public static EncryptedMessage parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static EncryptedMessage deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            random_id = stream.readInt64(exception);
            chat_id = stream.readInt32(exception);
            date = stream.readInt32(exception);
            bytes = stream.readByteArray(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt64(random_id);
            stream.writeInt32(chat_id);
            stream.writeInt32(date);
            stream.writeByteArray(bytes);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UpdateBase extends TlObject {
        public static final int constructor = 1970846431;
        public int flags;
        public int pts;
        public int pts_count;
        public Peer peer;
        public int channel_id;
        public int available_min_id;
        public int ttl_period;
        public MessageStatus status;

        public static UpdateBase TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(UpdateBase.class, constructor), stream, constructor, exception, "UpdateBase");
        }

        public static UpdateBase parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static UpdateBase deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            pts = stream.readInt32(exception);
            pts_count = stream.readInt32(exception);
            peer = read(Peer.class, stream, exception);
            channel_id = stream.readInt32(exception);
            available_min_id = stream.readInt32(exception);
            ttl_period = stream.readInt32(exception);
            status = read(MessageStatus.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
            writeObject(stream, peer);
            stream.writeInt32(channel_id);
            stream.writeInt32(available_min_id);
            stream.writeInt32(ttl_period);
            writeObject(stream, status);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UpdateNewMessage extends UpdateBase {
        public static final int constructor = 169097091;
        public Message2 message;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            message = read(Message2.class, stream, exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            writeObject(stream, message);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UpdateNewChannelMessage extends UpdateBase {
        public static final int constructor = -367478578;
        public Message2 message;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            message = read(Message2.class, stream, exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            writeObject(stream, message);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UpdateNewEncryptedMessage extends UpdateBase {
        public static final int constructor = -241424120;
        public int id;
        public long random_id;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            id = stream.readInt32(exception);
            random_id = stream.readInt64(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeInt32(id);
            stream.writeInt64(random_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /** A secret chat changed: requested by its admin, accepted by its participant (with the public values). */
    public static class UpdateEncryption extends UpdateBase {
        public static final int constructor = 0x5e0c3f21;
        public EncryptedChat chat;
        public int date;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            chat = read(EncryptedChat.class, stream, exception);
            date = stream.readInt32(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            writeObject(stream, chat);
            stream.writeInt32(date);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /** An encrypted message of a secret chat for this user (a difference hands it on in new_encrypted_messages). */
    public static class UpdateEncryptedMessage extends UpdateBase {
        public static final int constructor = 0x5e0c3f22;
        public EncryptedMessage message;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            message = read(EncryptedMessage.class, stream, exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            writeObject(stream, message);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /** Asks a user for a secret chat with this side's public value g_a; answered with the waiting chat. */
    public static class RequestEncryptionRequest extends TlObject {
        public static final int constructor = 0x5e0c3f23;
        public int user_id;
        public byte[] g_a;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(EncryptedChat.class, constructor), stream, constructor, exception, "EncryptedChat");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            user_id = stream.readInt32(exception);
            g_a = stream.readByteArray(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(user_id);
            stream.writeByteArray(g_a);
        }
    }

    /** Accepts a requested secret chat with this side's public value g_b; answered with the active chat. */
    public static class AcceptEncryptionRequest extends TlObject {
        public static final int constructor = 0x5e0c3f24;
        public int chat_id;
        public long access_hash;
        public byte[] g_b;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(EncryptedChat.class, constructor), stream, constructor, exception, "EncryptedChat");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
            access_hash = stream.readInt64(exception);
            g_b = stream.readByteArray(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
            stream.writeInt64(access_hash);
            stream.writeByteArray(g_b);
        }
    }

    /** Sends encrypted bytes into a secret chat; answered with the message as relayed (its date). */
    public static class SendEncryptedRequest extends TlObject {
        public static final int constructor = 0x5e0c3f25;
        public int chat_id;
        public long random_id;
        public byte[] data;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(EncryptedMessage.class, constructor), stream, constructor, exception, "EncryptedMessage");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
            random_id = stream.readInt64(exception);
            data = stream.readByteArray(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
            stream.writeInt64(random_id);
            stream.writeByteArray(data);
        }
    }

    public static class UpdateListenAudio extends UpdateBase {
        public static final int constructor = -341057854;
        public Message2 message;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            message = read(Message2.class, stream, exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            writeObject(stream, message);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UpdatesStateShort extends TlObject {
        public static final int constructor = 1139400929;
        public int pts;
        public int qts;
        public int date;
        public int seq;
        public int unread_count;

        public static UpdatesStateShort TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(UpdatesStateShort.class, constructor), stream, constructor, exception, "UpdatesStateShort");
        }

        public static UpdatesStateShort parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static UpdatesStateShort deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            pts = stream.readInt32(exception);
            qts = stream.readInt32(exception);
            date = stream.readInt32(exception);
            seq = stream.readInt32(exception);
            unread_count = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(pts);
            stream.writeInt32(qts);
            stream.writeInt32(date);
            stream.writeInt32(seq);
            stream.writeInt32(unread_count);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TlPrefixedBase extends TlObject {
        public static final int constructor = -852746811;
        public ArrayList<UpdateBase> updates = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public int date;
        public int seq;

        public static TlPrefixedBase TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TlPrefixedBase.class, constructor), stream, constructor, exception, "TlPrefixedBase");
        }

        public static TlPrefixedBase parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TlPrefixedBase deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            updates = readList(stream, exception, (s, x) -> read(UpdateBase.class, s, x));
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
            chats = readList(stream, exception, (s, x) -> read(Chat.class, s, x));
            date = stream.readInt32(exception);
            seq = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, updates, TLRPC::writeObject);
            writeList(stream, users, TLRPC::writeObject);
            writeList(stream, chats, TLRPC::writeObject);
            stream.writeInt32(date);
            stream.writeInt32(seq);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ChannelKeyResult extends TlPrefixedBase {
        public static final int constructor = 1982338973;

        public static ChannelKeyResult TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        public static ChannelKeyResult parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ChannelKeyResult deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class Updates extends ChannelKeyResult {
        public static final int constructor = 1989327309;
        public ArrayList<Message2> new_messages = new ArrayList<>();
        public ArrayList<EncryptedMessage> new_encrypted_messages = new ArrayList<>();
        public ArrayList<UpdateBase> other_updates = new ArrayList<>();
        public UpdatesStateShort state;
        public UpdatesStateShort intermediate_state;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            new_messages = readList(stream, exception, (s, x) -> read(Message2.class, s, x));
            new_encrypted_messages = readList(stream, exception, (s, x) -> read(EncryptedMessage.class, s, x));
            other_updates = readList(stream, exception, (s, x) -> read(UpdateBase.class, s, x));
            state = read(UpdatesStateShort.class, stream, exception);
            intermediate_state = read(UpdatesStateShort.class, stream, exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            writeList(stream, new_messages, TLRPC::writeObject);
            writeList(stream, new_encrypted_messages, TLRPC::writeObject);
            writeList(stream, other_updates, TLRPC::writeObject);
            writeObject(stream, state);
            writeObject(stream, intermediate_state);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_channelKeyResult extends Updates {
        public static final int constructor = -1127553179;

        public static TL_channelKeyResult TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_channelKeyResult.class, constructor), stream, constructor, exception, "TL_channelKeyResult");
        }

        public static TL_channelKeyResult parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_channelKeyResult deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_Updates extends Updates {
        public static final int constructor = 820192806;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UpdateList extends Updates {
        public static final int constructor = -251347802;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UpdateShortSentMessage extends Updates {
        public static final int constructor = -1519099397;
        public int flags;
        public boolean out;
        public int id;
        public int pts;
        public int pts_count;
        public MessageMedia media;
        public String message;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int ttl_period;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            flags = stream.readInt32(exception);
            out = stream.readBool(exception);
            id = stream.readInt32(exception);
            pts = stream.readInt32(exception);
            pts_count = stream.readInt32(exception);
            media = read(MessageMedia.class, stream, exception);
            message = stream.readString(exception);
            entities = readList(stream, exception, (s, x) -> read(MessageEntity.class, s, x));
            ttl_period = stream.readInt32(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeInt32(flags);
            stream.writeBool(out);
            stream.writeInt32(id);
            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
            writeObject(stream, media);
            stream.writeString(message);
            writeList(stream, entities, TLRPC::writeObject);
            stream.writeInt32(ttl_period);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DifferenceEmpty extends Updates {
        public static final int constructor = 186374960;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DifferenceFull extends Updates {
        public static final int constructor = 989198781;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DifferenceIntermediate extends Updates {
        public static final int constructor = 1498358838;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLMessages extends TlObject {
        public static final int constructor = -332754633;
        public ArrayList<Message2> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public int count;

        public static TLMessages TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TLMessages.class, constructor), stream, constructor, exception, "TLMessages");
        }

        public static TLMessages parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TLMessages deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            messages = readList(stream, exception, (s, x) -> read(Message2.class, s, x));
            chats = readList(stream, exception, (s, x) -> read(Chat.class, s, x));
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
            count = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, messages, TLRPC::writeObject);
            writeList(stream, chats, TLRPC::writeObject);
            writeList(stream, users, TLRPC::writeObject);
            stream.writeInt32(count);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class messages_Messages extends TLMessages {
        public static final int constructor = -2019478414;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ContactItem extends TlObject {
        public static final int constructor = 1805428909;
        public int user_id;
        public boolean mutual;
        public String phone;

        public static ContactItem TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ContactItem.class, constructor), stream, constructor, exception, "ContactItem");
        }

        public static ContactItem parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ContactItem deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            user_id = stream.readInt32(exception);
            mutual = stream.readBool(exception);
            phone = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(user_id);
            stream.writeBool(mutual);
            stream.writeString(phone);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class Contact extends ContactItem {
        public static final int constructor = 2142784709;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ContactIdBase extends MessageAction {
        public static final int constructor = -274147682;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ContactsResponseBase extends TlObject {
        public static final int constructor = -1944361508;
        public ArrayList<ContactItem> contacts = new ArrayList<>();
        public int saved_count;
        public ArrayList<User> users = new ArrayList<>();

        public static ContactsResponseBase TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ContactsResponseBase.class, constructor), stream, constructor, exception, "ContactsResponseBase");
        }

        public static ContactsResponseBase parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ContactsResponseBase deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            contacts = readList(stream, exception, (s, x) -> read(ContactItem.class, s, x));
            saved_count = stream.readInt32(exception);
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, contacts, TLRPC::writeObject);
            stream.writeInt32(saved_count);
            writeList(stream, users, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ContactsResponse extends ContactsResponseBase {
        public static final int constructor = -393973236;

        public static ContactsResponse TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ContactsResponse.class, constructor), stream, constructor, exception, "ContactsResponse");
        }

        public static ContactsResponse parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ContactsResponse deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ContactsModified extends ContactsResponse {
        public static final int constructor = -1986783909;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ContactsNotModified extends ContactsResponseBase {
        public static final int constructor = 1154308308;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class GetContactsRequest extends TlObject {
        public static final int constructor = 74365901;
        public int hash;

        public static GetContactsRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(GetContactsRequest.class, constructor), stream, constructor, exception, "GetContactsRequest");
        }

        public static GetContactsRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static GetContactsRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ContactsResponseBase.class, constructor), stream, constructor, exception, "ContactsResponseBase");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            hash = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(hash);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ContactsPingRequest extends TlObject {
        public static final int constructor = -51765507;
        public ArrayList<Integer> id = new ArrayList<>();

        public static ContactsPingRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ContactsPingRequest.class, constructor), stream, constructor, exception, "ContactsPingRequest");
        }

        public static ContactsPingRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ContactsPingRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ObjectVector.class, constructor), stream, constructor, exception, "ObjectVector");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = readList(stream, exception, READ_INT);
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, id, WRITE_INT);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class DeleteContactsRequest extends TlObject {
        public static final int constructor = -2014438768;
        public ArrayList<InputUser> id = new ArrayList<>();

        public static DeleteContactsRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(DeleteContactsRequest.class, constructor), stream, constructor, exception, "DeleteContactsRequest");
        }

        public static DeleteContactsRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static DeleteContactsRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = readList(stream, exception, (s, x) -> read(InputUser.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, id, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class GetStatusesRequest extends TlObject {
        public static final int constructor = -859007323;

        public static GetStatusesRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(GetStatusesRequest.class, constructor), stream, constructor, exception, "GetStatusesRequest");
        }

        public static GetStatusesRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static GetStatusesRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ObjectVector.class, constructor), stream, constructor, exception, "ObjectVector");
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class ExportInviteLinkRequest extends TlObject {
        public static final int constructor = -2043827440;

        public static ExportInviteLinkRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ExportInviteLinkRequest.class, constructor), stream, constructor, exception, "ExportInviteLinkRequest");
        }

        public static ExportInviteLinkRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ExportInviteLinkRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(InviteLink.class, constructor), stream, constructor, exception, "InviteLink");
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_contactsSearchRequest extends TlObject {
        public static final int constructor = 879967617;
        public String q;
        public int limit;

        public static TL_contactsSearchRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_contactsSearchRequest.class, constructor), stream, constructor, exception, "TL_contactsSearchRequest");
        }

        public static TL_contactsSearchRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_contactsSearchRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_contactsFound.class, constructor), stream, constructor, exception, "TL_contactsFound");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            q = stream.readString(exception);
            limit = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(q);
            stream.writeInt32(limit);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_contactsFound extends TlObject {
        public static final int constructor = 191596554;
        public ArrayList<Peer> results = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        public static TL_contactsFound TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_contactsFound.class, constructor), stream, constructor, exception, "TL_contactsFound");
        }

        public static TL_contactsFound parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_contactsFound deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            results = readList(stream, exception, (s, x) -> read(Peer.class, s, x));
            chats = readList(stream, exception, (s, x) -> read(Chat.class, s, x));
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, results, TLRPC::writeObject);
            writeList(stream, chats, TLRPC::writeObject);
            writeList(stream, users, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class RobotEntry extends TlObject {
        public static final int constructor = 1314876875;
        public Peer peer;

        public static RobotEntry TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(RobotEntry.class, constructor), stream, constructor, exception, "RobotEntry");
        }

        public static RobotEntry parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static RobotEntry deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(Peer.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, peer);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class GetQrCodeRequest extends TlObject {
        public static final int constructor = -117847658;

        public static GetQrCodeRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(GetQrCodeRequest.class, constructor), stream, constructor, exception, "GetQrCodeRequest");
        }

        public static GetQrCodeRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static GetQrCodeRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TlObject.class, constructor), stream, constructor, exception, "GetQrCodeRequest");
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class PrivacyRule extends TlObject {
        public static final int constructor = 164571112;
        public ArrayList<Integer> users = new ArrayList<>();

        public static PrivacyRule TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(PrivacyRule.class, constructor), stream, constructor, exception, "PrivacyRule");
        }

        public static PrivacyRule parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static PrivacyRule deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            users = readList(stream, exception, READ_INT);
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, users, WRITE_INT);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_privacyValueAllowUsers extends PrivacyRule {
        public static final int constructor = -1638810668;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PrivacyValueAllowUsers extends TL_privacyValueAllowUsers {
        public static final int constructor = -806688040;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_privacyValueDisallowUsers extends PrivacyRule {
        public static final int constructor = 2069403185;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PrivacyValueDisallowUsers extends TL_privacyValueDisallowUsers {
        public static final int constructor = -1924044523;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_privacyValueAllowAll extends PrivacyRule {
        public static final int constructor = 1368740259;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PrivacyValueAllowAll extends TL_privacyValueAllowAll {
        public static final int constructor = -1334139141;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_privacyValueDisallowAll extends PrivacyRule {
        public static final int constructor = 342905741;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PrivacyValueDisallowAll extends TL_privacyValueDisallowAll {
        public static final int constructor = 496477431;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_privacyValueAllowContacts extends PrivacyRule {
        public static final int constructor = -1552945379;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PrivacyValueAllowGroupAndContacts extends TL_privacyValueAllowContacts {
        public static final int constructor = -2070921366;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class RulesKey extends TlObject {
        public static final int constructor = -322245066;

        public static RulesKey TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(RulesKey.class, constructor), stream, constructor, exception, "RulesKey");
        }

        public static RulesKey parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static RulesKey deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class GlobalRulesKey extends RulesKey {
        public static final int constructor = 1438294225;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class ChatRulesKey extends RulesKey {
        public static final int constructor = 146951460;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class UserRulesKey extends RulesKey {
        public static final int constructor = 482451271;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class GetRulesRequest extends TlObject {
        public static final int constructor = 1741499349;
        public RulesKey key;

        public static GetRulesRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(GetRulesRequest.class, constructor), stream, constructor, exception, "GetRulesRequest");
        }

        public static GetRulesRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static GetRulesRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(RulesResponse.class, constructor), stream, constructor, exception, "RulesResponse");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            key = read(RulesKey.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, key);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /** Replaces the privacy rules under a key; answered with the rules now kept and their users. */
    public static class SetRulesRequest extends TlObject {
        public static final int constructor = 0xc9f81ce8;
        public RulesKey key;
        public ArrayList<PrivacyRule> rules = new ArrayList<>();

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(RulesResponse.class, constructor), stream, constructor, exception, "RulesResponse");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            key = read(RulesKey.class, stream, exception);
            rules = readList(stream, exception, (s, x) -> read(PrivacyRule.class, s, x));
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, key);
            writeList(stream, rules, TLRPC::writeObject);
        }
    }

    public static class RulesResponse extends TlObject {
        public static final int constructor = -1821674382;
        public ArrayList<PrivacyRule> rules = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        public static RulesResponse TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(RulesResponse.class, constructor), stream, constructor, exception, "RulesResponse");
        }

        public static RulesResponse parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static RulesResponse deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            rules = readList(stream, exception, (s, x) -> read(PrivacyRule.class, s, x));
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            writeList(stream, rules, TLRPC::writeObject);
            writeList(stream, users, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class AccountDaysTTL extends TlObject {
        public static final int constructor = -348996490;
        public int days;

        public static AccountDaysTTL TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(AccountDaysTTL.class, constructor), stream, constructor, exception, "AccountDaysTTL");
        }

        public static AccountDaysTTL parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static AccountDaysTTL deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            days = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(days);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TtlResponse extends AccountDaysTTL {
        public static final int constructor = -1505612988;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class GetTtlRequest extends TlObject {
        public static final int constructor = -1928116405;

        public static GetTtlRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(GetTtlRequest.class, constructor), stream, constructor, exception, "GetTtlRequest");
        }

        public static GetTtlRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static GetTtlRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TtlResponse.class, constructor), stream, constructor, exception, "TtlResponse");
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class SetAccountTTLRequest extends TlObject {
        public static final int constructor = -1171623993;
        public AccountDaysTTL ttl;

        public static SetAccountTTLRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(SetAccountTTLRequest.class, constructor), stream, constructor, exception, "SetAccountTTLRequest");
        }

        public static SetAccountTTLRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static SetAccountTTLRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            ttl = read(AccountDaysTTL.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, ttl);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UpdateAboutRequest extends TlObject {
        public static final int constructor = -701814059;
        public String about;
        public boolean sync2Moment;

        public static UpdateAboutRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(UpdateAboutRequest.class, constructor), stream, constructor, exception, "UpdateAboutRequest");
        }

        public static UpdateAboutRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static UpdateAboutRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(User.class, constructor), stream, constructor, exception, "User");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            about = stream.readString(exception);
            sync2Moment = stream.readBool(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(about);
            stream.writeBool(sync2Moment);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UploadProfilePhotoRequest extends TlObject {
        public static final int constructor = 1070238399;
        public FileRef file;

        public static UploadProfilePhotoRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(UploadProfilePhotoRequest.class, constructor), stream, constructor, exception, "UploadProfilePhotoRequest");
        }

        public static UploadProfilePhotoRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static UploadProfilePhotoRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(PhotoResponse.class, constructor), stream, constructor, exception, "PhotoResponse");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            file = read(FileRef.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, file);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /** Sets the signed-in user's username; answered with the user as it now is. */
    public static class UpdateUsernameRequest extends TlObject {
        public static final int constructor = 1733187651;
        public String username;

        public static UpdateUsernameRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(UpdateUsernameRequest.class, constructor), stream, constructor, exception, "UpdateUsernameRequest");
        }

        public static UpdateUsernameRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static UpdateUsernameRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(User.class, constructor), stream, constructor, exception, "User");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            username = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeString(username);
        }
    }

    /** Binds a phone number to the signed-in user with the code sent to it (SendCodeRequest); answered with the user. */
    public static class BindPhoneRequest extends TlObject {
        public static final int constructor = -1350972338;
        public String phone_number;
        public String phone_code_hash;
        public String phone_code;

        public static BindPhoneRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(BindPhoneRequest.class, constructor), stream, constructor, exception, "BindPhoneRequest");
        }

        public static BindPhoneRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static BindPhoneRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(User.class, constructor), stream, constructor, exception, "User");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            phone_number = stream.readString(exception);
            phone_code_hash = stream.readString(exception);
            phone_code = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeString(phone_number);
            stream.writeString(phone_code_hash);
            stream.writeString(phone_code);
        }
    }

    /** Removes the signed-in user's profile photo; answered with the user as it now is. */
    /**
     * Tells a chat what the user is doing there (action 6: playing a game); answered with a Bool.
     */
    public static class SetTypingRequest extends TlObject {
        public static final int constructor = 0xa3825e50;
        public InputPeer peer;
        public int action;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
            action = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, peer);
            stream.writeInt32(action);
        }
    }

    public static class DeleteProfilePhotoRequest extends TlObject {
        public static final int constructor = 1299405951;

        public static DeleteProfilePhotoRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(DeleteProfilePhotoRequest.class, constructor), stream, constructor, exception, "DeleteProfilePhotoRequest");
        }

        public static DeleteProfilePhotoRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static DeleteProfilePhotoRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(User.class, constructor), stream, constructor, exception, "User");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class UploadProfilePhoto extends UploadProfilePhotoRequest {
        public static final int constructor = 1380553849;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class AuthResult extends TlObject {
        public static final int constructor = -584124715;
        public int flags;
        public User user;
        public static final int constructorId = constructor;

        public static AuthResult TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(AuthResult.class, constructor), stream, constructor, exception, "AuthResult");
        }

        public static AuthResult parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static AuthResult deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            user = read(User.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            writeObject(stream, user);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_auth_authorization extends AuthResult {
        public static final int constructor = 1784687614;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_auth_sentCode extends TlObject {
        public static final int constructor = -1255773061;
        public int flags;
        public String phone_code_hash;
        public boolean phone_registered;
        public int timeout;

        public static TL_auth_sentCode TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_auth_sentCode.class, constructor), stream, constructor, exception, "TL_auth_sentCode");
        }

        public static TL_auth_sentCode parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_auth_sentCode deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            phone_code_hash = stream.readString(exception);
            phone_registered = stream.readBool(exception);
            timeout = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeString(phone_code_hash);
            stream.writeBool(phone_registered);
            stream.writeInt32(timeout);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_auth_sentCodeSuccess extends TL_auth_sentCode {
        public static final int constructor = 1439287762;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class CodeType extends TlObject {
        public static final int constructor = 1251508812;

        public static CodeType TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(CodeType.class, constructor), stream, constructor, exception, "CodeType");
        }

        public static CodeType parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static CodeType deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class NextCodeType extends CodeType {
        public static final int constructor = 537970581;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class CodeInvalid extends TlObject {
        public static final int constructor = -696932750;

        public static CodeInvalid TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(CodeInvalid.class, constructor), stream, constructor, exception, "CodeInvalid");
        }

        public static CodeInvalid parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static CodeInvalid deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class CheckVerifyResult extends TlObject {
        public static final int constructor = 1801125718;

        public static CheckVerifyResult TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(CheckVerifyResult.class, constructor), stream, constructor, exception, "CheckVerifyResult");
        }

        public static CheckVerifyResult parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static CheckVerifyResult deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class CodeCheckResult extends TlObject {
        public static final int constructor = 458025366;

        public static CodeCheckResult TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(CodeCheckResult.class, constructor), stream, constructor, exception, "CodeCheckResult");
        }

        public static CodeCheckResult parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static CodeCheckResult deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class AccountPassword extends TlObject {
        public static final int constructor = -1555652334;
        public int flags;
        public boolean has_recovery;
        public boolean has_secure_values;
        public byte[] current_salt;
        public byte[] new_salt;
        public String hint;
        public String email_unconfirmed_pattern;

        public static AccountPassword TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(AccountPassword.class, constructor), stream, constructor, exception, "AccountPassword");
        }

        public static AccountPassword parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static AccountPassword deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            has_recovery = stream.readBool(exception);
            has_secure_values = stream.readBool(exception);
            current_salt = stream.readByteArray(exception);
            new_salt = stream.readByteArray(exception);
            hint = stream.readString(exception);
            email_unconfirmed_pattern = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeBool(has_recovery);
            stream.writeBool(has_secure_values);
            stream.writeByteArray(current_salt);
            stream.writeByteArray(new_salt);
            stream.writeString(hint);
            stream.writeString(email_unconfirmed_pattern);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PasswordKdfAlgo extends AccountPassword {
        public static final int constructor = 1843969014;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PasswordState extends PasswordKdfAlgo {
        public static final int constructor = 1367147883;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PasswordNotSetState extends PasswordState {
        public static final int constructor = 1949382427;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PasswordSetState extends PasswordState {
        public static final int constructor = -563590200;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class AccountPasswordWithRecovery extends PasswordSetState {
        public static final int constructor = -235132196;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PasswordRecoverySettings extends AccountPasswordWithRecovery {
        public static final int constructor = 180522059;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PasswordKdfAlgoSalted extends PasswordSetState {
        public static final int constructor = 416269622;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PasswordKdfAlgoSaltedAlt extends PasswordSetState {
        public static final int constructor = -1920349573;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PasswordInputSettings extends TlObject {
        public static final int constructor = 573786843;
        public int flags;
        public byte[] new_salt;
        public byte[] new_password_hash;
        public String hint;
        public String email;

        public static PasswordInputSettings TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(PasswordInputSettings.class, constructor), stream, constructor, exception, "PasswordInputSettings");
        }

        public static PasswordInputSettings parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static PasswordInputSettings deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            new_salt = stream.readByteArray(exception);
            new_password_hash = stream.readByteArray(exception);
            hint = stream.readString(exception);
            email = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            stream.writeByteArray(new_salt);
            stream.writeByteArray(new_password_hash);
            stream.writeString(hint);
            stream.writeString(email);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class AccountSettings extends PasswordInputSettings {
        public static final int constructor = 1942046466;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PasswordUpdateOk extends ActionFactory {
        public static final int constructor = 701854392;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class CheckPasswordRequest extends TlObject {
        public static final int constructor = -752831563;
        public byte[] current_password_hash;

        public static CheckPasswordRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(CheckPasswordRequest.class, constructor), stream, constructor, exception, "CheckPasswordRequest");
        }

        public static CheckPasswordRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static CheckPasswordRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(PasswordUpdateOk.class, constructor), stream, constructor, exception, "PasswordUpdateOk");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            current_password_hash = stream.readByteArray(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeByteArray(current_password_hash);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class RecoveryEmailRequest extends TlObject {
        public static final int constructor = -1627684048;
        public byte[] current_password_hash;
        public AccountSettings new_settings;

        public static RecoveryEmailRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(RecoveryEmailRequest.class, constructor), stream, constructor, exception, "RecoveryEmailRequest");
        }

        public static RecoveryEmailRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static RecoveryEmailRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            current_password_hash = stream.readByteArray(exception);
            new_settings = read(AccountSettings.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeByteArray(current_password_hash);
            writeObject(stream, new_settings);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ForgotPasswordRequest extends TlObject {
        public static final int constructor = 476905351;
        public String reason;

        public static ForgotPasswordRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ForgotPasswordRequest.class, constructor), stream, constructor, exception, "ForgotPasswordRequest");
        }

        public static ForgotPasswordRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ForgotPasswordRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            reason = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(reason);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_auth_requestPasswordRecovery extends TlObject {
        public static final int constructor = -547522815;

        public static TL_auth_requestPasswordRecovery TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_auth_requestPasswordRecovery.class, constructor), stream, constructor, exception, "TL_auth_requestPasswordRecovery");
        }

        public static TL_auth_requestPasswordRecovery parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_auth_requestPasswordRecovery deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(auth_RecoveryEmailInfo.class, constructor), stream, constructor, exception, "auth_RecoveryEmailInfo");
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class auth_RecoveryEmailInfo extends TlObject {
        public static final int constructor = 271111586;
        public String email_pattern;

        public static auth_RecoveryEmailInfo TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(auth_RecoveryEmailInfo.class, constructor), stream, constructor, exception, "auth_RecoveryEmailInfo");
        }

        public static auth_RecoveryEmailInfo parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static auth_RecoveryEmailInfo deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            email_pattern = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(email_pattern);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_auth_recoverPassword extends TlObject {
        public static final int constructor = 1260198847;
        public String code;

        public static TL_auth_recoverPassword TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_auth_recoverPassword.class, constructor), stream, constructor, exception, "TL_auth_recoverPassword");
        }

        public static TL_auth_recoverPassword parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_auth_recoverPassword deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_auth_sentCode.class, constructor), stream, constructor, exception, "TL_auth_sentCode");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            code = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(code);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_PushTagGet extends TlObject {
        public static final int constructor = 1634005696;

        public static TL_PushTagGet TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_PushTagGet.class, constructor), stream, constructor, exception, "TL_PushTagGet");
        }

        public static TL_PushTagGet parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_PushTagGet deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_PushTagSession.class, constructor), stream, constructor, exception, "TL_PushTagSession");
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_PushTagSession extends TlObject {
        public static final int constructor = -1925199378;
        public String tag;
        public String session;

        public static TL_PushTagSession TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_PushTagSession.class, constructor), stream, constructor, exception, "TL_PushTagSession");
        }

        public static TL_PushTagSession parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_PushTagSession deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            tag = stream.readString(exception);
            session = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(tag);
            stream.writeString(session);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TL_discoverySettings_layer1431 extends TlObject {
        public static final int constructor = -2082057680;
        public boolean show_applet;
        public boolean show_bot_mall;
        public boolean show_market;
        public boolean show_game_center;
        public boolean show_user_moment;
        public boolean show_live_streaming;
        public boolean show_nearby_people;
        public boolean show_sticker;

        public static TL_discoverySettings_layer1431 TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_discoverySettings_layer1431.class, constructor), stream, constructor, exception, "TL_discoverySettings_layer1431");
        }

        public static TL_discoverySettings_layer1431 parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TL_discoverySettings_layer1431 deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            show_applet = stream.readBool(exception);
            show_bot_mall = stream.readBool(exception);
            show_market = stream.readBool(exception);
            show_game_center = stream.readBool(exception);
            show_user_moment = stream.readBool(exception);
            show_live_streaming = stream.readBool(exception);
            show_nearby_people = stream.readBool(exception);
            show_sticker = stream.readBool(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeBool(show_applet);
            stream.writeBool(show_bot_mall);
            stream.writeBool(show_market);
            stream.writeBool(show_game_center);
            stream.writeBool(show_user_moment);
            stream.writeBool(show_live_streaming);
            stream.writeBool(show_nearby_people);
            stream.writeBool(show_sticker);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /** Asks for the account's Discover tab switches, answered as TL_discoverySettings_layer1431 sets them. */
    public static class TL_getDiscoverySettings extends TlObject {
        public static final int constructor = 0x3a1f5c27;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_discoverySettings_layer1431.class, constructor), stream, constructor, exception, "TL_discoverySettings_layer1431");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class Payment extends TlObject {
        public static final int constructor = 1592930032;
        public CaptchaAnswer data;

        public static Payment TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(Payment.class, constructor), stream, constructor, exception, "Payment");
        }

        public static Payment parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static Payment deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            data = read(CaptchaAnswer.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class SendRequest extends TlObject {
        public static final int constructor = -164917905;
        public int flags;
        public InputPeer peer;
        public String message;
        public long random_id;
        public int reply_to_msg_id;
        public ReplyMarkup reply_markup;
        public ArrayList<MessageEntity> entities = new ArrayList<>();

        public static SendRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(SendRequest.class, constructor), stream, constructor, exception, "SendRequest");
        }

        public static SendRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static SendRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            peer = read(InputPeer.class, stream, exception);
            message = stream.readString(exception);
            random_id = stream.readInt64(exception);
            reply_to_msg_id = stream.readInt32(exception);
            reply_markup = read(ReplyMarkup.class, stream, exception);
            entities = readList(stream, exception, (s, x) -> read(MessageEntity.class, s, x));
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            writeObject(stream, peer);
            stream.writeString(message);
            stream.writeInt64(random_id);
            stream.writeInt32(reply_to_msg_id);
            writeObject(stream, reply_markup);
            writeList(stream, entities, TLRPC::writeObject);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ForwardMessagesRequest extends TlObject {
        public static final int constructor = -1741154098;
        public int flags;
        public InputPeer from_peer;
        public ArrayList<Integer> id = new ArrayList<>();
        public ArrayList<Long> random_id = new ArrayList<>();
        public InputPeer to_peer;

        public static ForwardMessagesRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ForwardMessagesRequest.class, constructor), stream, constructor, exception, "ForwardMessagesRequest");
        }

        public static ForwardMessagesRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ForwardMessagesRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            from_peer = read(InputPeer.class, stream, exception);
            id = readList(stream, exception, READ_INT);
            random_id = readList(stream, exception, READ_LONG);
            to_peer = read(InputPeer.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            writeObject(stream, from_peer);
            writeList(stream, id, WRITE_INT);
            writeList(stream, random_id, WRITE_LONG);
            writeObject(stream, to_peer);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLGetHistory extends TlObject {
        public static final int constructor = 1362075238;
        public InputPeer peer;
        public int offset_id;
        public int add_offset;
        public int limit;

        public static TLGetHistory TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TLGetHistory.class, constructor), stream, constructor, exception, "TLGetHistory");
        }

        public static TLGetHistory parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TLGetHistory deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TLMessages.class, constructor), stream, constructor, exception, "TLMessages");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
            offset_id = stream.readInt32(exception);
            add_offset = stream.readInt32(exception);
            limit = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, peer);
            stream.writeInt32(offset_id);
            stream.writeInt32(add_offset);
            stream.writeInt32(limit);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class SearchRequest extends TlObject {
        public static final int constructor = 681881947;
        public int flags;
        public InputPeer peer;
        public String q;
        public InputMessagesFilter filter;
        public int offset_id;
        public int limit;
        /** With flag 1: only this sender's messages. */
        public InputUser from_id;

        public static SearchRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(SearchRequest.class, constructor), stream, constructor, exception, "SearchRequest");
        }

        public static SearchRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static SearchRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(messages_Messages.class, constructor), stream, constructor, exception, "messages_Messages");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            peer = read(InputPeer.class, stream, exception);
            q = stream.readString(exception);
            filter = read(InputMessagesFilter.class, stream, exception);
            offset_id = stream.readInt32(exception);
            limit = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                from_id = read(InputUser.class, stream, exception);
            }
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(flags);
            writeObject(stream, peer);
            stream.writeString(q);
            writeObject(stream, filter);
            stream.writeInt32(offset_id);
            stream.writeInt32(limit);
            if ((flags & 1) != 0) {
                writeObject(stream, from_id);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class InputMessagesFilter extends TlObject {
        public static final int constructor = 293105814;

        public static InputMessagesFilter TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(InputMessagesFilter.class, constructor), stream, constructor, exception, "InputMessagesFilter");
        }

        public static InputMessagesFilter parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static InputMessagesFilter deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class InputMessagesFilterDocument extends InputMessagesFilter {
        public static final int constructor = -1637239581;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class InputMessagesFilterUrl extends InputMessagesFilter {
        public static final int constructor = 1145325541;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class InputMessagesFilterMusic extends InputMessagesFilter {
        public static final int constructor = 819029402;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TLRequestWebPage extends TlObject {
        public static final int constructor = 1117241653;
        public String message;

        public static TLRequestWebPage TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TLRequestWebPage.class, constructor), stream, constructor, exception, "TLRequestWebPage");
        }

        public static TLRequestWebPage parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TLRequestWebPage deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TLMessageMediaWebPage.class, constructor), stream, constructor, exception, "TLMessageMediaWebPage");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            message = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeString(message);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class SpeechToTextRequest extends TlObject {
        public static final int constructor = 275290457;
        public InputPeer peer;
        public int msg_id;
        public long id;
        public long access_hash;
        public String lang_code;

        public static SpeechToTextRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(SpeechToTextRequest.class, constructor), stream, constructor, exception, "SpeechToTextRequest");
        }

        public static SpeechToTextRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static SpeechToTextRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TL_message_speechTextContent.class, constructor), stream, constructor, exception, "TL_message_speechTextContent");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
            msg_id = stream.readInt32(exception);
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            lang_code = stream.readString(exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, peer);
            stream.writeInt32(msg_id);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeString(lang_code);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ReadSpeechRequest extends TlObject {
        public static final int constructor = 1195703286;
        public InputPeer peer;
        public int msg_id;

        public static ReadSpeechRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ReadSpeechRequest.class, constructor), stream, constructor, exception, "ReadSpeechRequest");
        }

        public static ReadSpeechRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ReadSpeechRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
            msg_id = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            writeObject(stream, peer);
            stream.writeInt32(msg_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ReadHistoryResult extends TlObject {
        public static final int constructor = -1242982840;
        public int pts;
        public int pts_count;

        public static ReadHistoryResult TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ReadHistoryResult.class, constructor), stream, constructor, exception, "ReadHistoryResult");
        }

        public static ReadHistoryResult parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static ReadHistoryResult deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            pts = stream.readInt32(exception);
            pts_count = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLMessagesSendMessages extends TLMessages {
        public static final int constructor = 1678844882;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class TLRPCCallRequest extends TlObject {
        public static final int constructor = 339964683;
        public long id;
        public int date;
        public InputUser user_id;

        public static TLRPCCallRequest TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(TLRPCCallRequest.class, constructor), stream, constructor, exception, "TLRPCCallRequest");
        }

        public static TLRPCCallRequest parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static TLRPCCallRequest deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = stream.readInt64(exception);
            date = stream.readInt32(exception);
            user_id = read(InputUser.class, stream, exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt64(id);
            stream.writeInt32(date);
            writeObject(stream, user_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class PagedResult extends TlObject {
        public static final int constructor = -1248814628;
        public int count;

        public static PagedResult TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(PagedResult.class, constructor), stream, constructor, exception, "PagedResult");
        }

        public static PagedResult parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static PagedResult deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            count = stream.readInt32(exception);
        }

        void writeBody(SerializedStream stream) {
            stream.writeInt32(count);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class ReportGuidanceAck extends ActionFactory {
        public static final int constructor = -500225931;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class BuFactory extends TlObject {
        public static final int constructor = 1322925247;

        public static BuFactory TLdeserialize(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(BuFactory.class, constructor), stream, constructor, exception, "BuFactory");
        }

        public static BuFactory parse(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static BuFactory deserialize(SerializedStream stream, int constructor, boolean exception) {
            return TLdeserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class EmptyBase extends RulesKey {
        public static final int constructor = -438759182;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class EmptyBaseAlt extends RulesKey {
        public static final int constructor = 330592273;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

	public static class Folder extends TlObject {
		public static int CONSTRUCTOR_ID = -11252123;
		public int flags;// flags
		public boolean autofill_new_broadcasts;// flags
		public boolean autofill_public_groups;// flags
		public boolean autofill_new_correspondents;// flags
		public int id;// id
		public String title;// title
		public TLRPC.ChatPhoto photo;// photo

		public static Folder deserialize(SerializedStream stream, int constructor, boolean exception) {
			if (CONSTRUCTOR_ID != constructor) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in TL_folder", constructor));
				} else {
					return null;
				}
			}
			Folder folder = new Folder();
			folder.readParams(stream, exception);
			return folder;
		}

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			flags = stream.readInt32(exception);
			autofill_new_broadcasts = (flags & 1) != 0;
			autofill_public_groups = (flags & 2) != 0;
			autofill_new_correspondents = (flags & 4) != 0;
			id = stream.readInt32(exception);
			title = stream.readString(exception);
			// Bit value 8 is the only flag that adds a field: the photo follows title only when it
			// is set.
			if ((flags & 8) != 0) {
				photo = TLRPC.ChatPhoto.deserialize(stream, stream.readInt32(exception), exception);
			}
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			if (autofill_new_broadcasts) {
				flags |= 1;
			} else {
				flags &= ~1;
			}
			if (autofill_public_groups) {
				flags |= 2;
			} else {
				flags &= ~2;
			}
			if (autofill_new_correspondents) {
				flags |= 4;
			} else {
				flags &= ~4;
			}
			stream.writeInt32(flags);
			stream.writeInt32(id);
			stream.writeString(title);
			if ((flags & 8) != 0) {
				photo.serializeToStream(stream);
			}
		}

	}

    // ---- messages: dialogs, history, read marks, deletion, update state (data layer)

    public static class GetDialogsRequest extends TlObject {
        public static final int constructor = 0x6a3f8d65;
        public int folder_id;
        public int offset_date;
        public int offset_id;
        public InputPeer offset_peer;
        public int limit;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(DialogsResult.class, constructor), stream, constructor, exception, "DialogsResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            folder_id = stream.readInt32(exception);
            offset_date = stream.readInt32(exception);
            offset_id = stream.readInt32(exception);
            offset_peer = read(InputPeer.class, stream, exception);
            limit = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(folder_id);
            stream.writeInt32(offset_date);
            stream.writeInt32(offset_id);
            writeObject(stream, offset_peer);
            stream.writeInt32(limit);
        }
    }

    public static class DialogsResult extends TlObject {
        public static final int constructor = 0x15ba6c40;
        public ArrayList<Dialog2> dialogs = new ArrayList<>();
        public ArrayList<Message2> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public int count;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            dialogs = readList(stream, exception, (s, x) -> read(Dialog2.class, s, x));
            messages = readList(stream, exception, (s, x) -> read(Message2.class, s, x));
            chats = readList(stream, exception, (s, x) -> read(Chat.class, s, x));
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
            count = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeList(stream, dialogs, TLRPC::writeObject);
            writeList(stream, messages, TLRPC::writeObject);
            writeList(stream, chats, TLRPC::writeObject);
            writeList(stream, users, TLRPC::writeObject);
            stream.writeInt32(count);
        }
    }

    public static class ReadHistory extends TlObject {
        public static final int constructor = 0x0e306d3a;
        public InputPeer peer;
        public int max_id;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ReadHistoryResult.class, constructor), stream, constructor, exception, "ReadHistoryResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
            max_id = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, peer);
            stream.writeInt32(max_id);
        }
    }

    public static class AffectedHistory extends TlObject {
        public static final int constructor = 0x1e3a5b11;
        public int pts;
        public int pts_count;
        public int offset;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            pts = stream.readInt32(exception);
            pts_count = stream.readInt32(exception);
            offset = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
            stream.writeInt32(offset);
        }
    }

    public static class DeleteHistoryRequest extends TlObject {
        public static final int constructor = 0x1c015b09;
        public InputPeer peer;
        public int max_id;
        public boolean just_clear;
        public boolean revoke;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(AffectedHistory.class, constructor), stream, constructor, exception, "AffectedHistory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
            max_id = stream.readInt32(exception);
            just_clear = stream.readBool(exception);
            revoke = stream.readBool(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, peer);
            stream.writeInt32(max_id);
            stream.writeBool(just_clear);
            stream.writeBool(revoke);
        }
    }

    public static class DeleteMessagesRequest extends TlObject {
        public static final int constructor = 0x5d7a3e2f;
        public ArrayList<Integer> id = new ArrayList<>();
        public boolean revoke;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(AffectedHistory.class, constructor), stream, constructor, exception, "AffectedHistory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = readList(stream, exception, READ_INT);
            revoke = stream.readBool(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeList(stream, id, WRITE_INT);
            stream.writeBool(revoke);
        }
    }

    public static class ToggleDialogPinRequest extends TlObject {
        public static final int constructor = 0x3289be6a;
        public InputPeer peer;
        public boolean pinned;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
            pinned = stream.readBool(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, peer);
            stream.writeBool(pinned);
        }
    }

    public static class UpdateNotifySettingsRequest extends TlObject {
        public static final int constructor = 0x7b6f21c8;
        public InputPeer peer;
        public int mute_until;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
            mute_until = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, peer);
            stream.writeInt32(mute_until);
        }
    }

    public static class RegisterDeviceRequest extends TlObject {
        public static final int constructor = 0x68976c6f;
        public int token_type;
        public String token;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            token_type = stream.readInt32(exception);
            token = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(token_type);
            stream.writeString(token);
        }
    }

    public static class GetStateRequest extends TlObject {
        public static final int constructor = 0x2d28c4e1;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(UpdatesStateShort.class, constructor), stream, constructor, exception, "UpdatesStateShort");
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class GetDifferenceRequest extends TlObject {
        public static final int constructor = 0x25939651;
        public int pts;
        public int date;
        public int qts;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(Updates.class, constructor), stream, constructor, exception, "Updates");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            pts = stream.readInt32(exception);
            date = stream.readInt32(exception);
            qts = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(pts);
            stream.writeInt32(date);
            stream.writeInt32(qts);
        }
    }

    public static class UpdateReadHistoryInbox extends UpdateBase {
        public static final int constructor = 0x0a8e3f6b;
        public int max_id;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            max_id = stream.readInt32(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeInt32(max_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UpdateReadHistoryOutbox extends UpdateReadHistoryInbox {
        public static final int constructor = 0x2f2f21bf;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UpdateDeleteMessages extends UpdateBase {
        public static final int constructor = 0x4a4e2a1d;
        public ArrayList<Integer> messages = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            messages = readList(stream, exception, READ_INT);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            writeList(stream, messages, WRITE_INT);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    /** A user calls this account: the call's request, its user being the caller. */
    public static class UpdatePhoneCall extends UpdateBase {
        public static final int constructor = 0xab0f6b1e;
        public TLRPCCallRequest call;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            call = read(TLRPCCallRequest.class, stream, exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            writeObject(stream, call);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class UpdateUserStatus extends UpdateBase {
        public static final int constructor = 0x1bfbd823;
        public int user_id;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            super.readParams(stream, exception);
            user_id = stream.readInt32(exception);
        }

        @Override
        void writeBody(SerializedStream stream) {
            super.writeBody(stream);
            stream.writeInt32(user_id);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeBody(stream);
        }
    }

    public static class GetFullChatRequest extends TlObject {
        public static final int constructor = 0x3b831c66;
        public int chat_id;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatFullResponse.class, constructor), stream, constructor, exception, "ChatFullResponse");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
        }
    }

    public static class ChatFullResponse extends TlObject {
        public static final int constructor = 0xe5d7d19c;
        public ChatFull full_chat;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            full_chat = read(ChatFull.class, stream, exception);
            chats = readList(stream, exception, (s, x) -> read(Chat.class, s, x));
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, full_chat);
            writeList(stream, chats, TLRPC::writeObject);
            writeList(stream, users, TLRPC::writeObject);
        }
    }

    // ---- files: upload in parts, media messages, download by parts

    public static class InputFile extends TlObject {
        public static final int constructor = 0x6b8e2a04;
        public long id;
        public int parts;
        public String name;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = stream.readInt64(exception);
            parts = stream.readInt32(exception);
            name = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(id);
            stream.writeInt32(parts);
            stream.writeString(name);
        }
    }

    public static class SaveFilePartRequest extends TlObject {
        public static final int constructor = 0x4d7a6e21;
        public long file_id;
        public int file_part;
        public byte[] bytes;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            file_id = stream.readInt64(exception);
            file_part = stream.readInt32(exception);
            bytes = stream.readByteArray(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(file_id);
            stream.writeInt32(file_part);
            stream.writeByteArray(bytes);
        }
    }

    public static class SendMediaRequest extends TlObject {
        public static final int constructor = 0x7c1a3f58;
        public InputPeer peer;
        public String message;
        public long random_id;
        public int reply_to_msg_id;
        public InputFile file;
        public boolean photo;
        public String mime_type;
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();
        public long grouped_id;
        /** A document the server already holds (a sticker of a set), sent by its id instead of a file. */
        public InputDocument document;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
            message = stream.readString(exception);
            random_id = stream.readInt64(exception);
            reply_to_msg_id = stream.readInt32(exception);
            file = read(InputFile.class, stream, exception);
            photo = stream.readBool(exception);
            mime_type = stream.readString(exception);
            attributes = readList(stream, exception, (s, x) -> read(DocumentAttribute.class, s, x));
            grouped_id = stream.readInt64(exception);
            document = read(InputDocument.class, stream, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, peer);
            stream.writeString(message);
            stream.writeInt64(random_id);
            stream.writeInt32(reply_to_msg_id);
            writeObject(stream, file);
            stream.writeBool(photo);
            stream.writeString(mime_type);
            writeList(stream, attributes, TLRPC::writeObject);
            stream.writeInt64(grouped_id);
            writeObject(stream, document);
        }
    }

    /** Sends a contact card (the user's id, phone and name) to a peer; answered like a sent message. */
    public static class SendContactRequest extends TlObject {
        public static final int constructor = 0x5e2c8a71;
        public InputPeer peer;
        public long random_id;
        public int reply_to_msg_id;
        public int user_id;
        public String phone_number;
        public String first_name;
        public String last_name;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
            random_id = stream.readInt64(exception);
            reply_to_msg_id = stream.readInt32(exception);
            user_id = stream.readInt32(exception);
            phone_number = stream.readString(exception);
            first_name = stream.readString(exception);
            last_name = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, peer);
            stream.writeInt64(random_id);
            stream.writeInt32(reply_to_msg_id);
            stream.writeInt32(user_id);
            stream.writeString(phone_number);
            stream.writeString(first_name);
            stream.writeString(last_name);
        }
    }

    /** Sends a place (its point, name and address) to a peer; answered like a sent message. */
    public static class SendVenueRequest extends TlObject {
        public static final int constructor = 0x3d7c5e19;
        public InputPeer peer;
        public long random_id;
        public int reply_to_msg_id;
        public GeoPoint geo;
        public String title;
        public String address;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
            random_id = stream.readInt64(exception);
            reply_to_msg_id = stream.readInt32(exception);
            geo = read(GeoPoint.class, stream, exception);
            title = stream.readString(exception);
            address = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, peer);
            stream.writeInt64(random_id);
            stream.writeInt32(reply_to_msg_id);
            writeObject(stream, geo);
            stream.writeString(title);
            stream.writeString(address);
        }
    }

    public static class GetFileRequest extends TlObject {
        public static final int constructor = 0x2e1bd7f3;
        public long id;
        public int offset;
        public int limit;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(FilePart.class, constructor), stream, constructor, exception, "FilePart");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = stream.readInt64(exception);
            offset = stream.readInt32(exception);
            limit = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(id);
            stream.writeInt32(offset);
            stream.writeInt32(limit);
        }
    }

    public static class FilePart extends TlObject {
        public static final int constructor = 0x096a18d5;
        public byte[] bytes;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            bytes = stream.readByteArray(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeByteArray(bytes);
        }
    }

    /** Finds the user or chat of a username; answered with them (both lists empty: nobody has it). */
    public static class ResolveUsernameRequest extends TlObject {
        public static final int constructor = 0xf93ccba3;
        public String username;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatsAndUsers.class, constructor), stream, constructor, exception, "ChatsAndUsers");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            username = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeString(username);
        }
    }

    public static class BlockRequest extends TlObject {
        public static final int constructor = 0x332b49fc;
        public InputUser id;
        public boolean block;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = read(InputUser.class, stream, exception);
            block = stream.readBool(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, id);
            stream.writeBool(block);
        }
    }

    /** Asks for the users this account has blocked; answered with them (no chats). */
    public static class GetBlockedRequest extends TlObject {
        public static final int constructor = 0xf57c350f;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChatsAndUsers.class, constructor), stream, constructor, exception, "ChatsAndUsers");
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
        }
    }

    /** Makes a member an admin of the group with the rights given (none: a plain member again); answered with the updates that carry the group. */
    public static class EditChatAdminRequest extends TlObject {
        public static final int constructor = 0x70f893ba;
        public int chat_id;
        public InputUser user_id;
        public ChatAdminRights admin_rights;
        public String rank = "";

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
            user_id = read(InputUser.class, stream, exception);
            admin_rights = ChatAdminRights.parse(stream, stream.readInt32(exception), exception);
            rank = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
            writeObject(stream, user_id);
            writeObject(stream, admin_rights);
            stream.writeString(rank == null ? "" : rank);
        }
    }

    /** Sets what one member of the group may not do (view_messages: removed from it); answered with the updates that carry the group. */
    public static class EditChatBannedRequest extends TlObject {
        public static final int constructor = 0x96e6cd81;
        public int chat_id;
        public InputUser user_id;
        public ChatBannedRights banned_rights;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
            user_id = read(InputUser.class, stream, exception);
            banned_rights = ChatBannedRights.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
            writeObject(stream, user_id);
            banned_rights.serializeToStream(stream);
        }
    }

    // ------------------------------------------------------------------ group management (manage screen, info editor)

    /** Renames a group; answered with the updates that carry the group. */
    public static class EditChatTitleRequest extends TlObject {
        public static final int constructor = 0x3d3e5a21;
        public int chat_id;
        public String title;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
            title = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
            stream.writeString(title);
        }
    }

    /** Sets a group's description; answered with a Bool. */
    public static class EditChatAboutRequest extends TlObject {
        public static final int constructor = 0x3d3e5a22;
        public int chat_id;
        public String about;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
            about = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
            stream.writeString(about);
        }
    }

    /**
     * Turns one of a group's switches on or off (SETTING_*): members may invite, admins sign their
     * posts, admins may mention everyone; answered with the updates that carry the group.
     */
    public static class ToggleChatSettingRequest extends TlObject {
        public static final int constructor = 0x3d3e5a23;
        public static final int SETTING_DEMOCRACY = 1;
        public static final int SETTING_SIGNATURES = 2;
        public static final int SETTING_ADMIN_AT_ALL = 3;
        public int chat_id;
        public int setting;
        public boolean enabled;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
            setting = stream.readInt32(exception);
            enabled = stream.readBool(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
            stream.writeInt32(setting);
            stream.writeBool(enabled);
        }
    }

    /** Gives a group a public username (empty: private again); answered with the updates that carry the group. */
    public static class ChannelUpdateUsernameRequest extends TlObject {
        public static final int constructor = 0x3d3e5a24;
        public InputChannel channel;
        public String username;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ChannelKeyResult.class, constructor), stream, constructor, exception, "ChannelKeyResult");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            channel = read(InputChannel.class, stream, exception);
            username = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, channel);
            stream.writeString(username);
        }
    }

    /** Asks whether the group may become a group at a place; answered with a Bool. */
    public static class CheckGeoChatRequest extends TlObject {
        public static final int constructor = 0x3d3e5a25;
        public InputPeer peer;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(InputPeer.class, stream, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, peer);
        }
    }

    /** The creator disbands the group: it is gone for every member; answered with a Bool. */
    public static class DeleteChatRequest extends TlObject {
        public static final int constructor = 0x3d3e5a26;
        public int chat_id;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(ActionFactory.class, constructor), stream, constructor, exception, "ActionFactory");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            chat_id = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(chat_id);
        }
    }

    /** The stories the user can see: of the contacts (and the own) in the main or the hidden list. */
    public static class GetAllStoriesRequest extends TlObject {
        public static final int constructor = 0x5a3c81e7;
        public boolean hidden;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return finish(extra(AllStories.class, constructor), stream, constructor, exception, "AllStories");
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            hidden = stream.readBool(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            stream.writeBool(hidden);
        }
    }

    /** The peers with stories, each with its story ids, and the users they name. */
    public static class AllStories extends TlObject {
        public static final int constructor = 0x2e9d47b1;
        public ArrayList<PeerStories> peer_stories = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer_stories = readList(stream, exception, (s, x) -> read(PeerStories.class, s, x));
            users = readList(stream, exception, (s, x) -> read(User.class, s, x));
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeList(stream, peer_stories, TLRPC::writeObject);
            writeList(stream, users, TLRPC::writeObject);
        }
    }

    /** One peer's stories: their ids, oldest first, and the date of the newest. */
    public static class PeerStories extends TlObject {
        public static final int constructor = 0x71c0d6a4;
        public Peer peer;
        public ArrayList<Integer> stories = new ArrayList<>();
        public int date;
        /** Each story's picture, in the order of stories (volume_id 0: none). */
        public ArrayList<FileLocation> pictures = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = read(Peer.class, stream, exception);
            stories = readList(stream, exception, READ_INT);
            date = stream.readInt32(exception);
            pictures = readList(stream, exception, (s, x) -> read(FileLocation.class, s, x));
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructor);
            writeObject(stream, peer);
            writeList(stream, stories, WRITE_INT);
            stream.writeInt32(date);
            writeList(stream, pictures, TLRPC::writeObject);
        }
    }
}
