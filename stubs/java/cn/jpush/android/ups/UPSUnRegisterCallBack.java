/*
 * Stand-in for the JPush SDK's UPSUnRegisterCallBack.
 */
package cn.jpush.android.ups;

public interface UPSUnRegisterCallBack {
    void onResult(TokenResult tokenResult);
}
