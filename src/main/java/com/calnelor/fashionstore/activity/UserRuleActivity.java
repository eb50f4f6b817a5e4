/*
 * Shows the parent info page with type 5 by default: the extra is added to the Intent before
 * super.onCreate runs, and a "type" the caller supplied is kept.
 */
package com.calnelor.fashionstore.activity;

import android.os.Bundle;

/**
 * 用户协议页：以第三方链接（type 5）的方式展示"url"指向的网页
 */
public class UserRuleActivity extends ProductAndArticleInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("type")) {
            getIntent().putExtra("type", 5);
        }
        super.onCreate(savedInstanceState);
    }
}
