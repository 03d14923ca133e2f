package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/** Item animator of the comment and message lists. */
public class CommentItemAnimator extends DefaultItemAnimator {
}
