package app.utils;

import java.util.function.Consumer;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Future callback that passes the result to one consumer and the failure to the other.
 */
class ConsumerCallback implements FutureCallback {
    private final Consumer onSuccess;
    private final Consumer onFail;

    /**
     * Both consumers must be non-null, because the callbacks call them without a check.
     */
    ConsumerCallback(Consumer onSuccess, Consumer onFail) {
        this.onSuccess = onSuccess;
        this.onFail = onFail;
    }

    @Override
    public void onSuccess(Object result) {
        // Raw types: the result and the Throwable reach the consumers as plain objects, with no
        // cast.
        onSuccess.accept(result);
    }

    @Override
    public void onFailure(Throwable t) {
        onFail.accept(t);
    }
}
