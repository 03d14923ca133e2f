// Stand-in for Baidu Location's LocationClient (com.baidu.location). No positioning: start() delivers one fix
// to the registered listeners, on the calling thread, built from the system properties
// superpower.location.city, superpower.location.province and superpower.location.country; no fix while any
// of them is unset. The address parts are left null when the option does not ask for the address.
package com.baidu.location;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		String city = System.getProperty("superpower.location.city");
		String province = System.getProperty("superpower.location.province");
		String country = System.getProperty("superpower.location.country");
		if (city == null || province == null || country == null) {
			return;
		}
		BDLocation fix = option.isNeedAddress ? new BDLocation(city, province, country) : new BDLocation(null, null, null);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(fix);
		}
	}
}
