/*
 * Shows the about page. The version label is filled with "V" plus the installed version name from
 * AppUtil. Tapping the user-rule row opens UserRuleActivity with a fixed page address in the "url"
 * extra.
 */
package com.calnelor.fashionstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.util.AppUtil;

public class AboutUsActivity extends SwipeBackActivity implements View.OnClickListener {

    TextView version;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_about);
        setPageTitle("关于我们");
        version = findViewById(R.id.app_version);
        version.setText("V" + AppUtil.getAppVersionName(this));
        findViewById(R.id.userrule).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the user-rule row registers this listener, so any other click is ignored.
        if(v.getId() == R.id.userrule) {
            Intent intent = new Intent(AboutUsActivity.this,UserRuleActivity.class);
            intent.putExtra("url","https://store.example/h5/protocolhot.html");
            startActivity(intent);
        }
    }
}
