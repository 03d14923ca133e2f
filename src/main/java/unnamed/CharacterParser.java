package unnamed;

import java.nio.charset.Charset;

/**
 * Spells a name by the first pinyin letter of each Chinese character, found from the character's
 * place in GB2312, whose first level is ordered by pinyin. Other characters stay as they are.
 */
public class CharacterParser {
	private static final int[] LETTER_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static CharacterParser instance;

	public static CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getSelling(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			byte[] bytes = String.valueOf(c).getBytes(GB2312);
			if (c < 128 || bytes.length < 2) {
				sb.append(c);
				continue;
			}
			// 区位码: row and cell, each counted from 1.
			int code = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
			int j = 0;
			for (; j < LETTERS.length(); j++) {
				if (code >= LETTER_STARTS[j] && code < LETTER_STARTS[j + 1]) {
					sb.append(LETTERS.charAt(j));
					break;
				}
			}
			if (j == LETTERS.length()) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
