// Stand-in for Baidu Location's GeofenceClient (com.baidu.location): the geofence client. The app only makes one
// and adds no fences, so it holds nothing.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
