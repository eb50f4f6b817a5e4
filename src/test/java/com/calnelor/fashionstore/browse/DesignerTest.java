/*
 * Checks the designer list, a designer's page and the designer's video player with Robolectric
 * against the local API server, reset before each test. Screens are started through Host and idled
 * until their requests are answered. Rows are then read as lists of shown texts and tapped, and
 * the intents they start are checked; Ui.page checks a page screen request by its path and type.
 * The class runs with a 360 by 2400 dp screen qualifier.
 */
package com.calnelor.fashionstore.browse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.DesignerInfoActivity;
import com.calnelor.fashionstore.activity.DesignerListActivity;
import com.calnelor.fashionstore.activity.ProductListActivity;
import com.calnelor.fashionstore.view.JzvdStdShowTitleAfterFullscreen;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdMgr;
import fashionstore.host.ApiServer;
import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J22 the designer list, J23 a designer's page, J24 the designer's video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DesignerTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    private static DesignerInfoActivity designer(String id) {
        // The designer is chosen by the designer_id string extra, and the idle lets the profile
        // request finish before anything is read.
        DesignerInfoActivity designer = Host.start(new Intent(Host.app(), DesignerInfoActivity.class).putExtra("designer_id", id));
        Host.idle();
        return designer;
    }

    @Test
    public void theDesignerListShowsTheInterviewsNewestFirstAndPagesOn() {
        DesignerListActivity list = Host.start(new Intent(Host.app(), DesignerListActivity.class));
        Host.idle();
        View rows = list.findViewById(R.id.irecyclerview);
        // Every text shown is kept, so the list after a refresh can be compared with the first
        // load as a whole.
        List<String> texts = Host.texts(rows);
        assertEquals(Arrays.asList("周野的工装实验", "林夏：慢下来的衣服"), Host.texts(rows, R.id.title));
        assertEquals(Arrays.asList("周野", "林夏"), Host.texts(rows, R.id.name));

        RefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        // With only two interviews, loading more must end with the no-more-data toast and add
        // nothing.
        list.onLoadMore(refresh);
        Host.idle();
        assertEquals("没有更多数据了...", ShadowToast.getTextOfLatestToast());
        list.onRefresh(refresh);
        Host.idle();
        assertEquals(texts, Host.texts(rows));

        View row = Host.shown(rows, "林夏：慢下来的衣服");
        // Climbs from the shown text view to its ancestor that is a direct child of the recycler
        // view, so the row's other views can be found by id.
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.user_header).performClick();
        // Tapping the avatar must open that interview's designer, with id "1" for this row.
        assertEquals("1", Host.opens(DesignerInfoActivity.class).getStringExtra("designer_id"));
        row.findViewById(R.id.big_image).performClick();
        // The big image opens article 3 as a type 2 page, carrying the title, subtitle and image
        // for sharing.
        Intent page = Ui.page("h5/article.html?id=3", 2);
        assertEquals("林夏：慢下来的衣服", page.getStringExtra("title"));
        assertEquals("设计师专访", page.getStringExtra("subtitle"));
        assertTrue(page.getStringExtra("image").endsWith("img/article-3.png"));
    }

    @Test
    public void aPullUpOnAnEmptyListEndsAndAPullDownThenLoadsIt() {
        // The list first loads from the server's base URL with "down/" appended. Calling
        // ApiServer.start() again afterwards is what the test expects to let the later refresh
        // reach the normal data.
        System.setProperty(ApiServer.PROPERTY, ApiServer.start() + "down/");
        DesignerListActivity list = Host.start(new Intent(Host.app(), DesignerListActivity.class));
        Host.idle();
        ApiServer.start();
        // A pull up on the empty list must not load more.
        assertFalse(Host.pullUp(list.findViewById(R.id.refreshLayout)));
        ((RefreshLayout) list.findViewById(R.id.refreshLayout)).autoRefresh();
        Host.idle();
        assertEquals(Arrays.asList("周野", "林夏"), Host.texts(list.findViewById(R.id.irecyclerview), R.id.name));
    }

    @Test
    public void aDesignersPageShowsTheProfileShowItemsAndProducts() {
        DesignerInfoActivity designer = designer("1");
        View content = designer.findViewById(R.id.irecyclerview);
        List<String> texts = Host.texts(content);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("林夏", "擅长极简剪裁与自然面料。", "作品展示", "2024 春夏发布",
                "针织开衫", "¥459.00", "连衣长裙", "衬衫式外套")));
        // The designer's page shows only some of the designer's products; the footer leads to the
        // full list.
        assertFalse(texts.contains("百褶半身裙"));

        Ui.tap(content, "2024 春夏发布"); // a show item of type 4 opens as an article only (2)
        Ui.page("h5/article.html?id=3", 2);
        Ui.tap(content, "针织开衫");
        // A product tile opens its detail page as type 4, with the product id "2" as an extra.
        assertEquals("2", Ui.page("h5/detail.html?id=2", 4).getStringExtra("id"));

        designer.findViewById(R.id.footerview).performClick();
        ProductListActivity list = Host.start(Host.opens(ProductListActivity.class));
        Host.idle();
        // The full product list shows four titles in this order, including one missing from the
        // designer's page.
        assertEquals(Arrays.asList("亚麻衬衫", "针织开衫", "连衣长裙", "衬衫式外套"), Host.texts(list.findViewById(R.id.irecyclerview), R.id.title));
    }

    @Test
    public void aDesignerWithoutShowItemsHidesTheStripAndAnUnknownOneIsReported() {
        DesignerInfoActivity designer = designer("2");
        // Designer 2 has no show items and no video, so both the strip and the player are hidden
        // while the products still show.
        assertEquals(View.GONE, designer.findViewById(R.id.start_show_layout).getVisibility());
        assertEquals(View.GONE, designer.findViewById(R.id.videoview).getVisibility());
        assertTrue(Host.texts(designer.findViewById(R.id.irecyclerview)).contains("工装阔腿裤"));

        designer = designer("3"); // its column title comes with no size
        assertTrue(Host.texts(designer.findViewById(R.id.irecyclerview)).contains("珍珠耳饰"));
        // An unknown id gives a toast and hides the content list instead of showing an empty page.
        designer = designer("9");
        assertEquals("设计师不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, designer.findViewById(R.id.irecyclerview).getVisibility());
    }

    @Test
    public void theDesignersVideoGoesFullScreenAndBackLeavesItFirst() throws InterruptedException {
        DesignerInfoActivity designer = designer("1");
        JzvdStdShowTitleAfterFullscreen player = designer.findViewById(R.id.videoview);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The player's source must be this designer's video URL.
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith("video/designer-1.mp4"));

        player.startButton.performClick();
        AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
        // The Wi-Fi question depends on the device's network state, so it is confirmed only when
        // shown, then 300 ms of idle lets playback start preparing.
        if (wifi != null && wifi.isShowing()) { // not on Wi-Fi: the player asks first
            wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle(300);
        }
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, player.currentState);
        player.fullscreenButton.performClick();
        // Full screen puts a second player into JzvdMgr's second floor; it must be there in
        // full-screen mode.
        Jzvd full = JzvdMgr.getSecondFloor();
        assertNotNull(full);
        assertEquals(Jzvd.SCREEN_WINDOW_FULLSCREEN, full.currentScreen);

        Thread.sleep(400); // the player takes no back within 300 ms of a switch, on the real clock
        // The first back must only leave full screen, clearing the second floor while the activity
        // stays. Only the second back, after another wait, finishes it.
        designer.onBackPressed();
        assertNull(JzvdMgr.getSecondFloor());
        assertFalse(designer.isFinishing());
        Thread.sleep(400);
        designer.onBackPressed();
        assertTrue(designer.isFinishing());
    }
}
