/*
 * Shows a two-column, paged product list filtered by the designer, name, category and block values
 * from the intent, with a search box, saved search history and sort controls. Each filter change
 * resets page to 1 and calls getlist, which replaces the adapter's items for page 1 and appends
 * them for later pages. Pull to refresh and load more from the refresh layout go through the same
 * method. The search history lives in searchHistory: it is loaded through SharedPreferencesUtils
 * in onCreate, shown as tags in a flexbox, and saved back on onPause and when cleared. Keyboard
 * show and hide callbacks switch the screen between history mode and list mode.
 */
package com.calnelor.fashionstore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.adapter.ProductSmallAdapter;
import com.calnelor.fashionstore.entity.ProductInfo;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.irecycleview.footer.LoadMoreFooterView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.KeyboardWatcher;
import com.calnelor.fashionstore.util.SharedPreferencesUtils;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductListActivity extends SwipeBackActivity implements View.OnClickListener, KeyboardWatcher.OnKeyboardToggleListener, OnRefreshListener, OnLoadMoreListener {

    private IRecyclerView recyclerView;
    private LinearLayout search_history_layout;
    private Context context;
    private ProductSmallAdapter adapter;
    /**
     * Page that the next getlist call asks for; it is reset to 1 for each new query and goes up by
     * one after each non-empty response.
     */
    private int page = 1;
    private String designer_id, name, product_category_id, product_block_id;
    /**
     * Copy of the block id from the intent; the sort handlers write it back into product_block_id
     * before reloading.
     */
    private String temp_block_id;
    /**
     * Sort key sent to the server: empty for the default order, otherwise "priceup" or
     * "pricedown", cycled by the price sort control.
     */
    private String orderby = "";
    private RefreshLayout refreshLayout;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * A single LayoutParams with 5dp left and top margins, shared by every history tag view that
     * initTags builds.
     */
    FlexboxLayout.LayoutParams params;
    EditText editText;
    TextView txt_cancel;
    TextView nodata_text;
    ImageButton backButton;
    private ImageView txt_price_sort;
    private ImageView txt_sum_sort;
    private boolean isKeyboardShown;
    private LinearLayout search_sort_layout;
    TextView textprice;
    TextView textdefault;
    private LinearLayout nodataView;
    private Button mBtnClearSearch;
    private ImageView clear_history_button;

    InputMethodManager inputMethodManager;
    KeyboardWatcher keyboardWatcher;
    FlexboxLayout flexboxLayout;

    /**
     * Search terms for this session; a term is skipped when it is already present, so there are no
     * duplicates.
     */
    private List<String> searchHistory = new ArrayList<String>();

    /**
     * Starts a new search from page 1 with the progress dialog, then hides the keyboard.
     */
    private void requestSearch(final String tag) {

        name = tag;
        page = 1;
        getlist(true);

        setKeyboardState(editText, false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The watcher reports keyboard changes to onKeyboardShown and onKeyboardClosed; it is
        // released in onDestroy.
        keyboardWatcher = new KeyboardWatcher(this);
        keyboardWatcher.setListener(this);
        context = this;
        designer_id = getIntent().getStringExtra("designer_id");
        name = getIntent().getStringExtra("name");
        product_category_id = getIntent().getStringExtra("product_category_id");
        product_block_id = getIntent().getStringExtra("product_block_id");
        temp_block_id = product_block_id;

        setContentView(R.layout.activity_product_list);
        initView();
        // initWords runs before initTags below, so the tags are built from the loaded history.
        initWords();

        // 没有任何筛选条件时显示搜索历史，否则直接加载列表
        if (TextUtils.isEmpty(product_block_id) && TextUtils.isEmpty(product_category_id) && TextUtils.isEmpty(designer_id) && TextUtils.isEmpty(name)) {
            setKeyboardState(editText, true);
            initTags();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // autoRefresh triggers onRefresh, which resets page to 1 and loads the list without
            // the progress dialog.
            refreshLayout.autoRefresh();
        }

    }

    private void initView() {

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        search_sort_layout = (LinearLayout) findViewById(R.id.search_sort_layout);
        nodataView = (LinearLayout) findViewById(R.id.no_data_layout);
        nodata_text = (TextView) findViewById(R.id.nodata_text);
        textprice = (TextView) findViewById(R.id.txt_price);
        textdefault = (TextView) findViewById(R.id.txt_default);
        // The default sort label starts selected, which matches the empty orderby.
        textdefault.setSelected(true);

        txt_cancel = (TextView) findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(this);

        findViewById(R.id.price_sort).setOnClickListener(this);
        findViewById(R.id.default_sort).setOnClickListener(this);
        findViewById(R.id.count_sort).setOnClickListener(this);
        findViewById(R.id.history_title_view).setOnClickListener(this);

        mBtnClearSearch = (Button) findViewById(R.id.btn_clear);
        clear_history_button = (ImageView) findViewById(R.id.clear_history_button);
        clear_history_button.setOnClickListener(this);
        mBtnClearSearch.setOnClickListener(this);

        search_history_layout = (LinearLayout) findViewById(R.id.search_history_layout);

        flexboxLayout = (FlexboxLayout) findViewById(R.id.flexbox);

        params = new FlexboxLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtil.dip2px(this, 5), AppUtil.dip2px(this, 5), 0, 0);

        editText = (EditText) findViewById(R.id.search_input_edit);

        txt_price_sort = (ImageView) findViewById(R.id.txt_price_sort);

        txt_sum_sort = (ImageView) findViewById(R.id.txt_sum_sort);

        txt_price_sort.setOnClickListener(this);
        txt_sum_sort.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters this edit inserted. The clear button therefore
                // shows after typing or pasting and hides after a deletion, whatever text remains.
                if (count > 0) {
                    mBtnClearSearch.setVisibility(View.VISIBLE);
                } else {
                    mBtnClearSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled. name is set from the trimmed text
                // even when it is blank, but a blank term starts no search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    name = v.getText().toString().trim();

                    if (!TextUtils.isEmpty(name)) {

                        if (!searchHistory.contains(name)) {
                            searchHistory.add(name);
                        }

                        requestSearch(name);
                    }

                    // The search action is consumed even for blank input, so the editor's default
                    // action does not run.
                    handled = true;
                }
                return handled;
            }
        });

        recyclerView = (IRecyclerView) findViewById(R.id.irecyclerview);

        // The adapter starts with no items and gets them from getlist; the grid shows two products
        // per row.
        adapter = new ProductSmallAdapter(context, null);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setIAdapter(adapter);
        loadMoreFooterView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

    }

    private void setKeyboardState(View v, boolean state) {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (state) {
            // The view has to hold focus before showSoftInput, or the keyboard may not open for
            // it.
            v.requestFocus();
            inputMethodManager.showSoftInput(v, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // History is saved each time the activity pauses, so terms added in this session survive
        // leaving the screen.
        saveWords();
    }

    /**
     * Called from onCreate while searchHistory is still empty, so the saved set is loaded. If the list
     * already has entries it is only cleared, not reloaded.
     */
    private void initWords() {

        if (searchHistory.size() > 0)
            searchHistory.clear();
        else {

            // saveWords stores the history as a HashSet, so after a reload the tags follow the
            // set's iteration order, not the order in which terms were entered.
            Set<String> set = SharedPreferencesUtils.getSet("SEARCHHISTORY");

            searchHistory.addAll(set);
        }

    }

    /**
     * Rebuilds the tag views from searchHistory each time. removeAllViews comes first because
     * onKeyboardShown calls this on every keyboard opening, and without it the tags would be added
     * again.
     */
    private void initTags() {

        flexboxLayout.removeAllViews();
        for (int i = 0; i < searchHistory.size(); i++) {
            TextView textView = new TextView(this);
            // tag is final and declared per iteration, so each click listener keeps its own term.
            final String tag = searchHistory.get(i);
            textView.setText(tag);
            textView.setBackgroundResource(R.drawable.shape_search_history_bg);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    name = tag;
                    editText.setText(name);
                    // The cursor is moved to the end of the filled-in term before the search
                    // starts.
                    editText.setSelection(name.length());
                    requestSearch(name);
                }
            });
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setLayoutParams(params);
            // Adding at index i keeps the tags in the same order as the list.
            flexboxLayout.addView(textView, i);
        }

    }

    private void showCleardialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_fragment_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing, saving and rebuilding together empty the list, the stored set and the
                // visible tags.
                searchHistory.clear();
                saveWords();
                initTags();
                dialog.cancel();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        content.setText("确认清除记录?");
        dialog.show();
    }

    public void saveWords() {
        // A new HashSet is stored, so later changes to searchHistory do not affect it until the
        // next save.
        SharedPreferencesUtils.getInstance(context).putKVP("SEARCHHISTORY", new HashSet<String>(searchHistory));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.price_sort:
            case R.id.txt_price_sort:
                textprice.setSelected(true);
                textdefault.setSelected(false);
                product_block_id = temp_block_id;
                txt_price_sort.setBackgroundResource(R.drawable.sort_icon_selector);
                boolean price_selected = false;
                // The price sort cycles empty to priceup (arrow selected), priceup to pricedown
                // (not selected), and pricedown back to priceup. Example: three taps from the
                // default give priceup, pricedown, priceup.
                if (TextUtils.isEmpty(orderby)) {
                    orderby = "priceup";
                    price_selected = true;
                } else if ("priceup".equals(orderby)) {
                    orderby = "pricedown";
                    price_selected = false;
                } else {
                    orderby = "priceup";
                    price_selected = true;
                }
                txt_price_sort.setSelected(price_selected);
                // Any sort change reloads from page 1 with the progress dialog.
                page = 1;
                getlist(true);
                break;
            case R.id.default_sort:
                textdefault.setSelected(true);
                textprice.setSelected(false);
                // Both arrows get the unselected icon and orderby goes back to empty, so the next
                // price tap starts again at priceup.
                txt_price_sort.setBackgroundResource(R.drawable.product_sort_unselect_icon);
                txt_sum_sort.setBackgroundResource(R.drawable.product_sort_unselect_icon);
                product_block_id = temp_block_id;
                orderby = "";
                page = 1;
                getlist(true);
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.cancel_button:
                finish();
                break;
            case R.id.txt_cancel:
                // While the keyboard is up and a search term exists, cancel puts that term back in
                // the box and hides the keyboard instead of leaving. With no term, or with the
                // keyboard closed, it finishes the activity.
                if (isKeyboardShown && !TextUtils.isEmpty(name)) {
                    editText.setText(name);
                    setKeyboardState(editText, false);
                } else
                    finish();
                break;
            case R.id.btn_clear:
                editText.setText("");
                break;
            case R.id.clear_history_button:

                // The confirmation dialog appears only when there is history to clear.
                if (searchHistory != null && searchHistory.size() > 0)
                    showCleardialog();
                break;
        }

    }

    private void getlist(boolean showdialog) {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            // Both indicators are finished so a pull or load-more spinner does not keep running
            // when no request is sent.
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
        } else {
            if (showdialog)
                CustomProgress.show(this);
            // Every filter goes into each request as it stands, null values included, and the page
            // number is sent as a string.
            new RetroFitUtil<List<ProductInfo>>(context, RetroFactory.getIstance().getService().getProductList(designer_id, name, product_category_id, orderby, product_block_id, String.valueOf(page), "")).request(new ResponseListener<List<ProductInfo>>() {

                @Override
                public void onSuccess(List<ProductInfo> response) {
                    CustomProgress.dismiss();
                    recyclerView.setVisibility(View.VISIBLE);
                    if (response != null && response.size() > 0) {
                        nodataView.setVisibility(View.GONE);

                        // Example: a refresh with page 1 replaces the items and sets page to 2;
                        // the next load more asks for page 2, appends the results and sets page to
                        // 3.
                        if (page == 1)
                            adapter.refresh(response);
                        else
                            adapter.add(response);

                        page++;

                    } else {
                        // 没数据
                        if (page == 1) {
                            // An empty first page shows the no-data message with the search term
                            // (blank when there is none) and clears the adapter. An empty later
                            // page changes nothing and leaves page as it was, so the next load
                            // more asks for the same page again.
                            if (TextUtils.isEmpty(name)) {
                                name = "";
                            }
                            nodataView.setVisibility(View.VISIBLE);
                            nodata_text.setText("暂时没有" + name + "相关的商品");
                            adapter.refresh(null);
                        }

                    }

                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();

                }

                @Override
                public void onFail(int errorCode) {
                    CustomProgress.dismiss();
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    // On failure the list view is hidden, but the items already loaded stay in the
                    // adapter.
                    recyclerView.setVisibility(View.GONE);
                }
            });

        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Load more is sent only when the list already has items; otherwise the indicator is
        // stopped at once.
        if (adapter.getItemCount() > 0)
            getlist(false);
        else
            refreshLayout.finishLoadMore();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Pull to refresh starts over from page 1 without the progress dialog.
        page = 1;
        getlist(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyboardWatcher.destroy();
    }

    @Override
    public void onKeyboardShown(int keyboardSize) {
        // The tags are rebuilt each time the keyboard opens, so terms added since the last build
        // appear.
        isKeyboardShown = true;
        setViewState();
        initTags();
    }

    @Override
    public void onKeyboardClosed() {
        isKeyboardShown = false;
        // setViewState touches views set up in initView; the adapter check skips it when that
        // setup has not run yet.
        if (adapter != null)
            setViewState();
    }

    private void setViewState() {
        // Keyboard up means search mode: history and cancel are shown, back and sort are hidden.
        // Keyboard down means list mode, the reverse.
        if (isKeyboardShown) {
            search_history_layout.setVisibility(View.VISIBLE);// 显示历史
            backButton.setVisibility(View.GONE);// 隐藏返回
            txt_cancel.setVisibility(View.VISIBLE);
            search_sort_layout.setVisibility(View.GONE);// 隐藏排序
            editText.setCursorVisible(true);
        } else {
            backButton.setVisibility(View.VISIBLE);// 显示返回
            search_sort_layout.setVisibility(View.VISIBLE); // 显示排序
            txt_cancel.setVisibility(View.GONE);
            search_history_layout.setVisibility(View.GONE);
            editText.setCursorVisible(false);
        }
    }
}
