/*
 * Base activity that gives its subclasses a shared navigation bar: initActionBar looks up the bar,
 * title and back button in the layout already set with setContentView and wires the back button to
 * finish the activity. REQUEST_REPLACE_URL is the request code subclasses use when starting
 * ReplaceUrlActivity and matching its result.
 */
package com.norvaza.app.tools;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvaza.app.R;

public class BaseToolsActivity extends AppCompatActivity {

    // 导航栏
    private ConstraintLayout mNavBar;
    private RelativeLayout mRlBack;
    private TextView mTvTitle;

    public static final Integer REQUEST_REPLACE_URL = 1;

    //创建ActionBar
    public void initActionBar(String title){
        // The bar is only forced visible for a non-empty title; with null or "" it keeps the
        // visibility from the layout, yet the back button is still shown and the title text is
        // still set to the given value.
        if(!TextUtils.isEmpty(title)) {
            mNavBar = findViewById(R.id.navBar);
            mNavBar.setVisibility(View.VISIBLE);
        }
        mTvTitle = findViewById(R.id.tvTitle);
        mRlBack = findViewById(R.id.rlBack);
        mRlBack.setVisibility(View.VISIBLE);
        mTvTitle.setText(title);
        mRlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
