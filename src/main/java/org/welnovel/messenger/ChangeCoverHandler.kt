/*
 * Starts a cover change for the given label: it looks up the cover request builder, saves the
 * task, and then chains several steps. The chain gets an upload stub, uploads the file, switches
 * to an operating stub and calls changeCover. The response or error reaches CoverChangedHandler or
 * CoverErrorHandler on the Android main thread.
 */
package org.welnovel.messenger

import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import org.welnovel.ui.moment.db.dbmodel.CoverChangeTaskDM
import org.welnovel.ui.moment.db.dbmodel.CoverDM

internal class ChangeCoverHandler(
    private val owner: MomentsProtoController,
    private val coverChangeTask: CoverChangeTaskDM,
    private val file: File,
    private val allocate: Int,
    private val coverDM: CoverDM,
    private val onSuccess: () -> Unit
) : (String) -> Unit {
    override fun invoke(label: String) {
        val request = owner.lookupMoment(label)

        // The task is saved before the chain starts, so it is stored even if the upload later
        // fails.
        owner.saveCoverChange(coverChangeTask)

        owner.callStub(owner.getUploader())
            .flatMap(UploadFileMapper(owner, file, allocate, label))
            .flatMap(CoverUploadMapper(coverDM, owner))
            .map(CoverRequestMapper(request))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(owner.createObserver())
            .subscribe(
                CoverChangedHandler(owner, coverChangeTask, coverDM, file, onSuccess),
                CoverErrorHandler(owner, coverChangeTask)
            )
    }
}
