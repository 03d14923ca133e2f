// Stand-in for Baidu Cloud Push's PushManager (com.baidu.android.pushservice). No push service: the tags set
// are kept in memory and can be read back with getTags().
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
	private static final Set<String> tags = new LinkedHashSet<String>();

	public static synchronized void setTags(Context context, List<String> newTags) {
		tags.addAll(newTags);
	}

	public static synchronized void delTags(Context context, List<String> oldTags) {
		tags.removeAll(oldTags);
	}

	public static synchronized List<String> getTags() {
		return new ArrayList<String>(tags);
	}
}
