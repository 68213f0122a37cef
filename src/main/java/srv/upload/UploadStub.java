/*
 * Describes the upload service's three calls once, as static descriptors shared by every stub.
 * UploadBlockingStub uses UPLOAD for its unary call. This class opens a client-streaming call and
 * a bidirectional call on the channel and options it was given.
 */
package srv.upload;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.StreamObserver;
import srv.GrpcJson;

/**
 * Client of the moments upload service, streaming: uploadStream sends one file's chunks and gets
 * its fid when the client half-closes; upload sends chunks and gets the progress of each.
 */
public class UploadStub {

    public static final String SERVICE = "srv.upload.Upload";
    public static final MethodDescriptor<UploadRequest, UploadResponse> UPLOAD =
            GrpcJson.method(SERVICE, "upload", MethodDescriptor.MethodType.UNARY, UploadRequest.class, UploadResponse.class);
    public static final MethodDescriptor<UploadRequest, UploadResult> UPLOAD_STREAM =
            GrpcJson.method(SERVICE, "uploadStream", MethodDescriptor.MethodType.CLIENT_STREAMING, UploadRequest.class, UploadResult.class);
    /**
     * On the server this method is named uploadProgress, while the Java method that opens it is
     * upload.
     */
    public static final MethodDescriptor<UploadRequest, UploadProgress> UPLOAD_PROGRESS =
            GrpcJson.method(SERVICE, "uploadProgress", MethodDescriptor.MethodType.BIDI_STREAMING, UploadRequest.class, UploadProgress.class);

    private final Channel channel;
    private final CallOptions options;

    public UploadStub(Channel channel, CallOptions options) {
        this.channel = channel;
        this.options = options;
    }

    /**
     * Returns the observer used for sending. The caller passes each chunk to onNext and then calls
     * onCompleted, after which the single UploadResult, or an error, arrives on responseObserver.
     */
    public StreamObserver<UploadRequest> uploadStream(StreamObserver<UploadResult> responseObserver) {
        return ClientCalls.asyncClientStreamingCall(channel.newCall(UPLOAD_STREAM, options), responseObserver);
    }

    /**
     * In this bidirectional call, progress messages can arrive on responseObserver while later
     * chunks are still being sent.
     */
    public StreamObserver<UploadRequest> upload(StreamObserver<UploadProgress> responseObserver) {
        return ClientCalls.asyncBidiStreamingCall(channel.newCall(UPLOAD_PROGRESS, options), responseObserver);
    }
}
