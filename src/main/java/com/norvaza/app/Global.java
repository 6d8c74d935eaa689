/*
 * Holds compile-time constants shared across the app: the version string, the update switch,
 * server and host addresses, startup mode values, preference keys and request codes. All are
 * static final primitives or strings, so compiled users get the values inlined, and changing one
 * needs a rebuild of every user.
 */
package com.norvaza.app;

public class Global {
    /**
     * 应用版本
     */
    public static final String VERSION_NAME = "1.0.19";
    /**
     * 是否进行更新检查
     */
    public static final boolean NEED_CHECK_UPDATE = true;
    /**
     * 地址配置-服务器
     */
    public static final String CONFIG_SERVER = "https://app-host.example/application/firstpage/9018291f-2aa6-62f4-1d0b-a424e8ba5ce1";

    /**
     * 地址配置-主机
     */
    public static final String MAIN_HOST = "https://app-host.example";

    /**
     * 地址配置-接口
     */
    public static final String CONFIG_HOST = "https://app-host.example/sdata/rest";


    public static final String SPLASH_IMG = "https://app-host.example/storage_area/public/welcome_page/welcome.png";


    /**
     * 配置-启动模式
     */
    public static final int CONFIG_MODEL = 3;

    /**
     * CONFIG_MODEL is 3, so it selects MODEL_NOT_APPROVE among these three mode values.
     */
    public static final int MODEL_NORMAL = 1;
    public static final int MODEL_NOT_INPUT_SERVER = 2;
    public static final int MODEL_NOT_APPROVE = 3;

    public static final boolean SHOW_INIT_DIALOG = true;

    public static final String SP_KEY_NAV_SWITCH = "nav_switch";
    public static final String SP_KEY_APP_URL = "url";


    /**
     * The four permission codes and the two result codes below are all distinct values.
     */
    public static final int PERMISSION_STORAGE = 100;
    public static final int PERMISSION_LOCATION = 101;
    public static final int PERMISSION_CAMERA_NATIVE = 102;
    public static final int PERMISSION_CAMERA_H5 = 103;


    public static final int RESULT_CODE_SCANNER = 1001;
    public static final int RESULT_CODE_SCANNER_NATIVE = 1002;


}
