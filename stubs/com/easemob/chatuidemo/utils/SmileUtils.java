// Stand-in for the Easemob demo app's SmileUtils (com.easemob.chatuidemo.utils): turns a message's text into a
// Spannable. The app's emoticons are plain text (AppConstants.EMOTICONS), so no images are put in.
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class SmileUtils {
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text);
	}
}
