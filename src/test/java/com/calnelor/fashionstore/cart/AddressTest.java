/*
 * Walks the address screens: the list, the edit form with its checks and region picker, choosing a
 * default, and deleting behind a confirm dialog. Each test logs in first and keeps the token, so
 * Host.call can read the server's addresses and compare them with what the list shows. open clicks
 * a row or the add button and follows to the edit form, and Host.back returns to the list, which
 * then shows the change. The second test seeds two addresses through Shop.addAddress and ends
 * offline, opening the list from its cache.
 */
package com.calnelor.fashionstore.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.EditAddressActivity;
import com.calnelor.fashionstore.activity.MyAddressActivity;
import com.calnelor.fashionstore.view.AddressPickerView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fashionstore.host.Host;

import static com.calnelor.fashionstore.cart.Shop.addAddress;
import static com.calnelor.fashionstore.cart.Shop.row;
import static fashionstore.host.Host.find;
import static fashionstore.host.Host.shown;
import static fashionstore.host.Host.tap;
import static fashionstore.host.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Token from the login in setUp; the direct server calls use it to check what the form saved
     * or deleted.
     */
    private String token;

    @Before
    public void setUp() {
        Host.reset();
        Shop.reset();
        token = Host.login("13800000003", "addressuser");
    }

    /** Opens the region picker of the address form and taps the province, the city and the district. */
    static void pickRegion(Activity edit, String... names) {
        tap(edit, R.id.et_input_address);
        // Tapping the region field shows the picker in a window, and Shop.inWindows finds it
        // there.
        AddressPickerView picker = Shop.inWindows(AddressPickerView.class);
        assertNotNull("no region picker shown", picker);
        // The same list is searched for each name in turn, so the names go in order: province,
        // city, district.
        ListView list = (ListView) picker.getChildAt(1);
        for (String name : names) {
            int position = 0;
            while (!name.equals(list.getAdapter().getItem(position))) {
                position++;
            }
            // performItemClick with a null view still calls the list's item listener, with the
            // position as both position and id.
            list.performItemClick(null, position, position);
        }
        Host.idle();
        // The field then shows the three names joined by single spaces.
        assertEquals(names[0] + " " + names[1] + " " + names[2], Host.text(edit, R.id.et_input_address));
    }

    private static Activity open(Activity list, View row) {
        row.performClick();
        // Host.follow starts the activity the row click asked for, and it must be the edit form.
        Activity edit = Host.follow(list);
        assertTrue(edit instanceof EditAddressActivity);
        return edit;
    }

    @Test
    public void addAnAddressWithTheRegionPickerAfterTheChecks() {
        Activity list = Host.start(new Intent(Host.app(), MyAddressActivity.class));
        Host.idle();
        shown(list, "地址管理");
        shown(list, "暂无收货地址");
        Activity edit = open(list, list.findViewById(R.id.add_address));
        View form = edit.getWindow().getDecorView();

        // Empty fields are rejected in order (phone, name, region, detail); the phone format is
        // checked only after all of them are filled, here with a seven-digit number.
        tap(form, R.id.btn_next);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_input_code, "1390000");
        tap(form, R.id.btn_next);
        assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_input_name, "王五");
        tap(form, R.id.btn_next);
        assertEquals("所在地区不能为空", ShadowToast.getTextOfLatestToast());
        pickRegion(edit, "北京市", "北京市", "朝阳区");
        tap(form, R.id.btn_next);
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_input_address_more, "建国路1号");
        tap(form, R.id.btn_next);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // A failed check keeps the form open.
        assertFalse(edit.isFinishing());

        type(edit, R.id.et_input_code, "13900000001");
        tap(form, R.id.btn_next);
        // With a valid number the form saves and finishes; back on the list, the only address
        // shows as default, and the server holds the name.
        Host.back(list, edit);
        View row = row(list, "王五 13900000001");
        assertEquals("北京市北京市朝阳区建国路1号", Host.text(row, R.id.address));
        assertEquals(View.VISIBLE, row.findViewById(R.id.default_address).getVisibility());
        assertTrue(Host.call("GET", "addresses", "", token).contains("\"contact_name\":\"王五\""));
    }

    @Test
    public void editAnAddressMakeItTheDefaultThenDeleteItAfterConfirming() {
        addAddress(token, "上海市", "张三");
        addAddress(token, "上海市", "李四");
        Activity list = Host.start(new Intent(Host.app(), MyAddressActivity.class));
        Host.idle();
        // The second seeded address starts without the default badge.
        assertEquals(View.GONE, row(list, "李四 13900000000").findViewById(R.id.default_address).getVisibility());

        Activity edit = open(list, row(list, "李四 13900000000"));
        assertEquals("长乐路1号", Host.text(edit, R.id.et_input_address_more));
        type(edit, R.id.et_input_address_more, "淮海路3号");
        // The switch makes this address the default, which takes the badge from the other one.
        tap(edit, R.id.bind_switch);
        tap(edit, R.id.btn_next);
        Host.back(list, edit);
        View row = row(list, "李四 13900000000");
        assertEquals("上海市上海市某区淮海路3号", Host.text(row, R.id.address));
        assertEquals(View.VISIBLE, row.findViewById(R.id.default_address).getVisibility());
        assertEquals(View.GONE, row(list, "张三 13900000000").findViewById(R.id.default_address).getVisibility());

        edit = open(list, row(list, "张三 13900000000"));
        // Delete asks first: cancel keeps the form open, while ok deletes, toasts success and
        // returns to the list.
        tap(edit, R.id.right_button);
        Host.answer("确认删除该地址?", R.id.cancel);
        assertFalse(edit.isFinishing());
        tap(edit, R.id.right_button);
        Host.answer("确认删除该地址?", R.id.ok);
        assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
        Host.back(list, edit);
        assertNull(find(list, "张三 13900000000"));
        assertFalse(Host.call("GET", "addresses", "", token).contains("张三"));

        // the last one deleted, the list is empty, also when it opens again
        edit = open(list, row(list, "李四 13900000000"));
        tap(edit, R.id.right_button);
        Host.answer("确认删除该地址?", R.id.ok);
        Host.back(list, edit);
        assertNull(find(list, "李四 13900000000"));
        shown(list, "暂无收货地址");
        Activity again = Host.start(new Intent(Host.app(), MyAddressActivity.class));
        Host.idle();
        assertNull(find(again, "李四 13900000000"));

        // offline, it opens from the cache, empty too, and a pull down ends
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = Host.start(new Intent(Host.app(), MyAddressActivity.class));
        Host.idle();
        assertNull(find(offline, "李四 13900000000"));
        RefreshLayout refresh = offline.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        Host.idle();
        // A second autoRefresh that returns true shows that the first offline refresh has already
        // ended.
        assertTrue(refresh.autoRefresh());
    }
}
