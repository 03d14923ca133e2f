package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads province_data.xml: province elements holding city elements holding district elements,
 * each with a name attribute; a district also has a zipcode.
 */
public class AreaXmlHandler extends DefaultHandler {
	private final List<Province> provinces = new ArrayList<Province>();
	private Province province;
	private City city;

	public List<Province> getDataList() {
		return provinces;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = attributes.getValue("name");
		if ("province".equals(qName)) {
			province = new Province(name);
			provinces.add(province);
		} else if ("city".equals(qName)) {
			city = new City(name);
			province.getCityList().add(city);
		} else if ("district".equals(qName)) {
			city.getDistrictList().add(new District(name, attributes.getValue("zipcode")));
		}
	}
}
