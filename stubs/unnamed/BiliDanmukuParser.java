/*
 * Builds danmakus from the p attribute and text of each d element, using the context's factory.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Stand-in for DanmakuFlameMaster's XML comment parser. Reads
 * elements {@code <d p="seconds,type,size,color">text</d>} (color a decimal RGB) from the loaded text.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {
    @Override
    protected DanmakuCollection parse() {
        DanmakuList list = new DanmakuList();
        if (mDataSource == null || mDataSource.data() == null) {
            return list;
        }
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(String.valueOf(mDataSource.data())));
            String[] attrs = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    String value = "d".equals(p.getName()) ? p.getAttributeValue(null, "p") : null;
                    attrs = value != null ? value.split(",") : null;
                } else if (e == XmlPullParser.TEXT && attrs != null && attrs.length >= 4) {
                    BaseDanmaku d = mContext.danmakuFactory.createDanmaku(Integer.parseInt(attrs[1].trim()), mContext);
                    d.time = (long) (Float.parseFloat(attrs[0]) * 1000);
                    d.textSize = Float.parseFloat(attrs[2]) * (mDispDensity - 0.6f);
                    d.textColor = (int) (Long.parseLong(attrs[3].trim()) | 0xFF000000L);
                    // A type 7 danmaku keeps its raw text here; DanmakuFlameMaster's parser
                    // instead reads its position and fade from that text.
                    d.text = p.getText();
                    d.setTimer(mTimer);
                    list.addItem(d);
                    attrs = null;
                } else if (e == XmlPullParser.END_TAG) {
                    attrs = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}
