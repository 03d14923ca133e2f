/*
 * Base fragment whose onCurrPage hook does nothing unless a subclass overrides it.
 */
package com.torbero.sp.fragment;

import com.torbero.sp.base.BaseFragment;

/**
 * 当前页回调的基类，子类按需覆盖 onCurrPage
 */

public class BaseCurrFragment extends BaseFragment {
    public void onCurrPage(String groupId) {
    }
}
