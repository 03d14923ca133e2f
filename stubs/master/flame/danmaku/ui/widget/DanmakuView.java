package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BaseDanmaku;
import unnamed.BaseDanmakuParser;
import unnamed.ClickListeners;
import unnamed.DanmakuContext;
import unnamed.DanmakuList;
import unnamed.DanmakuTimer;
import unnamed.DrawHandler;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuView (a modified fork no registry serves). A small working view:
 * prepare() has the parser make its danmakus; start() runs a clock from 0 (pause, resume and seekTo move it);
 * each danmaku shows from its time for its duration: type 7 where fillTranslationData puts it and at the
 * alpha fillAlphaData gives, any other type scrolling from the right edge to the left, in rows. The callback
 * hears prepared, the timer, each danmaku first shown and the end of the last one; a tap on shown danmakus
 * goes to the click listener.
 */
public class DanmakuView extends View {
    private static final long FRAME = 16;
    private final List<BaseDanmaku> items = new ArrayList<>();
    /** Shown danmakus, each with the order it came in (its row). */
    private final Map<BaseDanmaku, Integer> shown = new IdentityHashMap<>();
    private final Map<BaseDanmaku, RectF> drawn = new IdentityHashMap<>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private DanmakuContext context = DanmakuContext.create();
    private DrawHandler.Callback callback;
    private ClickListeners.OnDanmakuClickListener clickListener;
    private boolean prepared;
    private boolean playing;
    private boolean paused;
    private boolean hidden;
    private boolean finished;
    private int shownCount;
    /** Uptime at which the clock read 0, while playing. */
    private long zeroAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
            if (playing) {
                handler.postDelayed(this, FRAME);
            }
        }
    };

    public DanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void setOnDanmakuClickListener(ClickListeners.OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    /** This view draws each frame anew, with no cache to switch. */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /** Drops what was there, parses the parser's danmakus with config, and tells the callback prepared (posted). */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        stopClock();
        context = config;
        items.clear();
        shown.clear();
        paused = false;
        hidden = false;
        finished = false;
        timer.currMillisecond = 0;
        items.addAll(parser.getDanmakus(config, timer, getResources().getDisplayMetrics().density));
        prepared = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
        invalidate();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Paused by pause() and not resumed since; a view never prepared is not paused. */
    public boolean isPaused() {
        return paused;
    }

    public void start() {
        paused = false;
        seekTo(0L);
        runClock();
    }

    public void pause() {
        if (!prepared) {
            return;
        }
        stopClock();
        paused = true;
    }

    public void resume() {
        paused = false;
        if (!playing) {
            runClock();
        }
    }

    public void seekTo(long ms) {
        timer.currMillisecond = ms;
        zeroAt = SystemClock.uptimeMillis() - ms;
        for (Iterator<BaseDanmaku> it = shown.keySet().iterator(); it.hasNext(); ) {
            if (it.next().time >= ms) {
                it.remove();
            }
        }
        finished = false;
        invalidate();
    }

    /** Hides the danmakus until the next prepare(). */
    public void hide() {
        hidden = true;
        invalidate();
    }

    /** Shows the danmakus hidden by hide(). */
    public void show() {
        hidden = false;
        invalidate();
    }

    /** Removes every danmaku. */
    public void clear() {
        items.clear();
        shown.clear();
        drawn.clear();
        invalidate();
    }

    /** Stops the clock and lets all danmakus go (the cache stuffer's adapter hears of each shown one). */
    public void release() {
        stopClock();
        handler.removeCallbacksAndMessages(null);
        if (context.cacheStufferAdapter != null) {
            for (BaseDanmaku d : shown.keySet()) {
                context.cacheStufferAdapter.releaseResource(d);
            }
        }
        prepared = false;
        paused = false;
        clear();
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        items.add(danmaku);
        finished = false;
        invalidate();
    }

    /** Redraws danmaku (which may have changed off the main thread). */
    public void invalidateDanmaku(BaseDanmaku danmaku, boolean remeasure) {
        postInvalidate();
    }

    /** The clock, in milliseconds. */
    public long getCurrentTime() {
        return playing ? SystemClock.uptimeMillis() - zeroAt : timer.currMillisecond;
    }

    private void runClock() {
        zeroAt = SystemClock.uptimeMillis() - timer.currMillisecond;
        playing = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void stopClock() {
        if (playing) {
            timer.currMillisecond = getCurrentTime();
        }
        playing = false;
        handler.removeCallbacks(tick);
    }

    /** One frame of the clock: the timer, danmakus coming into view, the end of the last one. */
    private void step() {
        long now = getCurrentTime();
        timer.currMillisecond = now;
        if (callback != null) {
            callback.updateTimer(timer);
        }
        long lastEnd = 0;
        for (BaseDanmaku d : new ArrayList<>(items)) {
            long end = d.time + context.lifetime(d);
            lastEnd = Math.max(lastEnd, end);
            if (now >= d.time && now < end && !shown.containsKey(d)) {
                shown.put(d, shownCount++);
                if (context.cacheStufferAdapter != null) {
                    context.cacheStufferAdapter.prepareDrawing(d, false);
                }
                if (callback != null) {
                    callback.danmakuShown(d);
                }
            }
        }
        if (!finished && !items.isEmpty() && now >= lastEnd) {
            finished = true;
            if (callback != null) {
                callback.drawingFinished();
            }
        }
        invalidate();
    }

    private static float fraction(long elapsed, long total) {
        return total <= 0 ? 1f : Math.max(0f, Math.min(1f, elapsed / (float) total));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawn.clear();
        if (hidden) {
            return;
        }
        long now = getCurrentTime();
        float stroke = context.styleType == 2 ? context.styleValue : 0;
        for (BaseDanmaku d : items) {
            Integer order = shown.get(d);
            long life = context.lifetime(d);
            if (order == null || now < d.time || now >= d.time + life) {
                continue;
            }
            paint.setTextSize(d.textSize * context.scaleTextSize);
            float w = context.cacheStuffer.measureWidth(d, paint);
            float h = context.cacheStuffer.measureHeight(d, paint);
            float x;
            float y;
            int alpha;
            if (d.type == 7) {
                float t = fraction(now - d.time - d.translationStartDelay, d.translationDuration);
                x = d.beginX + (d.endX - d.beginX) * t;
                y = d.beginY + (d.endY - d.beginY) * t;
                alpha = (int) (d.beginAlpha + (d.endAlpha - d.beginAlpha) * fraction(now - d.time, d.alphaDuration));
            } else {
                int rows = Math.max(1, (int) (getHeight() / Math.max(1f, h)));
                Integer max = context.maximumLines == null ? null : context.maximumLines.get(d.type);
                if (max != null && max > 0) {
                    rows = Math.min(rows, max);
                }
                x = getWidth() - (now - d.time) * (getWidth() + w) / life;
                y = (order % rows) * h;
                alpha = 255;
            }
            context.cacheStuffer.draw(d, canvas, x, y, paint, stroke, alpha);
            drawn.put(d, new RectF(x, y, x + w, y + h));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            DanmakuList hits = new DanmakuList();
            for (Map.Entry<BaseDanmaku, RectF> e : drawn.entrySet()) {
                if (e.getValue().contains(event.getX(), event.getY())) {
                    hits.addItem(e.getKey());
                }
            }
            if (hits.size() == 1) {
                clickListener.onDanmakuClick(hits.get(0));
            } else if (!hits.isEmpty()) {
                clickListener.onDanmakuClick(hits);
            }
            performClick();
        }
        return true;
    }
}
