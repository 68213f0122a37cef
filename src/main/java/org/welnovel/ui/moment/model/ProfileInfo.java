package org.welnovel.ui.moment.model;

import org.welnovel.ui.moment.model.ResponseModel.BaseResponse;

/** A reply BaseResponse.parse reads into this type: its message and result code. */
public class ProfileInfo extends BaseResponse {
}
