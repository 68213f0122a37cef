package srv.contact;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.stub.ClientCalls;
import srv.GrpcJson;
import srv.contact.ContactManager.ContactSettings;
import srv.contact.ContactManager.SettingResponse;

/** Client of the moments contact service: a user's moments privacy settings. Calls block. */
public class ContactStub {

    public static final String SERVICE = "srv.contact.Contact";
    public static final MethodDescriptor<ContactSettings, SettingResponse> QUERY_SETTINGS =
            GrpcJson.method(SERVICE, "querySettings", MethodDescriptor.MethodType.UNARY, ContactSettings.class, SettingResponse.class);
    public static final MethodDescriptor<ContactSettings, SettingResponse> UPDATE_SETTINGS =
            GrpcJson.method(SERVICE, "updateSettings", MethodDescriptor.MethodType.UNARY, ContactSettings.class, SettingResponse.class);

    private final Channel channel;
    private final CallOptions options;

    public ContactStub(Channel channel, CallOptions options) {
        this.channel = channel;
        this.options = options;
    }

    /** The settings of the user the request names (only its userId counts). */
    public SettingResponse querySettings(ContactSettings request) {
        return ClientCalls.blockingUnaryCall(channel, QUERY_SETTINGS, options, request);
    }

    public SettingResponse updateSettings(ContactSettings request) {
        return ClientCalls.blockingUnaryCall(channel, UPDATE_SETTINGS, options, request);
    }
}
