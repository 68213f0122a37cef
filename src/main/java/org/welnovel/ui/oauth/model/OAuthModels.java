/*
 * Groups three response models that extend BaseResponse and override parse in the same way. Each
 * runs the base parse first and then, only if success is true afterwards, copies values from
 * getData() into public fields. Any exception in that copying step sets success to false and code
 * to -1 with a fixed message. Each parse returns this, so a caller can chain it.
 */
package org.welnovel.ui.oauth.model;

/**
 * 其他认证实体类
 */
public class OAuthModels {

    /**
     * 认证应用申请响应实体类
     */
    public static class ApplyAuth extends BaseResponse {

        /**
         * Starts as "" so a failed or skipped parse still leaves non-null strings. The other two
         * models leave their fields null in that case.
         */
        public String sessionId = "";
        public String clientId = "";
        public long expire;

        @Override
        public BaseResponse parse(String jsonStr) {
            // The base parse has to run first, because the next line reads success to decide
            // whether getData() holds fields worth reading.
            super.parse(jsonStr);
            try {
                if (success) {
                    this.sessionId = getData().optString("session_id");
                    this.clientId = getData().optString("client_id");
                    // optLong gives 0 when "expire" is missing or cannot be read as a number, so 0
                    // here means no usable value arrived.
                    this.expire = getData().optLong("expire");
                }
            } catch (Exception e) {
                success = false;
                code = -1;
                message = "err";
                e.printStackTrace();
            }

            return this;
        }

        @Override
        public String toString() {
            // sessionId is printed under the label "id", not under its field name.
            return "ApplyAuth{" +
                    "id='" + sessionId + '\'' +
                    ", clientId='" + clientId + '\'' +
                    ", expire=" + expire +
                    ", success=" + success +
                    ", code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * 第三方应用信息响应实体
     */
    public static class ThirdPartyClient extends BaseResponse{

        public String clientId;
        public String clientName;
        public String clientType;
        public String clientIcon;
        public String redirectUri;//跳转的url
        public String description;//描述

        @Override
        public BaseResponse parse(String jsonStr){
            super.parse(jsonStr);
            try {
                if(success) {
                    this.clientId = getData().optString("client_id");
                    this.clientName = getData().optString("client_name");
                    this.clientType = getData().optString("client_type");
                    this.clientIcon = getData().optString("client_icon");
                    // The value is stored exactly as received, and nothing here checks that it is
                    // a URL.
                    this.redirectUri = getData().optString("redirect_uri");
                    this.description = getData().optString("description");
                }
            } catch (Exception e) {
                success = false;
                code = -1;
                message = "err";
                e.printStackTrace();
            }
            return this;
        }

        @Override
        public String toString() {
            // Unlike ApplyAuth.toString, this omits success, code and message, so a failed parse
            // prints only null fields.
            return "ThirdPartyClient{" +
                    "clientId='" + clientId + '\'' +
                    ", clientName='" + clientName + '\'' +
                    ", clientType='" + clientType + '\'' +
                    ", clientIcon='" + clientIcon + '\'' +
                    ", redirectUuri='" + redirectUri + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * 用户信息实体
     */
    public static class UserInfo extends BaseResponse{
        public String openId;//open_id
        public String username;//username
        public String phone;//phone
        public String countryCode;//country_code
        public String photoUrl;//photo_url

        @Override
        public BaseResponse parse(String jsonStr) {
            super.parse(jsonStr);
            try {
                if(success) {
                    this.openId = getData().optString("open_id");
                    this.username = getData().optString("username");
                    this.phone = getData().optString("phone");
                    this.countryCode = getData().optString("country_code");
                    this.photoUrl = getData().optString("photo_url");
                }
            } catch (Exception e) {
                // Unlike the other two models, this catch prints no stack trace, and it sets
                // message before code.
                success = false;
                message = "解析UserInfo错误";
                code = -1;
            }
            return this;
        }
    }
}
