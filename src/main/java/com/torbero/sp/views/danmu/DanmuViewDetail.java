/*
 * Plays comment overlays ("danmaku") parsed from JSON on this surface view, and places
 * picture-comment bubbles at fixed positions. initDanmaku builds the shared DanmakuContext that
 * every parser and factory call uses. setDanmuJson or setDanmuJsonPosition then builds a parser,
 * installs draw callbacks and calls prepare, after which the prepared callback starts playback
 * unless music mode is on. The looping flag makes drawingFinished rewind to time zero, and makes
 * detaching from the window destroy the view instead of pausing it. destroy nulls danmakuView, so
 * later setters do nothing until initDanmaku runs again.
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

import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import unnamed.BaseDanmaku;
import unnamed.Duration;
import unnamed.ClickListeners;
import unnamed.CacheStuffer;
import unnamed.DanmakuContext;
import unnamed.DanmakuTimer;
import unnamed.DanmakuCollection;
import unnamed.DrawHandler;
import unnamed.IoUtils;
import unnamed.JsonDanmakuParser;
import unnamed.PositionedDanmakuParser;
import unnamed.DanmakuConfig;
import unnamed.ScreenUtils;
import unnamed.SpannedCacheStuffer;

public class DanmuViewDetail extends DanmakuSurfaceView {
    /**
     * Points at this view itself once initDanmaku runs; destroy sets it to null, and every method
     * guarded by a null check then does nothing until initDanmaku restores it.
     */
    private DanmakuSurfaceView danmakuView;
    private DanmakuContext danmakuContext;
    private JsonDanmakuParser danmakuParser;
    private PositionedDanmakuParser positionParser;
    /**
     * Keeps startSimpleDanme from restarting a loop that is already running; stopSimpleDanmu and
     * destroy clear it.
     */
    private boolean simpleDanmuRunning;
    /**
     * When true, drawingFinished rewinds to 0 and onDetachedFromWindow destroys instead of
     * pausing; startSimpleDanme, setDanmuJsonPosition and setImageListDanmuJson set it, and
     * nothing in this class clears it.
     */
    private boolean looping;
    /**
     * True after start or resume and false after pause; isStarted reads it.
     */
    private boolean started;
    /**
     * Set by setMusicDanmuJson and never reset here; while true, the prepared callback from
     * setDanmuJson does not start playback, so the caller must call start.
     */
    private boolean musicMode;
    /**
     * Last JSON passed to setDanmuJson; isHadJson reports whether it is non-empty, and destroy
     * leaves it in place.
     */
    private String danmuJson;
    public DanmuViewDetail(Context context) {
        this(context, null);
    }

    public DanmuViewDetail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public DanmuViewDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDanmaku();
    }

    /**
     * Density used to size picture danmaku when the position parser has no displayer; it is 3
     * until initDanmaku replaces it with the application's screen density.
     */
    private float danmuScale = 3f;

    /**
     * Builds a fresh context on each call, so a parser created earlier keeps the old context;
     * callers run this again before preparing new content after destroy.
     */
    private void initDanmaku() {
        danmuScale= SuperPowerApplication.screenDensity;
        danmakuView= this;
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 5); // 类型1的弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        danmakuContext = DanmakuContext.create();
        // cacheStufferCallback is a field initialiser, so it has already run by the time the
        // constructor body calls this method, and it is non-null here.
        danmakuContext.setDanmakuStyle(2, 3.0F).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), cacheStufferCallback).setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
    }

    /**
     * For a danmaku whose text is already Spanned, fetches an icon on a new background thread and
     * replaces the text with an image-plus-caption spannable. It then asks the view to redraw that
     * danmaku. Plain-text danmaku are left as they are.
     */
    private CacheStuffer.Adapter cacheStufferCallback = new CacheStuffer.Adapter() {
        private Drawable cachedDrawable; //缓存的网络上的图片
        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) {
                new Thread() {
                    public void run() {
                        String url = "http://www.bilibili.com/favicon.ico";
                        InputStream inputStream = null;

                        // Only a fetch that starts before any success goes to the network; after
                        // the first success, later calls reuse cachedDrawable.
                        Drawable drawable = cachedDrawable;
                        if (drawable == null) {
                            try {
                                URLConnection urlConnection = new URL(url).openConnection();
                                inputStream = urlConnection.getInputStream();
                                drawable = BitmapDrawable.createFromStream(inputStream, "bitmap");
                                cachedDrawable = drawable;
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs even when opening the connection failed, so inputStream may
                                // still be null here.
                                IoUtils.closeQuietly(inputStream);
                            }
                        }
                        // If the fetch failed, drawable stays null and the danmaku keeps its
                        // original text.
                        if (drawable != null) {
                            // ImageSpan sizes the image from its bounds, so they are fixed here at
                            // 100 by 100 pixels.
                            drawable.setBounds(0, 0, 100, 100);
                            SpannableStringBuilder spannable = createSpannable(drawable);
                            danmaku.text = spannable;
                            if (danmakuView != null) {
                                // Makes the view pick up the replaced text; skipped once destroy
                                // has nulled the view.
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

        // Builds a six-character placeholder that the image span covers, appends a caption, then
        // lays a translucent background span over the whole result.
        private SpannableStringBuilder createSpannable(Drawable drawable) {
            String text = "bitmap";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            ImageSpan span = new ImageSpan(drawable);
            // The span runs from 0 to 6, exactly the placeholder, so the caption appended next is
            // drawn as text.
            spannableStringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append("图文混排");
            spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannableStringBuilder.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spannableStringBuilder;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consumes touches, so they pass through to the views underneath.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only content that is prepared and paused, such as after onDetachedFromWindow
        // paused it; after destroy the view is null and nothing happens.
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Looping views release everything on detach; others only pause, so onAttachedToWindow can
        // resume them.
        if (looping) {
            destroy();
        } else {
            if (danmakuView != null && danmakuView.isPrepared()) {
                danmakuView.pause();
            }

        }
    }

    /**
     * Clears and releases the surface and drops the parser; because danmakuView becomes null, a
     * second call does nothing.
     */
    public void destroy() {
        if (danmakuView != null) {
            danmakuView.clear();
            danmakuView.release();
            danmakuView = null;
            danmakuParser = null;
            simpleDanmuRunning = false;
        }
    }

    /**
     * Pauses without clearing, so startSimpleDanme can later rewind and resume the same content.
     */
    public void stopSimpleDanmu() {
        if (danmakuView != null) {
            danmakuView.pause();
            simpleDanmuRunning = false;
        }

    }

    public void setMusicDanmuJson(String json) {
        // Music mode stops the prepared callback from auto-starting playback.
        musicMode = true;
        this.setDanmuJson(json, false);

    }

    @Override
    public void start() {
        // start, resume and pause each keep started in step with playback for isStarted.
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

    public void setDetailVideoDanmuJson(String json) {
        if (danmakuView != null) {
            // Hides the view before parsing again; nothing in this class calls show, so the caller
            // decides when it becomes visible again.
            danmakuView.hide();
            this.setDanmuJson(json, false);
        }
    }

    /**
     * Each call replaces the parser and both listeners, then prepares again; does nothing after
     * destroy.
     */
    public void setDanmuJson(String json, final boolean isSimple) {
        if (danmakuView != null) {
            danmuJson = json;
            danmakuParser = new JsonDanmakuParser(danmakuContext, json, isSimple);
            danmakuView.setCallback(new DrawHandler.Callback() {
             @Override
             public void updateTimer(DanmakuTimer timer) {

             }

             @Override
             public void drawingFinished() {
                 if (looping) {
                     // Rewinds to the start only when looping, so the same set replays.
                     danmakuView.seekTo(0l);
                 }

             }

             @Override
             public void danmakuShown(BaseDanmaku danmaku) {
             }

             @Override
             public void prepared() {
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
            // prepare comes after setCallback because the callback's prepared handler is what
            // starts playback.
            danmakuView.prepare(danmakuParser, danmakuContext);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }
    /**
     * If the view is paused, rewinds to 0 and resumes the loaded content. Otherwise (never
     * prepared, playing, or destroyed) it re-initialises and loads, in simple mode, the JSON held
     * as this view's tag, which must be a String or null. An empty tag leaves simpleDanmuRunning
     * true with nothing playing.
     */
    public void startSimpleDanme() {
        if (!simpleDanmuRunning) {
            simpleDanmuRunning = true;
            looping = true;
            if (danmakuView != null && danmakuView.isPaused()) {
                danmakuView.seekTo(0l);
                danmakuView.resume();
            } else {
                String json = (String) this.getTag();
                if (!TextUtils.isEmpty(json)) {
                    this.initDanmaku();
                    setDanmuJson(json,true);
                }
            }
        }

    }


    // positioned danmaku
    public void setDanmuJsonPosition(String json, final int width, final int height) {
        // Set before the null check, so it stays true even when the view has been destroyed and
        // nothing gets prepared.
        looping = true;
        // addPicDanmuku later reads its density from this same parser.
        positionParser = new PositionedDanmakuParser(danmakuContext, json, width, height);

        if (danmakuView != null) {
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {
                    Log.i("finished","hasfinished");
                    // Rewinds unconditionally, whatever the looping flag says.
                    danmakuView.seekTo(0l);
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    // Starts unconditionally; musicMode has no effect on positioned content.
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
            danmakuView.prepare(positionParser, danmakuContext);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }
    //判断是否打开图片弹幕
    public void setImageListDanmuJson(String json, int ScreenWidth, int ScreenHeight, boolean isShow) {
        // When isShow is true, rebuilds the view and loads positioned content; otherwise it tears
        // the view down, with looping set so a later detach also takes the destroy path, which by
        // then does nothing.
        if (isShow) {
            destroy();
            initDanmaku();
            setDanmuJsonPosition(json, ScreenWidth, ScreenHeight);
        } else {
            looping = true;
            destroy();
        }
    }

    //添加一条文字弹幕
    public void addDanmuku(String test) {
        final BaseDanmaku danmaku = createDanmaku();
        danmaku.text = test;
        // danmakuView is not null-checked here, so this must not be called after destroy.
        danmakuView.addDanmaku(danmaku);
    }

    //设置文字弹幕样式
    private BaseDanmaku createDanmaku() {
        // Type 1, the same key that initDanmaku gives a five-line limit and an overlap setting.
        final BaseDanmaku danmaku = danmakuContext.danmakuFactory.createDanmaku(1, danmakuContext);

        danmaku.padding = 5;
        danmaku.priority = 0;

        //text的大小根据屏幕密度而定
        if (danmakuParser == null) {
            // A bare parser created only to query its displayer; with no displayer, the text size
            // falls back to 15 dp converted to pixels.
            danmakuParser = new JsonDanmakuParser(danmakuContext);

        }if(danmakuParser.getDisplayer()==null){
            danmaku.textSize = ScreenUtils.dip2px(this.getContext(),15);
        }else{
            // For example, density 3.0 gives 18 × 2.4 = 43.2 px.
            danmaku.textSize = 18.0F * (danmakuParser.getDisplayer().getDensity() - 0.6f);
        }

        danmaku.textColor = Color.parseColor("#ff1c45");

        danmaku.textShadowColor = Color.parseColor("#ffffff");

        // Appears half a second after the current play time.
        danmaku.time = danmakuView.getCurrentTime() + 500;

        return danmaku;
    }



    /**
     * 添加图片弹幕
     */
    public void addPicDanmuku(String text, int max_width, int max_height,float position_x,float position_y,float view_width,float view_height,int position) {
        // Type 7 positioned bubble; the text is split into lines of 8 characters, so 19 characters
        // give (19−1)/8+1 = 3 lines of 8, 8 and 3. Empty text gives (0−1)/8+1 = 1 line holding an
        // empty string.
        BaseDanmaku item = danmakuContext.danmakuFactory.createDanmaku(7, danmakuContext);
        item.time = danmakuView.getCurrentTime() + 200;
        item.text = text;
        int textSize = 8;
        final int lines = (item.text.length()-1)/textSize+1;
        final String[] ms = new String[lines];
            // Texts of up to 8 characters take the single-line path; exact multiples also split
            // correctly, for example 16 characters give two full lines.
            if (item.text.length()<9) {
                ms[0] = item.text.toString();
            } else {
                for (int i = 0; i < lines-1; i++) {
                    ms[i] = item.text.subSequence(i*textSize, (i+1)*textSize).toString();
                }
                ms[lines-1] = item.text.subSequence((lines-1)*textSize, item.text.length()).toString();
            }
        item.lines = ms;

        if (positionParser == null) {
            // A bare parser created only to read its displayer density.
            positionParser = new PositionedDanmakuParser(danmakuContext);

        }
        // Example: density 3.0 gives 14 × 2.4 = 33.6 px. Without a displayer the screen density is used.
        float density = positionParser.getDisplayer() == null ? danmuScale : positionParser.getDisplayer().getDensity();
        item.textSize = 14.0F * (density - 0.6f);
        item.textColor = Color.WHITE;
        item.backgroundColor = Color.parseColor("#89000000");
        item.hasBackground = true;
        item.isPositioned = true;






        // position_x and position_y are fractions of max_width and max_height. The 0.7 threshold
        // picks one of four regions and sets corner to 0, 1, 3 or 2, the same numbering
        // PicDanmuLayout uses for its corners. A position value that no branch matches keeps the
        // unadjusted coordinates of that region.
        float xPos = max_width * position_x;
        float yPos = max_height * position_y;
        // Every branch sets the end equal to the start, so the translation leaves the bubble in
        // place.
        float xEndPos = xPos;
        float yEndPos = yPos;

        // Top-left region: keeps the anchor and applies only small offsets; for example, position
        // 3 moves 20 px left and 25 px up.
        if (position_x<=0.7&&position_y<=0.7) {
            item.padding = 30;
            item.corner = 0;
            if (position==1) {
                xPos = xPos-20;
                xEndPos = xPos;
            } else if (position==2) {
                yPos = yPos-20;
                yEndPos = yPos;
            }else if (position==3) {
                xPos = xPos-20;
                xEndPos = xPos;
                yPos = yPos-25;
                yEndPos = yPos;
            }
        } else if (position_x>0.7&&position_y<=0.7) {
            item.padding = 40;
            item.corner = 1;
            if (position==0) {
                xPos = max_width * position_x - view_width + 15;
                xEndPos = xPos;
            }else if (position==1) {
                xPos = max_width * position_x - view_width - 5;
                xEndPos = xPos;
            } else if (position==2) {
                xPos = max_width * position_x - view_width + 15;
                xEndPos = xPos;
                yPos = yPos-20;
                yEndPos = yPos;
            } else if (position==3) {
                xPos = max_width * position_x - view_width - 5;
                xEndPos = xPos;
                yPos = yPos-20;
                yEndPos = yPos;
            }
        } else if (position_x>0.7&&position_y>0.7) {
            item.padding = 40;
            item.corner = 3;
            if (position==0) {
                xPos = max_width * position_x - view_width + 15;
                xEndPos = xPos;
                yPos = max_height * position_y - view_height + 15;
                yEndPos = yPos;
            }else if (position==1) {
                xPos = max_width * position_x - view_width;
                xEndPos = xPos;
                yPos = max_height * position_y - view_height;
                yEndPos = yPos;
            } else if (position==2) {
                xPos = max_width * position_x - view_width + 15;
                xEndPos = xPos;
                yPos = max_height * position_y - view_height - 10;
                yEndPos = yPos;
            } else if (position==3) {
                xPos = max_width * position_x - view_width;
                xEndPos = xPos;
                yPos = max_height * position_y - view_height - 5;
                yEndPos = yPos;
            }
        } else if (position_x<=0.7&&position_y>0.7) {
            item.padding = 40;
            item.corner = 2;
            if (position==0) {
                yPos = max_height * position_y - view_height;
                yEndPos = yPos;
            }else if (position==1) {
                xPos = xPos-20;
                xEndPos = xPos;
                yPos = max_height * position_y - view_height - 10;
                yEndPos = yPos;
            } else if (position==2) {
                yPos = max_height * position_y - view_height - 10;
                yEndPos = yPos;
            } else if (position==3) {
                xPos = xPos-15;
                xEndPos = xPos;
                yPos = max_height * position_y - view_height - 15;
                yEndPos = yPos;
            }
        }

        // Begin and end alpha are both at full opacity, so the bubble never fades.
        int beginAlpha = (int) (DanmakuConfig.MAX_ALPHA * 1.0);
        int endAlpha = (int) (DanmakuConfig.MAX_ALPHA * 1.0);

        // Two minutes (120000 ms); the translation uses the same span with no start delay.
        long alphaDuraion = 2 * 60 * 1000;

        long translationDuration = alphaDuraion;
        long translationStartDelay = 0;
        item.duration = new Duration(alphaDuraion);

        danmakuContext.danmakuFactory.fillTranslationData(item, xPos, yPos, xEndPos, yEndPos, translationDuration, translationStartDelay, 1, 1);
        danmakuContext.danmakuFactory.fillAlphaData(item, beginAlpha, endAlpha, alphaDuraion);

        // danmakuView is not null-checked here, so this cannot be called after destroy.
        danmakuView.addDanmaku(item);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isHadJson(){
        // Stays true after destroy, because destroy does not clear danmuJson.
        return !TextUtils.isEmpty(danmuJson);
    }

}
