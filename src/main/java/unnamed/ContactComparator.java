/*
 * Puts contacts with the "#" section letter after all the letters, and orders the rest by plain
 * string comparison.
 */
package unnamed;

import com.torbero.sp.entity.ContactMember;

import java.util.Comparator;

/**
 * Orders contacts by their section letter, with "#" after A-Z.
 */
public class ContactComparator implements Comparator<ContactMember> {

	@Override
	public int compare(ContactMember a, ContactMember b) {
		boolean aOther = "#".equals(a.getSortLetters());
		boolean bOther = "#".equals(b.getSortLetters());
		// Without this check, "#" (code 35) would come before "A" (code 65) and lead the list.
		if (aOther != bOther) {
			return aOther ? 1 : -1;
		}
		return a.getSortLetters().compareTo(b.getSortLetters());
	}
}
