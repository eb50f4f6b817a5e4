/*
 * Binds a list of reason strings to the platform's one-line text row; ArrayAdapter puts each
 * item's toString into that row's text view.
 */
package com.calnelor.fashionstore.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 售后原因选择列表，每行显示一个原因
 */
public class SelectReturnProductServiceAdapter extends ArrayAdapter<String> {

    public SelectReturnProductServiceAdapter(Context context, ArrayList<String> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
