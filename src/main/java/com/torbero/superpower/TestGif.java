/*
 * Activity whose onCreate only defers to BaseActivity; it sets no content view.
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.widget.ImageView;

import com.torbero.sp.base.BaseActivity;

public class TestGif  extends BaseActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
