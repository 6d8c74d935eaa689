/*
 * Describes a Gson-mapped response whose payload type is the nested Info, so the base class is
 * parameterised with Info and the JSON keys "appFirstPage" and "isNativeNav" land in Info's two
 * fields.
 */
package com.norvaza.app.model;

import com.google.gson.annotations.SerializedName;

public class AppInfoResponse extends BaseResponse<AppInfoResponse.Info> {

    public static class Info {
        @SerializedName("appFirstPage")
        private String appFirstPage;
        /**
         * The annotation fixes the JSON key as "isNativeNav" independent of the Java field name,
         * while the accessors drop the "is" prefix in the setter as setNativeNav.
         */
        @SerializedName("isNativeNav")
        private boolean isNativeNav;

        public String getAppFirstPage() {
            return appFirstPage;
        }

        public void setAppFirstPage(String appFirstPage) {
            this.appFirstPage = appFirstPage;
        }

        public boolean isNativeNav() {
            return isNativeNav;
        }

        public void setNativeNav(boolean nativeNav) {
            isNativeNav = nativeNav;
        }

    }

}
