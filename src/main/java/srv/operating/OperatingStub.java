package srv.operating;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.stub.ClientCalls;
import srv.GrpcJson;

/** Client of the moments operating service: publish a moment, read a link. Calls block. */
public class OperatingStub {

    public static final String SERVICE = "srv.operating.Operating";
    public static final MethodDescriptor<SendRequest, SendResponse> SEND =
            GrpcJson.method(SERVICE, "send", MethodDescriptor.MethodType.UNARY, SendRequest.class, SendResponse.class);
    public static final MethodDescriptor<UrlParseRequest, UrlParseResult> PARSE_URL =
            GrpcJson.method(SERVICE, "parseUrl", MethodDescriptor.MethodType.UNARY, UrlParseRequest.class, UrlParseResult.class);

    private final Channel channel;
    private final CallOptions options;

    public OperatingStub(Channel channel, CallOptions options) {
        this.channel = channel;
        this.options = options;
    }

    public SendResponse send(SendRequest request) {
        return ClientCalls.blockingUnaryCall(channel, SEND, options, request);
    }

    public UrlParseResult parseUrl(UrlParseRequest request) {
        return ClientCalls.blockingUnaryCall(channel, PARSE_URL, options, request);
    }
}
