/*
 * Screen with no behaviour beyond the base activity's onCreate.
 */
package com.torbero.superpower;

import android.os.Bundle;

import com.torbero.sp.base.BaseActivity;

public class StuffListActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
