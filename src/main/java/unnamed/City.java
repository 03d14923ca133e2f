/*
 * A city in the area data, with a name and a mutable list of districts that the XML parser fills.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class City {
	private String name;
	private List<District> districtList = new ArrayList<District>();

	public City(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<District> getDistrictList() {
		return districtList;
	}
}
