/*
 * Defines the two fields shared by response models (msg and rst) and turns a JSON string into the
 * concrete model type picked by a sample instance. The parse method only looks at that sample's
 * runtime type. Gson then builds a fresh object of the matching class from the string.
 */
package org.welnovel.ui.moment.model.ResponseModel;

import com.google.gson.Gson;

import datamodel.ExtraData;

import org.welnovel.ui.moment.model.MomentInfo;
import org.welnovel.ui.moment.model.ProfileInfo;

public class BaseResponse implements ExtraData {
    public String msg;
    public int rst;

    /**
     * The response argument only chooses the target class through the instanceof chain, and its
     * own field values are never read. Checks run top to bottom, so a sample that is an instance
     * of two listed types takes the first match. When nothing matches, including when response is
     * null, the method returns null instead of parsing.
     */
    public static BaseResponse parse(String jsonString, BaseResponse response){
        Gson gson=new Gson();
        if(response instanceof OrderInfo){
            return gson.fromJson(jsonString, OrderInfo.class);
        }else if(response instanceof AddressInfo){
            return gson.fromJson(jsonString, AddressInfo.class);
        }else if(response instanceof UserInfo){
            return gson.fromJson(jsonString, UserInfo.class);
        }else if(response instanceof FastBuyCoinSelectAdapter){
            return gson.fromJson(jsonString, FastBuyCoinSelectAdapter.class);
        }else if (response instanceof OrderDetail){
            return gson.fromJson(jsonString, OrderDetail.class);
        }else if (response instanceof PayType){
            return gson.fromJson(jsonString, PayType.class);
        }else if (response instanceof AccountConfigManager){
            return gson.fromJson(jsonString, AccountConfigManager.class);
        }else if (response instanceof PayInfo){
            return gson.fromJson(jsonString, PayInfo.class);
        }else if (response instanceof NoticeInfo){
            return gson.fromJson(jsonString, NoticeInfo.class);
        }else if (response instanceof MomentInfo){
            return gson.fromJson(jsonString, MomentInfo.class);
        }else if (response instanceof ProfileInfo){
            return gson.fromJson(jsonString, ProfileInfo.class);
        }else if (response instanceof Amount){
            return gson.fromJson(jsonString, Amount.class);
        }
        
        return null;
    }
}
