package unnamed;

/**
 * The parsers of EntityParser under the name some screens use.
 */
public class JsonParser extends EntityParser {
}
