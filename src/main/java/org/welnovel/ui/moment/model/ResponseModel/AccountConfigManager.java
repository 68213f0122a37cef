package org.welnovel.ui.moment.model.ResponseModel;

/** A reply BaseResponse.parse reads into this type: its message and result code. */
public class AccountConfigManager extends BaseResponse {
}
