/*
 * Given a label, saves the local moment as sending, adds its task id to fids and publishes it from
 * the builder.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM
import srv.schema.MomentResponse

internal class MomentSendStarter(
    private val localMoment: MomentDM,
    private val controller: MomentsProtoController,
    private val momentBuilder: MomentResponse.MomentBuilder,
    private val onError: (Exception) -> Unit,
    private val onPublishSuccess: (MomentDM) -> Unit,
) : Function1<String, Unit> {
    override fun invoke(label: String) {
    	localMoment.isSending = true
    	localMoment.save()
    
    	// start to send out message
    	controller.fids.add(localMoment.taskId)
    	// The task id leaves fids before onPublishSuccess runs, while the error path hands onError
    	// straight through without touching fids.
    	controller.publishMomentFromBuilder(
    			momentBuilder,
    			onSuccess = { finalMoment ->
    				controller.fids.remove(finalMoment.taskId)
    				onPublishSuccess.invoke(finalMoment)
    			},
    			onError = onError,
    			lbl = label,
    			localMoment =localMoment
    	)
    }
}
