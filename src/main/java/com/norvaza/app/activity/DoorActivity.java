/*
 * Collects a server address, either typed or returned from ReplaceUrlActivity, and checks it by
 * sending a GET to that server's bindApp path with platform=android. A reply that parses as
 * AppInfoResponse, reports success and carries a non-empty first-page address has that address and
 * its native-nav flag saved through SPUtils, and then WebViewActivity is opened. Every other
 * outcome ends in the host_error toast. onCreate wires the scan result launcher, a text watcher
 * that restyles the confirm button, and the confirm, clear and scan clicks. Network callbacks
 * report errors through showThreadToast, which moves the toast onto the UI thread.
 */
package com.norvaza.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.Gson;
import com.norvaza.app.Global;
import com.norvaza.app.R;
import com.norvaza.app.WebViewActivity;
import com.norvaza.app.model.AppInfoResponse;
import com.norvaza.app.tools.ReplaceUrlActivity;
import com.norvaza.app.utils.AppUtil;
import com.norvaza.app.utils.NetUtil;
import com.norvaza.app.utils.SPUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DoorActivity extends AppCompatActivity {
    private AppCompatButton btnConfirm;
    private EditText etServer;
    private RelativeLayout rlScan;
    private RelativeLayout rlClear;
    private static final String TAG = "DoorActivityTAG";
    /**
     * One static Gson instance is reused for every bindApp reply instead of building one per
     * click.
     */
    public static Gson gson = new Gson();
    /**
     * Registered in onCreate and launched by the scan click; its callback writes the returned
     * address into etServer.
     */
    private ActivityResultLauncher<Intent> mIntentActivityResultLauncher;
    /**
     * This activity, kept so the anonymous callbacks and lambdas can pass it as a Context to
     * toasts and to AppUtil.jumpPage.
     */
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door);
        mActivity = this;
        etServer = findViewById(R.id.etServer);
        rlScan = findViewById(R.id.rlScan);
        rlClear = findViewById(R.id.rlClear);
        btnConfirm = findViewById(R.id.btnConfirm);

        // AndroidX requires registerForActivityResult to run before the activity is started, which
        // is why it sits here in onCreate and not inside the scan click handler.
        mIntentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int code = result.getResultCode();
                        Intent data = result.getData();
                        // A cancelled scan, or a result with no Intent, takes the failure toast.
                        if (data != null && code == Activity.RESULT_OK) {
                            // A result without a "url" extra gives null here, and the success
                            // toast is still shown.
                            String url = data.getStringExtra("url");
                            // setText fires the text watcher below, so a scanned address also
                            // switches the button to the primary background and shows the clear
                            // control.
                            etServer.setText(url);
                            Toast.makeText(getApplicationContext(), "地址设置成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "地址设置失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        etServer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG, "onTextChanged: " + s.toString());

                // Empty text gives the normal background and any text gives the primary one; the
                // empty branch leaves rlClear's visibility as it was.
                if (TextUtils.isEmpty(s)) {
                    btnConfirm.setBackgroundResource(R.drawable.btn_normal);
                } else {
                    btnConfirm.setBackgroundResource(R.drawable.btn_primary);
                    rlClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnConfirm.setOnClickListener(v -> {
            // The address is used exactly as typed, with no trimming or scheme check, and the path
            // is appended directly, so an entry ending in "/" yields "//sdata/..." in the request.
            String server = etServer.getText().toString();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("platform", "android");
            try {
                // Anything syncGet throws directly, rather than through the callback, is caught by
                // the outer catch at the end of this lambda, which logs it and shows the same
                // host_error toast.
                NetUtil.getInstance().syncGet(server + "/sdata/rest/ext/system/config/mobileApp/bindApp", params, new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // This callback runs on OkHttp's thread, so it uses showThreadToast
                        // rather than Toast directly.
                        showThreadToast(R.string.host_error);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try {
                            ResponseBody responseBody = response.body();
                            String result = response.body().string(); // 数据只能调用一次，为了打印先解析了赋值给字符串。
                            Log.i(TAG, "onResponse: " + result);
                            // An empty body makes fromJson return null, so the isSucceed call
                            // below throws and the catch shows host_error; malformed JSON throws
                            // JsonSyntaxException into the same catch.
                            AppInfoResponse appInfoResponse = gson.fromJson(result, AppInfoResponse.class);
                            // The && chain runs left to right, so getResult() is reached only
                            // after isSucceed is true; a successful reply whose result is null
                            // throws there and also lands in the catch.
                            if (responseBody != null && appInfoResponse.isSucceed() && !TextUtils.isEmpty(appInfoResponse.getResult().getAppFirstPage())) {
                                Log.i("WebViewActivity-TAG", "DoorActivity = " + appInfoResponse.getResult().getAppFirstPage());
                                // Both values are written before the jump, so they are already
                                // stored under the Global keys when WebViewActivity is started.
                                SPUtils.setParam(getApplication(), Global.SP_KEY_APP_URL, appInfoResponse.getResult().getAppFirstPage());
                                SPUtils.setParam(getApplication(), Global.SP_KEY_NAV_SWITCH, appInfoResponse.getResult().isNativeNav());
                                AppUtil.jumpPage(mActivity, WebViewActivity.class);
                            } else {
                                showThreadToast(R.string.host_error);
                            }
                        } catch (Exception e) {
                            showThreadToast(R.string.host_error);
                        }

                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "onCreate: " + e);
                showThreadToast(R.string.host_error);
            }
        });

        rlClear.setOnClickListener(v -> {
            // Clearing the text fires onTextChanged with empty text, which puts the normal
            // background back on btnConfirm.
            etServer.setText("");
        });

        rlScan.setOnClickListener(v -> {
            // ReplaceUrlActivity's result comes back through the launcher callback registered
            // above, not through onActivityResult.
            Intent intent = new Intent(mActivity, ReplaceUrlActivity.class);
            mIntentActivityResultLauncher.launch(intent);
        });

    }

    /**
     * Shows a long, centred toast on the UI thread, from whatever thread calls it.
     */
    public void showThreadToast(int message) {
        runOnUiThread(() -> {
            // message is a string resource id, and getString resolves it when the posted runnable
            // runs; mActivity is the context for the toast.
            Toast toast = Toast.makeText(mActivity, getString(message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }
}
