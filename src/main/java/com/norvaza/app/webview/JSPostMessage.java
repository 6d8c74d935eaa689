/*
 * Holds both directions of the bridge message: the action and data the page sends are read through
 * getters, while result, latLng and wifi are filled through setters for the answer. The JSON keys
 * the tests show, such as action and result, match these field names.
 */
package com.norvaza.app.webview;

/**
 * A message between the page and the app: the page posts it to nativeModule.postMessage as JSON,
 * and the app answers the page with one.
 */
public class JSPostMessage {
    private String action;
    /**
     * Which data fields are set depends on the action; the tests send badge with SetBadge and
     * Logout, uuid with setUUID, loadUrl with StartActivity, usedIn with StartScanner, and user
     * and push with LoginSuccess.
     */
    private DataDTO data;
    private String result;
    private LatLngDTO latLng;
    private WifiDTO wifi;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setLatLng(LatLngDTO latLng) {
        this.latLng = latLng;
    }

    public void setWifi(WifiDTO wifi) {
        this.wifi = wifi;
    }

    public static class DataDTO {
        /**
         * A plain int, so a message without a badge leaves it at 0.
         */
        private int badge;
        private String uuid;
        private UserDTO user;
        private PushDTO push;
        private String usedIn;
        private String loadUrl;

        public int getBadge() {
            return badge;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public UserDTO getUser() {
            return user;
        }

        public PushDTO getPush() {
            return push;
        }

        public String getUsedIn() {
            return usedIn;
        }

        public String getLoadUrl() {
            return loadUrl;
        }
    }

    public static class UserDTO {
        private String accountCode;

        public String getAccountCode() {
            return accountCode;
        }
    }

    public static class PushDTO {
        private String jPushKey;
        private String jPushSecret;

        public String getJPushKey() {
            return jPushKey;
        }

        public String getJPushSecret() {
            return jPushSecret;
        }
    }

    /**
     * Outgoing only, with setters and no getters; the coordinates travel as strings and the
     * permission state as an int.
     */
    public static class LatLngDTO {
        private String lat;
        private String lng;
        private int permissionGranted;

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public void setPermissionGranted(int permissionGranted) {
            this.permissionGranted = permissionGranted;
        }
    }

    public static class WifiDTO {
    }
}
