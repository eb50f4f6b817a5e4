/*
 * Shows a web page (article, live text feed, product page or third-party link) in a WebView and
 * adapts the chrome around it by the "type" intent extra: a comment bar at the bottom, a loading
 * overlay and a share sheet. onCreate reads the extras, initView sets up the WebView and its
 * clients, and initData loads the URL; tapped links open a new instance of this activity, while
 * other navigation stays in place. Pages from the app's own origin get this activity as the
 * "yktrack" JavaScript object, through which they read user data, close the page or trigger login.
 * Sharing asks the page for getShareData, shows a popup, and funnels its buttons through
 * shareListener into doShare, with link, webTitle, imagepath and content carried between these
 * steps and reset after each share.
 */
package com.calnelor.fashionstore.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.calnelor.fashionstore.CacheUtils.CacheDirectory;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.StringResponse;
import com.calnelor.fashionstore.entity.YKAdShareParameter;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.retrofit.Urls;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;
import com.calnelor.fashionstore.view.ScrollWebView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 此类用于 : 展示文章，图文直播，产品信息
 */
public class ProductAndArticleInfoActivity extends SwipeBackActivity implements View.OnTouchListener{

    /**
     * Codes compared with the "type" intent extra; REDMEN is never passed in but is assigned in
     * onCreate from the URL prefix, and ARTICLE_ONLY also decides where the share fields come
     * from.
     */
    private static final int ARTICLE = 1;
    private static final int ARTICLE_ONLY = 2; // 仅文章
    private static final int ARTICLE_VIDEO = 3; //图文直播
    private static final int PRODUCTTYPE = 4;
    private static final int OTHER_LINK = 5; //第三方链接
    private static final int REDMEN=6;
    private ScrollWebView webView;
    private String webUrl;
    /**
     * Title reported by the page through onReceivedTitle, used by shareListener as the fallback
     * share title and description.
     */
    private String webTitleStr;
    private ImageView closeButton, shareButton;

    private String imageUrl = "";
    /**
     * Share thumbnail URL: taken from the intent for ARTICLE_ONLY or from the page's share data,
     * and reset after each doShare.
     */
    private String imagepath="";
    private String productId = "";
    /**
     * URL to be shared; when it is still empty after stattype is appended, shareListener falls
     * back to webUrl.
     */
    private String link = "";
    LinearLayout bottom_layout;

    TextView submit;
    EditText edittext;
    Context context;
    ImageView user_header;
    /**
     * Set by the share buttons; after the popup closes, doShare runs only while this is true.
     */
    boolean isShare;
    /**
     * Set to 1 when login was started from toShoppingCart, so a successful login goes on to the
     * cart; onActivityResult resets it to 0 after every result.
     */
    int requestaction = 0;
    /**
     * Share description, filled from the intent, the page's share data or a fallback in
     * shareListener.
     */
    String content;


    /**
     * Reused for every share click: cleared, then filled with the single "stattype" entry that is
     * appended to link.
     */
    Map statParams;
    PopupWindow popupWindow;
    /**
     * Created on the main thread together with the activity, so hidepro posted from a JavaScript
     * bridge call runs on the UI thread.
     */
    Handler handler=new Handler();
    int urltype;
    RelativeLayout progress_layout;
    ImageView progress_image;



    final Runnable hidepro=new Runnable(){
        @Override
        public void run() {
            hideProgress();
        }
    };

