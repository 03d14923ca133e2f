/*
 * A danmaku view that configures its own rendering context, loads comment lists from JSON and also
 * takes comments added one by one. Shared state is the danmakuView field, which points at this
 * view while it is live and is nulled by destroy; initDanmaku sets it back and builds a new
 * context, so a destroyed view must be re-initialised before any setDanmuJson or
 * setDanmuJsonPosition call does anything. The loop and musicMode flags decide whether a prepared
 * show starts on its own, replays when drawing finishes, and whether detaching releases or only
 * pauses it. Picture captions are placed by fixed translation from coordinates given as fractions
 * of the image size.
 */
package com.torbero.sp.views.danmu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.torbero.superpower.SuperPowerApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import master.flame.danmaku.ui.widget.DanmakuView;

import unnamed.ScreenUtils;
import unnamed.JsonDanmakuParser;
import unnamed.PositionedDanmakuParser;
import unnamed.DrawHandler;
import unnamed.ClickListeners;
import unnamed.DanmakuConfig;
import unnamed.BaseDanmaku;
import unnamed.Duration;
import unnamed.DanmakuCollection;
import unnamed.DanmakuContext;
import unnamed.CacheStuffer;
import unnamed.SpannedCacheStuffer;
import unnamed.IoUtils;
import unnamed.DanmakuTimer;

public class DanmuView extends DanmakuView {


    /**
     * Equals this while live and null after destroy, which is how every guarded method tells a
     * released view from a usable one.
     */
    private DanmakuView danmakuView;
    /**
     * Replaced on each initDanmaku call, so a parser built before a re-init keeps the older
     * context.
     */
    private DanmakuContext danmakuContext;

    private float speed = 3;
    /**
     * Set true by startSimpleDanme, setDanmuJsonPosition and setImageListDanmuJson and never set
     * back to false here; when true, detaching destroys the view and finished drawing rewinds to
     * zero.
     */
    private boolean loop;

    /**
     * Once set by setMusicDanmuJson it stays set, so later JSON shows also wait for an explicit
     * start.
     */
    private boolean musicMode;
    /**
     * Tracks whether playback was last started, resumed or paused through the overrides below.
     */
    private boolean started;

    public DanmuView(Context context) {
        this(context, null);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so every instance gets a fresh context before any
     * other method runs.
     */
    public DanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDanmaku();
    }

