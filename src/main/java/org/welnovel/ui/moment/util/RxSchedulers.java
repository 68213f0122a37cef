package org.welnovel.ui.moment.util;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Schedulers for Rx chains: work on an io thread, results on the main thread. */
public final class RxSchedulers {

    private RxSchedulers() {
    }

    /** Subscribes (does the work) on an io thread. */
    public static <T> ObservableTransformer<T, T> io() {
        return upstream -> upstream.subscribeOn(Schedulers.io());
    }

    /** Delivers the results on the main thread. */
    public static <T> ObservableTransformer<T, T> mainThread() {
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes on a reply whose code is 0; any other code ends the chain with an error whose message
     * is that code.
     */
    public static <T extends org.welnovel.ui.wallet.model.BaseResponse> Observable<T> handleResult(Observable<T> upstream) {
        return upstream.flatMap(result -> result.getCode() == 0 ? Observable.just(result)
                : Observable.<T>error(new Exception(String.valueOf(result.getCode()))));
    }
}
