/*
 * A district with a name and a zipcode, both set once in the constructor.
 */
package unnamed;

public class District {
	private String name;
	private String zipcode;

	public District(String name, String zipcode) {
		this.name = name;
		this.zipcode = zipcode;
	}

	public String getName() {
		return name;
	}

	public String getZipcode() {
		return zipcode;
	}
}
