/*
 * Robolectric tests of after-sales: applying from a completed order's detail, the form's checks
 * and the server's refusal, and the records list. From the list, a row leads through its order's
 * detail to that request's state. Completed orders and requests are made on the server through
 * Orders, and Host.idleUntil waits for the text each screen loads before acting. records, state
 * and row share one rule: a record row is the first RecyclerView child holding a service_type
 * view, and its absence means the list hasn't loaded.
 */
package com.calnelor.fashionstore.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.AfterSaleServiceActivity;
import com.calnelor.fashionstore.activity.ConfirmOrdeServiceActivity;
import com.calnelor.fashionstore.activity.OrderAfterServiceListActivity;
import com.calnelor.fashionstore.activity.OrderInfoActivity;
import com.calnelor.fashionstore.activity.SubOrderServiceSuccessActivity;
import com.google.gson.JsonObject;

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

/** J46 applying for after-sales, J47 the after-sales records and one request's state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AfterSalesTest {
    /**
     * Access token of the user logged in by setUp, used for the orders and requests made on the
     * server.
     */
    private String token;

    @Before
    public void setUp() {
        Host.reset();
        token = Host.login("13800000001", "王芳");
    }

    @Test
    public void anExchangeIsAppliedForFromACompletedOrder() {
        // Orders.completed makes a completed order of sku 101 for this user and gives its number.
        String no = Orders.completed(token, "101");
        OrderInfoActivity info = Host.start(new Intent(Host.app(), OrderInfoActivity.class).putExtra("order", no));
        // The 售后 entry appears only after the order's details arrive, so the test waits for it
        // before tapping.
        Host.idleUntil(() -> Host.texts(info.getWindow().getDecorView()).contains("售后"));
        info.findViewById(R.id.service_button).performClick();
        AfterSaleServiceActivity choice = (AfterSaleServiceActivity) Host.follow(info);
        choice.findViewById(R.id.exchange_layout).performClick();
        ConfirmOrdeServiceActivity form = (ConfirmOrdeServiceActivity) Host.follow(choice);
        Host.idleUntil(() -> Host.texts(form.getWindow().getDecorView()).contains("亚麻衬衫"));
        assertTrue(Host.texts(form.getWindow().getDecorView()).contains("订单号: " + no));
        // Reason position 1 is sent as 尺码不合适, as the server record below shows.
        pickReason(form, 1);
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) form.findViewById(R.id.et_input_more)).setText("偏小一码");
        form.findViewById(R.id.submit_button).performClick();
        // Submission is asynchronous, so the test waits until a next activity is recorded.
        Host.idleUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);

        SubOrderServiceSuccessActivity success = (SubOrderServiceSuccessActivity) Host.follow(form);
        assertTrue(Host.texts(success.getWindow().getDecorView()).contains("已提交"));
        JsonObject service = Orders.service(token, no);
        // Choosing exchange gives type "2" on the server record, with the phone and description as
        // typed.
        assertEquals("2", service.get("type").getAsString());
        assertEquals("尺码不合适", service.get("reason").getAsString());
        assertEquals("13800000001", service.get("phone").getAsString());
        assertEquals("偏小一码", service.get("description").getAsString());
        // 完成 closes the success screen, the form and the choice with RESULT_OK
        success.findViewById(R.id.right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
        // Robolectric doesn't deliver results, so the test hands each result down by hand. The
        // success screen's RESULT_OK finishes the form, and the form's own result code then
        // finishes the choice screen.
        shadowOf(form).receiveResult(success.getIntent(), Activity.RESULT_OK, null);
        assertTrue(form.isFinishing());
        shadowOf(choice).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        assertTrue(choice.isFinishing());
    }

    @Test
    public void theFormChecksPhoneReasonAndDescriptionAndShowsTheServersRefusal() {
        String no = Orders.completed(token, "101");
        ConfirmOrdeServiceActivity form = Host.start(new Intent(Host.app(), ConfirmOrdeServiceActivity.class)
                .putExtra("order", no).putExtra("type", 1));
        Host.idleUntil(() -> Host.texts(form.getWindow().getDecorView()).contains("亚麻衬衫"));
        // The checks run in a fixed order, one toast each: empty phone first, then no reason, then
        // empty description.
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800000001");
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("退货原因不能为空", ShadowToast.getTextOfLatestToast());
        pickReason(form, 0);
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("描述不能为空", ShadowToast.getTextOfLatestToast());

        // A request filed directly on the server makes the form's submit fail; the server's
        // message shows and nothing opens.
        Orders.post(token, "orderServices", "order_no", no, "type", "3", "reason_type", "4", "phone", "13800000001",
                "description", "已在别处申请");
        ((EditText) form.findViewById(R.id.et_input_more)).setText("破损");
        form.findViewById(R.id.submit_button).performClick();
        Host.idleUntil(() -> "该订单已申请售后".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该订单已申请售后", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void myAfterSalesRecordsListEachRequestAndOpenItsOrderAndState() {
        // A return request (type 1, reason_type 0) lists as 退货 and 未处理.
        String no = returnRequested();
        OrderAfterServiceListActivity list = records();
        List<String> row = Host.texts(row(list));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("订单编号:  " + no, "未处理", "亚麻衬衫", "退货")));

        Activity state = state(list, no);
        List<String> texts = Host.texts(state.getWindow().getDecorView());
        // Opened from the records, the state screen shows 已提交 and 返回 but no 完成.
        assertTrue(texts.toString(), texts.contains("已提交") && texts.contains("返回") && !texts.contains("完成"));
    }

    @Test
    public void noRecordsSaySoAndAHandledRequestShowsAsDone() {
        OrderAfterServiceListActivity none = Host.start(new Intent(Host.app(), OrderAfterServiceListActivity.class));
        Host.idleUntil(() -> Host.texts(none.getWindow().getDecorView()).contains("暂无售后记录"));
        assertTrue(Host.texts(none.getWindow().getDecorView()).contains("暂无售后记录"));

        String no = returnRequested();
        // Handling the request with state "2" turns the row to 已处理 and the state screen to 已完成.
        ApiServer.handleService(no, "2");
        OrderAfterServiceListActivity list = records();
        assertTrue(Host.texts(row(list)).contains("已处理"));
        Activity state = state(list, no);
        assertTrue(Host.texts(state.getWindow().getDecorView()).containsAll(Arrays.asList("已完成",
                "您的售后申请已处理完成,感谢您的支持!")));
    }

    /** A completed order of 亚麻衬衫 with a return requested for it; gives the order's number. */
    private String returnRequested() {
        String no = Orders.completed(token, "101");
        Orders.post(token, "orderServices", "order_no", no, "type", "1", "reason_type", "0", "phone", "13800000001",
                "description", "开线");
        return no;
    }

    /** My after-sales records, once a row shows. */
    private static OrderAfterServiceListActivity records() {
        OrderAfterServiceListActivity list = Host.start(new Intent(Host.app(), OrderAfterServiceListActivity.class));
        // row gives null until the list has bound a request row, so this waits for the data.
        Host.idleUntil(() -> row(list) != null);
        return list;
    }

    /** The row opens its order's detail, whose 售后 opens the request's state. */
    private static Activity state(OrderAfterServiceListActivity list, String no) {
        row(list).performClick();
        OrderInfoActivity info = (OrderInfoActivity) Host.follow(list);
        assertEquals(no, info.getIntent().getStringExtra("order"));
        Host.idleUntil(() -> Host.texts(info.getWindow().getDecorView()).contains("售后"));
        // service_layout on the detail, not the service_button used to apply, opens the request's
        // state.
        info.findViewById(R.id.service_layout).performClick();
        Activity state = Host.follow(info);
        assertTrue(state instanceof SubOrderServiceSuccessActivity);
        return state;
    }

    /** Opens the reason picker, which lists the server's reasons, and picks one. */
    private static void pickReason(ConfirmOrdeServiceActivity form, int position) {
        Host.idle(); // the reasons come in their own request, beside the order's
        form.findViewById(R.id.return_select).performClick();
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        ListView reasons = popup.getContentView().findViewById(R.id.rvList);
        // The picker lists the 5 reasons the server gives; the chosen one must close the popup and
        // show in return_case.
        assertEquals(5, reasons.getAdapter().getCount());
        reasons.performItemClick(null, position, position);
        assertFalse(popup.isShowing());
        assertEquals(reasons.getAdapter().getItem(position), Host.texts(form.findViewById(R.id.return_case)).get(0));
    }

    private static View row(Activity list) {
        RecyclerView view = list.findViewById(R.id.irecyclerview);
        // Children without a service_type view are passed over, and null comes back when none has
        // one.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).findViewById(R.id.service_type) != null) {
                return view.getChildAt(i);
            }
        }
        return null;
    }
}
