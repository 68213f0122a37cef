package org.welnovel.ui.wallet.model

/**
 * 扫码支付请求
 */
data class QrCodeTransferReq(var pwd: String = "",
						   //密码
                           var pubkeyid: Int = 0,
						   //钱包id
                           var amount: String = "",
						   //扫码支付金额
                           var coin_type: String = "",
						   //扫码支付币种
                           var guid: String = "",
						   //二维码内guid
                           var username: String = "",

                           var dedup: Long = 0,
        //二维码内时间戳
                           var payType: String = "",
						   var origin: String = ""
	// wallet转帐备注
) : LangRequest()
