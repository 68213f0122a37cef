package srv.upload;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.stub.ClientCalls;

/** Client of the moments upload service, blocking: a request without a file gets a new label. */
public class UploadBlockingStub {

    private final Channel channel;
    private final CallOptions options;

    public UploadBlockingStub(Channel channel, CallOptions options) {
        this.channel = channel;
        this.options = options;
    }

    public UploadResponse upload(UploadRequest request) {
        return ClientCalls.blockingUnaryCall(channel, UploadStub.UPLOAD, options, request);
    }
}
