// Stand-in for Umeng Share (com.umeng.socialize): the page Weibo answers a share to; no Weibo can answer here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