    View.OnClickListener mListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.back_button:
                    finish();
                    break;
                case R.id.share_button:
                    // The page's getShareData result arrives on the UI thread; the popup is shown
                    // whatever the result, so a page without share data still gets the sheet with
                    // the intent or fallback values.
                    webView.evaluateJavascript("javascript:getShareData()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String shareJson) {
                                    if(!TextUtils.isEmpty(shareJson)){
                                        YKAdShareParameter mAdShareParameter =new YKAdShareParameter();
                                        mAdShareParameter.parseJson(shareJson);

                                        // Each page value replaces the current one only when it is
                                        // non-blank after trimming, except that a blank URL falls
                                        // back to webUrl rather than keeping the previous link.
                                        link = TextUtils.isEmpty(mAdShareParameter.getUrl().trim())? webUrl :mAdShareParameter.getUrl();
                                        webTitle=TextUtils.isEmpty(mAdShareParameter.getTitle().trim())?webTitle:mAdShareParameter.getTitle();
                                        imagepath=TextUtils.isEmpty(mAdShareParameter.getImage().trim())?imagepath:mAdShareParameter.getImage();
                                        content=TextUtils.isEmpty(mAdShareParameter.getContent().trim())?content:mAdShareParameter.getContent();

                                    }
                                    makePopupWindow();
                                }
                            });

                    break;
                case R.id.submit_button:
                    // userNeedLogin already starts LoginActivity when it returns true, so the
                    // reply is sent only for a logged-in user.
                    if (!userNeedLogin()) {
                        addReply();
                    }
                    break;
                case R.id.edit_text:
                    userNeedLogin();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Share title, set from the intent for ARTICLE_ONLY, from the page's share data, or from
     * webTitleStr or a fixed name in shareListener.
     */
    String webTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productinfo_layout);

        context=this;

        webUrl = getIntent().getStringExtra("url");
        productId = getIntent().getStringExtra("id");
        // A missing extra gives 0, which matches no constant and so takes the last branch in
        // initView: bottom bar visible and loading overlay shown.
        urltype= getIntent().getIntExtra("type",0);
       // Only ARTICLE_ONLY receives preset share fields from the intent; other types rely on the
       // page's getShareData.
       if(urltype==ARTICLE_ONLY){
            webTitle=getIntent().getStringExtra("title");
            content=getIntent().getStringExtra("subtitle");
           imagepath= getIntent().getStringExtra("image");
       }
        // Must run before initView, which reads urltype to hide the bottom bar for REDMEN pages.
        if(webUrl!=null&&webUrl.startsWith("https://mall.shop.example/h5/redmen.html?")){
            urltype=REDMEN;
        }
        initView();
        // Without a network the views are still set up, but the page is never loaded, and nothing
        // here retries later.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            initData();
        }
    }

    @SuppressLint("NewApi")
    private void initView() {

        webView = (ScrollWebView) findViewById(R.id.web_view);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        submit = (TextView) findViewById(R.id.submit_button);
        submit.setOnClickListener(mListener);
        edittext = (EditText) findViewById(R.id.edit_text);
        // Clearing focus when login is needed keeps the keyboard away from a logged-out user while
        // LoginActivity opens.
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    if(userNeedLogin()){
                        edittext.clearFocus();
                    }
                }
            }
        });

        user_header = (ImageView) findViewById(R.id.user_header);
       if(!TextUtils.isEmpty(UserInfoUtil.getAvatar())){
           Glide.with(ProductAndArticleInfoActivity.this).load(UserInfoUtil.getAvatar()).asBitmap().placeholder(R.drawable.defaut_head)
                   .into(user_header);
       }

        closeButton = (ImageView) findViewById(R.id.back_button);
        shareButton = (ImageView) findViewById(R.id.share_button);
        progress_layout= (RelativeLayout) findViewById(R.id.progress_layout);
        progress_image= (ImageView) findViewById(R.id.loading_image);
        // PRODUCTTYPE hides both the bar and the overlay at once; OTHER_LINK hides the bar and
        // leaves the overlay as the layout sets it; every other type shows the animated overlay
        // until progress passes 80 or the page calls finishLoadWebData.
        if(PRODUCTTYPE==urltype){
            bottom_layout.setVisibility(View.GONE);
            hideProgress();
        }else if(OTHER_LINK==urltype){
            bottom_layout.setVisibility(View.GONE);
        }else{
            if(ARTICLE_ONLY==urltype||REDMEN==urltype){
                bottom_layout.setVisibility(View.GONE);
            }else{
                bottom_layout.setVisibility(View.VISIBLE);
            }
            Glide.with(this).load(R.drawable.loading).asGif().into(progress_image);
            showProgress();
        }


        closeButton.setOnClickListener(mListener);
        shareButton.setOnClickListener(mListener);
        WebSettings webSettings = webView.getSettings();
        webView.setDrawingCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(CacheDirectory.getCacheDirectory(this).toString());
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // This action will make zoom button and display to be invisible
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, HTTP subresources are blocked on HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                webTitleStr=title;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The overlay goes away once progress passes 80 percent rather than waiting for
                // 100; hideProgress may be called many times.
                if(newProgress>80){
                    hideProgress();
                }

            }
        });
        // Downloads are not handled in the WebView; the URL is handed by ACTION_VIEW to another
        // app.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hit = view.getHitTestResult();
                // Non-http schemes go to an external app only when an activity resolves the
                // intent; otherwise the navigation is silently dropped.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (in.resolveActivity(getPackageManager()) != null) {
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(in);
                    }
                } else {
                    // A non-null hit extra means the navigation came from a tapped target, which
                    // opens a new instance: PRODUCTTYPE for URLs containing "detail.html",
                    // otherwise the current type. Other navigation, such as redirects or script
                    // loads, stays in this view after the bridge is rechecked for the new origin.
                    if (hit != null && hit.getExtra() != null) {
                        Intent intent = new Intent(context,
                                ProductAndArticleInfoActivity.class);
                        intent.putExtra("url", url);
                        if (url.contains("detail.html")) {
                            intent.putExtra("type", PRODUCTTYPE);
                        } else {
                            intent.putExtra("type", urltype);
                        }

                        startActivity(intent);
                    } else {
                        exposeBridgeTo(url);
                        webView.loadUrl(url);
                    }
                }

                // Returning true means the WebView never loads a URL on its own; every case is
                // handled above.
                return true;
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler,
                                           SslError sslError) {
                // Any certificate error aborts the load instead of proceeding.
                sslErrorHandler.cancel();
            }
        });
        // Runs before initData so that the bridge decision for the first URL is in place before it
        // loads.
        exposeBridgeTo(webUrl);


    }

    /** The yktrack bridge hands out the user's token: only the app's own pages (its server, Urls, and the redmen page's site) get it. */
    private void exposeBridgeTo(String url) {
        // && binds before ||: the bridge is added when scheme and authority (host and port) both
        // match Urls.getUrl(), or the URL has the redmen site prefix. A null url is parsed as an
        // empty string, whose scheme and authority are null, and it always fails the prefix test.
        Uri own = Uri.parse(Urls.getUrl()), page = Uri.parse(url == null ? "" : url);
        if (TextUtils.equals(own.getScheme(), page.getScheme()) && TextUtils.equals(own.getAuthority(), page.getAuthority())
                || url != null && url.startsWith("https://mall.shop.example/")) {
            // An interface added or removed here takes effect on the next page load, which is why
            // this runs before each loadUrl in this class.
            webView.addJavascriptInterface(this, "yktrack");
        } else {
            webView.removeJavascriptInterface("yktrack");
        }
    }

    /**
     * Checks visibility first, so repeated calls from progress callbacks and finishLoadWebData do
     * nothing once the overlay is gone.
     */
    private void hideProgress(){
        if(progress_layout!=null&&progress_layout.getVisibility()!=View.GONE){
            progress_layout.setVisibility(View.GONE);
        }
    }
    private void showProgress(){
        if(progress_layout!=null){
            progress_layout.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {

        webView.loadUrl(webUrl);

    }

    @JavascriptInterface
    public void closePage() {
        this.finish();
    }

    @JavascriptInterface
    public void toShoppingCart() {
        if (UserInfoUtil.isLogin(context)) {
            Intent intent = new Intent(context, ShopCarActivity.class);
            context.startActivity(intent);
        } else {
            // Remembers that the cart was requested, so onActivityResult opens it after a
            // successful login.
            requestaction = 1;
            gotoLogin();
        }
    }

    @JavascriptInterface
    public String getProductId() {
        return productId;
    }

    @JavascriptInterface
    public String getUserName() {
        return UserInfoUtil.getUserName();
    }

    @JavascriptInterface
    public String getUserAvatar() {
        return UserInfoUtil.getAvatar();
    }

    @JavascriptInterface
    public void finishLoadWebData() {
        // Posted through handler because bridge calls arrive off the UI thread, where view
        // visibility must not be changed.
        handler.post(hidepro);
    }

    @JavascriptInterface
    public String getAccessToken() {
        return UserInfoUtil.getUserToken(this);
    }
   boolean mHasYokaJs;

    @JavascriptInterface
    public void onHideCustomView() {
        // Posting on the view moves the change onto the UI thread, 100 ms later.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottom_layout.setVisibility(View.GONE);
            }
        },100);
    }
    @JavascriptInterface
    public void onShowCustomView() {
        bottom_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottom_layout.setVisibility(View.VISIBLE);
            }
        },100);

    }
    /**
     * Returns true and opens LoginActivity when no user is logged in; used both by pages and by
     * the native click and focus handlers.
     */
    @JavascriptInterface
    public boolean userNeedLogin() {
        boolean needLogin=false;
        if (!UserInfoUtil.isLogin(this)) {
            gotoLogin();
            needLogin=true;
        }
        return needLogin;
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Request code 101 is the one onActivityResult checks to treat a result as a login.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null check because onResume can follow a failed setup; onPause assumes the view exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any CustomProgress dialog still showing before the WebView is torn down.
        CustomProgress.dismiss();
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * 网络回复文章评论
     */
    private void addReply() {

        // The article id is everything after "?id=" to the end of webUrl, e.g. a URL ending
        // "?id=57" gives "57"; when the marker is absent, indexOf gives -1 and the substring
        // starts at index 3.
        int idStart = webUrl.indexOf("?id=") + 4;
        String ids = webUrl.substring(idStart, webUrl.length());
        final String content = edittext.getText().toString();

        // Whitespace-only replies are rejected before any network check or request.
        if(TextUtils.isEmpty(content.trim())){
            ToastUtil.show("评论内容不能为空");
            return;
        }
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(context.getString(R.string.network_is_unavailable));
            return;
        }

        RetroFitUtil<String> retroFitUtil = new RetroFitUtil<String>(context,RetroFactory.getIstance().getService()
                .addReply(UserInfoUtil.getUserToken(context),ids, content));
        retroFitUtil.request(new ResponseListener<String>() {
            @Override
            public void onSuccess(String childnum) {
                // escape the comment so it stays a JS string literal
                String escaped = content.replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // Backslashes are escaped before quotes, so the backslashes added for quotes are
                // not doubled again; e.g. typed text say "hi" reaches the page as say \"hi\"
                // inside addArticleReply.
                webView.loadUrl("javascript:addArticleReply(\"" + escaped + "\")");
                // After a successful post the keyboard is hidden and the field cleared; on failure
                // the typed text stays.
                InputMethodManager manager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(edittext.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                edittext.setText("");
            }

            @Override
            public void onFail(int code) {

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share API first, so share platforms that finish through
        // an activity result still reach their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Only requestCode 101 together with resultCode 1001 counts as a completed login; the page
        // is then told through userSuccessLogin with the new token.
        if (requestCode == 101 && resultCode == 1001) {
            webView.loadUrl("javascript:userSuccessLogin(\"" + UserInfoUtil.getUserToken(this)
                    + "\")");
            // The avatar is refreshed only when the comment bar, which holds it, is showing.
            if(bottom_layout.getVisibility()==View.VISIBLE&& !TextUtils.isEmpty(UserInfoUtil.getAvatar())){
                Glide.with(ProductAndArticleInfoActivity.this).load(UserInfoUtil.getAvatar()).asBitmap()
                        .into(user_header);
            }
            if (requestaction == 1) {
                Intent intent = new Intent(context, ShopCarActivity.class);
                context.startActivity(intent);
            }
        }
        // Reset for every result, so a cancelled login does not open the cart on a later login.
        requestaction = 0;
    }

    /**
     * Used only for SINA: the link is shortened on the server and the short URL goes to doShare; a
     * null response or short URL ends silently, and a request failure shows a toast.
     */
    private void getShortUrl(final SHARE_MEDIA type, String webUrl, final String imagepath,
                             final String contentstr, final String title) {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            return;
        }

        RetroFitUtil<StringResponse> retroFitUtil = new RetroFitUtil<StringResponse>(this,RetroFactory.getIstance().getService().getShortUrl(webUrl));
        retroFitUtil.request(new ResponseListener<StringResponse>() {
            @Override
            public void onSuccess(StringResponse shortUrlResponse) {
                if(shortUrlResponse!=null&&shortUrlResponse.getShort_url()!=null){
                    doShare(type, shortUrlResponse.getShort_url(), imagepath, contentstr, title);
                }
            }

            @Override
            public void onFail(int code) {
                ToastUtil.show("分享失败");
            }
        });

    }

    /**
     * The image comes from imageurl when given, otherwise from the launcher icon, except for SINA,
     * where it stays null. SINA gets plain text made of title, content (left out for products),
     * URL and a promotional line, with the image attached only when the client is installed; other
     * platforms get a UMWeb card with title, thumbnail and description.
     */
    private void doShare(final SHARE_MEDIA type, final String webUrl, final String imageurl,
                         String contentstr, final String title) {
        ShareAction shareAction = new ShareAction(this);
        UMImage image=null;

        boolean sinaisInstall=UMShareAPI.get(this).isInstall( this, SHARE_MEDIA.SINA);

        if(!TextUtils.isEmpty(imageurl)){
            image = new UMImage(context, imageurl);
        }else if (type != SHARE_MEDIA.SINA) {
            image = new UMImage(this,  R.drawable.ic_launcher);
        }
        if (type == SHARE_MEDIA.SINA) {
            String shareText="";
            if(urltype==PRODUCTTYPE){
                shareText = webTitle + webUrl + " |态度与生聚来 下载示例商城app查看更多:http://api.shop.example/ @示例商城 ";
            }else{
                shareText = webTitle  +content+ webUrl + " |态度与生聚来 下载示例商城app查看更多:http://api.shop.example/ @示例商城 ";
            }
            shareAction.withText(shareText);
            if(sinaisInstall&&image!=null){
                shareAction.withMedia(image).withText(shareText);
            }
        } else {
            UMWeb web = new UMWeb(webUrl);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(contentstr);
            shareAction.withMedia(web);
        }
        shareAction.setPlatform(type).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // A success toast is shown only for SINA; other platforms finish without a
                // message.
                if (share_media == SHARE_MEDIA.SINA) {
                    ToastUtil.show("分享成功");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtil.show("分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).share();
        // After share() is called, the share fields are reset, to the intent values for
        // ARTICLE_ONLY and to empty otherwise, so the next share starts again from getShareData or
        // the fallbacks.
        webTitle = urltype==ARTICLE_ONLY?getIntent().getStringExtra("title"):"";
        link = "";
        imagepath=urltype==ARTICLE_ONLY?getIntent().getStringExtra("image"):"";
        content=urltype==ARTICLE_ONLY?getIntent().getStringExtra("subtitle"):"";
    }

    /**
     * Kept between clicks; for the copy-link button it keeps its old value, but isShare is false,
     * so no share follows.
     */
    SHARE_MEDIA shareMedia=null;
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtil.isNetworkAvailable(ProductAndArticleInfoActivity.this)) {
                ToastUtil.show(getString(R.string.network_is_unavailable));
                return;
            }
            // Reusing one map and clearing it keeps stattype values from earlier clicks from
            // piling up.
            if(statParams==null){
                statParams=new LinkedHashMap();
            }else{
                statParams.clear();
            }
            // Maps the page type to the statistics code: ARTICLE_VIDEO to 2, PRODUCTTYPE to 3,
            // ARTICLE_ONLY to 4; ARTICLE (1), OTHER_LINK (5), REDMEN (6) and the missing type (0)
            // keep their own value.
            int statType =0;
            if(urltype==ARTICLE_VIDEO){
                  statType=2;
            }else if(urltype==PRODUCTTYPE){
                statType=3;
            }else if(urltype==ARTICLE_ONLY){
                statType=4;
            }else{
                statType=urltype;
            }
            statParams.put("stattype",statType );
            // Appended to link, not to webUrl; if the result is empty, webUrl is used as it
            // stands, without stattype.
            link = AppUtil.appendUrl(link, statParams);
                if(TextUtils.isEmpty(link)){
                    link=webUrl;
                }
                // An empty title becomes the page's own title for SINA and for stattype 0 or above
                // 4, e.g. OTHER_LINK (5); codes 1 to 4, e.g. a product (3), get the fixed store
                // name instead.
                if (TextUtils.isEmpty(webTitle)) {
                    if(v.getId()==R.id.ll_share_weibo){
                        webTitle = webTitleStr;
                    }else
                        if(statType==0||statType>4){
                            webTitle = webTitleStr;
                        }else{
                            webTitle = "示例商城";
                        }
                }
                // Only stattype 0 or above 4 fall back to the page title for the description; the
                // other types are handled per platform below.
                if (TextUtils.isEmpty(content)) {
                    if(statType==0||statType>4){
                        content=webTitleStr;
                    }
                }
            switch (v.getId()) {
                case R.id.ll_share_weixin:
                    shareMedia = SHARE_MEDIA.WEIXIN;
                    isShare=true;
                    if(TextUtils.isEmpty(content)){
                        content="态度与生聚来";
                    }
                    break;
                case R.id.ll_share_friend:
                    shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                    isShare=true;
                    if(TextUtils.isEmpty(content)){
                        content="态度与生聚来";
                    }
                    break;
                case R.id.ll_share_qq:
                    shareMedia = SHARE_MEDIA.QQ;
                    isShare=true;
                    if(TextUtils.isEmpty(content)){
                        content="态度与生聚来";
                    }
                    break;
                case R.id.ll_share_weibo:
                    shareMedia = SHARE_MEDIA.SINA;
                    // SINA text is limited: content over 40 characters is cut to 40 plus "...",
                    // then prefixed with "|", e.g. 50 characters become "|" + the first 40 +
                    // "...". The share then runs from the short-URL callback, not from the end of
                    // this method.
                    if(TextUtils.isEmpty(content)){
                        content="";
                    }else{
                        if(content.length()>40){
                            content=content.substring(0,40)+"...";
                        }
                            content="|"+content;
                    }
                        isShare=true;
                    getShortUrl(shareMedia, link, imagepath,content, webTitle);

                    break;
                case R.id.iv_close:
                    isShare=false;
                // Copies webUrl itself, not link with stattype, and turns off sharing.
                case R.id.ll_share_link:
                    isShare=false;
                    ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null, webUrl));
                    ToastUtil.show("链接已复制到剪切板");
                    break;

            }
            // The popup closes after every button; doShare then runs directly for every platform
            // except SINA, which getShortUrl already handles.
            dismissWindow();
            if(isShare &&shareMedia!=SHARE_MEDIA.SINA){
                doShare(shareMedia, link, imagepath,content, webTitle);
            }
        }
    };

    /**
     * Returns false so that touches are never consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {

        return false;
    }

    private void dismissWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
    @SuppressLint("InflateParams")
    private void makePopupWindow() {

        // A new popup and view are built on every share tap; popupWindow always points at the
        // latest one, which dismissWindow closes.
        popupWindow = new PopupWindow(this);
        final View mView = LayoutInflater.from(this).inflate(R.layout.layout_share_dialog, null,false);

        mView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // On ACTION_UP above the top of the share panel, i.e. on the dimmed area, the popup
        // closes; returning true consumes every touch on the root view.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int height = mView.findViewById(R.id.layout).getTop();
                int y=(int) motionEvent.getY();
                if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        popupWindow.dismiss();
                    }

                }
                return true;
            }
        });
         final ImageView mLinearWeixin = (ImageView) mView.findViewById(R.id.ll_share_weixin);
        final ImageView mLinearFriend = (ImageView) mView.findViewById(R.id.ll_share_friend);
        final ImageView mLinearQQ = (ImageView) mView.findViewById(R.id.ll_share_qq);
        final ImageView mLinearWeibo = (ImageView) mView.findViewById(R.id.ll_share_weibo);
        final ImageView mLinearLink = (ImageView) mView.findViewById(R.id.ll_share_link);

        // The close button gets a second listener that replaces the first; both only dismiss the
        // popup.
        Button button=(Button)mView.findViewById(R.id.iv_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        mLinearWeixin.setOnClickListener(shareListener);
            mLinearFriend.setOnClickListener(shareListener);
        mLinearQQ.setOnClickListener(shareListener);
        mLinearWeibo.setOnClickListener(shareListener);
        mLinearLink.setOnClickListener(shareListener);

        popupWindow.setContentView(mView);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // Focusable so that the popup takes the back key, with a background drawable set so it can
        // be dismissed.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        ColorDrawable backgroundDrawable=new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(backgroundDrawable);
        // bottom_layout serves only as the anchor whose window hosts the popup, so it works even
        // when the bar is GONE.
        popupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @JavascriptInterface
    public void checkJS(String s){
        if("function".equals(s)){
            mHasYokaJs=true;
        }else{
            mHasYokaJs=false;
        }
    }

}
