/*
 * Acts as the launcher screen: it shows the splash layout, then either moves on to the web view
 * screen or, on first run, shows the init dialog. It also offers a helper that formats the SHA-1
 * of the app's signing certificate as colon-separated hex.
 */
package com.norvaza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.norvaza.app.dialog.InitDialog;
import com.norvaza.app.utils.AppUtil;
import com.norvaza.app.utils.SPUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivityTag";
    private Context mContext;

    private Activity mActivity;

    public static Gson gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, or was just brought to the front, it
        // closes at once, so the splash and the dialog do not run again over screens that already
        // exist.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        mContext = getApplicationContext();
        mActivity = this;
        LinearLayout linearLayout = findViewById(R.id.splash_page);

        // "@USER_INIT" defaults to false, so a fresh install always shows the dialog; excuteNext
        // is the path taken once the flag is set.
        boolean had_init = (Boolean) SPUtils.getParam(this, "@USER_INIT", false);


        if (had_init) {
            excuteNext();
        } else {
            InitDialog dialog = new InitDialog(MainActivity.this);
            dialog.show();
        }
    }

    public void excuteNext() {
        AppUtil.jumpPage(mActivity, WebViewActivity.class);
    }

    /**
     * Hashes the first signing certificate. 0xFF & widens each byte as unsigned, so -1 becomes FF,
     * and single digits get a leading 0, so 0x0A gives 0A. The trailing colon is cut off, and a
     * lookup or digest failure returns null.
     */
    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
