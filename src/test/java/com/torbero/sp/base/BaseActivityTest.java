/*
 * Robolectric tests of BaseActivity. One test creates two screens and checks that
 * ActivityStackManager finishes one of them by class and the rest on exit; the other shows and
 * dismisses the loading dialog.
 */
package com.torbero.sp.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ActivityStackManager;

/** The live-activity stack that closes screens by class and on exit, and the loading dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseActivityTest {

    @Test
    public void finishesStartedScreensByClassAndAllOnExit() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).create().get();
        BaseNormalActivity other = Robolectric.buildActivity(BaseNormalActivity.class).create().get();
        // Only screen must finish here; other stays open, which shows that the stack matches by
        // the given class.
        ActivityStackManager.getAppManager().finishActivity(BaseActivity.class);
        assertTrue(screen.isFinishing());
        assertFalse(other.isFinishing());
        // AppExit must finish every screen still on the stack, which here is other.
        ActivityStackManager.getAppManager().AppExit(other);
        assertTrue(other.isFinishing());
    }

    @Test
    public void showsAndDismissesTheLoadingDialog() {
        // This test drives the screen through start and resume, unlike the first, before showing
        // the dialog.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).create().start().resume().get();
        screen.showDialog(screen);
        // ShadowDialog records the most recently shown dialog, which is the one that showDialog
        // created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        screen.dissMissDialog();
        assertFalse(dialog.isShowing());
    }
}
