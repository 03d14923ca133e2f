package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/** Item animator of the group task list. */
public class CustomItemAnimator extends DefaultItemAnimator {
}
