// Stand-in for Umeng Share (com.umeng.socialize): the page Weibo answers a share to; no Weibo can
// answer here, so it closes at once, as the real page does once it has handed the answer on.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
