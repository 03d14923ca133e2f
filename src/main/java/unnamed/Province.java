/*
 * A province by name, with a mutable list of its cities.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Province {
	private String name;
	/**
	 * Returned as the live list, so callers add cities to it directly.
	 */
	private List<City> cityList = new ArrayList<City>();

	public Province(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<City> getCityList() {
		return cityList;
	}
}
