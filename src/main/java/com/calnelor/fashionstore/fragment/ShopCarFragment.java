/*
 * Shows the shopping cart in two lists and lets the user select, delete and check out its items.
 * Items in the cart's available and out-of-stock groups go to a top list inside a header view, and
 * items in its unavailable group go to the main scrolling list below that header. The data is
 * first loaded from a cache keyed by the user name. It is then fetched from the server through
 * pull-to-refresh, and each successful fetch is cached again. The selected SKU ids live in the
 * static selectedMap, which is shared with the adapters through this class. The static isEditMode
 * flag switches the bottom button between checkout, which submits an order and opens the confirm
 * screen, and deleting the selected items.
 */
package com.calnelor.fashionstore.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calnelor.fashionstore.CacheUtils.GetBeanCacheTask;
import com.calnelor.fashionstore.CacheUtils.SetCaheTask;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.ConfirmOrderActivity;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.ShopCarActivity;
import com.calnelor.fashionstore.adapter.ProductShopCarAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.MapIntent;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.entity.ProductInfo;
import com.calnelor.fashionstore.entity.ShoppingCarList;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopCarFragment extends BaseFragment implements View.OnClickListener, ProductShopCarAdapter.ItemCheckChangeListener, MainActivity.TabButtonClickListener, OnRefreshListener {

    /**
     * Keys are SKU ids: every lookup passes a key to getProductWithSkuid or compares it with
     * getSku_id. Being static, the selection outlives this fragment instance and is shared with
     * any other user of the class.
     */
    public static Map<String, String> selectedMap = new HashMap<>();
    private RelativeLayout top_list_layout;
    private CheckBox checkbox_top, checkbox_bottom;//全选按钮
    private ProductShopCarAdapter topAdapter;
    private IRecyclerView topRecyclerView;
    private ProductShopCarAdapter bottomAdapter;
    private RelativeLayout bootom_layout;
    private RelativeLayout bottom_list_layout;
    private IRecyclerView recyclerView;
    private LinearLayout headerView;//头部控件
    TextView right_button;//右边的编辑按钮
    private RelativeLayout order_count;//结算按钮
    /**
     * When true, the bottom button deletes instead of checking out, and the select-all box may
     * select rows in both lists. It is reset to false on create, on leaving edit mode and when the
     * cart data is null.
     */
    public static boolean isEditMode = false;//是否编辑进入编辑状态
    TextView clearn_button;//清除失效按钮
    Button bottomButton;
    ImageView back_button;
    TextView titleTextview, bottom_all_price;
    TextView editTextView;
    LinearLayoutManager linearLayoutManager;
    private RefreshLayout refreshLayout;//下拉刷新控件
    LinearLayout nodataView;//无数据图


    /**
     * Every UI refresh below is posted to this handler, so the updates run in the order they were
     * posted, on the thread the fragment was created on.
     */
    Handler handler = new Handler();
    /**
     * Redraws the top list and updates the title count, which depends on the number of rows in the
     * top list.
     */
    final Runnable top = new Runnable() {

        @Override
        public void run() {
            topAdapter.notifyDataSetChanged();
            setTopCount();
        }
    };

    final Runnable bottom = new Runnable() {

        @Override
        public void run() {
            bottomAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Recomputes the button and price labels with changeselect set to false, so checkbox states
     * already set by the caller are not overwritten.
     */
    final Runnable refreshCount = new Runnable() {

        @Override
        public void run() {
            changeSelectcount(false);
        }
    };
    /**
     * Leaves edit mode and restores the checkout bar, then redraws both lists. The label recount
     * is delayed 100 ms so it runs after both redraws queued just before it.
     */
    final Runnable resetEditState = new Runnable() {

        @Override
        public void run() {
            right_button.setText("编辑");
            order_count.setVisibility(View.VISIBLE);
            isEditMode = false;
            handler.post(top);
            handler.post(bottom);
            handler.postDelayed(refreshCount, 100);
        }
    };


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before initView, because initView looks up every view in
        // contentView.
        setContentView(R.layout.fragment_shopcar);//与baseFragment中corView绑定
//初始化数据
        isEditMode = false;
        initView();
        // Cached data fills the lists at once. autoRefresh then fires onRefresh, which replaces
        // the cached data with a server fetch.
        initCache();
        refreshLayout.autoRefresh();//下拉刷新
    }

    private void initView() {
        refreshLayout = contentView.findViewById(R.id.refreshLayout);//下拉刷新

        refreshLayout.setEnableLoadMore(false);//下拉刷新，设置为不能上拉加载更多
        refreshLayout.setOnRefreshListener(this);//下拉刷新

        titleTextview = contentView.findViewById(R.id.title);//购物车数量
        bottom_all_price = contentView.findViewById(R.id.all_price);//结算页面的总价格
        bottom_all_price.setOnClickListener(this);
        editTextView = contentView.findViewById(R.id.right_button);

        if (getActivity() instanceof ShopCarActivity) {// 如果是购物车页面，显示返回键
            back_button = contentView.findViewById(R.id.back_button);
            back_button.setVisibility(View.VISIBLE);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }

        bottomButton = contentView.findViewById(R.id.del_button);//结算/删除按钮
        bottomButton.setOnClickListener(this);

        order_count = contentView.findViewById(R.id.order_count);//结算按钮
        nodataView = contentView.findViewById(R.id.no_data_layout);//无数据的图片
        checkbox_bottom = contentView.findViewById(R.id.checkbox_shopping);
        // The bottom select-all box covers the checkout list and, in edit mode, both lists.
        // Unchecking it clears the whole shared selection, so items in both lists are deselected.
        checkbox_bottom.setOnClickListener(new View.OnClickListener() {//结算按钮--全选复选框
            @Override
            public void onClick(View view) {
                if (checkbox_bottom.isChecked()) {
                    checkbox_bottom.setChecked(true);
                    checkbox_top.setChecked(true);
                    topAdapter.selectAll();
                    // Outside edit mode only top items can be checked out, so the bottom list is
                    // left unselected.
                    if (isEditMode)//若是编辑模式，则底部也要全选
                        bottomAdapter.selectAll();
                } else {
                    checkbox_bottom.setChecked(false);
                    checkbox_top.setChecked(false);
                    selectedMap.clear();
                }
                // The lists are redrawn first, and the labels are recounted 100 ms later with
                // changeselect false, because the checkbox states were already set here.
                handler.post(top);
                handler.post(bottom);
                handler.postDelayed(refreshCount, 100);
            }
        });

        right_button = contentView.findViewById(R.id.right_button);
        right_button.setOnClickListener(this);
        recyclerView = contentView.findViewById(R.id.irecyclerview);//购物车所有商品的RecyclerView
        // The header is inflated without a parent. It is attached later through addHeaderView, so
        // the top list scrolls together with the main list.
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.shopcar_header_view, null);//添加到头部的view文件
        bottom_list_layout = headerView.findViewById(R.id.bottom_list_layout);
        bootom_layout = contentView.findViewById(R.id.bootom_layout);
        clearn_button = headerView.findViewById(R.id.clearn_unvisible_product);//清除失效商品
        clearn_button.setOnClickListener(this);
        top_list_layout = headerView.findViewById(R.id.top_list_layout);
        checkbox_top = headerView.findViewById(R.id.checkbox_top);//全选按钮
        // The top select-all box acts only on the top adapter. Outside edit mode it also checks
        // the bottom box, because the top list is everything that can be checked out. Unchecking
        // it clears both boxes.
        checkbox_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkbox_top.isChecked()) {
                    checkbox_top.setChecked(true);
                    if (!isEditMode)
                        checkbox_bottom.setChecked(true);
                    topAdapter.selectAll();
                } else {
                    checkbox_top.setChecked(false);
                    checkbox_bottom.setChecked(false);
                    topAdapter.clearSelectAll();
                }
                handler.post(top);
                handler.postDelayed(refreshCount, 100);
            }
        });
        topRecyclerView = headerView.findViewById(R.id.top_recyclerview);
        topRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        topAdapter = new ProductShopCarAdapter(context, 0);
        topRecyclerView.setAdapter(topAdapter);
