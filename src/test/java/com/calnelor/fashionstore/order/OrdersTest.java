/*
 * Robolectric tests of the order list and order detail screens. setUp logs in one user, and that
 * user's token seeds orders in chosen states through Orders. orders(position) starts
 * OrderListActivity on a tab and waits until its current page shows rows or the empty text.
 * detail(no) starts OrderInfoActivity and waits until the order number is shown. page, rows and
 * row go from the pager to the current fragment's RecyclerView, treating children that have an
 * order_no view as order rows and matching them by the shown order number. Several tests change an
 * order on the server while a screen is open, to check how the screens react to changes they did
 * not make.
 */
package com.calnelor.fashionstore.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.LogisticsActivity;
import com.calnelor.fashionstore.activity.OrderInfoActivity;
import com.calnelor.fashionstore.activity.OrderListActivity;
import com.calnelor.fashionstore.adapter.MyFragmentPagerAdapter;
import com.calnelor.fashionstore.view.EnhanceTabLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42 my orders by status, J43 an order's detail, J44 cancelling, J45 the shipment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OrdersTest {
    /**
     * Token of the user that setUp logs in, shared by every test method.
     */
    private String token;

    @Before
    public void setUp() {
        Host.reset();
        token = Host.login("13800000001", "王芳");
    }

    @Test
    public void myOrdersShowEachOrderWithItsStatusTotalAndButtons() {
        String unpaid = Orders.unpaid(token, "101");
        String paid = Orders.paid(token, "201", "301");
        String shipped = Orders.shipped(token, "701");
        String done = Orders.completed(token, "801");
        String cancelled = Orders.unpaid(token, "601");
        Orders.post(token, "orders/" + cancelled + "/cancel");
        // Position 0 is expected to list orders of every state, because all five rows are found on
        // it.
        OrderListActivity list = orders(0);

        List<String> row = Host.texts(row(list, unpaid));
        // The unpaid single-item total is 311.00. The two-item total 676.00 is 658.00 for the
        // goods plus 18.00, as the detail test shows.
        assertTrue(row.toString(), row.containsAll(Arrays.asList("待付款", "亚麻衬衫", "共1件商品", "311.00", "取消订单")));
        // The row's last text is the pay button carrying the remaining minutes and seconds, which
        // begin at 29 minutes.
        assertTrue(row.toString(), row.get(row.size() - 1).matches("去支付 29:\\d\\d"));
        row = Host.texts(row(list, paid));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("待发货", "共2件商品", "676.00", "取消订单")));
        assertFalse(row.toString(), row.contains("查看物流") || row.get(row.size() - 1).startsWith("去支付"));
        row = Host.texts(row(list, shipped));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("已发货", "珍珠耳饰", "101.00", "查看物流")));
        assertFalse(row.contains("取消订单"));
        row = Host.texts(row(list, done));
        assertTrue(row.toString(), row.contains("已完成") && !row.contains("查看物流") && !row.contains("取消订单"));
        row = Host.texts(row(list, cancelled));
        assertTrue(row.toString(), row.contains("已取消") && !row.contains("取消订单"));

        row(list, shipped).performClick();
        assertEquals(shipped, Host.opens(OrderInfoActivity.class).getStringExtra("order"));

        ((EnhanceTabLayout) list.findViewById(R.id.enhance_tab_layout)).getTabLayout().getTabAt(1).select();
        // Tab 1 must hold only the one unpaid order.
        Host.idleUntil(() -> rows(list).size() == 1);
        assertTrue(Host.texts(row(list, unpaid)).contains("待付款"));
    }

    @Test
    public void aStatusFromMeOpensItsTabAndAnEmptyTabSaysSo() {
        String paid = Orders.paid(token, "201");
        OrderListActivity list = orders(3);
        // Position 3 opens page 2 and position 5 opens page 4, so the extra is one more than the
        // page index.
        assertEquals(2, ((ViewPager) list.findViewById(R.id.library_vp_view)).getCurrentItem());
        assertEquals(1, rows(list).size());
        assertTrue(Host.texts(row(list, paid)).contains("待发货"));
        // cancelled elsewhere, the order leaves the tab when it is pulled down
        Orders.post(token, "orders/" + paid + "/cancel");
        OrderListActivity tab = list;
        ((RefreshLayout) page(tab).findViewById(R.id.refreshLayout)).autoRefresh();
        // The refresh reloads from the server, where the order is now cancelled, so the tab ends
        // up empty.
        Host.idleUntil(() -> Host.texts(page(tab)).contains("暂无订单"));
        assertTrue(rows(tab).isEmpty());
        list = orders(5);
        assertEquals(4, ((ViewPager) list.findViewById(R.id.library_vp_view)).getCurrentItem());
        assertTrue(Host.texts(page(list)).contains("暂无订单"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void furtherPagesLoadAtTheEndOfTheList() {
        // Twelve orders on a shorter screen make the first load leave further data for later
        // pages.
        for (int i = 0; i < 12; i++) {
            Orders.unpaid(token, "701");
        }
        OrderListActivity list = orders(0);
        RecyclerView view = page(list).findViewById(R.id.irecyclerview);
        int first = view.getAdapter().getItemCount();
        view.scrollBy(0, 100000);
        // Scrolling to the end is expected to add exactly two rows to the adapter.
        Host.idleUntil(() -> view.getAdapter().getItemCount() == first + 2);
        view.scrollBy(0, 100000);
        // A second scroll to the end finds no more data, shows a toast, and leaves the count
        // unchanged.
        Host.idleUntil(() -> "没有更多数据了...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(first + 2, view.getAdapter().getItemCount());
    }

    @Test
    public void anOrdersDetailShowsItsItemsAddressTotalsAndShipment() {
        String no = Orders.shipped(token, "201", "301");
        List<String> texts = Host.texts(detail(no).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("【顺丰速运】已揽收，运单号 SF1234567890",
                "王芳  13800000001", "上海市上海市徐汇区武康路1号", "针织开衫", "百褶半身裙", "X 1", "支付宝",
                "¥658.00", "+ ¥18.00", "¥676.00")));
        // A shipped order offers neither cancelling nor after-sales.
        assertFalse(texts.contains("取消订单") || texts.contains("售后"));
    }

    @Test
    public void aDetailRowBoundAgainShowsOnlyItsOwnSku() {
        String no = Orders.paid(token, "201", "301");
        // The second line's sku data is removed on the server, so that line binds with nothing for
        // the sku text.
        ApiServer.dropSkuData(no, 1);
        OrderInfoActivity info = detail(no);
        RecyclerView products = info.findViewById(R.id.irecyclerview);
        View row = products.findContainingItemView(Host.shown(info, "针织开衫"));
        View bare = products.findContainingItemView(Host.shown(info, "百褶半身裙"));
        // the first row's holder bound to the line without sku data, as the list does when it recycles
        products.getAdapter().onBindViewHolder(products.getChildViewHolder(row), products.getChildAdapterPosition(bare));
        assertEquals("百褶半身裙", Host.text(row, R.id.title));
        assertEquals("", Host.text(row, R.id.sku_text));
    }

    @Test
    public void theDetailShowsWhatItsStatusAllows() {
        OrderInfoActivity info = detail(Orders.unpaid(token, "101"));
        List<String> texts = Host.texts(info.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("取消订单") && texts.contains("未选择") && texts.contains("¥311.00"));
        // The second-to-last text is the pay button with its countdown.
        assertTrue(texts.toString(), texts.get(texts.size() - 2).matches("付款 29:\\d\\d"));
        // the time to pay runs out on screen: the order shows as cancelled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        // Only the main looper clock was advanced past the 29-minute countdown; the screen is
        // expected to switch to the cancelled layout on its own.
        texts = Host.texts(info.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("取消时间") && !texts.contains("取消订单"));

        String paid = Orders.unpaid(token, "201");
        // A WeChat payment is shown as 微信支付, unlike the Alipay default in Orders.paid.
        ApiServer.markPaid(paid, "wechat");
        texts = Host.texts(detail(paid).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("微信支付") && texts.contains("付款时间") && texts.contains("取消订单"));
        assertFalse(texts.toString(), texts.contains("售后"));
        texts = Host.texts(detail(Orders.completed(token, "301")).getWindow().getDecorView());
        // After-sales appears only on the completed order, and cancelling does not.
        assertTrue(texts.toString(), texts.contains("售后") && !texts.contains("取消订单"));
    }

    @Test
    public void anOrderIsCancelledFromTheListAfterItsConfirmation() {
        String no = Orders.unpaid(token, "101");
        OrderListActivity list = orders(1);
        row(list, no).findViewById(R.id.cancel_button).performClick();
        Host.answer("确认取消此订单?", R.id.ok);
        Host.idleUntil(() -> rows(list).isEmpty());
        assertTrue(rows(list).isEmpty());
        // The server holds status "-1" once the confirmed cancel has gone through.
        assertEquals("-1", Orders.status(token, no));
    }

    @Test
    public void aCancelAnsweredAfterTheListChangedRemovesThatOrder() {
        String first = Orders.unpaid(token, "101");
        String second = Orders.unpaid(token, "201");
        OrderListActivity list = orders(1);
        row(list, first).findViewById(R.id.cancel_button).performClick();
        // While held names the cancel path, the cancel stays pending. The list can then refresh to
        // three rows before the cancel completes.
        ApiServer.held = "orders/" + first + "/cancel";
        Host.answer("确认取消此订单?", R.id.ok);
        // before the answer, the list is pulled down with a newer order on top
        String third = Orders.unpaid(token, "301");
        ((RefreshLayout) page(list).findViewById(R.id.refreshLayout)).autoRefresh();
        Host.idleUntil(() -> rows(list).size() == 3);
        ApiServer.held = null;
        // Releasing the hold lets the cancel finish; it must remove the first order, not whatever
        // row now sits at its old position.
        Host.idleUntil(() -> rows(list).size() == 2);
        assertEquals(2, rows(list).size());
        // row throws AssertionError when no row matches, so these two calls assert that the second
        // and third orders remain.
        row(list, second);
        row(list, third);
    }

    @Test
    public void aPaidOrderIsCancelledFromItsDetailAndTheListShowsIt() {
        String no = Orders.paid(token, "101");
        OrderListActivity list = orders(0);
        row(list, no).performClick();
        OrderInfoActivity info = (OrderInfoActivity) Host.follow(list);
        Host.idleUntil(() -> Host.texts(info.getWindow().getDecorView()).contains(no));
        info.findViewById(R.id.cancel_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        // A confirmed cancel from the detail finishes the detail screen once the server has
        // answered.
        Host.idleUntil(info::isFinishing);
        assertTrue(info.isFinishing());
        assertEquals("订单已取消，款项将原路退回", ShadowToast.getTextOfLatestToast());
        assertEquals("-1", Orders.status(token, no));
        // The list is paused and resumed, as when returning from the detail; its row must then
        // show 已取消.
        Host.started.get(0).pause().resume();
        Host.idleUntil(() -> Host.texts(row(list, no)).contains("已取消"));
        assertTrue(Host.texts(row(list, no)).contains("已取消"));
    }

    @Test
    public void aCancelTheServerRefusesIsShownAndTheDetailStays() {
        String no = Orders.paid(token, "101");
        OrderInfoActivity info = detail(no);
        // The order ships after the detail has opened, so the cancel button is still shown but the
        // server refuses the cancel.
        ApiServer.markShipped(no, "顺丰速运", "SF1");
        info.findViewById(R.id.cancel_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        Host.idleUntil(() -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该订单不能取消", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        // Status stays "4", the shipped status that markShipped set.
        assertEquals("4", Orders.status(token, no));
    }

    @Test
    public void aShipmentsStepsShowFromTheListAndFromTheDetail() {
        String no = Orders.shipped(token, "701");
        OrderListActivity list = orders(4);
        // A shipped order's row on tab 4 offers the logistics button.
        row(list, no).findViewById(R.id.wuliu_button).performClick();
        Activity logistics = Host.follow(list);
        assertTrue(logistics instanceof LogisticsActivity);
        Host.idleUntil(() -> Host.texts(logistics.getWindow().getDecorView()).contains("物流单号:  SF1234567890"));
        List<String> texts = Host.texts(logistics.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("物流公司:  顺丰速运", "物流单号:  SF1234567890",
                "【顺丰速运】已揽收，运单号 SF1234567890")));
        logistics.findViewById(R.id.close).performClick();
        assertTrue(logistics.isFinishing());

        OrderInfoActivity info = detail(no);
        ((View) info.findViewById(R.id.logistics_address).getParent()).performClick();
        // The clickable area is the parent of the logistics address view, not the view itself.
        Activity fromDetail = Host.follow(info);
        assertTrue(fromDetail instanceof LogisticsActivity);
        // Both ways in must show the same texts in the same order.
        assertEquals(texts, Host.texts(fromDetail.getWindow().getDecorView()));
    }

    private static OrderInfoActivity detail(String orderNo) {
        OrderInfoActivity info = Host.start(new Intent(Host.app(), OrderInfoActivity.class).putExtra("order", orderNo));
        // Waits for the order number because the detail fills asynchronously after start.
        Host.idleUntil(() -> Host.texts(info.getWindow().getDecorView()).contains(orderNo));
        return info;
    }

    private static OrderListActivity orders(int position) {
        OrderListActivity list = Host.start(new Intent(Host.app(), OrderListActivity.class).putExtra("position", position));
        // The current fragment is created asynchronously, so page(list) is null-checked before its
        // rows or empty text are read.
        Host.idleUntil(() -> page(list) != null && (!rows(list).isEmpty() || Host.texts(page(list)).contains("暂无订单")));
        return list;
    }

    private static View page(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.library_vp_view);
        Fragment current = ((MyFragmentPagerAdapter) pager.getAdapter()).getCurrentFragment();
        return current == null ? null : current.getView();
    }

    private static List<View> rows(Activity activity) {
        List<View> rows = new ArrayList<>();
        RecyclerView list = page(activity).findViewById(R.id.irecyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without an order_no view are not order rows and are skipped.
            if (list.getChildAt(i).findViewById(R.id.order_no) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static View row(Activity activity, String orderNo) {
        for (View row : rows(activity)) {
            if (Host.texts(row).contains("订单编号:  " + orderNo)) {
                return row;
            }
        }
        // The failure message lists the page's texts to show what was there instead.
        throw new AssertionError("no row for " + orderNo + " in " + Host.texts(page(activity)));
    }
}
