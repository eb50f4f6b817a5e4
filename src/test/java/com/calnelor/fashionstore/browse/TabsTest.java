/*
 * Exercises the main screen's bottom tabs (home, categories, videos and the red-men tag pages) by
 * checking the texts each fragment shows and the intent each tap asks for. main starts
 * MainActivity and idles; tab may tap a bottom-bar label first, then finds the fragment of the
 * given type and returns its view. Taps go through Ui.tap, and opened screens are read with
 * Host.opens or Ui.page, which also checks the page screen's url ending and type. Some tests
 * change ApiServer state (a bare feed, a dropped creator) or cut the network to show the menus
 * loaded from cache.
 */
package com.calnelor.fashionstore.browse;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.fashionstore.CacheUtils.CacheDirectory;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.DesignerInfoActivity;
import com.calnelor.fashionstore.activity.DesignerListActivity;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;
import com.calnelor.fashionstore.activity.ProductListActivity;
import com.calnelor.fashionstore.adapter.MyFragmentPagerAdapter;
import com.calnelor.fashionstore.fragment.CategoryFragment;
import com.calnelor.fashionstore.fragment.HomeFragment;
import com.calnelor.fashionstore.fragment.RedMenFragment;
import com.calnelor.fashionstore.fragment.VideosFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 home, J19 categories, J25 videos, J26 red-men videos: the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class TabsTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    private static MainActivity main() {
        // Idling after the start lets the first tab's requests answer before any view is read.
        MainActivity main = Host.start(new Intent(Host.app(), MainActivity.class));
        Host.idle();
        return main;
    }

    /** Taps the bottom tab and gives the view of its fragment. */
    private static View tab(MainActivity main, String name, Class<? extends Fragment> type) {
        // A null name skips the tap and takes the fragment already shown, which is how the tests
        // reach home on launch.
        if (name != null) {
            Ui.tap(main.findViewById(R.id.linearlayout_main_board), name);
            Host.idle();
        }
        // A fragment of that type that can't be found fails here with its class name, not later on
        // a null view.
        Fragment fragment = Host.fragment(main.getSupportFragmentManager(), type);
        assertNotNull("no " + type.getSimpleName(), fragment);
        return fragment.getView();
    }

    @Test
    public void homeShowsTheServersMenuAndEachTileOpensItsScreen() {
        View home = tab(main(), null, HomeFragment.class);
        List<String> texts = Host.texts(home);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("新品上架", "设计师精选", "林夏", "极简剪裁",
                "Mira Chen", "一分钟学会系腰带", "2024-03-08", "春季穿搭指南", "配饰的小心思")));
        // the video row comes first in the feed, before the cms rows
        assertTrue(texts.indexOf("一分钟学会系腰带") < texts.indexOf("春季穿搭指南"));
        // The banner's dot group holds three dots, one for each banner page used in the banner
        // test.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.point_group)).getChildCount());

        // Each tile opens its own target: a block's product list, a designer's info screen, or the
        // page screen with an article url, type 1 for the cms article and type 3 for the video
        // row's item.
        Ui.tap(home, "设计师精选");
        assertEquals("2", Host.opens(ProductListActivity.class).getStringExtra("product_block_id"));
        Ui.tap(home, "周野");
        assertEquals("2", Host.opens(DesignerInfoActivity.class).getStringExtra("designer_id"));
        Ui.tap(home, "春季穿搭指南");
        Ui.page("h5/article.html?id=1", 1);
        Ui.tap(home, "一分钟学会系腰带");
        Ui.page("h5/article.html?id=5", 3);

        // the tile the app adds after the designers opens the designer list
        RecyclerView designers = home.findViewById(R.id.designer_recyclerview);
        assertEquals(4, designers.getAdapter().getItemCount());
        // Scrolling the fourth item into place and idling creates its view holder; without that
        // step, findViewHolderForAdapterPosition can return null.
        designers.scrollToPosition(3);
        Host.idle(300);
        designers.findViewHolderForAdapterPosition(3).itemView.performClick();
        Host.opens(DesignerListActivity.class);

        // The right button opens the product list with no extras at all, the same bare list the
        // search tests open.
        home.findViewById(R.id.right_button).performClick();
        assertNull(Host.opens(ProductListActivity.class).getExtras());
    }

    @Test
    public void feedRowsWithoutImageOrRecordShowAndOpen() {
        // Set before the screen loads, so the feed arrives with rows that have no image or record;
        // the rows still show, and the video row asks for the page screen with no url extra.
        ApiServer.bareFeed = true;
        View home = tab(main(), null, HomeFragment.class);
        assertTrue(Host.texts(home).containsAll(Arrays.asList("一分钟学会系腰带", "春季穿搭指南")));
        Ui.tap(home, "一分钟学会系腰带");
        assertNull(Host.opens(ProductAndArticleInfoActivity.class).getStringExtra("url"));
    }

    @Test
    public void theBannerMapsEachLinkTypeAndMovesItsDots() {
        View home = tab(main(), null, HomeFragment.class);
        ViewPager pager = home.findViewById(R.id.home_waterfall_viewpager);
        ViewGroup dots = home.findViewById(R.id.point_group);
        // The pager starts at item 30, and items 30, 31 and 32 are banners 0, 1 and 2.
        assertEquals(30, pager.getCurrentItem());
        // banner 0: url_type 6 opens the block's products; 1 stays an article (1), 3 becomes a product page (4)
        current(pager).performClick();
        assertEquals("1", Host.opens(ProductListActivity.class).getStringExtra("product_block_id"));
        // Moves without smooth scrolling, then idles so the new page is laid out at the scroll
        // offset that current reads.
        pager.setCurrentItem(31, false);
        Host.idle(300);
        current(pager).performClick();
        Ui.page("h5/article.html?id=1", 1);
        pager.setCurrentItem(32, false);
        Host.idle(300);
        current(pager).performClick();
        Ui.page("h5/detail.html?id=1", 4);
        // After a move to item 32, only the third dot is enabled, so the dots follow the shown
        // banner.
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(dots.getChildAt(0).isEnabled(),
                dots.getChildAt(1).isEnabled(), dots.getChildAt(2).isEnabled()));
    }

    /** The page the pager shows: its child laid out at the pager's scroll position. */
    private static View current(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Pages sit side by side, so the shown page is the child whose left edge equals the
            // scroll offset; if none matches, the test fails.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError();
    }

    @Test
    public void homeAndCategoriesKeepTheirMenusForAStartWithoutNetwork() {
        // Opening the categories tab requests both menus; the test waits until both cache files
        // exist before it goes offline.
        tab(main(), "分类", CategoryFragment.class);
        Host.idleUntil(() -> CacheDirectory.getRequestCacheDirectory("appmenu/listindex").exists()
                && CacheDirectory.getRequestCacheDirectory("appmenu/listcategory").exists());
        // With no active network the next launch toasts the no-network text, and both tabs must
        // still fill from the cache.
        shadowOf((ConnectivityManager) Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity offline = main();
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        View home = tab(offline, null, HomeFragment.class);
        assertTrue(Host.idleUntil(() -> Host.texts(home).contains("设计师精选")));
        // one "more" tile after the three designers, also when the menu comes from the cache
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.designer_recyclerview)).getAdapter().getItemCount());
        View categories = tab(offline, "分类", CategoryFragment.class);
        assertTrue(Host.idleUntil(() -> Host.texts(categories).contains("裤装")));
    }

    @Test
    public void aCategoryOpensItsProductList() {
        View categories = tab(main(), "分类", CategoryFragment.class);
        assertTrue(Host.texts(categories).containsAll(Arrays.asList("上衣", "裙装", "裤装", "配饰")));
        // A category passes its id as the category extra; starting that intent shows only that
        // category's products.
        Ui.tap(categories, "裙装");
        Intent next = Host.opens(ProductListActivity.class);
        assertEquals("2", next.getStringExtra("product_category_id"));
        ProductListActivity list = Host.start(next);
        Host.idle();
        assertEquals(Arrays.asList("百褶半身裙", "连衣长裙"), Host.texts(list.findViewById(R.id.irecyclerview), R.id.title));
        // This header button also asks for the bare product list with no extras.
        categories.findViewById(R.id.right_button_layout).performClick();
        assertNull(Host.opens(ProductListActivity.class).getExtras());
    }

    @Test
    public void theVideosTabShowsTheServersTabsAndTheRecommendedVideos() {
        View videos = tab(main(), "视频", VideosFragment.class);
        List<String> texts = Host.texts(videos);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("推荐", "红人", "收藏", "百褶裙的四种穿法", "2024-03-09")));
        // The recommended video opens the page screen with type 3, the same type the home video
        // row uses.
        Ui.tap(videos, "百褶裙的四种穿法");
        Ui.page("h5/article.html?id=6", 3);
        videos.findViewById(R.id.right_button).performClick();
        Host.opens(ProductListActivity.class);
    }

    @Test
    public void theRedMenTabListsTheVideosOfEachTag() {
        MainActivity main = main();
        View videos = tab(main, "视频", VideosFragment.class);
        Ui.tap(videos, "红人");
        Host.idle();
        // The red-men fragment sits in the videos fragment's child manager, so it is found in two
        // steps.
        RedMenFragment redMen = Host.fragment(Host.fragment(main.getSupportFragmentManager(), VideosFragment.class)
                .getChildFragmentManager(), RedMenFragment.class);
        assertNotNull("no RedMenFragment", redMen);
        ViewPager tags = redMen.getView().findViewById(R.id.library_vp_view);
        assertTrue(Host.texts(redMen.getView()).containsAll(Arrays.asList("街拍", "穿搭")));
        // The adapter gives the fragment of the current tag; only that tag's creator shows, not
        // the other tag's.
        List<String> texts = Host.texts(((MyFragmentPagerAdapter) tags.getAdapter()).getCurrentFragment().getView());
        assertTrue(texts.toString(), texts.contains("小满") && !texts.contains("阿宁"));
        // the article no longer names its creator: pulled down, its card shows no name
        ApiServer.dropRedMan("7");
        View street = ((MyFragmentPagerAdapter) tags.getAdapter()).getCurrentFragment().getView();
        ((RefreshLayout) street.findViewById(R.id.refreshLayout)).autoRefresh();
        Host.idle();
        assertFalse(Host.texts(street).contains("小满"));
        Ui.tap(redMen.getView(), "穿搭");
        Host.idle();
        // A tag switch changes the current fragment, so its view is fetched again before it is
        // read.
        View shown = ((MyFragmentPagerAdapter) tags.getAdapter()).getCurrentFragment().getView();
        texts = Host.texts(shown);
        assertTrue(texts.toString(), texts.contains("阿宁") && texts.contains("一周通勤穿搭") && !texts.contains("小满"));
        Ui.tap(shown, "一周通勤穿搭");
        Ui.page("h5/article.html?id=8", 3);
        // a tag with no videos yet: a pull up there settles
        Ui.tap(redMen.getView(), "秀场");
        Host.idle();
        // As on the empty search, false means the load ended with nothing added.
        assertFalse(Host.pullUp(((MyFragmentPagerAdapter) tags.getAdapter()).getCurrentFragment().getView()));
    }
}
