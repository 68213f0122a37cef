package srv;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import io.grpc.MethodDescriptor;

/**
 * The moments services' messages travel as JSON: each method of a service is a gRPC
 * MethodDescriptor whose marshaller writes and reads the message class with Gson. The app's stubs
 * and the stand-in server build their methods here, so both sides agree on names and shapes.
 */
public final class GrpcJson {

    private static final Gson gson = new Gson();

    private GrpcJson() {
    }

    public static <T> MethodDescriptor.Marshaller<T> marshaller(final Class<T> type) {
        return new MethodDescriptor.Marshaller<T>() {
            @Override
            public InputStream stream(T value) {
                return new ByteArrayInputStream(gson.toJson(value).getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public T parse(InputStream stream) {
                return gson.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), type);
            }
        };
    }

    public static <Req, Resp> MethodDescriptor<Req, Resp> method(String service, String name, MethodDescriptor.MethodType type,
                                                                 Class<Req> request, Class<Resp> response) {
        return MethodDescriptor.<Req, Resp>newBuilder()
                .setType(type)
                .setFullMethodName(MethodDescriptor.generateFullMethodName(service, name))
                .setRequestMarshaller(marshaller(request))
                .setResponseMarshaller(marshaller(response))
                .build();
    }
}
