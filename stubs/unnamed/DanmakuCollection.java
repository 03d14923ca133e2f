package unnamed;

import java.util.Collection;

/** Stand-in for DanmakuFlameMaster's IDanmakus: a collection of danmakus (what a parser's parse() gives). */
public interface DanmakuCollection extends Collection<BaseDanmaku> {
}
