/*
 * Drives the product list screen under Robolectric through the search box, the history panel,
 * price sorting and paging, and asserts on the titles the grid shows. Each test opens the screen
 * through open with an optional extra, acts on views found by id, and idles the host before it
 * reads names. Search history lasts beyond one screen: after leave ends the latest activity, the
 * saved history set and a newly opened list both hold the earlier word. The last test points the
 * API property at a path that makes requests fail, then calls ApiServer.start again and expects
 * the grid back.
 */
package com.calnelor.fashionstore.browse;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.ProductListActivity;
import com.calnelor.fashionstore.util.SharedPreferencesUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J20 search with its history, J21 a product list sorted and paged. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ProductListTest {

    @Before
    public void setUp() {
        // Runs before every test; the first test expects no history until its own search, so that
        // after it the saved set holds that one word alone.
        Host.reset();
    }

    /**
     * A null key adds no extra and opens the bare search screen; a block id opens that block.
     * Idling after the start lets the first request answer before the caller reads any view.
     */
    private static ProductListActivity open(String extra, String value) {
        Intent intent = new Intent(Host.app(), ProductListActivity.class);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        ProductListActivity list = Host.start(intent);
        Host.idle();
        return list;
    }

    /**
     * Fires the search IME action, the path the keyboard's search key takes, then idles so the
     * request completes. The first test shows that surrounding spaces are trimmed and that an
     * all-blank entry searches nothing.
     */
    private static void search(ProductListActivity list, String words) {
        EditText input = list.findViewById(R.id.search_input_edit);
        input.setText(words);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.idle();
    }

    /** The product names the grid shows, in order. */
    private static List<String> names(ProductListActivity list) {
        return Host.texts(list.findViewById(R.id.irecyclerview), R.id.title);
    }

    private static void leave(ProductListActivity list) {
        // Takes the last activity Host.started recorded through pause, stop and destroy; the first
        // test reads the saved history only after this.
        Host.started.get(Host.started.size() - 1).pause().stop().destroy();
    }

    @Test
    public void aSearchListsItsProductsAndItsWordsComeBackAsTagsThatSearchAgain() {
        ProductListActivity list = open(null, null);
        search(list, "   "); // blank: nothing is searched
        assertTrue(names(list).isEmpty());
        // The stored history word has its spaces dropped, and both titles that contain it come
        // back in this order.
        search(list, " 衬衫 ");
        assertEquals(Arrays.asList("亚麻衬衫", "衬衫式外套"), names(list));
        leave(list);
        assertEquals(Collections.singleton("衬衫"), SharedPreferencesUtils.getSet("SEARCHHISTORY"));

        list = open(null, null);
        list.onKeyboardShown(800); // the keyboard the screen asks for shows the history panel
        View history = list.findViewById(R.id.search_history_layout);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.search_sort_layout).getVisibility());
        // Tapping a history tag puts its word back in the input and searches again, so the same
        // two products show.
        Ui.tap(history, "衬衫");
        Host.idle();
        assertEquals("衬衫", ((EditText) list.findViewById(R.id.search_input_edit)).getText().toString());
        assertEquals(Arrays.asList("亚麻衬衫", "衬衫式外套"), names(list));
    }

    @Test
    public void wordsWithoutProductsSaySoAndClearingTheHistoryAsksFirst() {
        ProductListActivity list = open(null, null);
        list.findViewById(R.id.clear_history_button).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // nothing to clear
        // A word with no products shows the no-data layout with the word built into its message,
        // and it still enters history, as the one tag on the next open shows.
        search(list, "羽绒服");
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals("暂时没有羽绒服相关的商品", ((TextView) list.findViewById(R.id.nodata_text)).getText().toString());
        assertFalse(Host.pullUp(list.findViewById(R.id.refreshLayout))); // nothing to load more: the pull ends
        leave(list);

        list = open(null, null);
        ViewGroup tags = list.findViewById(R.id.flexbox);
        assertEquals(1, tags.getChildCount());
        list.findViewById(R.id.clear_history_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认清除记录?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // Cancel leaves the tag in place; only ok empties both the tag group and the saved set.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(1, tags.getChildCount());
        list.findViewById(R.id.clear_history_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        assertEquals(0, tags.getChildCount());
        assertTrue(SharedPreferencesUtils.getSet("SEARCHHISTORY").isEmpty());
    }

    @Test
    public void aBlockListSortsByPriceBothWaysAndBackAndLoadsItsNextPage() {
        // The block's first page holds ten products, and the eleventh arrives only with the second
        // page.
        ProductListActivity list = open("product_block_id", "2");
        List<String> first = names(list);
        assertEquals(first.toString(), 10, first.size());
        assertEquals("亚麻衬衫", first.get(0));

        // The first price tap sorts one way and selects the price label; a second tap reverses the
        // order and clears the selection; the default tab restores the first list exactly.
        list.findViewById(R.id.price_sort).performClick();
        Host.idle();
        assertEquals(Arrays.asList("条纹T恤", "皮质腰带", "真丝方巾"), names(list).subList(0, 3));
        assertTrue(list.findViewById(R.id.txt_price_sort).isSelected());
        list.findViewById(R.id.price_sort).performClick();
        Host.idle();
        assertEquals(Arrays.asList("连衣长裙", "衬衫式外套"), names(list).subList(0, 2));
        assertFalse(list.findViewById(R.id.txt_price_sort).isSelected());
        list.findViewById(R.id.default_sort).performClick();
        Host.idle();
        assertEquals(first, names(list));

        RefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        // Calls onLoadMore directly, with no pull gesture: page two appends one product at index
        // ten.
        list.onLoadMore(refresh);
        Host.idle();
        assertEquals(11, names(list).size());
        assertEquals("衬衫式外套", names(list).get(10));
        list.onLoadMore(refresh); // page 3 is empty: the list stays
        Host.idle();
        assertEquals(11, names(list).size());

        // A grid item asks for the page screen with a detail url for that product, type 4, and its
        // id as a separate extra.
        Ui.tap(list.findViewById(R.id.irecyclerview), "针织开衫");
        assertEquals("2", Ui.page("h5/detail.html?id=2", 4).getStringExtra("id"));
    }

    @Test
    public void aFailedRequestHidesTheGridUntilTheNextAnswer() {
        ProductListActivity list = open("product_block_id", "2");
        // The base url gets a path under the running server that makes the next request fail, and
        // the failure hides the grid.
        System.setProperty(ApiServer.PROPERTY, ApiServer.start() + "down/");
        list.findViewById(R.id.default_sort).performClick();
        Host.idle();
        assertEquals(View.GONE, list.findViewById(R.id.irecyclerview).getVisibility());
        // After start is called again the next request succeeds, and the grid comes back with the
        // full first page.
        ApiServer.start();
        list.findViewById(R.id.default_sort).performClick();
        Host.idle();
        assertEquals(10, names(list).size());
    }
}
