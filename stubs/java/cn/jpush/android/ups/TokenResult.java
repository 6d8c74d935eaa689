/*
 * Stand-in for the JPush SDK's TokenResult: the return code of a register or unregister call and
 * the registration id it gave.
 */
package cn.jpush.android.ups;

public class TokenResult {
    private final int returnCode;
    private final String token;

    public TokenResult(int returnCode, String token) {
        this.returnCode = returnCode;
        this.token = token;
    }

    public int getReturnCode() {
        return returnCode;
    }

    @Override
    public String toString() {
        return "TokenResult{returnCode=" + returnCode + ", token=" + token + "}";
    }
}
