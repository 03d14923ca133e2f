package unnamed;

/**
 * What a paged list tells its screen: its last row came into view while more pages exist.
 */
public class FooterCallbacks {

    public interface OnFooterVisibleListener {
        void onFooterVisible();
    }
}
