/*
 * Generic open holder of a nullable result, with a requestID defaulting to -1.
 */
package org.welnovel.ui.wallet.model

import common.ExtraData

open class RequestResult<T> (var data: T?, var requestID: Int = -1) : ExtraData
