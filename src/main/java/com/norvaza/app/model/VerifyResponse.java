package com.norvaza.app.model;

/**
 * Answer of checkAppVersion: the newest version, whether this app should update, and where the
 * update is downloaded.
 */
public class VerifyResponse extends BaseResponse<VerifyResponse.Info> {

    public static class Info {
        private String newVersion;
        private boolean isUpdate;
        private String appUrl;

        public String getNewVersion() {
            return newVersion;
        }

        public boolean getIsUpdate() {
            return isUpdate;
        }

        public String getAppUrl() {
            return appUrl;
        }
    }
}
