/*
 * Spreads short strings across a wider width. formatStr puts a filler character between each pair
 * of characters, and formatText then makes those fillers transparent and scales them by a size
 * picked from the original length. The two methods share static fields, so formatText depends on
 * the charCount that formatStr sets just before it.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class TextSpanFormatter {
    /**
     * Length of the last string before padding; it is static and shared by every call.
     */
    static private int charCount = 0;
    static private SpannableString spannable;
    static private double relativeSize = 0;
    public static String formatStr(String str){
        if (!TextUtils.isEmpty(str)) {
            charCount = str.length();
            if (charCount < 7) {
                // 在相邻两个字之间插入占位字
                StringBuilder builder = new StringBuilder(str);
                // Inserting from the end keeps earlier indexes in place; for example, "abc"
                // becomes "ab正c" at i=2, then "a正b正c" at i=1.
                for (int i = charCount - 1; i > 0; i--) {
                    builder.insert(i, "正");
                }
                str = builder.toString();
            }
        }else{
            // Null and empty input both become an empty string.
            str = "";
        }
        return str;
    }

    //格式化文字,特殊字符修改字体大小
    public static SpannableString formatText(String str) {
        if (!TextUtils.isEmpty(str)) {
            str = formatStr(str);
            // Only padded strings of two to six characters are formatted; one character, or
            // seven or more, return null. Five characters give 9 and use size 0.125, and six give
            // 11 with fillers of size 0, so every case takes (n + 6) / 2 character widths.
            if (charCount > 1 && charCount < 7) {
                spannable = new SpannableString(str);
                switch (charCount) {
                    case 2:
                        relativeSize = 2;
                        break;
                    case 3:
                        relativeSize = 0.75;
                        break;
                    case 4:
                        relativeSize = 0.33333333333333333333;
                        break;
                    case 5:
                        relativeSize = 0.125;
                        break;
                    case 6:
                        relativeSize = 0;
                        break;
                }
                // The fillers sit at the odd indexes 1, 3, 5 and so on of the padded string.
                for (int i = 1; i < str.length(); i += 2) {
                    spannable.setSpan(new RelativeSizeSpan((float) relativeSize), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // Alpha 0 makes each filler invisible while its scaled width still takes
                    // space.
                    spannable.setSpan(new ForegroundColorSpan(0x00000000), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                return spannable;
            } else {
                return null;
            }
        }
        return null;
    }

}
