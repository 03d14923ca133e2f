/*
 * Files each of five contacts under the upper-cased first letter of its pinyin spelling, or under
 * "#" when that letter isn't A to Z. It then sorts them with ContactComparator and checks that the
 * letters come out in alphabetical order with "#" last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.torbero.sp.entity.ContactMember;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Contacts are filed under the first pinyin letter of their name, with "#" last. */
public class ContactSortTest {

    @Test
    public void filesChineseNamesByPinyinInitialAndOthersLast() {
        List<ContactMember> contacts = new ArrayList<>();
        for (String name : new String[]{"张三", "9号", "Bob", "阿明", "李四"}) {
            ContactMember member = new ContactMember();
            member.setName(name);
            String first = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
            // Any first character outside A to Z, such as a leading digit, is filed under "#".
            member.setSortLetters(first.matches("[A-Z]") ? first : "#");
            contacts.add(member);
        }
        Collections.sort(contacts, new ContactComparator());
        StringBuilder order = new StringBuilder();
        for (ContactMember member : contacts) {
            order.append(member.getSortLetters());
        }
        // Four letter groups in order and then "#", one letter per contact.
        assertEquals("ABLZ#", order.toString());
        assertEquals("阿明", contacts.get(0).getName());
    }
}
