package functions;

import io.reactivex.functions.Consumer;

/**
 * A consumer of any emitted value, for Rx subscriptions that ignore what they receive.
 */
public interface ObjectConsumer extends Consumer<Object> {

    @Override
    void accept(Object object);
}
