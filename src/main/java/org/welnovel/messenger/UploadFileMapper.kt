/*
 * Turns an upload stub into a cold observable of upload results. Nothing is uploaded until
 * subscription, when UploadOnSubscribe calls owner.uploadFile with the file, allocate value and
 * label.
 */
package org.welnovel.messenger

import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.io.File
import srv.upload.UploadResult
import srv.upload.UploadStub

internal class UploadFileMapper(
    private val owner: MomentsProtoController,
    private val file: File,
    private val allocate: Int,
    private val label: String
) : (UploadStub) -> ObservableSource<out UploadResult> {
    override fun invoke(stub: UploadStub): ObservableSource<out UploadResult> {
        return Observable.create(UploadOnSubscribe<UploadResult>(owner, stub, file, allocate, label))
    }
}