    /**
     * Safe to call again after destroy: it restores the self-reference and replaces the context,
     * which is what the re-init paths in startSimpleDanme and setImageListDanmuJson rely on.
     */
    private void initDanmaku() {
        speed = SuperPowerApplication.screenDensity;

        danmakuView = this;


        //max lines limit
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Lines for danmaku of type key 1 are capped at 5; other types get no cap from this map.
        maxLinesPair.put(1, 5);


        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // Overlap prevention is switched on for type keys 1 and 5 only.
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        danmakuContext = DanmakuContext.create();
        // The stuffer callback passed here is what routes each spanned danmaku through
        // prepareDrawing before it is cached.
        danmakuContext
                .setDanmakuStyle(2, 3.0f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), stufferCallback)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
    }

    /**
     * Field initialisers run right after super returns and before the constructor body, so this is
     * already non-null when initDanmaku hands it to the context.
     */
    private CacheStuffer.Adapter stufferCallback = new CacheStuffer.Adapter() {
        // One drawable shared by every danmaku of this view; after the first successful download
        // no more network requests are made.
        private Drawable cachedDrawable;

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            final String url = "http://www.bilibili.com/favicon.ico";
            // Plain string text is left as it is; only spanned text gets the image swap.
            if (danmaku.text instanceof Spanned) {
                // The download runs on its own thread so the drawing path is never blocked on the
                // network.
                new Thread() {
                    @Override
                    public void run() {
                        InputStream inputStream = null;
                        final Drawable drawable ;
                        // A failed download leaves this null, so the next spanned danmaku tries
                        // again.
                        if(cachedDrawable == null) {
                            try {
                                URLConnection connection = new URL(url).openConnection();
                                inputStream = connection.getInputStream();
                                cachedDrawable = BitmapDrawable.createFromStream(inputStream, "bitmap");
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Closing in finally means a decode failure still releases the
                                // connection's stream.
                                IoUtils.closeQuietly(inputStream);
                            }
                        }
                        drawable = cachedDrawable;
                        if(drawable != null) {
                            // Fixed 100 by 100 pixel bounds; ImageSpan needs bounds set or the
                            // image takes no space.
                            drawable.setBounds(0, 0, 100, 100);
                            SpannableStringBuilder spannable = createSpannable(drawable);
                            // The danmaku's original text is thrown away and replaced by the
                            // image-and-text span, then redrawn.
                            danmaku.text = spannable;
                            // Checked because destroy may have nulled the field while this thread
                            // was downloading.
                            if(danmakuView != null) {
                                danmakuView.invalidateDanmaku(danmaku, false);
                            }
                        }
                    }
                }.start();
            }
            
            
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };

    /**
     * The six placeholder characters carry the ImageSpan so the image replaces them; the appended
     * text follows, and the background span covers all ten characters, from 0 to length.
     */
    private SpannableStringBuilder createSpannable(Drawable drawable) {
        String text = "bitmap";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(drawable);
        spannableStringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("图文混排");
        spannableStringBuilder.setSpan(
            new BackgroundColorSpan(Color.parseColor("#8A2233B1")),
            0,
            spannableStringBuilder.length(),
            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }


    /**
     * Returning false leaves every touch for the views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resuming only when prepared and paused means a view attached before any JSON was
        // prepared stays idle.
        if (danmakuView != null) {
            if (danmakuView.isPrepared() && danmakuView.isPaused()) {
                danmakuView.resume();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Looping views are released outright; others are paused so onAttachedToWindow can resume
        // them.
        super.onDetachedFromWindow();
        if (loop) {
            destroy();
        } else if (danmakuView != null) {
            if (danmakuView.isPrepared()) {
                danmakuView.pause();
            }
        }


    }

    /**
     * Because the field is nulled, a second call does nothing; resetting jsonParser and
     * simpleDanmuStarted lets startSimpleDanme begin anew, while imageListParser is kept.
     */
    public void destroy() {
        if (danmakuView != null) {
            danmakuView.clear();
            danmakuView.release();
            danmakuView = null;
            jsonParser = null;
            simpleDanmuStarted = false;
        }
    }

    /**
     * Guards startSimpleDanme against restarting a show that is already running.
     */
    private boolean simpleDanmuStarted;

    /**
     * Pauses without releasing, so the next startSimpleDanme takes its paused branch, rewinds to
     * zero and resumes.
     */
    public void stopSimpleDanmu() {
        if (danmakuView != null) {
            danmakuView.pause();
            simpleDanmuStarted = false;
        }
    }

    public void setMusicDanmuJson(String json) {
        // The flag must be set before preparing, so the prepared callback skips the automatic
        // start and the caller must call start.
        musicMode = true;
        setDanmuJson(json, false);

    }

    @Override
    public void start() {
        // The flag is updated only after super returns, so it reflects a call that did not throw.
        super.start();
        started = true;
    }

    @Override
    public void resume() {
        super.resume();
        started = true;
    }

    @Override
    public void pause() {
        super.pause();
        started = false;
    }

    /**
     * Also created lazily by createTextDanmaku, there only to read its displayer density.
     */
    private JsonDanmakuParser jsonParser;

    public void setDanmuJson(String json) {
        setDanmuJson(json, false);
    }


    /**
     * Does nothing once destroyed; otherwise each call stores the JSON for isHadJson, builds a new
     * parser and replaces the callback and click listener before preparing again.
     */
    public void setDanmuJson(String json, boolean simple) {
        if (danmakuView != null) {

            danmuJson = json;

            jsonParser = new JsonDanmakuParser(danmakuContext, json, simple);

            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {
                    // With loop on, playback is rewound to zero each time drawing finishes, so the
                    // list replays without end.
                    if (loop) {
                        danmakuView.seekTo(0l);
                    }
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void prepared() {
                    // Non-music shows start as soon as parsing is ready; music shows wait for the
                    // caller.
                    if (!musicMode) {
                        danmakuView.start();
                    }
                }
            });

            danmakuView.setOnDanmakuClickListener(new ClickListeners.OnDanmakuClickListener() {
                @Override
                public void onDanmakuClick(BaseDanmaku latest) {
                    Log.d("DFM", "onDanmakuClick text:" + latest.text);
                }

                @Override
                public void onDanmakuClick(DanmakuCollection danmakus) {
                    Log.d("DFM", "onDanmakuClick danmakus size:" + danmakus.size());
                }
            });


            // The prepared callback above fires only after this, so it must be set first.
            danmakuView.prepare(jsonParser, danmakuContext);


            danmakuView.enableDanmakuDrawingCache(true);


        }
    }

    /**
     * Either resumes a paused show from the start or reads a String JSON from the view tag and
     * builds a fresh simple show; with an empty tag nothing is prepared, yet the flag stays set,
     * so further calls return at once until stopSimpleDanmu or destroy clears it.
     */
    public void startSimpleDanme() {
        if (simpleDanmuStarted) {
            return;
        }

        simpleDanmuStarted = true;

        // Set before preparing so the new show replays and a later detach destroys it.
        loop = true;
        // A destroyed view has a null field, so it falls through to the else branch, where
        // initDanmaku revives it.
        if (danmakuView != null && danmakuView.isPaused()) {
            danmakuView.seekTo(0l);
            danmakuView.resume();
        } else {
            String json = (String) getTag();
            if (!TextUtils.isEmpty(json)) {
                initDanmaku();
                setDanmuJson(json, true);
            }
        }
    }

    /**
     * The parser is built even if the view is destroyed, so addPicDanmuku can still read its
     * displayer; this show always auto-starts and always rewinds, whatever musicMode holds.
     */
    public void setDanmuJsonPosition(String jsonString,int width,int height){
        loop = true;
        imageListParser = new PositionedDanmakuParser(danmakuContext,jsonString,width,height);
        if(danmakuView != null){
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {
                    Log.i("finished","hasfinished");
                    danmakuView.seekTo(0l);
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void prepared() {
                    danmakuView.start();
                }
            });
            danmakuView.setOnDanmakuClickListener(new ClickListeners.OnDanmakuClickListener() {
                @Override
                public void onDanmakuClick(BaseDanmaku latest) {
                    Log.d("DFM", "onDanmakuClick text:" + latest.text);
                }

                @Override
                public void onDanmakuClick(DanmakuCollection danmakus) {
                    Log.d("DFM", "onDanmakuClick danmakus size:" + danmakus.size());
                }
            });
            danmakuView.prepare(imageListParser,danmakuContext);
            danmakuView.enableDanmakuDrawingCache(true);

        }
    }

    /**
     * Shared with addPicDanmuku, which reads its displayer density for text size.
     */
    private PositionedDanmakuParser imageListParser;
    /**
     * Example: show true on a live view destroys, re-initialises and prepares the positioned JSON;
     * show false only destroys, and on an already destroyed view it changes nothing but the loop
     * flag.
     */
    public void setImageListDanmuJson(String jsonString, int width, int height,boolean show) {

        if(show){
            destroy();
            initDanmaku();
            setDanmuJsonPosition(jsonString, width, height);
        }else {
            loop = true;
            destroy();
        }

    }

    /**
     * Needs a live view: danmakuView is used without a null check, so call it only before destroy
     * or after re-initialising.
     */
    public void addDanmuku(String message) {
        BaseDanmaku danmaku = createTextDanmaku();
        danmaku.text = message;
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * Example: with no displayer the size is 15 dp in pixels; with a displayer density of 3.0 it
     * is 18 * 2.4 = 43.2. The time is set 500 ahead of the view's current time, so the comment
     * appears just after it is added.
     */
    private BaseDanmaku createTextDanmaku() {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1, danmakuContext);
        danmaku.padding = 5;
        danmaku.priority = 0;
        if(jsonParser == null) {
            jsonParser = new JsonDanmakuParser(danmakuContext);
        }
        if (jsonParser.getDisplayer() == null) {
            danmaku.textSize = ScreenUtils.dip2px(getContext(), 15);
        } else {
            danmaku.textSize = 18 * (jsonParser.getDisplayer().getDensity() - 0.6f);
        }
        danmaku.textColor = Color.parseColor("#ff1c45");
        danmaku.strokeColor = Color.parseColor("#ffffff");
        danmaku.time = danmakuView.getCurrentTime() + 500;
        return danmaku;
    }

    /**
     * Position x and y are fractions of the image width and height; the 0.7 thresholds pick one of
     * four regions, pos picks a small offset within it, and viewWidth and viewHeight shift the
     * caption left or up so it stays inside near the right or bottom edge.
     */
    public void addPicDanmuku(String message,int  width ,int height,float position_x,float position_y,float viewWidth,float viewHeight,int pos) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(7,danmakuContext);
        danmaku.time = danmakuView.getCurrentTime()+200;
        danmaku.text = message;
        // split the text into lines of at most 8 characters
        int c = danmaku.text.length();
        // Example: 20 characters give (19 / 8) + 1 = 3 lines, split at 0-8, 8-16 and 16-20; an
        // empty message gives (-1 / 8) + 1 = 1, so one empty line.
        int length_line = ((c-1)/8)+1;
        String[] str_line = new String[length_line];
        if(c<9){
            str_line[0] = danmaku.text.toString();
        }else{
            for (int i = 0; i <length_line-1 ; i++) {
                str_line[i] = danmaku.text.subSequence(i*8,8*(i+1)).toString();
            }
            str_line[length_line-1] = danmaku.text.subSequence(8*(length_line-1),danmaku.text.length()).toString();
        }
        danmaku.lines = str_line;

        if(imageListParser == null) {
            imageListParser = new PositionedDanmakuParser(danmakuContext);
        }
        // With a density of 2.0 this gives 14 * 1.4 = 19.6. Without a displayer the screen density is used.
        float density = imageListParser.getDisplayer() == null ? SuperPowerApplication.screenDensity : imageListParser.getDisplayer().getDensity();
        danmaku.textSize = 14 * (density - 0.6f);
        danmaku.textColor = Color.WHITE;
        danmaku.backgroundColor = Color.parseColor("#89000000");
        danmaku.borderEnabled = true;
        danmaku.cacheEnabled = true;

        float translation_x_start;
        float translation_y_start;
        float translation_x_end;
        float translation_y_end;
        // Example: width 1000, height 800, x 0.5, y 0.3 and pos 1 give x 500 - 20 = 480 and y 240.
        if(position_x<=0.7&&position_y<=0.7){
            translation_x_start = width * position_x;
            translation_y_start = height*position_y ;
            translation_x_end = width * position_x;
            translation_y_end = height*position_y ;
            danmaku.padding = 30;

            danmaku.alignment = 0;

            if(pos ==1) {
                translation_x_start = width * position_x -20;
                translation_x_end = width * position_x -20;
            }else if(pos == 2){
                translation_y_start = height*position_y -20;
                translation_y_end = height*position_y -20;
            }else if(pos == 3){
                translation_x_start = width * position_x -20;
                translation_x_end = width * position_x -20;
                translation_y_start = height*position_y -25;
                translation_y_end = height*position_y -25;
            }
        }else if(position_x>0.7&&position_y<=0.7){
            translation_x_start = width * position_x ;
            translation_y_start = height*position_y;
            translation_x_end = width * position_x ;
            translation_y_end = height*position_y;
            danmaku.padding = 40;

            danmaku.alignment = 1;

            if(pos == 0){
                translation_x_start = width * position_x -viewWidth+15;
                translation_x_end = width * position_x -viewWidth+15;
            }else if(pos ==1){
                translation_x_start = width * position_x -viewWidth-5;
                translation_x_end = width * position_x -viewWidth-5;
            }else if(pos == 2){
                translation_x_start = width * position_x -viewWidth+15;
                translation_x_end = width * position_x -viewWidth+15;
                translation_y_start = height*position_y -20;
                translation_y_end = height*position_y -20;
            }else if(pos == 3){
                translation_x_start = width * position_x -viewWidth-5;
                translation_x_end = width * position_x -viewWidth-5;
                translation_y_start = height*position_y -20;
                translation_y_end = height*position_y -20;
            }
        }else if(position_x>0.7&&position_y>0.7){
            translation_x_start = width * position_x ;
            translation_y_start = height*position_y ;
            translation_x_end = width * position_x ;
            translation_y_end = height*position_y ;
            danmaku.padding = 40;

            danmaku.alignment = 3;

            if(pos == 0){
                translation_x_start = width * position_x -viewWidth+15;
                translation_x_end = width * position_x -viewWidth+15;
                translation_y_start = height*position_y-viewHeight+15;
                translation_y_end = height*position_y-viewHeight+15;
            }else if(pos == 1){
                translation_x_start = width * position_x -viewWidth;
                translation_x_end = width * position_x -viewWidth;
                translation_y_start = height*position_y-viewHeight;
                translation_y_end = height*position_y-viewHeight;
            }else if(pos ==2){
                translation_x_start = width * position_x -viewWidth+15;
                translation_x_end = width * position_x -viewWidth+15;
                translation_y_start = height*position_y-viewHeight-10;
                translation_y_end = height*position_y-viewHeight-10;
            }else if(pos ==3){
                translation_x_start = width * position_x -viewWidth;
                translation_x_end = width * position_x -viewWidth;
                translation_y_start = height*position_y-viewHeight-5;
                translation_y_end = height*position_y-viewHeight-5;
            }
        }else if(position_x<=0.7&&position_y>0.7){
            translation_x_start = width * position_x ;
            translation_y_start = height*position_y ;
            translation_x_end = width * position_x ;
            translation_y_end = height*position_y ;
            danmaku.padding = 40;

            danmaku.alignment = 2;

            if(pos == 0){
                translation_y_start = height*position_y-viewHeight;
                translation_y_end = height*position_y-viewHeight;
            }else if(pos == 1){
                translation_x_start = width * position_x -20;
                translation_x_end = width * position_x -20;
                translation_y_start = height*position_y-viewHeight-10;
                translation_y_end = height*position_y-viewHeight-10;
            }else if(pos == 2){
                translation_y_start = height*position_y-viewHeight-10;
                translation_y_end = height*position_y-viewHeight-10;
            }else if(pos == 3){
                translation_x_start = width * position_x -15;
                translation_x_end = width * position_x -15;
                translation_y_start = height*position_y-viewHeight-15;
                translation_y_end = height*position_y-viewHeight-15;
            }
        }else{
            translation_x_start = width * position_x ;
            translation_y_start = height*position_y  ;
            translation_x_end = width * position_x ;
            translation_y_end = height*position_y  ;
        }

        // Start and end alpha are equal, so the caption shows at full opacity with no fade.
        int alpha_start =(int)(DanmakuConfig.MAX_ALPHA*1.0);
        int alpha_end = (int)(DanmakuConfig.MAX_ALPHA*1.0);

        // One duration serves as both the alpha and the translation length, so the caption lives
        // for 120000 time units.
        long alpha_durantion = 120000L;
        danmaku.alphaAnimator = new Duration(alpha_durantion);

        long translation_durantion = alpha_durantion;
        long translation_startdelay = 0;
        float translation_calibration_x = 1;
        float translation_calibration_y = 1;

        // Every branch sets start equal to end, so the translation holds the caption still at one
        // spot.
        danmakuContext.mDanmakuFactory.fillTranslationData(danmaku,
                translation_x_start,
                translation_y_start,
                translation_x_end,
                translation_y_end,
                translation_durantion,
                translation_startdelay,
                translation_calibration_x,
                translation_calibration_y);
        danmakuContext.mDanmakuFactory.fillAlphaData(danmaku,alpha_start,alpha_end,alpha_durantion);

        // Like addDanmuku, this needs a live view, since danmakuView is used without a null check.
        danmakuView.addDanmaku(danmaku);
    }


    public boolean isStarted() {
        return started;
    }

    /**
     * Set only by setDanmuJson and not cleared by destroy, so isHadJson stays true after a
     * release.
     */
    private String danmuJson;

    public boolean isHadJson() {
        return !TextUtils.isEmpty(danmuJson);
    }
}
