/*
 * Shows one help page chosen by an index from the Intent or saved state. HelpPage.getPageByIndex
 * maps the index to a fragment class, which is instantiated by reflection and placed in the
 * fragment container. The index is saved, so a recreated activity rebuilds the same page.
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.HelpPage;

import java.lang.ref.WeakReference;

public class HelpTipsActivity extends BaseNormalActivity {
    public final static String HELP_PAGE_KEY = "help_page";
    /**
     * A weak reference, so holding it does not keep a replaced fragment alive.
     */
    private WeakReference<Fragment> fragmentRef = null;
    private int pageIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_tips);
        if (savedInstanceState == null) {
            // A missing extra gives page 0.
            pageIndex = getIntent().getIntExtra(HELP_PAGE_KEY, 0);
        } else {
            pageIndex = savedInstanceState.getInt(HELP_PAGE_KEY, 0);
        }
        // Also runs on recreation, replacing any fragment the manager restored with a new
        // instance.
        showPage(pageIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(HELP_PAGE_KEY, pageIndex);
        super.onSaveInstanceState(outState);
    }

    private void showPage(int pageValue) {
        HelpPage helpPage = HelpPage.getPageByIndex(pageValue);
        try {
            // newInstance needs an accessible no-argument constructor. Any exception from the
            // lookup, the instantiation or the cast is printed and leaves the container without a
            // new fragment.
            Fragment fragment = (Fragment) helpPage.getClazz().newInstance();
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            tran.replace(R.id.fragment_container, fragment);
            // The commit is allowed even after state has been saved, at the cost that the
            // transaction may be lost.
            tran.commitAllowingStateLoss();
            fragmentRef = new WeakReference<>(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
