package org.welnovel.tgnet;

import android.text.TextUtils;

import java.io.Serializable;
import org.welnovel.messenger.UserDetailInfo;
import org.welnovel.messenger.UserNameInfo;
import org.welnovel.ui.redpacket.jsondata.RedPacketResult;

// Nested request, response and update types for red packets, contacts, user profiles
// and update states, with their parsing and serialising code.
public class ApiTypes {

    //wallet
    public static class UpdateGetRpm extends TLRPC.UpdateBase {
        public static int constructorId = -1077193131;

        public TLRPC.CaptchaAnswer data;
        public RedPacketResult getResult;

        public static UpdateGetRpm parse(SerializedStream stream, int constructor, boolean exception) {
            if (UpdateGetRpm.constructorId == constructor) {
                UpdateGetRpm result = new UpdateGetRpm();
                result.readParams(stream, exception);
                return result;
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_updateGetRpm", constructor));
            } else {
                return null;
            }
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The nested answer carries JSON in its data field, and getResult is derived from it.
            // writeTo emits only data, so getResult is rebuilt on every read.
            data = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            getResult = RedPacketResult.fromJson(data.data);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(UpdateGetRpm.constructorId);
            data.writeTo(stream);
        }
    }

    public static class UpdateGetRpmV2 extends TLRPC.UpdateBase {
        public static int constructorId = 1898710832;

        public TLRPC.CaptchaAnswer data;
        public org.welnovel.ui.redpacket.jsondata.RedPacketJsonData.RedPacketItem getResult;

        public static UpdateGetRpmV2 parse(SerializedStream stream, int constructor, boolean exception) {
            if (UpdateGetRpmV2.constructorId == constructor) {
                UpdateGetRpmV2 result = new UpdateGetRpmV2();
                result.readParams(stream, exception);
                return result;
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_updateGetRpm_v2", constructor));
            } else {
                return null;
            }
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // Same layout as UpdateGetRpm, but the JSON is read as a RedPacketItem.
            data = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            getResult = org.welnovel.ui.redpacket.jsondata.RedPacketJsonData.RedPacketItem.fromJson(data.data);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(UpdateGetRpmV2.constructorId);
            data.writeTo(stream);
        }
    }

    public static class RedPacketInfo extends TlObject {
        public static int constructorId = 1502263312;
        public TLRPC.CaptchaAnswer redpackt;
        public int flag;
        public int type;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The order is flag, type, then the nested answer with its own constructor. writeTo
            // keeps the same order.
            flag = stream.readInt32(exception);
            type = stream.readInt32(exception);
            redpackt = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(RedPacketInfo.constructorId);
            stream.writeInt32(flag);
            stream.writeInt32(type);
            redpackt.writeTo(stream);
        }

