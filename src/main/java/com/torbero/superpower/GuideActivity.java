/*
 * Declares a guide screen that adds nothing to BaseActivity.
 */
package com.torbero.superpower;

import com.torbero.sp.base.BaseActivity;

public class GuideActivity extends BaseActivity {
}
