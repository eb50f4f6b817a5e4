package com.calnelor.fashionstore.cart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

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
import static com.calnelor.fashionstore.cart.Shop.assertShows;
import static com.calnelor.fashionstore.cart.Shop.click;
import static com.calnelor.fashionstore.cart.Shop.text;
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

    private static String id(String json) {
        return new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
    }

    /** An unpaid order of one 百褶半身裙 (199.00) sent to 上海市 (6.00), made on the server as checkout does. */
    private String unpaidOrder() {
        String address = id(addAddress(token, "上海市", "张三"));
        String draft = Shop.post("orders", "sku_items[301][amount]=1", token);
        String no = new JsonParser().parse(draft).getAsJsonObject().getAsJsonObject("data").get("order_no").getAsString();
        assertFalse(Shop.post("orders/" + no + "/confirmation", "address_id=" + address, token).startsWith("!"));
        return no;
    }

    private static PayActivity payScreen(String order, int from) {
        return Host.start(new Intent(Host.app(), PayActivity.class).putExtra("order", order).putExtra("from", from));
    }

    private static void assertOpensOrderDetail(Activity from, String order) {
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order, next.getStringExtra("order"));
        assertTrue(from.isFinishing());
    }

    @Test
    public void checkoutConfirmsTheOrderWithFreightAndOpensPayment() {
        addAddress(token, "上海市", "张三");
        addToCart(token, "101", 2);
        addToCart(token, "301", 1);
        Activity cart = Host.follow(Host.start(new Intent(Host.app(), ShopCarActivity.class)));
        click(cart.getWindow().getDecorView(), R.id.checkbox_top);
        click(cart.getWindow().getDecorView(), R.id.del_button);
        Activity confirm = Host.follow(cart);
        assertTrue(confirm instanceof ConfirmOrderActivity);
        assertShows(confirm, "X 2");
        assertShows(confirm, "上海市上海市某区长乐路1号");
        assertShows(confirm, "张三  13900000000");
        assertShows(confirm, "¥797.00");
        assertShows(confirm, "+ ¥18.00");
        assertEquals("¥815.00", text(confirm.getWindow().getDecorView(), R.id.relea_price));

        click(confirm.getWindow().getDecorView(), R.id.submit_button);
        Intent pay = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        Host.idle();
        assertTrue(confirm.isFinishing());
        assertTrue(ShopCarFragment.selectedMap.isEmpty());
        String orders = Shop.call("GET", "orders?status=1", "", token);
        assertTrue(orders, orders.contains("\"order_no\":\"" + pay.getStringExtra("order") + "\""));
        assertTrue(orders, orders.contains("\"order_amount_total\":\"815.00\""));
        assertFalse(Shop.cart(token).contains("data"));
    }

    @Test
    public void checkoutAddsAnAddressOrPicksAnotherAndTheFreightFollows() {
        addToCart(token, "301", 1);
        Map<String, String> items = new LinkedHashMap<>();
        items.put("sku_items[301][amount]", "1");
        MapIntent order = new MapIntent();
        order.setMap(items);
        HashMap<String, String> shops = new HashMap<>();
        shops.put("1", "1");
        Activity confirm = Host.start(new Intent(Host.app(), ConfirmOrderActivity.class).putExtra("order", order).putExtra("shops", shops));
        Host.idle();
        click(confirm.getWindow().getDecorView(), R.id.submit_button);
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());

        ((View) Shop.find(confirm.getWindow().getDecorView(), "请添加收货地址").getParent()).performClick();
        Activity edit = Host.follow(confirm);
        assertTrue(edit instanceof EditAddressActivity);
        ((EditText) edit.findViewById(R.id.et_input_name)).setText("王五");
        ((EditText) edit.findViewById(R.id.et_input_code)).setText("13900000001");
        ((EditText) edit.findViewById(R.id.et_input_address_more)).setText("天河路2号");
        AddressTest.pickRegion(edit, "广东省", "广州市", "天河区");
        click(edit.getWindow().getDecorView(), R.id.btn_next);
        Shop.returnTo(confirm, edit);
        assertShows(confirm, "广东省广州市天河区天河路2号");
        assertEquals("¥209.00", text(confirm.getWindow().getDecorView(), R.id.relea_price));

        addAddress(token, "上海市", "李四");
        ((View) Shop.find(confirm.getWindow().getDecorView(), "更换地址").getParent()).performClick();
        Activity picker = Host.follow(confirm);
        assertTrue(picker instanceof MyAddressActivity);
        assertShows(picker, "收货地址");
        Shop.row(picker, "李四 13900000000").performClick();
        Shop.returnTo(confirm, picker);
        assertShows(confirm, "李四  13900000000");
        assertEquals("¥205.00", text(confirm.getWindow().getDecorView(), R.id.relea_price));
    }

    @Test
    public void alipayAnswersUnpaidAndStaysThenPaidOpensTheOrderDetail() {
        String order = unpaidOrder();
        PayActivity pay = payScreen(order, 0);
        click(pay.getWindow().getDecorView(), R.id.checkbox_ali);
        assertFalse(((CheckBox) pay.findViewById(R.id.checkbox_wx)).isChecked());
        click(pay.getWindow().getDecorView(), R.id.sub_layout);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        PayTask.resultStatus = "9000";
        click(pay.getWindow().getDecorView(), R.id.sub_layout);
        assertOpensOrderDetail(pay, order);
    }

    @Test
    public void wechatAnswersThroughItsResultScreenUnpaidThenPaid() {
        String order = unpaidOrder();
        PayActivity pay = payScreen(order, 0);
        click(pay.getWindow().getDecorView(), R.id.sub_layout);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Activity wx = Host.start(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(wx instanceof WXPayEntryActivity);
        Host.idle();
        assertTrue(wx.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        WXAPIFactory.errCode = 0;
        click(pay.getWindow().getDecorView(), R.id.sub_layout);
        Host.start(shadowOf(Host.app()).getNextStartedActivity());
        Host.idle();
        assertOpensOrderDetail(pay, order);
    }

    @Test
    public void payingAnExpiredOrderShowsTheServersMessage() {
        String order = unpaidOrder();
        ApiServer.expireOrder(order);
        PayActivity pay = payScreen(order, 1);
        click(pay.getWindow().getDecorView(), R.id.checkbox_ali);
        click(pay.getWindow().getDecorView(), R.id.sub_layout);
        assertEquals("订单已失效", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void leavingThePaymentAsksThenGoesToTheOrderOrBack() {
        String order = unpaidOrder();
        PayActivity pay = payScreen(order, 0);
        pay.onBackPressed();
        Shop.answer("确认要放弃支付?", R.id.ok);
        assertFalse(pay.isFinishing());
        click(pay.getWindow().getDecorView(), R.id.back_button);
        Shop.answer("订单将会保留一段时间，请尽快支付", R.id.cancel);
        assertOpensOrderDetail(pay, order);

        PayActivity fromList = payScreen(order, 1);
        fromList.onBackPressed();
        Shop.answer("确认离开", R.id.cancel);
        assertTrue(fromList.isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
