/*
 * Checks the page screen that hosts the server's HTML pages: its WebView, the yktrack JavaScript
 * bridge and which URLs receive it, login round trips, the comment bar and posting, and sharing.
 * Pages are opened with url and type extras and idled. The bridge object is read back from the
 * shadow WebView, and login requests are checked as activity-for-result calls with request code
 * 101 whose answers are fed back through receiveResult. Sharing goes from the share button to the
 * getShareData() script, whose callback is answered by hand, then to the last window added and to
 * ShareAction.last.
 */
package com.calnelor.fashionstore.browse;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.LoginActivity;
import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;
import com.calnelor.fashionstore.activity.ShopCarActivity;
import com.calnelor.fashionstore.retrofit.Urls;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27 the page screen and its yktrack bridge, J28 comments, J29 sharing. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /** The page screen as the product grid (type 4, with the id) or a feed row (no id) opens it. */
    private static ProductAndArticleInfoActivity open(String path, int type, String id) {
        // The path is joined to Urls.getUrl(), so every page helper opens the app's own server.
        // The id extra is added only when one is given.
        String url = Urls.getUrl() + path;
        Intent intent = new Intent(Host.app(), ProductAndArticleInfoActivity.class).putExtra("url", url).putExtra("type", type);
        ProductAndArticleInfoActivity page = Host.start(id == null ? intent : intent.putExtra("id", id));
        Host.idle();
        return page;
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view));
    }

    /** The object that the page's script reaches as window.yktrack. */
    private static ProductAndArticleInfoActivity yktrack(Activity page) {
        // The bridge is looked up under the name yktrack; null means the page got no bridge, as
        // the outside-site checks expect.
        return (ProductAndArticleInfoActivity) web(page).getJavascriptInterface("yktrack");
    }

    /** The login screen that the page asked for, for a result; gives its intent. */
    private static Intent loginAsked(Activity page) {
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        // 101 is the request code the page screen uses for login. Results are later answered with
        // 1001 for a completed login and 0 for one left without logging in.
        assertEquals(101, login.requestCode);
        assertTrue(login.intent.filterEquals(Host.opens(LoginActivity.class))); // the application's list holds it too
        return login.intent;
    }

    @Test
    public void aProductPageLoadsFromTheServerAndItsScriptLogsInThroughTheApp() {
        ProductAndArticleInfoActivity page = open("h5/detail.html?id=1", 4, "1");
        String url = Urls.getUrl() + "h5/detail.html?id=1";
        assertEquals(url, web(page).getLastLoadedUrl());
        // Product pages (type 4) show no comment bar, and this one has already hidden its progress
        // layer.
        assertEquals(View.GONE, page.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progress_layout).getVisibility());

        ProductAndArticleInfoActivity app = yktrack(page);
        assertEquals("1", app.getProductId());
        // Logged out, the bridge reports an empty token, not null, and userNeedLogin must itself
        // start the login screen.
        assertEquals("", app.getAccessToken());
        assertTrue(app.userNeedLogin()); // the page's add-to-cart asks first
        Intent login = loginAsked(page);

        String token = Host.login("13800000001", "小雨");
        shadowOf(page).receiveResult(login, 1001, null);
        // After the login result, the page's script is called with the new token as a quoted
        // string argument, and the bridge must then report that token.
        assertEquals("javascript:userSuccessLogin(\"" + token + "\")", web(page).getLastLoadedUrl());
        assertEquals(token, app.getAccessToken());
        assertFalse(app.userNeedLogin());
        app.toShoppingCart();
        Host.opens(ShopCarActivity.class);
        app.closePage();
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheBridgeAndNoPlainHttpContentOnThem() {
        String outside = "https://example.org/news";
        Activity other = Host.start(new Intent(Host.app(), ProductAndArticleInfoActivity.class).putExtra("url", outside).putExtra("type", 5));
        // An outside URL opened as type 5 never gets the bridge registered.
        assertNull(yktrack(other));

        ProductAndArticleInfoActivity page = open("h5/article.html?id=1", 1, null);
        WebView webView = page.findViewById(R.id.web_view);
        // Mixed content is never allowed, so the app's https pages can't load plain http
        // resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        web(page).getWebViewClient().shouldOverrideUrlLoading(webView, outside); // the page goes on to an outside site
        // Navigating on to an outside site removes the bridge, while the redmen page's host and
        // the app's own base URL each put it back.
        assertNull(yktrack(page));
        web(page).getWebViewClient().shouldOverrideUrlLoading(webView, "https://mall.shop.example/h5/redmen.html?id=1");
        assertEquals(page, yktrack(page)); // the redmen page's site is the app's own too
        web(page).getWebViewClient().shouldOverrideUrlLoading(webView, outside);
        web(page).getWebViewClient().shouldOverrideUrlLoading(webView, Urls.getUrl() + "h5/article.html?id=2");
        assertEquals(page, yktrack(page));
    }

    @Test
    public void theCartButtonOfAPageLogsInFirstThenOpensTheCart() {
        ProductAndArticleInfoActivity page = open("h5/article.html?id=1", 1, null);
        // The progress layer stays until the script reports finishLoadWebData; 300 ms of idle then
        // lets it hide.
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_layout).getVisibility());
        yktrack(page).finishLoadWebData();
        Host.idle(300);
        assertEquals(View.GONE, page.findViewById(R.id.progress_layout).getVisibility());

        yktrack(page).toShoppingCart();
        Intent login = loginAsked(page);
        // Result code 0 means the login screen was left, so no cart may open. A second tap must
        // ask for login again.
        shadowOf(page).receiveResult(login, 0, null); // login left: nothing more
        assertNull(Host.next());
        yktrack(page).toShoppingCart();
        login = loginAsked(page);
        Host.login("13800000002", "阿杰");
        shadowOf(page).receiveResult(login, 1001, null);
        Host.opens(ShopCarActivity.class);
    }

    @Test
    public void theCommentBarShowsForArticlesAndVideosOnly() {
        // Each pair is page type and expected comment bar visibility: articles (1) and videos (3)
        // show it, while types 2 and 5 hide it.
        for (int[] type : new int[][]{{1, View.VISIBLE}, {3, View.VISIBLE}, {2, View.GONE}, {5, View.GONE}}) {
            assertEquals(type[1], open("h5/article.html?id=1", type[0], null).findViewById(R.id.bottom_layout).getVisibility());
        }

        // a link tapped in an article opens a page of its own, a product link as a product page
        ProductAndArticleInfoActivity page = open("h5/article.html?id=1", 1, null);
        WebView webView = page.findViewById(R.id.web_view);
        String product = Urls.getUrl() + "h5/detail.html?id=2";
        // The hit test result marks the tap as a link, so shouldOverrideUrlLoading treats the
        // product URL as a tapped link and opens it as a type 4 page.
        web(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, product));
        web(page).getWebViewClient().shouldOverrideUrlLoading(webView, product);
        Ui.page(product, 4);
    }

    @Test
    public void aCommentIsPostedAndAddedToThePage() throws IOException {
        ProductAndArticleInfoActivity page = open("h5/article.html?id=2", 1, null);
        EditText comment = page.findViewById(R.id.edit_text);
        // Focusing the comment box while logged out must ask for login and drop the focus, so
        // nothing is typed before login.
        comment.requestFocus(); // logged out: writing asks for login first
        loginAsked(page);
        assertFalse(comment.hasFocus());

        Host.login("13800000003", "小林");
        page.findViewById(R.id.submit_button).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        comment.setText("很\"实用\"");
        page.findViewById(R.id.submit_button).performClick();
        Host.idle();
        // The quotes in the comment are escaped with backslashes inside the JavaScript string
        // passed to addArticleReply. The box is then emptied.
        assertEquals("javascript:addArticleReply(\"很\\\"实用\\\"\")", web(page).getLastLoadedUrl());
        assertEquals("", comment.getText().toString());
        // The served article must now hold the comment, with the quotes HTML-escaped as &quot;.
        assertTrue(Host.call("GET", "h5/article.html?id=2", "", null).contains("小林：很&quot;实用&quot;"));

        page = open("h5/article.html?id=99", 1, null);
        ((EditText) page.findViewById(R.id.edit_text)).setText("好看");
        page.findViewById(R.id.submit_button).performClick();
        Host.idle();
        // Posting to an unknown article shows the server's not-found message.
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
    }

    /** Taps share, answers the page's getShareData() with this value, and gives the share panel. */
    private static View share(ProductAndArticleInfoActivity page, String data) {
        page.findViewById(R.id.share_button).performClick();
        // Share first asks the page for its data through evaluateJavascript; the test answers the
        // callback with the given JSON text.
        assertEquals("javascript:getShareData()", web(page).getLastEvaluatedJavascript());
        web(page).getLastEvaluatedJavascriptCallback().onReceiveValue(data);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(page.getSystemService(WindowManager.class))).getViews();
        // The share panel is the most recently added window in the window manager.
        return windows.get(windows.size() - 1);
    }

    @Test
    public void aProductIsSharedToWeChatAndWeiboAndItsLinkCopied() throws IOException {
        String url = Urls.getUrl() + "h5/detail.html?id=1";
        ProductAndArticleInfoActivity page = open("h5/detail.html?id=1", 4, "1");
        // what the served page's script returns
        Matcher data = Pattern.compile("function getShareData\\(\\) \\{ return (.*); \\}").matcher(Host.call("GET", "h5/detail.html?id=1", "", null));
        assertTrue(data.find());
        share(page, data.group(1)).findViewById(R.id.ll_share_weixin).performClick();
        Host.idle();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.platform);
        UMWeb web = (UMWeb) ShareAction.last.media;
        // The shared link is the page URL with "&stattype=3" appended, with title and description
        // from the share data.
        assertEquals(url + "&stattype=3", web.url);
        assertEquals("亚麻衬衫", web.title);
        assertEquals("透气亚麻，宽松版型。", web.description);

        share(page, data.group(1)).findViewById(R.id.ll_share_weibo).performClick();
        Host.idle();
        assertEquals(SHARE_MEDIA.SINA, ShareAction.last.platform);
        String text = ShareAction.last.text;
        // The Weibo share is plain text: the title followed directly by a short link under the
        // server's "s/" path.
        assertTrue(text, text.startsWith("亚麻衬衫" + Urls.getUrl() + "s/"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        share(page, data.group(1)).findViewById(R.id.ll_share_link).performClick();
        assertEquals("链接已复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = page.getSystemService(ClipboardManager.class);
        // Copying the link puts the bare page URL on the clipboard, with no stattype.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pagesWithoutShareDataShareWithTheTitleTheyWereOpenedWithOrTheirOwn() {
        String url = Urls.getUrl() + "h5/article.html?id=3";
        ProductAndArticleInfoActivity page = Host.start(new Intent(Host.app(), ProductAndArticleInfoActivity.class)
                .putExtra("url", url).putExtra("type", 2).putExtra("title", "专访").putExtra("subtitle", "慢").putExtra("image", ""));
        Host.idle();
        // With share data "null", the title and subtitle extras the page was opened with are used,
        // and the link gets "&stattype=4".
        share(page, "null").findViewById(R.id.ll_share_friend).performClick();
        Host.idle();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.last.platform);
        UMWeb web = (UMWeb) ShareAction.last.media;
        assertEquals(Arrays.asList(url + "&stattype=4", "专访", "慢"), Arrays.asList(web.url, web.title, web.description));

        page = open("h5/detail.html?id=2", 5, null); // an outside page: the title it loads with
        // An outside page (type 5) with no share data and no title extras shares the title the
        // WebView reports, for both title and description, with "&stattype=5".
        web(page).getWebChromeClient().onReceivedTitle(page.findViewById(R.id.web_view), "针织开衫");
        share(page, "null").findViewById(R.id.ll_share_qq).performClick();
        Host.idle();
        web = (UMWeb) ShareAction.last.media;
        assertEquals(Arrays.asList(Urls.getUrl() + "h5/detail.html?id=2&stattype=5", "针织开衫", "针织开衫"),
                Arrays.asList(web.url, web.title, web.description));
    }
}
