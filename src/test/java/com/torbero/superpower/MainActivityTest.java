/*
 * Starts MainActivity against TestBackend answers for the recommend index, the newest plaza list
 * and the plaza category. It then checks that the tabs switch and that a recommend category jumps
 * into the plaza. Text is found by walking the decor view tree and skipping views that are not
 * shown, so text on a hidden tab does not count as present.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 12 and 18 as MainActivity joins them: the four tabs, and a recommend category opening its plaza list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The backend is reset and answered before the activity is built, so any request made
        // while it starts up gets these answers.
        TestBackend.reset();
        // Two categories with empty lists. The second one is reached by scrolling.
        TestBackend.answer("Rec.index", "{\"flag\":1,\"categorys\":[{\"name\":\"COS\",\"list\":[]},{\"name\":\"舞蹈\",\"list\":[]}]}");
        // The single plaza item's title is the text the plaza tab must show.
        TestBackend.answer("Plaza.newest", "{\"flag\":1,\"have_next\":false,\"list\":[{\"id\":\"101\",\"title\":\"周末漫展返图\",\"android_type\":4,"
                + "\"user\":{\"id\":\"5\",\"username\":\"小野\"},\"group\":{\"id\":\"9\",\"name\":\"星空动漫社\"}}]}");
        TestBackend.answer("Plaza.category", "{\"flag\":1,\"have_next\":false,\"list\":[]}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until a shown view has the text, or the time is up. */
    private View awaitText(String text) throws InterruptedException {
        // This waits eight seconds in all. Each pass runs pending main-looper work, searches the
        // tree and then sleeps 20 ms so background answers can arrive.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            View found = find(activity.getWindow().getDecorView(), text);
            if (found != null) {
                return found;
            }
            Thread.sleep(20);
        }
        // Null means the text never showed in time, and callers assert on that.
        return null;
    }

    private static View find(View view, String text) {
        // A hidden view is skipped together with its whole subtree. This is how the tests tell the
        // visible tab from the hidden one.
        if (!view.isShown()) {
            return null;
        }
        // The search is depth-first, and the first matching TextView in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theTabsSwitchAndThePlazaShowsTheNewestContents() throws Exception {
        activity.findViewById(R.id.tab_plaza).performClick();
        assertNotNull(awaitText("周末漫展返图"));
        assertTrue(activity.findViewById(R.id.tab_plaza).isSelected());
        activity.findViewById(R.id.tab_mine).performClick();
        assertNotNull(awaitText(activity.getString(R.string.text_youke)));
        // After the switch to the mine tab the plaza title is no longer shown, so find returns
        // null.
        assertEquals(null, find(activity.getWindow().getDecorView(), "周末漫展返图"));
    }

    @Test
    public void aRecommendCategoryOpensItsPlazaList() throws Exception {
        assertNotNull(awaitText("COS"));
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Scrolling to the last item lays out the second category before its text is searched for.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        View category = awaitText("舞蹈");
        assertNotNull(category);
        // Climbs from the text view to the row that is a direct child of the RecyclerView, because
        // lay_item is looked up inside that row.
        while (!(category.getParent() instanceof RecyclerView)) {
            category = (View) category.getParent();
        }
        category.findViewById(R.id.lay_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the category switches the selection to the plaza tab.
        assertTrue(activity.findViewById(R.id.tab_plaza).isSelected());
        ViewPager plazaPager = null;
        // Only HomePageFragment3 holds the plaza ViewPager, so the pager is read from that
        // fragment's view.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.torbero.sp.fragment.HomePageFragment3) {
                plazaPager = (ViewPager) fragment.getView().findViewById(R.id.viewpager);
            }
        }
        // The tapped category opens page index 2 of the plaza pager.
        assertEquals(2, plazaPager.getCurrentItem());
    }
}
