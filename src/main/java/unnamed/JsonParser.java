package unnamed;

import com.google.gson.Gson;

/**
 * The parsers of EntityParser under the name some screens use, plus a converter instance.
 */
public class JsonParser extends EntityParser {
	private final Gson gson = new Gson();

	public <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
}
