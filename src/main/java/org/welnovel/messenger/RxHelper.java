/*
 * Turns a stream of strings into a stream of MomentsEntity by passing the whole upstream
 * observable, through compose, to MomentsProtoController.startRequest with the given controller.
 */
package org.welnovel.messenger;

import io.reactivex.Observable;

public final class RxHelper {
    public static Observable<MomentsEntity> mapToUser(MomentsProtoController controller,
                                                Observable<String> result) {
        return result.compose(response -> MomentsProtoController.startRequest(controller, response));
    }


}
