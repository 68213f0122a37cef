/*
 * Maps each call of the contact service onto gRPC: one static descriptor per method, typed with
 * its request and reply classes from ContactManager, and an instance holding a Channel and
 * CallOptions. Every public method hands its descriptor, those two and the request to gRPC's
 * blocking unary call and returns the one reply. The stub keeps no other state, so its calls need
 * no order.
 */
package srv.contact;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.stub.ClientCalls;
import srv.GrpcJson;
import srv.contact.ContactManager.BlockContactRequest;
import srv.contact.ContactManager.BlockContactResult;
import srv.contact.ContactManager.ContactRecord;
import srv.contact.ContactManager.ContactRequest;
import srv.contact.ContactManager.ContactResponse;
import srv.contact.ContactManager.ContactRpcResult;
import srv.contact.ContactManager.ContactSettings;
import srv.contact.ContactManager.SettingResponse;
import srv.contact.ContactManager.StrangerRequest;

/**
 * Client of the moments contact service: a user's moments privacy settings, a user's moments
 * (lookupContact, getContact), the own contact record, blocking and strangers. Calls block.
 */
public class ContactStub {

    public static final String SERVICE = "srv.contact.Contact";
    /**
     * querySettings and updateSettings use the same request and reply types, so only the method
     * name given here tells them apart; swapping the two descriptors would still compile.
     */
    public static final MethodDescriptor<ContactSettings, SettingResponse> QUERY_SETTINGS =
            GrpcJson.method(SERVICE, "querySettings", MethodDescriptor.MethodType.UNARY, ContactSettings.class, SettingResponse.class);
    public static final MethodDescriptor<ContactSettings, SettingResponse> UPDATE_SETTINGS =
            GrpcJson.method(SERVICE, "updateSettings", MethodDescriptor.MethodType.UNARY, ContactSettings.class, SettingResponse.class);
    /**
     * lookupContact and getContact likewise share ContactRequest and ContactResponse, so the
     * compiler does not catch a mix-up between them either.
     */
    public static final MethodDescriptor<ContactRequest, ContactResponse> LOOKUP_CONTACT =
            GrpcJson.method(SERVICE, "lookupContact", MethodDescriptor.MethodType.UNARY, ContactRequest.class, ContactResponse.class);
    public static final MethodDescriptor<ContactRequest, ContactResponse> GET_CONTACT =
            GrpcJson.method(SERVICE, "getContact", MethodDescriptor.MethodType.UNARY, ContactRequest.class, ContactResponse.class);
    public static final MethodDescriptor<ContactRequest, ContactRecord> QUERY_CONTACT =
            GrpcJson.method(SERVICE, "queryContact", MethodDescriptor.MethodType.UNARY, ContactRequest.class, ContactRecord.class);
    public static final MethodDescriptor<BlockContactRequest, BlockContactResult> BLOCK_CONTACT =
            GrpcJson.method(SERVICE, "blockContact", MethodDescriptor.MethodType.UNARY, BlockContactRequest.class, BlockContactResult.class);
    public static final MethodDescriptor<StrangerRequest, ContactRpcResult> REQUEST_STRANGER =
            GrpcJson.method(SERVICE, "requestStranger", MethodDescriptor.MethodType.UNARY, StrangerRequest.class, ContactRpcResult.class);

    /**
     * Set once in the constructor and used by every call; to call with other options, such as
     * another deadline, build another stub.
     */
    private final Channel channel;
    private final CallOptions options;

    public ContactStub(Channel channel, CallOptions options) {
        this.channel = channel;
        this.options = options;
    }

    /** The settings of the user the request names (only its userId counts). */
    public SettingResponse querySettings(ContactSettings request) {
        // The calling thread waits for the reply; a failed call comes out as a
        // StatusRuntimeException thrown by gRPC, not as a returned value.
        return ClientCalls.blockingUnaryCall(channel, QUERY_SETTINGS, options, request);
    }

    public SettingResponse updateSettings(ContactSettings request) {
        return ClientCalls.blockingUnaryCall(channel, UPDATE_SETTINGS, options, request);
    }

    public ContactResponse lookupContact(ContactRequest request) {
        return ClientCalls.blockingUnaryCall(channel, LOOKUP_CONTACT, options, request);
    }

    /**
     * Same blocking path as lookupContact; to page, a caller reads hasMore and puts the returned
     * lastMomId and lastId into its next request.
     */
    public ContactResponse getContact(ContactRequest request) {
        return ClientCalls.blockingUnaryCall(channel, GET_CONTACT, options, request);
    }

    public ContactRecord queryContact(ContactRequest request) {
        return ClientCalls.blockingUnaryCall(channel, QUERY_CONTACT, options, request);
    }

    public BlockContactResult blockContact(BlockContactRequest request) {
        return ClientCalls.blockingUnaryCall(channel, BLOCK_CONTACT, options, request);
    }

    /**
     * A refusal is not an exception here: a 403 arrives as a normal reply, so callers must check
     * getCode.
     */
    public ContactRpcResult requestStranger(StrangerRequest request) {
        return ClientCalls.blockingUnaryCall(channel, REQUEST_STRANGER, options, request);
    }
}