        /**
         * A RedPacketInfo request is answered with an UpdateGetRpmV2.
         */
        @Override
        public UpdateGetRpmV2 readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return UpdateGetRpmV2.parse(stream, constructor, exception);
        }
    }


    public static class RedPacketGetResult extends TlObject {
        public static int constructorId = -2065068786;
        public TLRPC.CaptchaAnswer redpacket;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            redpacket = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(RedPacketGetResult.constructorId);
            redpacket.writeTo(stream);
        }

        /**
         * A RedPacketGetResult request is answered with an UpdateGetRpm.
         */
        @Override
        public UpdateGetRpm readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return UpdateGetRpm.parse(stream, constructor, exception);
        }

    }

    //根据userid 获取昵称、性别
    public static class UserFullInfo extends TlObject implements Serializable {
        public static int constructorId = -1253402933;
        public TLRPC.UserFull user_full;
        public TLRPC.CaptchaAnswer data;
        public UserDetailInfo userDetailInfo = new UserDetailInfo(0L, 0, 2, "");
        public UserNameInfo userNameInfo = new UserNameInfo("", "", "", "", "");

        public static UserFullInfo parse(SerializedStream stream, int constructor, boolean exception, boolean minforMimx) {
            // Parses the user record followed by a JSON-carrying answer. A wrong constructor
            // throws only when exception is true and otherwise returns null.
            if (constructorId == constructor) {
                UserFullInfo result = new UserFullInfo();
                result.readFields(stream, exception, minforMimx);
                return result;
            }
            if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in TL_userFull", constructor));
            }
            return null;
        }

        public void readFields(SerializedStream stream, boolean exception, boolean minforMimx) {
            user_full = TLRPC.UserFull.deserialize(stream, stream.readInt32(exception), exception, minforMimx);
            data = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            // Profile JSON is applied only when data is present and non-empty and user_full
            // parsed. Otherwise the defaults from the field initialisers remain: gender 2 and
            // empty name strings.
            if (data != null && !TextUtils.isEmpty(data.data) && user_full != null) {
                // A Gson failure is logged and swallowed. Any fields assigned before the failure
                // keep their new values, and later ones keep their defaults.
                try {
                    userDetailInfo = new com.google.gson.Gson().fromJson(data.data, UserDetailInfo.class);
                    // A JSON body with no gender key falls back to gender 2, the same value the
                    // default UserDetailInfo uses.
                    if (!data.data.contains("gender")) {
                        userDetailInfo.setGender(2);
                    }
                    userNameInfo = new com.google.gson.Gson().fromJson(data.data, UserNameInfo.class);
                    // Missing name keys come back as null from Gson. They are normalised to empty
                    // strings so readers never see null first or last names.
                    if (userNameInfo.getFirstNameValue() == null) {
                        userNameInfo.setFirstName("");
                    }
                    if (userNameInfo.getLastNameValue() == null) {
                        userNameInfo.setLastName("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
    /*更新好友资料*/

    public static class UpdateProfileRequest extends TlObject {
        public static int constructorId = -714068099;
        public int flags;
        public String first_name;
        public String last_name;
        public String about;
        public TLRPC.CaptchaAnswer data;
        public boolean syncAbout2Moment; // 同步到朋友圈


        /**
         * The response to a profile update is a User.
         */
        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.User.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            // flags is only ever ORed into here, so bits a caller set beforehand stay set and
            // their fields are written too. Bit 1 is first_name, 2 is last_name, 4 is about and 8
            // is syncAbout2Moment, which carries no payload. For example, first_name and about set
            // with flags 0 gives flags 5: first_name, then about, then data.
            stream.writeInt32(constructorId);
            if (first_name != null) {
                flags |= 1;
            }
            if (last_name != null) {
                flags |= 2;
            }
            if (about != null) {
                flags |= 1 << 2;
            }
            if (syncAbout2Moment) {
                flags |= 1 << 3;
            }
            stream.writeInt32(flags);
            if ((flags & 1) != 0) {
                stream.writeString(first_name);
            }
            if ((flags & 2) != 0) {
                stream.writeString(last_name);
            }
            if ((flags & (1 << 2)) != 0) {
                stream.writeString(about);
            }
            // The trailing data field is always written. An empty CaptchaAnswer stands in when
            // none was set, and it stays assigned to the field afterwards.
            if (data == null) {
                data = new TLRPC.CaptchaAnswer();
            }
            data.writeTo(stream);
        }
    }


    public static class UserPhotoRequest extends TlObject {
        public static int constructorId = -1433029121;
        public TLRPC.InputUser id;
        public boolean updateUserPhoto;


        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            // The minforMimx flag passed down is the inverse of updateUserPhoto, so a photo update
            // parses the user without it.
            return UserFullInfo.parse(stream, constructor, exception, !updateUserPhoto);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            // id must be set before writing. It is written right after the constructor.
            stream.writeInt32(constructorId);
            id.writeTo(stream);
        }
    }

    /**
     * The EmptyUpdate classes carry no payload. Each writes only its constructor id.
     */
    public static class EmptyUpdateA extends TLRPC.EmptyBase {
        public static int constructorId = 304153467;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class EmptyUpdateB extends TLRPC.EmptyBaseAlt {
        public static int constructorId = -118097754;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class EmptyUpdateC extends TLRPC.EmptyBase {
        public static int constructorId = -2104959054;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class EmptyUpdateD extends TLRPC.EmptyBaseAlt {
        public static int constructorId = -1231625620;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Wraps a single ContactApply that carries its own constructor. The contactApply field is null
     * when that constructor is unknown.
     */
    public static class ContactApplyWrapper extends TLRPC.UpdateBase {
        public static int constructorId = -1178522968;
        public ContactApply contactApply;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            contactApply = ContactApply.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            contactApply.writeTo(stream);
        }
    }

    public static class ContactApplyWithSource extends ContactApply {
        public static int constructorId = -49379126;

        /**
         * The field order apply_id, from_id, date, source, source_name must match writeTo exactly.
         */
        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            apply_id = stream.readInt32(exception);
            from_id = stream.readInt32(exception);
            date = stream.readInt32(exception);
            source = stream.readInt32(exception);
            source_name = stream.readString(exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(apply_id);
            stream.writeInt32(from_id);
            stream.writeInt32(date);
            stream.writeInt32(source);
            stream.writeString(source_name);
        }
    }

    public static class ContactApplyBasic extends ContactApply {
        public static int constructorId = 865810855;

        /**
         * This variant carries no source. source stays 0 and source_name stays null after reading.
         */
        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            apply_id = stream.readInt32(exception);
            from_id = stream.readInt32(exception);
            date = stream.readInt32(exception);

        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(apply_id);
            stream.writeInt32(from_id);
            stream.writeInt32(date);

        }
    }

    /**
     * Carries only its constructor. readParams reads nothing, so every field keeps its default.
     */
    public static class ContactApplyEmpty extends ContactApply {
        public static int constructorId = -2109192076;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Shared fields for all contact-apply variants. Which of them travel on the wire depends on
     * the concrete subclass.
     */
    public static class ContactApply extends TlObject {
        public int apply_id;
        public int from_id;
        public int date;
        public int source;
        public String source_name;

        public static ContactApply parse(SerializedStream stream, int constructor, boolean exception) {
            // An unknown constructor yields null and nothing is read, even when exception is true.
            // The caller's stream position is then left just after the constructor.
            ContactApply result = null;
            if (ContactApplyEmpty.constructorId == constructor) {
                result = new ContactApplyEmpty();
            } else if (ContactApplyBasic.constructorId == constructor) {
                result = new ContactApplyBasic();
            } else if (ContactApplyWithSource.constructorId == constructor) {
                result = new ContactApplyWithSource();
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    public static class ApplyUnreadState extends TLRPC.UpdateBase {
        public static int constructorId = 260367195;
        public int max_apply_id;
        public int unread_count;

        /**
         * A response is decoded as any UpdateBase variant.
         */
        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.UpdateBase.deserialize(stream, constructor, exception);

        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            max_apply_id = stream.readInt32(exception);
            unread_count = stream.readInt32(exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(max_apply_id);
            stream.writeInt32(unread_count);
        }
    }

    public static class UpdatesStateContactsApply extends TLRPC.UpdatesStateShort {
        public static int constructorId = 393631888;
        public int apply_id;

        /**
         * A wrong constructor throws when exception is true and otherwise returns null.
         */
        public static UpdatesStateContactsApply parse(SerializedStream stream, int constructor, boolean exception) {
            if (UpdatesStateContactsApply.constructorId == constructor) {
                UpdatesStateContactsApply result = new UpdatesStateContactsApply();
                result.readParams(stream, exception);
                return result;
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_updates_stateContactsApply", constructor));
            } else {
                return null;
            }
        }

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            if (UpdatesStateContactsApply.constructorId == constructor) {
                TLRPC.UpdatesStateShort updatesStateShort = new TLRPC.UpdatesStateShort();
                updatesStateShort.readParams(stream, exception);
                return updatesStateShort;
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_updates_stateContactsApply", constructor));
            } else {
                return null;
            }
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The field order is apply_id, date, unread_count. The inherited date and unread_count
            // share the stream with the new apply_id.
            apply_id = stream.readInt32(exception);
            date = stream.readInt32(exception);
            unread_count = stream.readInt32(exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(apply_id);
            stream.writeInt32(date);
            stream.writeInt32(unread_count);
        }
    }

    /**
     * Sends flags and then the target user. id must be non-null.
     */
    public static class ContactApplyIdRequest extends TlObject {
        public static int constructorId = 1013812892;
        public int flags;
        public TLRPC.InputUser id;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
            id.writeTo(stream);
        }
    }

    /**
     * Holds a single contact id, written after the constructor.
     */
    public static class ContactIdResult extends TLRPC.ContactIdBase {
        public static int constructorId = -983973192;
        public int contact_id;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            contact_id = stream.readInt32(exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(contact_id);
        }
    }

    public static class ContactRequestByUser extends ContactApplyTarget {
        public static int constructorId = 1846556571;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.writeTo(stream);

        }
    }

    public static class ContactRequestByPeerAndUser extends ContactApplyTarget {
        public static int constructorId = 1879830772;

        /**
         * The peer is written before the user. ContactRequestPeerUserB uses the same order under a
         * different constructor.
         */
        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputPeer.writeTo(stream);
            inputUser.writeTo(stream);
        }
    }

    /**
     * Carries only its constructor, with no target fields.
     */
    public static class EmptyContactRequest extends ContactApplyTarget {
        public static int constructorId = -1550263337;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class ContactRequestPeerUserB extends ContactApplyTarget {
        public static int constructorId = 1706461167;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputPeer.writeTo(stream);
            inputUser.writeTo(stream);
        }
    }

    public static class ContactRequestUserA extends ContactApplyTarget {
        public static int constructorId = 189166630;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.writeTo(stream);
        }
    }

    public static class ContactRequestUserB extends ContactApplyTarget {
        public static int constructorId = 275747456;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.writeTo(stream);
        }
    }

    public static class ContactRequestUserC extends ContactApplyTarget {
        public static int constructorId = -1604011804;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.writeTo(stream);
        }
    }

    public static class ContactRequestUserD extends ContactApplyTarget {
        public static int constructorId = 655262060;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.writeTo(stream);
        }
    }

    public static class ContactRequestUserE extends ContactApplyTarget {
        public static int constructorId = 1554328540;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.writeTo(stream);
        }
    }

    /**
     * Target of a contact application. The strings default to empty rather than null. Each
     * subclass writes only inputUser, or inputPeer followed by inputUser, so those must be set for
     * the variant in use.
     */
    public static abstract class ContactApplyTarget extends TlObject {
        public TLRPC.InputUser inputUser;
        public TLRPC.InputPeer inputPeer;
        public String phone = "";
        public String username = "";
        public String qr = "";
        public String link = "";
    }

    public static class ContactApplyFromRequest extends TlObject {
        public static int constructorId = -184945792;
        public String source = "";

        public ContactApplyTarget contactApplyFrom;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            // source is written before the target and defaults to an empty string.
            // contactApplyFrom must be non-null.
            stream.writeInt32(constructorId);
            stream.writeString(source);
            contactApplyFrom.writeTo(stream);
        }
    }

    /**
     * Removes the application given by apply_id. The reply is decoded as a User.
     */
    public static class ContactApplyRemove extends TlObject {
        public static int constructorId = 272752414;
        public int apply_id;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.User.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(apply_id);
        }
    }

    public static class PhoneVectorRequest extends TlObject {
        public static int constructorId = -498524754;
        public String phone;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            TLRPC.ObjectVector result = null;
            // Only a vector constructor is understood. Anything else returns null without
            // throwing. A count of zero or less gives an empty vector.
            if (TLRPC.ObjectVector.constructorId == constructor) {
                result = new TLRPC.ObjectVector();
                // Each element carries its own constructor, read just before the User is
                // deserialised.
                for (int count = stream.readInt32(exception); count > 0; count--) {
                    TLRPC.User user = TLRPC.User.deserialize(stream, stream.readInt32(exception), exception);
                    result.objects.add(user);

                }
            }
            return result;
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(phone);
        }
    }


    public static class ContactApplyMaxRequest extends TlObject {
        public static int constructorId = -1319473854;
        public int max_apply_id;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(max_apply_id);
        }
    }

    /**
     * Carries only a date.
     */
    public static class UpdatesStateDate extends UpdatesStateBase {
        public static int constructorId = 1272038938;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            date = stream.readInt32(exception);
        }
    }

    public static class UpdatesStateFull extends UpdatesStateBase {
        public static int constructorId = 975517135;
        public TLRPC.ObjectVector users;
        public TLRPC.ObjectVector other_updates;
        public UpdatesStateContactsApply state;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {

            // Each vector is read only when its constructor matches. On a mismatch those four
            // bytes are still consumed, no count is read and the field stays null.
            if (TLRPC.ObjectVector.constructorId == stream.readInt32(exception)) {
                users = new TLRPC.ObjectVector();
                int count = stream.readInt32(exception);
                for (int a = 0; a < count; a++) {
                    TLRPC.User user = TLRPC.User.deserialize(stream, stream.readInt32(exception), exception);
                    users.objects.add(user);
                }
            }
            if (TLRPC.ObjectVector.constructorId == stream.readInt32(exception)) {
                other_updates = new TLRPC.ObjectVector();
                int count = stream.readInt32(exception);
                for (int a = 0; a < count; a++) {
                    TLRPC.UpdateBase update = TLRPC.UpdateBase.deserialize(stream, stream.readInt32(exception), exception);
                    other_updates.objects.add(update);
                }
            }
            // The state block comes last in the stream. UpdatesStateContactsApply.parse throws on
            // a wrong constructor when exception is true and returns null otherwise.
            state = UpdatesStateContactsApply.parse(stream, stream.readInt32(exception), exception);
        }
    }

    public static class UpdatesStateBase extends TLRPC.ChannelKeyResult {
        /**
         * Chooses the full or date-only variant by constructor. Anything else returns null without
         * reading further.
         */
        public static UpdatesStateBase parse(SerializedStream stream, int constructor, boolean exception) {
            UpdatesStateBase result = null;
            if (UpdatesStateFull.constructorId == constructor) {
                result = new UpdatesStateFull();
            } else if (UpdatesStateDate.constructorId == constructor) {
                result = new UpdatesStateDate();
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            TlObject result = null;
            if (UpdatesStateFull.constructorId == constructor) {
                result = new UpdatesStateFull();
            } else if (UpdatesStateDate.constructorId == constructor) {
                result = new UpdatesStateDate();
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return null;
        }
    }

    public static class ContactApplyLimit extends TlObject {
        public static int constructorId = -1406184044;
        public int apply_id;
        public int total_limit;
        public int date;

        /**
         * The reply is either a full or a date-only updates state.
         */
        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return UpdatesStateBase.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(apply_id);
            stream.writeInt32(total_limit);
            stream.writeInt32(date);
        }
    }


    /**
     * Reads flags into the inherited field, then a Peer with its own constructor. No writeTo is
     * defined here.
     */
    public static class PeerContactApply extends TLRPC.UpdateBase {
        public static int constructorId = 104679483;
        public TLRPC.Peer peer;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            peer = TLRPC.Peer.deserialize(stream, stream.readInt32(exception), exception);
        }
    }

    /**
     * peer must be non-null. The reply is decoded by ActionFactory.
     */
    public static class PeerRequest extends TlObject {
        public static int constructorId = 186902711;
        public TLRPC.InputPeer peer;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            peer.writeTo(stream);
        }
    }
}
