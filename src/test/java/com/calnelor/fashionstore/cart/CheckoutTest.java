/*
 * Robolectric tests of checkout and payment: cart selection to ConfirmOrderActivity, the order's
 * address and freight, submission to PayActivity, and the Alipay and WeChat results. Those results
 * lead either to the order detail or back to the pay screen. Orders are made through the screens
 * or prepared on the server by unpaidOrder, and confirm opens the confirm screen with the same
 * extras the cart sends. PayTask.resultStatus and WXAPIFactory.errCode steer what the payment SDKs
 * answer; the @After method sets them back so a paid answer doesn't carry into the next test.
 */
package com.calnelor.fashionstore.cart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.ConfirmOrderActivity;
import com.calnelor.fashionstore.activity.EditAddressActivity;
import com.calnelor.fashionstore.activity.MyAddressActivity;
import com.calnelor.fashionstore.activity.OrderInfoActivity;
import com.calnelor.fashionstore.activity.PayActivity;
import com.calnelor.fashionstore.activity.ShopCarActivity;
import com.calnelor.fashionstore.entity.MapIntent;
import com.calnelor.fashionstore.fragment.ShopCarFragment;
import com.calnelor.fashionstore.wxapi.WXPayEntryActivity;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;

import static com.calnelor.fashionstore.cart.Shop.addAddress;
import static com.calnelor.fashionstore.cart.Shop.addToCart;
import static fashionstore.host.Host.shown;
import static fashionstore.host.Host.tap;
import static fashionstore.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CheckoutTest {
    private String token;

    @Before
    public void setUp() {
        Host.reset();
        Shop.reset();
        token = Host.login("13800000002", "buyer");
    }

    @After
    public void unpaid() {
        PayTask.resultStatus = "6001";
        WXAPIFactory.errCode = -2;
    }

    /**
     * Reads data.id from a server reply; here it gives the id of a newly added address.
     */
    private static String id(String json) {
        return new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
    }

    /** An unpaid order of one 百褶半身裙 (199.00) sent to 上海市 (6.00), made on the server as checkout does. */
    private String unpaidOrder() {
        // Follows checkout's two steps. POST orders with the sku items makes a draft and gives its
        // order_no, then POST orders/{no}/confirmation with the address confirms it. A reply
        // starting with "!" counts as a failure, as in Shop.addToCart.
        String address = id(addAddress(token, "上海市", "张三"));
        String draft = Host.post("orders", "sku_items[301][amount]=1", token);
        String no = new JsonParser().parse(draft).getAsJsonObject().getAsJsonObject("data").get("order_no").getAsString();
        assertFalse(Host.post("orders/" + no + "/confirmation", "address_id=" + address, token).startsWith("!"));
        return no;
    }

    /**
     * The from extra changes how leaving works: with 0 the back dialogs lead to the order detail,
     * with 1 cancel on 确认离开 just closes the screen.
     */
    private static PayActivity payScreen(String order, int from) {
        return Host.start(new Intent(Host.app(), PayActivity.class).putExtra("order", order).putExtra("from", from));
    }

    /**
     * Paying or leaving ends in the order detail for the same order number, with the pay screen
     * finishing behind it.
     */
    private static void assertOpensOrderDetail(Activity from, String order) {
        assertEquals(order, Host.opens(OrderInfoActivity.class).getStringExtra("order"));
        assertTrue(from.isFinishing());
    }

    @Test
    public void checkoutConfirmsTheOrderWithFreightAndOpensPayment() {
        addAddress(token, "上海市", "张三");
        addToCart(token, "101", 2);
        addToCart(token, "301", 1);
        Activity cart = Host.follow(Host.start(new Intent(Host.app(), ShopCarActivity.class)));
        // Selecting all and pressing del_button, which checks out outside edit mode, opens the
        // confirm screen.
        tap(cart, R.id.checkbox_top);
        tap(cart, R.id.del_button);
        Activity confirm = Host.follow(cart);
        assertTrue(confirm instanceof ConfirmOrderActivity);
        shown(confirm, "X 2");
        shown(confirm, "上海市上海市某区长乐路1号");
        shown(confirm, "张三  13900000000");
        // Goods of 2 × 299.00 + 199.00 = ¥797.00 plus ¥18.00 freight give ¥815.00.
        shown(confirm, "¥797.00");
        shown(confirm, "+ ¥18.00");
        assertEquals("¥815.00", text(confirm, R.id.relea_price));

        tap(confirm, R.id.submit_button);
        // Idling lets the submit's remaining callbacks run before the checks that the confirm
        // screen finished and its progress dialog closed.
        Intent pay = Host.opens(PayActivity.class);
        Host.idle();
        assertTrue(confirm.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress went with it
        // Once the order is made, the static selection is emptied and the server cart has no data
        // left. The new order lists at 815.00 under status 1.
        assertTrue(ShopCarFragment.selectedMap.isEmpty());
        String orders = Host.call("GET", "orders?status=1", "", token);
        assertTrue(orders, orders.contains("\"order_no\":\"" + pay.getStringExtra("order") + "\""));
        assertTrue(orders, orders.contains("\"order_amount_total\":\"815.00\""));
        assertFalse(Shop.cart(token).contains("data"));
    }

    @Test
    public void checkoutAddsAnAddressOrPicksAnotherAndTheFreightFollows() {
        addToCart(token, "301", 1);
        // There is no address yet, so submitting is refused with a toast.
        Activity confirm = confirm(new String[]{"1"}, "301");
        Host.idle();
        tap(confirm, R.id.submit_button);
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());

        ((View) Host.find(confirm, "请添加收货地址").getParent()).performClick();
        Activity edit = Host.follow(confirm);
        assertTrue(edit instanceof EditAddressActivity);
        Host.type(edit, R.id.et_input_name, "王五");
        Host.type(edit, R.id.et_input_code, "13900000001");
        Host.type(edit, R.id.et_input_address_more, "天河路2号");
        AddressTest.pickRegion(edit, "广东省", "广州市", "天河区");
        tap(edit, R.id.btn_next);
        // Back on the confirm screen the new Guangzhou address shows, and the total becomes 199.00
        // + 10.00 freight = ¥209.00.
        Host.back(confirm, edit);
        shown(confirm, "广东省广州市天河区天河路2号");
        assertEquals("¥209.00", text(confirm, R.id.relea_price));

        // A second address is added on the server and picked from the list; its Shanghai freight
        // of 6.00 gives 199.00 + 6.00 = ¥205.00.
        addAddress(token, "上海市", "李四");
        ((View) Host.find(confirm, "更换地址").getParent()).performClick();
        Activity picker = Host.follow(confirm);
        assertTrue(picker instanceof MyAddressActivity);
        shown(picker, "收货地址");
        Shop.row(picker, "李四 13900000000").performClick();
        Host.back(confirm, picker);
        shown(confirm, "李四  13900000000");
        assertEquals("¥205.00", text(confirm, R.id.relea_price));
    }

    @Test
    public void theTotalKeepsTheFreightThatCameBeforeTheOrder() {
        addAddress(token, "上海市", "张三");
        // Holding the orders request lets the freight answer arrive first, so the total shows only
        // the freight, ¥18.00.
        ApiServer.held = "orders";
        Activity confirm = confirm(new String[]{"1", "2"}, "101", "301");
        Host.idleUntil(() -> "¥18.00".equals(text(confirm, R.id.relea_price))); // 6.00 + 12.00
        ApiServer.held = null;
        // Once orders is released, the total adds one 101 and one 301: 299.00 + 199.00 + 18.00 =
        // ¥516.00, so the earlier freight is kept.
        Host.idleUntil(() -> text(confirm, R.id.relea_price).startsWith("¥5"));
        assertEquals("¥516.00", text(confirm, R.id.relea_price));
    }

    @Test
    public void anOrderWithNoProductsSubmitsNothing() {
        addAddress(token, "上海市", "张三");
        // With sku 301 out of stock the order comes back with no products, so submit toasts as if
        // nothing was selected.
        ApiServer.setStore("301", 0);
        Activity confirm = confirm(new String[]{"1"}, "301");
        Host.idle();
        tap(confirm, R.id.submit_button);
        assertEquals("您还没有选择商品", ShadowToast.getTextOfLatestToast());
    }

    /** The confirm screen as the cart opens it: one of each sku, from the shops given. */
    private static Activity confirm(String[] shopIds, String... skus) {
        // LinkedHashMap keeps the skus in the order given; the keys use the same
        // sku_items[..][amount] form as the orders POST.
        Map<String, String> items = new LinkedHashMap<>();
        for (String sku : skus) {
            items.put("sku_items[" + sku + "][amount]", "1");
        }
        MapIntent order = new MapIntent();
        order.setMap(items);
        // Each shop id maps to "1"; the two shops in the held-order test give its 6.00 + 12.00
        // freight.
        HashMap<String, String> shops = new HashMap<>();
        for (String shop : shopIds) {
            shops.put(shop, "1");
        }
        return Host.start(new Intent(Host.app(), ConfirmOrderActivity.class).putExtra("order", order).putExtra("shops", shops));
    }

    @Test
    public void alipayAnswersUnpaidAndStaysThenPaidOpensTheOrderDetail() {
        String order = unpaidOrder();
        PayActivity pay = payScreen(order, 0);
        // Ticking Alipay unticks WeChat.
        tap(pay, R.id.checkbox_ali);
        assertFalse(((CheckBox) pay.findViewById(R.id.checkbox_wx)).isChecked());
        // With the result status left by the previous test's cleanup, nothing opens and the pay
        // screen stays.
        tap(pay, R.id.sub_layout);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        // This result status is the one that, as the next check shows, leads to the order detail.
        PayTask.resultStatus = "9000";
        tap(pay, R.id.sub_layout);
        assertOpensOrderDetail(pay, order);
    }

    @Test
    public void wechatAnswersThroughItsResultScreenUnpaidThenPaid() {
        String order = unpaidOrder();
        PayActivity pay = payScreen(order, 0);
        // No method is ticked, so the tap goes to WeChat: it shows a progress dialog and starts
        // WXPayEntryActivity, which Robolectric only records, so the test starts it.
        tap(pay, R.id.sub_layout);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Activity wx = Host.start(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(wx instanceof WXPayEntryActivity);
        // Once idle, the result screen finishes and the dialog closes; with errCode -2 nothing
        // else opens.
        Host.idle();
        assertTrue(wx.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        // errCode 0 makes the same path open the order detail.
        WXAPIFactory.errCode = 0;
        tap(pay, R.id.sub_layout);
        Host.start(shadowOf(Host.app()).getNextStartedActivity());
        Host.idle();
        assertOpensOrderDetail(pay, order);
    }

    @Test
    public void payingAnExpiredOrderShowsTheServersMessage() {
        String order = unpaidOrder();
        // The server now rejects the order; its message shows as a toast and the screen stays.
        ApiServer.expireOrder(order);
        PayActivity pay = payScreen(order, 1);
        tap(pay, R.id.checkbox_ali);
        tap(pay, R.id.sub_layout);
        assertEquals("订单已失效", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void leavingThePaymentAsksThenGoesToTheOrderOrBack() {
        String order = unpaidOrder();
        PayActivity pay = payScreen(order, 0);
        // Ok on 确认要放弃支付? keeps the screen, while cancel on the keep-order notice from back_button
        // goes to the order detail.
        pay.onBackPressed();
        Host.answer("确认要放弃支付?", R.id.ok);
        assertFalse(pay.isFinishing());
        tap(pay, R.id.back_button);
        Host.answer("订单将会保留一段时间，请尽快支付", R.id.cancel);
        assertOpensOrderDetail(pay, order);

        // Opened with from 1, cancel on 确认离开 just finishes the screen and starts nothing.
        PayActivity fromList = payScreen(order, 1);
        fromList.onBackPressed();
        Host.answer("确认离开", R.id.cancel);
        assertTrue(fromList.isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
