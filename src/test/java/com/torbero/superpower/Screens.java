package com.torbero.superpower;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts a screen by intent for the screen tests, waits for what it loads, and reads and taps what it shows. */
public final class Screens {
    private Screens() {
    }

    /** The screens started since the last closeAll. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
        started.add(controller);
        return controller.get();
    }

    /** Closes the screens the test started, as leaving them does, and lets what that posts run. A screen left open
     * would still get the event bus's events in later tests, and its answers and dialogs would land in them. */
    public static void closeAll() {
        List<ActivityController<?>> open = new ArrayList<>(started);
        started.clear();
        for (ActivityController<?> controller : open) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android does, the screen that from last started for a result. */
    @SuppressWarnings("unchecked")
    public static Activity openNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        return start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Hands the result child finished with to from, which started it for a result. */
    public static void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Logs user 7 (access key k7) in, as a log-in leaves it, and returns the user. */
    public static CurrentUser logIn() {
        SuperPowerApplication.currentUser = new CurrentUser();
        SuperPowerApplication.currentUser.setuId("7");
        SuperPowerApplication.currentUser.setAccesskey("k7");
        return SuperPowerApplication.currentUser;
    }

    /** Types text into the screen's field id, as a user does. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until done says so or 10 s pass. */
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Once requests are sent, runs the main looper until no dialog shown in the test (their loading dialogs) is still
     * showing, or fails after ten seconds. */
    public static void awaitDialogClosed() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue("a dialog is still shown", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Runs the main looper until the screen shows text, or fails after ten seconds. */
    public static void waitForText(Activity activity, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!texts(activity.getWindow().getDecorView()).contains(text) && !activity.isFinishing()) {
            assertTrue("no \"" + text + "\" in " + texts(activity.getWindow().getDecorView()), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The first view under view that shows text, or null. */
    public static View viewWithText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the nearest clickable view around text and returns the intent it started. */
    public static Intent tapRow(Activity activity, String text) {
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the row of a ListView that shows text, as a finger does. */
    public static void tapListRow(Activity activity, String text) {
        View row = viewWithText(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The texts of the shown TextViews under view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
