// Stand-in for Baidu Location's BDLocation (com.baidu.location): one fix, here only its address parts.
package com.baidu.location;

public class BDLocation {
	private final String city;
	private final String province;
	private final String country;

	BDLocation(String city, String province, String country) {
		this.city = city;
		this.province = province;
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getCountry() {
		return country;
	}
}
