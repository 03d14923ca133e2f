/*
 * Plays a danmaku overlay built from a bundled raw resource. onCreate calls initDanmaku, which
 * configures a DanmakuContext with style, speed, text scale, per-type line limits and overlap
 * prevention. It then creates a parser from R.raw.comment through a loader and prepares the view,
 * and the prepared callback starts playback. onPause and onResume act only on a view that is
 * already prepared. onDestroy and back both release the view and null the field, so later
 * lifecycle calls skip it.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.InputStream;
import java.util.HashMap;

import unnamed.DrawHandler;
import master.flame.danmaku.ui.widget.DanmakuView;
import unnamed.ClickListeners;
import unnamed.ILoader;
import unnamed.IllegalDataException;
import unnamed.DanmakuLoaderFactory;
import unnamed.BaseDanmaku;
import unnamed.DanmakuTimer;
import unnamed.DanmakuCollection;
import unnamed.DanmakuContext;
import unnamed.DanmakuList;
import unnamed.BaseDanmakuParser;
import unnamed.IDataSource;
import unnamed.BiliDanmukuParser;

public class Test1Activity extends Activity implements View.OnClickListener {

    private DanmakuView danmakuView;
    private DanmakuContext config;
    /**
     * Built once in initDanmaku and handed to prepare together with config.
     */
    private BaseDanmakuParser parser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test1);

        initDanmaku();
    }


    private BaseDanmakuParser createParser(InputStream stream) {

        // A null stream gets a parser whose parse() returns a new DanmakuList. This lets the view be
        // prepared without a data source.
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected DanmakuCollection parse() {
                    return createDanmakuList();
                }

                protected DanmakuList createDanmakuList() {
                    return new DanmakuList();
                }
            };
        }

        // A real stream goes through the loader chosen by TAG_BILI, and that loader's data source
        // feeds a BiliDanmukuParser.
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            // An IllegalDataException is only printed. The parser is still built from whatever
            // data source the loader then returns.
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    private void initDanmaku() {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 5); // 类型1的弹幕最多显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        danmakuView = (DanmakuView) findViewById(R.id.sv_danmaku);

        // 设置最大行数
        config = DanmakuContext.create();
        // Scroll speed and text size are both scaled by 1.2, duplicate merging is turned off, and
        // the two maps above set line limits and overlap prevention per type.
        config.setDanmakuStyle(2, 3.0F).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair); // 设置防覆盖


        // Everything below needs the view. Without sv_danmaku, parser stays unset and nothing is
        // prepared.
        if (danmakuView != null) {
            parser = createParser(this.getResources().openRawResource(R.raw.comment));
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void prepared() {
                    // Playback starts only after the view reports that it is prepared, in response
                    // to the prepare call below.
                    Test1Activity.this.danmakuView.start();
                    //此行代码添加默认开启弹幕开关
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
            // prepare is called after the callback is registered, so the prepared notification
            // reaches the listener above.
            danmakuView.prepare(parser, config);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The isPrepared check keeps pause from acting before preparation has finished.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (danmakuView != null && danmakuView.isPrepared()
                && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The null check means that when back has already released the view, onDestroy does not
        // release it again.
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (danmakuView != null && !danmakuView.isPrepared()) {

        }
    }
}
