package org.welnovel.messenger;

import io.reactivex.b0_2;

public final class RxHelper {
    public static b0_2<MomentsEntity> mapToUser(MomentsProtoController controller,
                                                b0_2<String> result) {
        // Each response string goes to MomentsProtoController.startRequest together with the given
        // controller.
        return result.r0(response -> MomentsProtoController.startRequest(controller, response));
    }


}
