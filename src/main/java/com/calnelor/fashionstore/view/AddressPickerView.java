/*
 * Builds its whole UI in code: a bar of three tab labels over a list that fills the remaining
 * height. The constructor reads the region array once. select stores the tapped name and the child
 * array for the next level, then showLevel refills the list from provinces, cities or districts
 * and relabels the tabs. cities and districts keep the last picks, so tapping a tab again shows
 * the list that matches the names already chosen. Picking a district stays on level 2 and fires
 * the listener on every pick.
 */
package com.calnelor.fashionstore.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 省市区选择: 省 → 市 → 区依次在列表中选择, 上方三个标签显示已选的名字, 点标签可回到那一级重选.
 * 选好区后把三个名字交给 OnAddressPickerSureListener.
 * 数据在 assets/region.json: [{"name": 省, "city": [{"name": 市, "district": [区, ...]}]}]
 */
public class AddressPickerView extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFFE4393C;
    private static final int COLOR_NORMAL = 0xFF333333;

    public interface OnAddressPickerSureListener {
        void onSureClick(String province, String city, String district);
    }

    private JSONArray provinces;
    private JSONArray cities;
    private JSONArray districts;
    /** 已选的省, 市, 区, 未选为 null */
    private String[] names = new String[3];
    /** 列表当前显示的一级: 0 省, 1 市, 2 区 */
    private int level;
    private TextView[] tabs = new TextView[3];
    private ArrayAdapter<String> listAdapter;
    private OnAddressPickerSureListener onAddressPickerSureListener;

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 12dp converted to pixels; on a screen with density 2.0 this gives 24px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(context);
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each listener keeps its own level, 0, 1 or 2, rather
            // than the loop variable.
            final int tabLevel = i;
            tabs[i] = new TextView(context);
            tabs[i].setPadding(padding, padding, padding, padding);
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tab only shows once the level above it has a name, so the array this reads
                    // has already been set by select.
                    showLevel(tabLevel);
                }
            });
            bar.addView(tabs[i]);
        }
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        // Height 0 with weight 1 gives the list all the height left under the tab bar.
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // readRegions throws IllegalStateException, so a missing or malformed asset makes
        // construction of the view fail.
        provinces = readRegions(context);
        showLevel(0);
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener listener) {
        onAddressPickerSureListener = listener;
    }

    private void select(int position) {
        if (level == 0) {
            names[0] = provinces.optJSONObject(position).optString("name");
            cities = provinces.optJSONObject(position).optJSONArray("city");
            // A new province clears the lower names, which hides the district tab and forces city
            // and district to be picked again.
            names[1] = null;
            names[2] = null;
            showLevel(1);
        } else if (level == 1) {
            names[1] = cities.optJSONObject(position).optString("name");
            districts = cities.optJSONObject(position).optJSONArray("district");
            names[2] = null;
            showLevel(2);
        } else {
            // District entries are plain strings, so they are read with optString, not as objects.
            names[2] = districts.optString(position);
            // Showing level 2 again keeps the district list while the third tab picks up the
            // chosen name.
            showLevel(2);
            if (onAddressPickerSureListener != null) {
                onAddressPickerSureListener.onSureClick(names[0], names[1], names[2]);
            }
        }
    }

    private void showLevel(int level) {
        this.level = level;
        // The list is cleared before each refill so entries from two levels never mix.
        listAdapter.clear();
        if (level == 0) {
            for (int i = 0; i < provinces.length(); i++) {
                listAdapter.add(provinces.optJSONObject(i).optString("name"));
            }
        } else if (level == 1) {
            for (int i = 0; i < cities.length(); i++) {
                listAdapter.add(cities.optJSONObject(i).optString("name"));
            }
        } else {
            for (int i = 0; i < districts.length(); i++) {
                listAdapter.add(districts.optString(i));
            }
        }
        // An unset name shows the placeholder text. For tab 0 the visibility test short-circuits,
        // so names[-1] is never read.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setText(names[i] != null ? names[i] : "请选择");
            // 上一级选好了才显示这一级的标签
            tabs[i].setVisibility(i == 0 || names[i - 1] != null ? VISIBLE : GONE);
            tabs[i].setTextColor(i == level ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private static JSONArray readRegions(Context context) {
        try {
            InputStream in = context.getAssets().open("region.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // Decoding the whole buffer once, not chunk by chunk, keeps UTF-8 characters that
            // straddle a 4096-byte chunk border intact.
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // Wrapping both checked exceptions in one unchecked one spares the constructor a
            // throws clause.
            throw new IllegalStateException("assets/region.json can't be read", e);
        }
    }
}
