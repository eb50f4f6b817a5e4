/*
 * Robolectric tests of the shopping bag. Each test starts from a reset host and cart state and a
 * fresh login, then fills the server's cart through Shop.addToCart. It opens the bag from the
 * product page, from ShopCarActivity or from MainActivity's 购物袋 tab, then taps rows and checks
 * both the shown text and the server's cart. Rows are found by product name through Shop.row, and
 * Host.idle lets pending requests answer before the checks.
 */
package com.calnelor.fashionstore.cart;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.LoginActivity;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;
import com.calnelor.fashionstore.activity.ShopCarActivity;
import com.calnelor.fashionstore.adapter.ProductShopCarAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.ProductInfo;
import com.calnelor.fashionstore.fragment.ShopCarFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;

import static com.calnelor.fashionstore.cart.Shop.addToCart;
import static com.calnelor.fashionstore.cart.Shop.cart;
import static com.calnelor.fashionstore.cart.Shop.row;
import static fashionstore.host.Host.find;
import static fashionstore.host.Host.shown;
import static fashionstore.host.Host.tap;
import static fashionstore.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets the rows the tests look for be laid out as RecyclerView children, which
 * Shop.row needs in order to find them by text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CartTest {
    /**
     * Access token of the user logged in by setUp; the server calls use it, and the product page's
     * bridge must report the same one.
     */
    private String token;

    @Before
    public void setUp() {
        // Host.reset comes before login, and Shop.reset comes before any screen opens, so no
        // selection left in the static map by an earlier test shows up as ticked.
        Host.reset();
        Shop.reset();
        token = Host.login("13800000001", "cartuser");
    }

    private static Activity cartScreen() {
        return Host.follow(Host.start(new Intent(Host.app(), ShopCarActivity.class)));
    }

    /** The product page as a product list opens it. */
    private static Intent productPage() {
        // The extras match a product list's launch: the URL points at the ApiServer's detail page
        // for product 1, with type 4 and id "1". The bag later opens product pages with the same
        // type and the sku as id.
        return new Intent(Host.app(), ProductAndArticleInfoActivity.class)
                .putExtra("url", System.getProperty(ApiServer.PROPERTY) + "h5/detail.html?id=1").putExtra("type", 4).putExtra("id", "1");
    }

    @Test
    public void addFromTheProductPageThenWithPlus() {
        ProductAndArticleInfoActivity page = Host.start(productPage());
        // The page reads its product id from the extras and its token from the saved login, so the
        // token must equal the one setUp got.
        assertEquals("1", page.getProductId());
        assertEquals(token, page.getAccessToken());
        // The item goes straight to the server with the token the page reports, so the bag below
        // starts with one 亚麻衬衫.
        addToCart(page.getAccessToken(), "101", 1);

        // toShoppingCart is the bridge call the web page makes; with a token present it goes on to
        // the cart.
        page.toShoppingCart();
        Activity cart = Host.follow(page);
        assertTrue(cart instanceof ShopCarActivity);
        View row = row(cart, "亚麻衬衫");
        assertEquals("1", text(row, R.id.count_textView));
        assertEquals("颜色:白色 尺码:M", text(row, R.id.sku_text));

        // A plus tap must both redraw the count and write the new quantity to the server, checked
        // through a fresh cartlist call.
        tap(row, R.id.add_button);
        assertEquals("2", text(row(cart, "亚麻衬衫"), R.id.count_textView));
        assertTrue(cart(token).contains("\"nums_in_cart\":\"2\""));

        // turned, the screen is made again around the one bag it had
        FragmentActivity turned = (FragmentActivity) Host.started.get(Host.started.size() - 1).recreate().get();
        Host.idle(); // its bag asks again: the answer comes in this test, not as a 401 in the next
        // Counting ShopCarFragment instances catches a recreation that adds a second bag on top of
        // the restored one; exactly one must remain.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShopCarFragment).count());
    }

    @Test
    public void theBridgeSendsALoggedOutUserToLoginFirstThenToTheCart() {
        // With the saved user deleted the page reports no token, so toShoppingCart asks for a
        // login instead of opening the cart.
        UserInfoUtil.delUserInfo(Host.app());
        ProductAndArticleInfoActivity page = Host.start(productPage());
        assertEquals("", page.getAccessToken());
        page.toShoppingCart();
        // The login screen is started for a result, which Robolectric only records, so the test
        // reads that intent back.
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Logging in and then handing the page the login's result with code 1001 is what makes it
        // go on to the cart.
        Host.login("13800000001", "cartuser");
        shadowOf(page).receiveResult(login, 1001, null);
        Host.opens(ShopCarActivity.class);
    }

    @Test
    public void theBagTabShowsValidAndInvalidItemsAndTotalsTheSelection() {
        // The cart holds two 亚麻衬衫 (sku 101, 299.00 each), one 百褶半身裙 (sku 301, 199.00) and one 皮质腰带
        // (sku 801), whose product 8 is then delisted on the server.
        addToCart(token, "101", 2);
        addToCart(token, "301", 1);
        addToCart(token, "801", 1);
        ApiServer.setProductStatus("8", "0");
        MainActivity main = Host.start(new Intent(Host.app(), MainActivity.class));
        Host.idle();
        find(main, "购物袋").performClick();
        Host.idle();

        // The tab counts kinds of valid items, not quantities: skus 101 and 301 give 购物袋(2), and
        // the delisted belt is left out.
        shown(main, "购物袋(2)");
        shown(main, "失效商品");
        View invalid = row(main, "皮质腰带");
        assertEquals("下架", text(invalid, R.id.unvisible_button));
        // An invalid row shows its reason 下架 and hides its checkbox, so it can't be selected.
        assertEquals(View.GONE, invalid.findViewById(R.id.checkbox_button).getVisibility());

        // Selecting the shirt row counts its quantity: 结算(2) and 2 × 299.00 = ¥598.00.
        tap(row(main, "亚麻衬衫"), R.id.checkbox_button);
        assertEquals("结算(2)", text(main, R.id.del_button));
        assertEquals("¥598.00", text(main, R.id.all_price));

        // The top checkbox selects all valid rows: 2 + 1 = 3 items and 598.00 + 199.00 = ¥797.00,
        // with the belt still out.
        tap(main, R.id.checkbox_top);
        assertEquals("结算(3)", text(main, R.id.del_button));
        assertEquals("¥797.00", text(main, R.id.all_price));

        // After this tap nothing is selected, so the label loses its count and the total reads ¥0
        // rather than ¥0.00.
        tap(main, R.id.checkbox_shopping);
        assertEquals("结算", text(main, R.id.del_button));
        assertEquals("¥0", text(main, R.id.all_price));

        // A valid row's title opens the product page with the sku as id and type 4; the delisted
        // row's title opens nothing.
        tap(row(main, "百褶半身裙"), R.id.title);
        Intent page = Host.opens(ProductAndArticleInfoActivity.class);
        assertEquals("301", page.getStringExtra("id"));
        assertEquals(4, page.getIntExtra("type", 0));
        tap(row(main, "皮质腰带"), R.id.title);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void aRowLastBoundToADelistedItemShowsAnItemOnSaleAsOnSale() {
        // Rebinds one row by hand to show that a bind resets what an earlier bind on the same
        // holder changed.
        addToCart(token, "101", 1);
        View row = row(cartScreen(), "亚麻衬衫");
        RecyclerView list = (RecyclerView) row.getParent();
        ProductShopCarAdapter adapter = (ProductShopCarAdapter) list.getAdapter();
        ProductInfo item = adapter.getInfos().get(0);
        // Status "0" is the value setProductStatus uses to delist in the other tests, and it binds
        // as 下架.
        item.setStatus("0");
        adapter.onBindViewHolder(list.getChildViewHolder(row), 0);
        assertEquals("下架", text(row, R.id.unvisible_button));
        // bound again, as the list does when it recycles, to an item on sale whose store is empty
        item.setStatus("1");
        // An empty store on an item on sale binds as 无货. The checkbox and quantity buttons, which
        // a delisted bind can hide, must be visible again or a recycled row would stay unusable.
        item.setStore("");
        adapter.onBindViewHolder(list.getChildViewHolder(row), 0);
        assertEquals("无货", text(row, R.id.unvisible_button));
        for (int id : new int[]{R.id.checkbox_button, R.id.add_button, R.id.sub_button}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
    }

    @Test
    public void quantityGoesDownToOneAndUpToTheStock() {
        // Sku 102 also shows as 亚麻衬衫 and is added twice; the checks below show that its stock is
        // 3.
        addToCart(token, "102", 2);
        Activity cart = cartScreen();
        View decor = cart.getWindow().getDecorView();
        // The row is selected first so the total follows the quantity: after minus, 1 × 299.00 =
        // ¥299.00.
        tap(row(cart, "亚麻衬衫"), R.id.checkbox_button);
        tap(row(cart, "亚麻衬衫"), R.id.sub_button);
        assertEquals("1", text(row(cart, "亚麻衬衫"), R.id.count_textView));
        assertEquals("¥299.00", text(decor, R.id.all_price));
        assertTrue(cart(token).contains("\"nums_in_cart\":\"1\""));

        // At 1 the minus is refused with a toast, and the server keeps 1.
        tap(row(cart, "亚麻衬衫"), R.id.sub_button);
        assertEquals("商品数量不能少于1件", ShadowToast.getTextOfLatestToast());
        assertTrue(cart(token).contains("\"nums_in_cart\":\"1\""));

        tap(row(cart, "亚麻衬衫"), R.id.add_button);
        tap(row(cart, "亚麻衬衫"), R.id.add_button);
        assertEquals("结算(3)", text(decor, R.id.del_button));
        // Plus is refused at the stock of 3 with a 库存不足 toast, and neither the screen nor the
        // server goes past 3.
        tap(row(cart, "亚麻衬衫"), R.id.add_button);
        assertEquals("亚麻衬衫库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(row(cart, "亚麻衬衫"), R.id.count_textView));
        assertTrue(cart(token).contains("\"nums_in_cart\":\"3\""));
    }

    @Test
    public void deleteTheSelectedItemsAndClearTheInvalidOnesAfterConfirming() {
        addToCart(token, "101", 1);
        addToCart(token, "301", 1);
        addToCart(token, "801", 1);
        ApiServer.setProductStatus("8", "0");
        Activity cart = cartScreen();
        View decor = cart.getWindow().getDecorView();
        // right_button puts the bag in edit mode, where del_button deletes instead of checking
        // out.
        tap(decor, R.id.right_button);
        assertEquals("完成", text(decor, R.id.right_button));
        tap(decor, R.id.del_button);
        assertEquals("您还没有选择商品", ShadowToast.getTextOfLatestToast());

        tap(row(cart, "亚麻衬衫"), R.id.checkbox_button);
        assertEquals("删除所选(1)", text(decor, R.id.del_button));
        tap(decor, R.id.del_button);
        // Host.answer presses a button in the dialog with that message. Cancel must leave sku 101
        // on the server, while ok must remove it and its row.
        Host.answer("确认要删除这1种商品吗?", R.id.cancel);
        assertTrue(cart(token).contains("\"sku_id\":\"101\""));
        tap(decor, R.id.del_button);
        Host.answer("确认要删除这1种商品吗?", R.id.ok);
        assertFalse(cart(token).contains("\"sku_id\":\"101\""));
        assertNull(find(cart, "亚麻衬衫"));
        shown(cart, "百褶半身裙");

        // Clearing invalid items removes only the delisted 801 and its 失效商品 section; 301 stays.
        tap(decor, R.id.clearn_unvisible_product);
        Host.answer("确认清除失效商品?", R.id.ok);
        assertFalse(cart(token).contains("\"sku_id\":\"801\""));
        assertNull(find(cart, "失效商品"));
        assertTrue(cart(token).contains("\"sku_id\":\"301\""));
    }

    @Test
    public void checkoutNeedsASelectionWithinStockThatTheServerStillSells() {
        addToCart(token, "101", 2);
        addToCart(token, "301", 1);
        // The server now holds only 1 of sku 101 while the cart asks for 2, so the row shows 仅剩 1
        // 件 and checkout refuses the selection.
        ApiServer.setStore("101", 1);
        Activity cart = cartScreen();
        View decor = cart.getWindow().getDecorView();
        tap(decor, R.id.del_button);
        assertEquals("您还没有选择商品", ShadowToast.getTextOfLatestToast());

        assertEquals("仅剩 1 件", text(row(cart, "亚麻衬衫"), R.id.store));
        tap(row(cart, "亚麻衬衫"), R.id.checkbox_button);
        tap(decor, R.id.del_button);
        assertEquals("部分商品库存不足", ShadowToast.getTextOfLatestToast());

        tap(row(cart, "亚麻衬衫"), R.id.checkbox_button);
        tap(row(cart, "百褶半身裙"), R.id.checkbox_button);
        // Product 3 is delisted after the bag has loaded, so only the checkout request can find
        // out. The test then expects the row turned to 下架, the selection dropped and no next
        // screen.
        ApiServer.setProductStatus("3", "0");
        tap(decor, R.id.del_button);
        assertEquals("百褶半身裙已下架", ShadowToast.getTextOfLatestToast());
        assertEquals("下架", text(row(cart, "百褶半身裙"), R.id.unvisible_button));
        assertEquals("结算", text(decor, R.id.del_button));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
