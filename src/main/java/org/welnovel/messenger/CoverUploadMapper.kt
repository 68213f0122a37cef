package org.welnovel.messenger

import io.reactivex.ObservableSource
import org.welnovel.ui.moment.db.dbmodel.CoverDM
import srv.operating.service.OperatingStub
import srv.upload.model.UploadResult

internal class CoverUploadMapper(
    private val coverDM: CoverDM,
    private val owner: MomentsProtoController
) : (UploadResult) -> ObservableSource<out OperatingStub> {
    override fun invoke(it: UploadResult): ObservableSource<out OperatingStub> {
        // Stores the uploaded file id on coverDM, because CoverChangedHandler later saves the
        // cover file under this coverKey.
        coverDM.coverKey = it.fid
        FileLog.logDebug(owner.logTag, "cover uploaded:" + it.fid)
        return owner.callStub(owner.getStub())
    }
}
