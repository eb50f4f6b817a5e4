/*
 * Robolectric tests of the collection screens. Each test seeds a logged-in user's collected
 * products, articles or videos through server routes using that user's token. It then starts
 * either the collection list activity or the main screen's videos tab, and waits with
 * Host.idleUntil until the asynchronously loaded rows are bound. The helpers page and row walk
 * from an activity to the current fragment of its library_vp_view pager, then to the RecyclerView
 * children whose texts contain a title. videosTab taps the board's 视频 button and then selects the
 * third inner tab. Taps are judged by the intent they start, or by the latest toast when nothing
 * may start.
 */
package com.calnelor.fashionstore.order;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.CollectionListActivity;
import com.calnelor.fashionstore.activity.LoginActivity;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;
import com.calnelor.fashionstore.adapter.MyFragmentPagerAdapter;
import com.calnelor.fashionstore.fragment.VideosFragment;
import com.calnelor.fashionstore.view.EnhanceTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30 collected products, J31 collected articles, J32 collected videos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CollectionsTest {

    @Before
    public void setUp() {
        // Runs before every test. The login-prompt test below depends on it, because it expects no
        // user to be logged in when MainActivity starts.
        Host.reset();
    }

    @Test
    public void collectedProductsShowAndOpenWhileOnSale() {
        String token = Host.login("13800000001", "王芳");
        Orders.post(token, "product/collect", "product_id", "1", "collect", "1");
        Orders.post(token, "product/collect", "product_id", "3", "collect", "1");
        // Product 3 goes off sale only after it was collected, so its row must still be listed but
        // show the unsell marker.
        ApiServer.setProductStatus("3", "0");
        CollectionListActivity collections = Host.start(new Intent(Host.app(), CollectionListActivity.class));
        // Both rows are awaited because the list fills asynchronously; asserting earlier would
        // call methods on a null row.
        Host.idleUntil(() -> row(collections, "亚麻衬衫") != null && row(collections, "百褶半身裙") != null);
        assertTrue(Host.texts(row(collections, "亚麻衬衫")).contains("¥299.00"));
        assertTrue(Host.texts(row(collections, "百褶半身裙")).contains("¥199.00"));
        assertTrue(row(collections, "百褶半身裙").findViewById(R.id.unsell).isShown());

        row(collections, "亚麻衬衫").performClick();
        Intent product = Host.opens(ProductAndArticleInfoActivity.class);
        // A product opens as a web page for its id, with type 4. The video in the next test opens
        // with type 3, so the extra tells the two kinds apart.
        assertTrue(product.getStringExtra("url").endsWith("h5/detail.html?id=1"));
        assertEquals(4, product.getIntExtra("type", 0));
        row(collections, "百褶半身裙").performClick();
        // A tap on an off-sale row only toasts. The assertNull below checks that no activity was
        // started by that tap.
        assertEquals("该商品已下架", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void collectedArticlesAndVideosShowUnderContentAndOpen() {
        String token = Host.login("13800000001", "王芳");
        Orders.post(token, "article/collect", "article_id", "1", "collect", "1");
        Orders.post(token, "article/collect", "article_id", "5", "collect", "1");
        CollectionListActivity collections = Host.start(new Intent(Host.app(), CollectionListActivity.class));
        ((EnhanceTabLayout) collections.findViewById(R.id.enhance_tab_layout)).getTabLayout().getTabAt(1).select();
        // Tab index 1 holds content; article 1 and video 5 were both collected, so both must
        // appear there.
        Host.idleUntil(() -> row(collections, "一分钟学会系腰带") != null && row(collections, "春季穿搭指南") != null);
        assertTrue(Host.texts(row(collections, "春季穿搭指南")).contains("2024-03-01"));
        // The play icon is what marks a video row; an article row keeps it hidden.
        assertFalse(row(collections, "春季穿搭指南").findViewById(R.id.play_icon).isShown());
        assertTrue(row(collections, "一分钟学会系腰带").findViewById(R.id.play_icon).isShown());

        row(collections, "一分钟学会系腰带").performClick();
        Intent video = Host.opens(ProductAndArticleInfoActivity.class);
        assertTrue(video.getStringExtra("url").endsWith("h5/article.html?id=5"));
        assertEquals(3, video.getIntExtra("type", 0));
    }

    @Test
    public void theVideosCollectionPageListsCollectedVideos() {
        String token = Host.login("13800000001", "王芳");
        Orders.post(token, "article/collect", "article_id", "1", "collect", "1");
        Orders.post(token, "article/collect", "article_id", "6", "collect", "1");
        // Article 1 and video 6 are collected, but this page must list only the video. Video 5 was
        // never collected in this test.
        MainActivity main = videosTab();
        Host.idleUntil(() -> row(main, "百褶裙的四种穿法") != null);
        assertEquals(2, ((ViewPager) videos(main).findViewById(R.id.library_vp_view)).getCurrentItem());
        assertTrue(row(main, "百褶裙的四种穿法") != null);
        assertNull(row(main, "春季穿搭指南"));
        assertNull(row(main, "一分钟学会系腰带"));
    }

    @Test
    public void theVideosCollectionPageAsksToLogInAndFallsBackToTheFirstPageWithout() {
        // With no user logged in, selecting the third inner tab asks for a login while the pager
        // stays on index 2.
        MainActivity main = videosTab();
        assertEquals(2, ((ViewPager) videos(main).findViewById(R.id.library_vp_view)).getCurrentItem());
        // A cancelled login sends the inner pager back to page 0.
        shadowOf(main).receiveResult(login(), Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals(0, ((ViewPager) videos(main).findViewById(R.id.library_vp_view)).getCurrentItem());

        tabs(main).getTabAt(2).select();
        Host.idle();
        // Selecting the tab again raises a second login request; login() takes the latest
        // LoginActivity intent.
        Intent login = login();
        String token = Host.login("13800000001", "王芳");
        // The collection is made on the server before the login result arrives, so the page must
        // show it after reloading.
        Orders.post(token, "article/collect", "article_id", "6", "collect", "1");
        // the login screen covers the main screen (the first started) until it answers
        Host.started.get(0).pause();
        // 1001 is the result code these tests deliver after Host.login; NavigationTest delivers it
        // for the bag tab too.
        shadowOf(main).receiveResult(login, 1001, null);
        Host.started.get(0).resume();
        Host.idleUntil(() -> row(main, "百褶裙的四种穿法") != null);
        Host.idle();
        assertEquals(2, ((ViewPager) videos(main).findViewById(R.id.library_vp_view)).getCurrentItem());
        // Exactly one title on the page means the reload left no stale or duplicate row.
        assertEquals(Arrays.asList("百褶裙的四种穿法"), Host.texts(page(main), R.id.title));
    }

    @Test
    public void anotherUserWithNoCollectionsSeesNoneOfTheFirstUsers() {
        String token = Host.login("13800000001", "王芳");
        Orders.post(token, "product/collect", "product_id", "1", "collect", "1");
        Orders.post(token, "article/collect", "article_id", "1", "collect", "1");
        Orders.post(token, "article/collect", "article_id", "6", "collect", "1");
        // The first user views all three collection pages, so anything those pages load for that
        // user has been loaded once.
        CollectionListActivity first = Host.start(new Intent(Host.app(), CollectionListActivity.class));
        Host.idleUntil(() -> row(first, "亚麻衬衫") != null);
        ((EnhanceTabLayout) first.findViewById(R.id.enhance_tab_layout)).getTabLayout().getTabAt(1).select();
        Host.idleUntil(() -> row(first, "春季穿搭指南") != null);
        MainActivity main = videosTab();
        Host.idleUntil(() -> row(main, "百褶裙的四种穿法") != null);

        Host.login("13800000002", "李雷");
        CollectionListActivity second = Host.start(new Intent(Host.app(), CollectionListActivity.class));
        // The second user has collected nothing, so the test waits for the no-data layout rather
        // than for rows.
        Host.idleUntil(() -> page(second).findViewById(R.id.no_data_layout).isShown());
        assertNull(row(second, "亚麻衬衫"));
        // The empty list is expected to report that pulling up loads nothing more.
        assertFalse(Host.pullUp(page(second)));
        ((EnhanceTabLayout) second.findViewById(R.id.enhance_tab_layout)).getTabLayout().getTabAt(1).select();
        Host.idleUntil(() -> page(second).findViewById(R.id.no_data_layout).isShown());
        assertNull(row(second, "春季穿搭指南"));
        assertFalse(Host.pullUp(page(second)));
        MainActivity again = videosTab();
        Host.idleUntil(() -> page(again).findViewById(R.id.no_data_layout).isShown());
        assertNull(row(again, "百褶裙的四种穿法"));

        // nor from the cache, offline
        shadowOf((ConnectivityManager) Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, a fresh collection screen must still show none of the first
        // user's items.
        CollectionListActivity offline = Host.start(new Intent(Host.app(), CollectionListActivity.class));
        Host.idle();
        assertNull(row(offline, "亚麻衬衫"));
        ((EnhanceTabLayout) offline.findViewById(R.id.enhance_tab_layout)).getTabLayout().getTabAt(1).select();
        Host.idle();
        assertNull(row(offline, "春季穿搭指南"));
        // videosTab starts a new MainActivity, so the offline check covers the videos page as
        // well.
        assertNull(row(videosTab(), "百褶裙的四种穿法"));
    }

    /** The login screen that the app asked for. */
    private static Intent login() {
        Intent login = null;
        // Drains every started activity recorded by the application shadow and keeps the last
        // LoginActivity intent. Starts of other activities are discarded along the way, and the
        // method fails if no login was started.
        for (Intent next; (next = shadowOf(Host.app()).getNextStartedActivity()) != null; ) {
            login = LoginActivity.class.getName().equals(next.getComponent().getClassName()) ? next : login;
        }
        assertTrue(login != null);
        return login;
    }

    /** Me's tabs: 视频, then its 收藏 page. */
    private static MainActivity videosTab() {
        MainActivity main = Host.start(new Intent(Host.app(), MainActivity.class));
        Host.idle();
        // Each touchable on the board is cast to Button, so this loop needs the board's touchables
        // to be Buttons.
        for (View tab : main.<ViewGroup>findViewById(R.id.linearlayout_main_board).getTouchables()) {
            if ("视频".equals(((Button) tab).getText().toString())) {
                tab.performClick();
            }
        }
        // The fragment attaches and builds its three tabs asynchronously; selecting index 2
        // earlier would fail.
        Host.idleUntil(() -> videos(main) != null && tabs(main).getTabCount() == 3);
        tabs(main).getTabAt(2).select();
        Host.idle();
        return main;
    }

    private static View videos(MainActivity main) {
        VideosFragment videos = Host.fragment(main.getSupportFragmentManager(), VideosFragment.class);
        // Returns null until VideosFragment is attached, so idleUntil conditions can poll it
        // safely.
        return videos == null ? null : videos.getView();
    }

    private static android.support.design.widget.TabLayout tabs(MainActivity main) {
        // Expects videos(main) to be non-null. It is only called after videosTab has waited for
        // the fragment.
        return ((EnhanceTabLayout) videos(main).findViewById(R.id.enhance_tab_layout)).getTabLayout();
    }

    /** The current page of the activity's collection pager (null before it is made). */
    private static View page(Activity activity) {
        // On MainActivity the pager sits inside VideosFragment's view; on other activities it is
        // found from the window's decor view.
        View root = activity instanceof MainActivity ? videos((MainActivity) activity) : activity.getWindow().getDecorView();
        ViewPager pager = root.findViewById(R.id.library_vp_view);
        Fragment page = ((MyFragmentPagerAdapter) pager.getAdapter()).getCurrentFragment();
        return page == null ? null : page.getView();
    }

    /** The row showing the title on the current page of the activity's collection pager. */
    private static View row(Activity activity, String title) {
        // Returns null instead of failing, so it serves both idleUntil polls and assertNull
        // checks. Only the RecyclerView's laid-out children are searched, which the class's tall
        // screen qualifier keeps large enough for these lists.
        View page = page(activity);
        if (page == null) {
            return null;
        }
        RecyclerView list = page.findViewById(R.id.irecyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = Host.texts(list.getChildAt(i));
            if (texts.contains(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
