// Stand-in for Umeng Push (com.umeng.message): a pushed message, filled in by whoever plays the push service.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public int builder_id;
    public String title;
    public String text;
    public String ticker;
    /** Target of a message that opens a page, for UmengNotificationClickHandler.openUrl. */
    public String url;
    /** Class name of the activity that UmengNotificationClickHandler.openActivity starts. */
    public String activity;
    public Map<String, String> extra = new HashMap<>();
}