//        底部视图的显示
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addHeaderView(headerView);
        bottomAdapter = new ProductShopCarAdapter(context, 1);
        bottomAdapter.setItemCheckChangeListener(this);
        topAdapter.setItemCheckChangeListener(this);
        // The main recycler's own adapter shows the unavailable items. Both adapters report check
        // changes to itemCheckChangeEvent.
        recyclerView.setIAdapter(bottomAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isCreated guards against this callback arriving before onCreate has built the views.
        // Each time the tab becomes visible, the cart reloads quietly and edit mode is reset with
        // no delay.
        if (isCreated && isVisibleToUser) {
            initData(false);
            setdefaultState(0);
        }
    }// 是否显示在页面

    @Override
    public void onResume() {
        super.onResume();
        if (isCreated && getUserVisibleHint()) {
            initData(false);
        }
    }

    /**
     * Does nothing beyond a toast when offline, and nothing at all when no user is logged in. show
     * controls whether a blocking progress dialog is shown during the request.
     */
    private void initData(final boolean show) {
        //  判断网络是否可用
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            // 判断用户是否登陆
            if (UserInfoUtil.isLogin(context)) {
                if (show) {
                    CustomProgress.show(context);
                }
                // 获取购物车数据
                new RetroFitUtil<ShoppingCarList>(context, RetroFactory.getIstance().getService().getShoppingCarList(UserInfoUtil.getUserToken(context)))
                        .request(new ResponseListener<ShoppingCarList>() {
                            @Override
                            public void onSuccess(final ShoppingCarList o) {
                                CustomProgress.dismiss();
                                refreshData(o);
                                // The refresh indicator is closed and the response cached one
                                // second after the lists are refreshed. The cache key matches the
                                // one read in initCache, so the next launch starts from this data.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.finishRefresh();
                                        new SetCaheTask(o, "cartlist" + UserInfoUtil.getUserName()).execute();
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onFail(int code) {
                                CustomProgress.dismiss();
                                refreshLayout.finishRefresh();
                            }
                        });
            }
        }
    }

    /**
     * Reads the cached cart list stored under the same per-user key written after each fetch.
     * refreshData handles the null result that an empty cache can produce.
     */
    private void initCache() {
        new GetBeanCacheTask<ShoppingCarList>("cartlist" + UserInfoUtil.getUserName(), ShoppingCarList.class, new GetBeanCacheTask.BeanCacheListener<ShoppingCarList>() {
            @Override
            public void Result(ShoppingCarList o) {
                refreshData(o);
            }
        }).execute();
    }

    /**
     * Prunes the shared selection before the lists are rebuilt. A selected SKU is kept only if it
     * appears in one of the three groups with a store above 0 and a status of "1". For example, a
     * selected id whose store dropped to 0 is removed, so it can't be checked out.
     */
    private void checkIsDel(ShoppingCarList o) {
        List<ProductInfo> products = new ArrayList<>();
        if (o.getOut_of_stock() != null) {
            products.addAll(o.getOut_of_stock());
        }
        if (o.getUnavailable() != null) {
            products.addAll(o.getUnavailable());
        }
        if (o.getAvailable() != null) {
            products.addAll(o.getAvailable());
        }
        Iterator<String> iterator = selectedMap.keySet().iterator();
        while (iterator.hasNext()) {
            if (!checkState(products, iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns true only for the first matching product with positive stock and status "1". A store
     * value that is not an integer makes Integer.parseInt throw NumberFormatException. An empty
     * list yields false.
     */
    private boolean checkState(List<ProductInfo> products, String id) {
        boolean result = false;
        if (products.size() > 0) {
            for (ProductInfo info : products) {
                if (id.equals(info.getSku_id()) && Integer.parseInt(info.getStore()) > 0) {
                    if ("1".equals(info.getStatus())) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * With data, it prunes the selection, shows the lists and rebuilds both adapters, then
     * recounts with changeselect true so the checkboxes match the new rows. With null, it clears
     * the selection, empties both adapters, shows the no-data view and leaves edit mode.
     */
    private void refreshData(ShoppingCarList o) {
        if (o != null) {
            checkIsDel(o);
            recyclerView.setVisibility(View.VISIBLE);
            nodataView.setVisibility(View.GONE);
            bootom_layout.setVisibility(View.VISIBLE);
            right_button.setVisibility(View.VISIBLE);
            // Out-of-stock items are moved into the available list so they show in the top list.
            // For example, available [B, C] and out_of_stock [A] become available [B, C, A] and an
            // empty out_of_stock, and the title reads 购物袋(3). This runs after checkIsDel, which
            // still saw all three groups.
            if (o.getOut_of_stock() != null && o.getOut_of_stock().size() > 0) {
                if (o.getAvailable() == null)
                    o.setAvailable(new ArrayList<ProductInfo>());
                o.getAvailable().addAll(o.getOut_of_stock());
                o.getOut_of_stock().clear();
            }
            if (o.getAvailable() != null && o.getAvailable().size() > 0) {
                topAdapter.refresh(o.getAvailable());
                top_list_layout.setVisibility(View.VISIBLE);
                topRecyclerView.setVisibility(View.VISIBLE);
            } else {
                topAdapter.refresh(null);
                top_list_layout.setVisibility(View.GONE);
                topRecyclerView.setVisibility(View.GONE);
            }

            if (o.getUnavailable() != null && o.getUnavailable().size() > 0) {
                bottomAdapter.refresh(o.getUnavailable());
                bottom_list_layout.setVisibility(View.VISIBLE);
                bottom_list_layout.setVisibility(View.VISIBLE);
            } else {
                bottomAdapter.refresh(null);
                bottom_list_layout.setVisibility(View.GONE);
                bottom_list_layout.setVisibility(View.GONE);
            }
            recyclerView.setRefreshing(false);
            changeSelectcount(true);
        } else {
            selectedMap.clear();
            topAdapter.refresh(null);
            bottomAdapter.refresh(null);
            recyclerView.setRefreshing(false);
            nodataView.setVisibility(View.VISIBLE);
            checkbox_bottom.setChecked(false);
            isEditMode = false;
            bootom_layout.setVisibility(View.GONE);
            right_button.setVisibility(View.GONE);
        }
        // The title is updated in both branches, and in the null branch it shows 购物袋 with no count
        // because the top adapter is empty.
        setTopCount();
    }

    /**
     * Lets callers leave edit mode after a delay; setUserVisibleHint passes 0.
     */
    public void setdefaultState(int delayMillis) {
        handler.postDelayed(resetEditState, delayMillis);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clearn_unvisible_product:
                showCleardialog();
                break;
            // In edit mode the button counts the selected rows reported by both adapters and asks
            // for confirmation. Outside edit mode it checks out the top list only.
            case R.id.del_button:
                if (isEditMode) {
                    int count = 0;
                    if (topAdapter != null && topAdapter.getItemCount() > 0) {
                        count = topAdapter.getSelectCount();
                    }
                    if (bottomAdapter != null && bottomAdapter.getItemCount() > 0) {
                        count += bottomAdapter.getSelectCount();
                    }
                    if (count > 0) {
                        showDeldialog(count);
                    } else {
                        ToastUtil.show(getString(R.string.shop_no_select_str));
                    }
                } else {
                    if (topAdapter.getSelectCount() > 0) {
                        // If any selected quantity exceeds the stock, the user is told, and the
                        // cart is reloaded with a progress dialog instead of placing the order.
                        if (checkStore()) {
                            ToastUtil.show(getString(R.string.shop_no_store_str));
                            initData(true);
                        } else {
                            submitOrder();
                        }
                    } else {
                        ToastUtil.show(getString(R.string.shop_no_select_str));
                    }
                }
                break;
            case R.id.right_button:
                if (isEditMode) {
                    // Leaves edit mode. order_count becomes INVISIBLE rather than GONE when
                    // entering edit mode, so it keeps its space in the layout.
                    right_button.setText("编辑");
                    order_count.setVisibility(View.VISIBLE);
                    isEditMode = false;


                } else {
                    isEditMode = true;
                    order_count.setVisibility(View.INVISIBLE);
                    right_button.setText("完成");
                }
                // Both lists are redrawn for the new mode. The labels are recounted afterwards so
                // the button shows the delete or checkout text.
                handler.post(top);
                handler.post(bottom);
                handler.postDelayed(refreshCount, 100);
                break;
        }
    }

    /**
     * Sends the selected quantities with the user token. On success it opens the confirm screen,
     * passing the same order map wrapped in a MapIntent and the distinct shop ids. On failure it
     * reloads the cart with a progress dialog, so stock or price changes become visible.
     */
    private void submitOrder() {
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            CustomProgress.show(context);
            new RetroFitUtil<OrderInfo>(context, RetroFactory.getIstance().getService().getOrder(UserInfoUtil.getUserToken(context), getOrder(), ""))
                    .request(new ResponseListener<OrderInfo>() {
                        @Override
                        public void onSuccess(OrderInfo o) {
                            CustomProgress.dismiss();
                            Intent orderIntent = new Intent();
                            orderIntent.setClass(context, ConfirmOrderActivity.class);
                            MapIntent order = new MapIntent();
                            order.setMap(getOrder());
                            orderIntent.putExtra("order", order);
                            orderIntent.putExtra("shops", (Serializable) getShops());
                            startActivity(orderIntent);
                        }

                        @Override
                        public void onFail(int code) {
                            initData(true);
                            CustomProgress.dismiss();
                        }
                    });
        }
    }

    /**
     * Builds the order form fields only from selected rows of the top list, in the list's row
     * order, which LinkedHashMap keeps. For example, SKU 101 with 2 in the cart gives the key
     * "sku_items[101][amount]" and the value "2".
     */
    private LinkedHashMap<String, String> getOrder() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (topAdapter != null) {
            for (ProductInfo info : topAdapter.getInfos()) {
                if (selectedMap.containsKey(info.getSku_id())) {
                    String key = "sku_items[" + info.getSku_id() + "][amount]";
                    map.put(key, info.getNums_in_cart());
                }
            }
        }
        return map;
    }

    /**
     * Collects each distinct non-empty shop id among the selected top items, with the id as both
     * key and value. Selected ids that are not in the top list are skipped.
     */
    private Map<String, String> getShops() {
        Map<String, String> map = new HashMap<>();
        if (topAdapter != null) {
            for (String id : selectedMap.keySet()) {
                ProductInfo info = topAdapter.getProductWithSkuid(id);
                if (info != null && !TextUtils.isEmpty(info.getShop_id())) {
                    if (!map.containsKey(info.getShop_id())) {
                        map.put(info.getShop_id(), info.getShop_id());
                    }
                }
            }
        }
        return map;
    }

    /**
     * Returns true at the first selected top item whose cart quantity exceeds its store. For
     * example, 3 in the cart against a store of 2 gives true. Both fields must parse as integers.
     */
    private boolean checkStore() {
        boolean result = false;
        if (topAdapter != null) {
            for (String id : selectedMap.keySet()) {
                ProductInfo info = topAdapter.getProductWithSkuid(id);
                if (info != null) {
                    int selectedCount = Integer.parseInt(info.getNums_in_cart());
                    int currStore = Integer.parseInt(info.getStore());
                    if (selectedCount > currStore) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sums cart quantities, not rows, over selected ids found in either adapter. For example, A
     * with 2 and B with 1 give 3, which the checkout button shows as 结算(3).
     */
    private int getSelectCount() {
        int result = 0;
        if (topAdapter != null) {
            for (String id : selectedMap.keySet()) {
                ProductInfo info = topAdapter.getProductWithSkuid(id);
                if (info != null)
                    result += Integer.parseInt(info.getNums_in_cart());
            }
        }
        if (bottomAdapter != null) {
            for (String id : selectedMap.keySet()) {
                ProductInfo info = bottomAdapter.getProductWithSkuid(id);
                if (info != null)
                    result += Integer.parseInt(info.getNums_in_cart());
            }
        }
        return result;
    }

    /**
     * Counts selected SKUs (kinds, not quantities) directly from the shared map. It is used for
     * the delete label and for the select-all comparison.
     */
    private int getSelectProduct() {
        int result = 0;
        if (topAdapter != null) {
            result = selectedMap.size();
        }
        return result;
    }

    /**
     * Totals price times quantity for selected top items with BigDecimal, which avoids binary
     * floating-point rounding. For example, "19.90" × "2" gives 39.80. Selected bottom items add
     * nothing, and the result is 0 when nothing is selected.
     */
    private BigDecimal getSelectCountPrice() {
        BigDecimal countprice = new BigDecimal("0");
        if (topAdapter != null && selectedMap.size() > 0) {
            for (String id : selectedMap.keySet()) {
                ProductInfo info = topAdapter.getProductWithSkuid(id);
                if (info != null) {
                    countprice = countprice.add(new BigDecimal(info.getSelling_price()).multiply(new BigDecimal(info.getNums_in_cart())));
                }
            }
        }
        return countprice;
    }

    /**
     * Asks for confirmation before removing the unavailable items. The bottom adapter is called
     * with false, while the delete dialog passes true.
     */
    private void showCleardialog() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView content = view.findViewById(R.id.dialog_content);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomAdapter != null) {
                    // On success the cart is reloaded and the labels recounted. Either result
                    // closes the progress dialog.
                    bottomAdapter.clearnShoppingCar(false, new ResponseListener<String>() {
                        @Override
                        public void onSuccess(String o) {
                            CustomProgress.dismiss();
                            initData(false);
                            changeSelectcount(false);
                        }

                        @Override
                        public void onFail(int code) {
                            CustomProgress.dismiss();
                        }
                    });
                }
                // The dialog closes right after the request is started and does not wait for its
                // result.
                dialog.cancel();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        content.setText("确认清除失效商品?");
        dialog.show();
    }

    /**
     * Confirms deletion of the selected rows. count is the number of kinds reported by both
     * adapters and is shown in the message.
     */
    private void showDeldialog(final int count) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView content = view.findViewById(R.id.dialog_content);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomAdapter != null) {
                    // Each adapter issues its own request. Each success clears that adapter's
                    // selection and reloads the cart, so a deletion in both lists can trigger two
                    // reloads.
                    bottomAdapter.clearnShoppingCar(true, new ResponseListener<String>() {
                        @Override
                        public void onSuccess(String o) {
                            CustomProgress.dismiss();
                            bottomAdapter.clearSelectAll();
                            initData(false);
                            changeSelectcount(false);
                        }

                        @Override
                        public void onFail(int code) {
                            CustomProgress.dismiss();
                        }
                    });
                }
                if (topAdapter != null) {
                    topAdapter.clearnShoppingCar(true, new ResponseListener<String>() {
                        @Override
                        public void onSuccess(String o) {
                            CustomProgress.dismiss();
                            topAdapter.clearSelectAll();
                            initData(false);
                            changeSelectcount(false);
                        }

                        @Override
                        public void onFail(int code) {
                            CustomProgress.dismiss();
                        }
                    });
                }
                dialog.cancel();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        content.setText("确认要删除这" + count + "种商品吗?");
        dialog.show();
    }

    /**
     * Called by either adapter when a row's check state changes. The flag it passes decides
     * whether the select-all boxes are recomputed.
     */
    @Override
    public void itemCheckChangeEvent(boolean check) {
        changeSelectcount(check);
    }

    /**
     * Updates the bottom bar from the shared selection, and with changeselect true also syncs the
     * select-all boxes. For example, two selected kinds with quantities 2 and 1 show 删除所选(2) in
     * edit mode, or 结算(3) plus the total price otherwise.
     */
    public void changeSelectcount(boolean changeselect) {
        int count = getSelectCount();
        int products = getSelectProduct();
        String productsStr;
        String countStr;
        if (count > 0) {
            productsStr = "(" + products + ")";
            countStr = "(" + count + ")";
            if (changeselect) {
                // The bottom box is checked only when the number of selected kinds equals the rows
                // in both lists together.
                if (products == topAdapter.getItemCount() + bottomAdapter.getItemCount()) {
                    checkbox_bottom.setChecked(true);
                } else {
                    checkbox_bottom.setChecked(false);
                }
            }
        } else {
            productsStr = "";
            countStr = "";
            if (changeselect)
                checkbox_bottom.setChecked(false);
        }

        if (changeselect) {
            // The top box needs a non-empty top list with every row selected. Outside edit mode
            // this also checks the bottom box, overriding the comparison above, since only top
            // rows can be checked out.
            if (topAdapter.getItemCount() > 0 && topAdapter.getSelectCount() == topAdapter.getItemCount()) {
                checkbox_top.setChecked(true);
                if (!isEditMode)
                    checkbox_bottom.setChecked(true);
            } else {
                checkbox_top.setChecked(false);
            }
        }

        // In edit mode the price label is left as it was, and only the delete text changes.
        if (isEditMode) {
            bottomButton.setText("删除所选" + productsStr);
        } else {
            bottom_all_price.setText("¥" + getSelectCountPrice());
            bottomButton.setText("结算" + countStr);
        }

    }

    /**
     * Shows the number of rows in the top list, not the total quantity. An empty top list shows
     * the bare title.
     */
    private void setTopCount() {
        int size = topAdapter.getItemCount();
        String count;
        if (size == 0) {
            count = "";
        } else {
            count = "(" + size + ")";
        }
        titleTextview.setText("购物袋" + count);
    }

    /**
     * Handles a tap on the tab that is already selected. If the list is scrolled it goes back to
     * the top. If it is already at the top, with the first child's edge at 0, it starts a refresh
     * instead.
     */
    @Override
    public void CurrTabClickEvent(int index) {
        if (recyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            recyclerView.smoothScrollToPosition(0);
        } else if (recyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            View firstVisibleItemView = recyclerView.getChildAt(0);
            if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                refreshLayout.autoRefresh();
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * When offline the refresh is finished at once, so the indicator does not keep spinning,
     * because initData would return without closing it.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (AppUtil.isNetworkAvailable(context)) {
            initData(false);
        } else {
            refreshLayout.finishRefresh();
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
    }
}
