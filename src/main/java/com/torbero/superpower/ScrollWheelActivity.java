package com.torbero.superpower;

import android.content.res.AssetManager;

import com.torbero.sp.base.BaseNormalActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import unnamed.AreaXmlHandler;
import unnamed.City;
import unnamed.District;
import unnamed.Province;

/**
 * Holds province, city and district lookup tables read from an XML asset. Subclasses call
 * loadAddressData before reading any of these fields.
 */
public class ScrollWheelActivity extends BaseNormalActivity {

	// Province, city and district data for selection, parsed from an XML asset
	// data
	protected String[] provinceNames;// The list of province
	/**
	 * Keyed by name, so a repeated city or district name in another province replaces the earlier
	 * entry.
	 */
	protected Map<String, String[]> cityMap = new HashMap<String, String[]>();// all cities corresponding to a province
	protected Map<String, String[]> districtMap = new HashMap<String, String[]>();// all districts corresponding to a city
	protected Map<String, String> zipcodeMap = new HashMap<String, String>();// zipcode of each district name
	protected String selectedProvince;// selected province
	protected String selectedCity;// selected city
	protected String selectedDistrict = "";// selected district(name)
	protected String selectedZipcode = "";// selected zipcode


	/**
	 * Loading to address data
	 */
	protected void loadAddressData() {
		AssetManager asset = getAssets();
		InputStream input = null;
		try {
			// Get the address of the XML data
			input = asset.open("province_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			AreaXmlHandler handler = new AreaXmlHandler();
			parser.parse(input, handler);
			input.close();

			List<Province> provinceList = handler.getDataList();
			if(provinceList!=null && !provinceList.isEmpty()){//Gets a list of data
				// Defaults to the first province, city and district, so a selection exists before
				// the user scrolls.
				selectedProvince = provinceList.get(0).getName();
				List<City> cityList = provinceList.get(0).getCityList();
				if(cityList!=null && !cityList.isEmpty()){
					selectedCity = cityList.get(0).getName();
					List<District> districtList = cityList.get(0).getDistrictList();
					selectedDistrict = districtList.get(0).getName();
					selectedZipcode = districtList.get(0).getZipcode();

				}
			}

			// Built in the same order as the XML, so index i in provinceNames matches the i-th
			// province.
			provinceNames = new String[provinceList.size()];
			for(int i=0; i<provinceList.size(); i++){//all provinces
				provinceNames[i] = provinceList.get(i).getName();//get province name
				List<City> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];//List of cities for a province
				for(int j=0; j<cityList.size(); j++){
					cityNames[j] = cityList.get(j).getName();
					List<District> districtList = cityList.get(j).getDistrictList();
					String[] distrinctNameArray = new String[districtList.size()];//List of districts corresponding to the name of the city
					District[] distrinctArray = new District[districtList.size()];//list of a list of districts
					for(int k=0; k<districtList.size(); k++){
						District districtModel = new District(districtList.get(k).getName(), districtList.get(k).getZipcode());
						// Keyed by district name only; the zipcode of a later district with the
						// same name wins.
						zipcodeMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					districtMap.put(cityNames[j], distrinctNameArray);
				}
				cityMap.put(provinceList.get(i).getName(), cityNames);
			}

		} catch (Throwable e) {
			// Any I/O or parse error is printed only. Tables filled before the error stay partly
			// populated.
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
