/*
 * Opens server-streaming calls to the download service. Both methods start the call and return at
 * once; gRPC then hands each DownloadResponse chunk to the caller's observer through onNext and
 * ends with onCompleted or onError. The two calls differ only in request type and method name, and
 * their chunks share one reply class.
 */
package srv.download;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.StreamObserver;
import srv.GrpcJson;

/** Client of the moments download service: a file streams back in chunks. */
public class DownloadStub {

    public static final String SERVICE = "srv.download.Download";
    public static final MethodDescriptor<DownloadRequest, DownloadResponse> DOWNLOAD =
            GrpcJson.method(SERVICE, "download", MethodDescriptor.MethodType.SERVER_STREAMING, DownloadRequest.class, DownloadResponse.class);
    public static final MethodDescriptor<GameDownloadRequest, DownloadResponse> DOWNLOAD_GAME =
            GrpcJson.method(SERVICE, "downloadGame", MethodDescriptor.MethodType.SERVER_STREAMING, GameDownloadRequest.class, DownloadResponse.class);

    private final Channel channel;
    private final CallOptions options;

    public DownloadStub(Channel channel, CallOptions options) {
        this.channel = channel;
        this.options = options;
    }

    /**
     * Each request gets a new ClientCall from channel.newCall, so downloads run independently; the
     * observer must be ready before this runs.
     */
    public void download(DownloadRequest request, StreamObserver<DownloadResponse> responseObserver) {
        ClientCalls.asyncServerStreamingCall(channel.newCall(DOWNLOAD, options), request, responseObserver);
    }

    public void downloadGame(GameDownloadRequest request, StreamObserver<DownloadResponse> responseObserver) {
        ClientCalls.asyncServerStreamingCall(channel.newCall(DOWNLOAD_GAME, options), request, responseObserver);
    }
}
