package com.calnelor.fashionstore.WBShareActivity;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 此类仅用于处理微博回调
 */
public class WBShareActivity extends WBShareCallBackActivity {

}
