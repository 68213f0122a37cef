/*
 * Binds each operating-service call to gRPC the same way. A static descriptor per method names the
 * call and fixes its request and reply types, and an instance holds the Channel and CallOptions
 * given at construction. Each public method passes these and the request to a blocking unary call
 * and returns the one reply. No state besides the channel and options is kept, so calls may come
 * in any order.
 */
package srv.operating;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.stub.ClientCalls;
import srv.GrpcJson;
import srv.schema.MomentResponse;

/**
 * Client of the moments operating service: publish, list, get and delete moments, read a link,
 * a user's album cover and latest pictures. Calls block.
 */
public class OperatingStub {

    public static final String SERVICE = "srv.operating.Operating";
    public static final MethodDescriptor<SendRequest, SendResponse> SEND =
            GrpcJson.method(SERVICE, "send", MethodDescriptor.MethodType.UNARY, SendRequest.class, SendResponse.class);
    public static final MethodDescriptor<UrlParseRequest, UrlParseResult> PARSE_URL =
            GrpcJson.method(SERVICE, "parseUrl", MethodDescriptor.MethodType.UNARY, UrlParseRequest.class, UrlParseResult.class);
    public static final MethodDescriptor<OperatingRequest, OperatingResult> OPERATE =
            GrpcJson.method(SERVICE, "operate", MethodDescriptor.MethodType.UNARY, OperatingRequest.class, OperatingResult.class);
    public static final MethodDescriptor<MomentQuery, MomentListResponse> QUERY_MOMENTS =
            GrpcJson.method(SERVICE, "queryMoments", MethodDescriptor.MethodType.UNARY, MomentQuery.class, MomentListResponse.class);
    /**
     * queryMoments and getMoment both take a MomentQuery; the first returns a page and the second
     * one moment, so only the descriptor decides the shape of the reply.
     */
    public static final MethodDescriptor<MomentQuery, MomentResponse> GET_MOMENT =
            GrpcJson.method(SERVICE, "getMoment", MethodDescriptor.MethodType.UNARY, MomentQuery.class, MomentResponse.class);
    /**
     * getCover and changeCover share request and reply types; only the method name separates
     * reading the cover from changing it, and the compiler would not catch a swap.
     */
    public static final MethodDescriptor<CoverRequest, CoverResponse> GET_COVER =
            GrpcJson.method(SERVICE, "getCover", MethodDescriptor.MethodType.UNARY, CoverRequest.class, CoverResponse.class);
    public static final MethodDescriptor<CoverRequest, CoverResponse> CHANGE_COVER =
            GrpcJson.method(SERVICE, "changeCover", MethodDescriptor.MethodType.UNARY, CoverRequest.class, CoverResponse.class);
    public static final MethodDescriptor<AlbumRequest, AlbumResponse> GET_ALBUM =
            GrpcJson.method(SERVICE, "getAlbum", MethodDescriptor.MethodType.UNARY, AlbumRequest.class, AlbumResponse.class);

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

    /**
     * A failed call comes out as a StatusRuntimeException from gRPC, while a refusal by the
     * service comes back as an OperatingResult whose code is not 200, so callers must handle both.
     */
    public OperatingResult operate(OperatingRequest request) {
        return ClientCalls.blockingUnaryCall(channel, OPERATE, options, request);
    }

    public MomentListResponse queryMoments(MomentQuery request) {
        return ClientCalls.blockingUnaryCall(channel, QUERY_MOMENTS, options, request);
    }

    public MomentResponse getMoment(MomentQuery request) {
        return ClientCalls.blockingUnaryCall(channel, GET_MOMENT, options, request);
    }

    public CoverResponse getCover(CoverRequest request) {
        return ClientCalls.blockingUnaryCall(channel, GET_COVER, options, request);
    }

    public CoverResponse changeCover(CoverRequest request) {
        return ClientCalls.blockingUnaryCall(channel, CHANGE_COVER, options, request);
    }

    public AlbumResponse getAlbum(AlbumRequest request) {
        return ClientCalls.blockingUnaryCall(channel, GET_ALBUM, options, request);
    }
}
