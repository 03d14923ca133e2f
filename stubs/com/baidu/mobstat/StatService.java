// Stand-in for Baidu Mobile Statistics' StatService (com.baidu.mobstat). Events are not sent anywhere: each is
// kept in memory, in order, and can be read back from StatService.events.
package com.baidu.mobstat;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatService {
	/** One recorded event: its id, label and count. */
	public static final class Event {
		public final String id;
		public final String label;
		public final int count;

		Event(String id, String label, int count) {
			this.id = id;
			this.label = label;
			this.count = count;
		}
	}

	public static final List<Event> events = new CopyOnWriteArrayList<Event>();

	public static void onEvent(Context context, String eventId, String label, int count) {
		events.add(new Event(eventId, label, count));
	}
}
