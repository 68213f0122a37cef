/*
 * Defines the comment service's four unary methods through GrpcJson, all under one service name,
 * so a full name reads like srv.comment.Comment/addComment. Each method passes its request to
 * gRPC's blockingUnaryCall on the stored channel and options, waits for the answer, and throws
 * StatusRuntimeException if the call fails. The descriptors are public and static, so a server can
 * register the same names and JSON shapes.
 */
package srv.comment;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.stub.ClientCalls;
import srv.GrpcJson;

/**
 * Client of the moments comment service: add and take back comments and votes, list a user's
 * comment notifications, clear them or mark them read. Calls block.
 */
public class CommentStub {

    /**
     * This string is part of every full method name, so client and server must agree on it
     * exactly.
     */
    public static final String SERVICE = "srv.comment.Comment";
    public static final MethodDescriptor<CommentInfo, CommentInfo> ADD_COMMENT =
            GrpcJson.method(SERVICE, "addComment", MethodDescriptor.MethodType.UNARY, CommentInfo.class, CommentInfo.class);
    public static final MethodDescriptor<DeleteCommentRequest, CommentResponse> DELETE_COMMENT =
            GrpcJson.method(SERVICE, "deleteComment", MethodDescriptor.MethodType.UNARY, DeleteCommentRequest.class, CommentResponse.class);
    public static final MethodDescriptor<CommentRequest, CommentMsgListResponse> LIST_COMMENTS =
            GrpcJson.method(SERVICE, "listComments", MethodDescriptor.MethodType.UNARY, CommentRequest.class, CommentMsgListResponse.class);
    public static final MethodDescriptor<CommentQuery, CommentResponse> QUERY =
            GrpcJson.method(SERVICE, "query", MethodDescriptor.MethodType.UNARY, CommentQuery.class, CommentResponse.class);

    private final Channel channel;
    private final CallOptions options;

    /**
     * The same channel and options serve every call. An option such as a deadline therefore
     * applies to all four methods.
     */
    public CommentStub(Channel channel, CallOptions options) {
        this.channel = channel;
        this.options = options;
    }

    public CommentInfo addComment(CommentInfo request) {
        return ClientCalls.blockingUnaryCall(channel, ADD_COMMENT, options, request);
    }

    public CommentResponse deleteComment(DeleteCommentRequest request) {
        return ClientCalls.blockingUnaryCall(channel, DELETE_COMMENT, options, request);
    }

    public CommentMsgListResponse listComments(CommentRequest request) {
        return ClientCalls.blockingUnaryCall(channel, LIST_COMMENTS, options, request);
    }

    public CommentResponse query(CommentQuery request) {
        return ClientCalls.blockingUnaryCall(channel, QUERY, options, request);
    }
}
