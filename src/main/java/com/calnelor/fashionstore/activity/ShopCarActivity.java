/*
 * Hosts ShopCarFragment in the fragment_container of its layout, inside a swipe-back activity, and
 * has no logic of its own.
 */
package com.calnelor.fashionstore.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.fragment.ShopCarFragment;

public class ShopCarActivity extends SwipeBackActivity {
    ImageView back_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car_layout);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // commit() is asynchronous, so the fragment is attached after onCreate returns rather
            // than during this call.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,new ShopCarFragment()).commit();
        }
    }
}
