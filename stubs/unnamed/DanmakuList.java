package unnamed;

import java.util.ArrayList;

/** Stand-in for DanmakuFlameMaster's Danmakus: the list a parser fills. */
public class DanmakuList extends ArrayList<BaseDanmaku> implements DanmakuCollection {
    public boolean addItem(BaseDanmaku danmaku) {
        return add(danmaku);
    }
}
