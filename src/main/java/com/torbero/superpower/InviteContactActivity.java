/*
 * Lists the device contacts with one row per phone number, sorted by the first letter of each
 * name's pinyin, with a side letter bar for jumping. It sends each selected row an SMS invite.
 * onCreate builds the views, then loadContacts reads every contact on the calling thread. A
 * background thread then assigns sort letters and sorts the shared contacts list, and posts to
 * handler, which gives the list to the adapter. The send button assumes the adapter's selection
 * flags line up by index with contacts.
 */
package com.torbero.superpower;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.ContactMember;
import com.torbero.sp.utils.handle.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CharacterParser;
import unnamed.ContactAdapter;
import unnamed.ContactComparator;
import unnamed.DividerSpacingDecoration;
import unnamed.UrlUtils;
import unnamed.StickyHeaderDecoration2;
import unnamed.ToastUtils;

public class InviteContactActivity extends BaseActivity {
    private RecyclerView contactList;
    ContactAdapter contactAdapter;
    private TextView sendInviteButton;
    private TextView dialogText;
    private List<ContactMember> contacts;
    private CharacterParser characterParser;
    private ContactComparator contactComparator;
    private SideBar sideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contact);
        initViews();
        loadContacts();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no row has the touched letter, so the list
                // scrolls only for letters that exist.
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactList.scrollToPosition(position);
                }
            }
        });
    }

    private void loadContacts() {
        contacts = new ArrayList<>();
        ContentResolver cr = getContentResolver(); //获取通讯录

        // No projection and no filter, so every contact is read, and each contact triggers a
        // second query for its numbers.
        Cursor cursor = cr.query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null); //创建cursor
        while (cursor.moveToNext()) { //循环遍历
            int NameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            //获取联系人的Name
            String contact = cursor.getString(NameFieldColumnIndex);

            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            //根据联系人的ID获取此人的电话号码
            Cursor phone = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId,
                    null,
                    null);
            //一个人可能有几个号码
            while (phone.moveToNext()) {
                String PhoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Strips dashes and spaces, e.g. "555-0100 12" becomes "555010012".
                PhoneNumber = PhoneNumber.replace("-", "").replace(" ", "");
                    // A contact with several numbers gives one ContactMember per number, all with
                    // the same name; a contact with no number gives none.
                    ContactMember contactMember = new ContactMember();
                    contactMember.setName(contact);
                    contactMember.setPhone(PhoneNumber);
                    contacts.add(contactMember);
            }
            phone.close();
        }
        cursor.close();

        // Sorting runs off the main thread. contacts should not be changed elsewhere until handler
        // gets its message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sortContacts();
            }
        }).start();

    }

    private void initViews() {
        sendInviteButton = (TextView) findViewById(R.id.send_invite);
        contactList = (RecyclerView) findViewById(R.id.contact_list);
        contactAdapter = new ContactAdapter(this);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactList.setAdapter(contactAdapter);
        // Sticky headers are cached per data set, so the observer clears them whenever the adapter
        // reports a change.
        final StickyHeaderDecoration2 headersDecor = new StickyHeaderDecoration2(contactAdapter);
        contactList.addItemDecoration(headersDecor);
        contactList.addItemDecoration(new DividerSpacingDecoration(this, 1, 5));
        contactAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });


        characterParser = CharacterParser.getInstance();
        contactComparator = new ContactComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        // The side bar shows the touched letter in dialogText.
        sideBar.setTextView(dialogText);


        sendInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the sends so that an empty selection shows a prompt instead of closing
                // the page.
                int selected_contact = 0;
                // Index i of the selection flags is also used as the index into contacts, so the
                // adapter must hold the list in the same sorted order.
                for (int i = 0; i < contactAdapter.getArray_selected().size(); i++) {
                    if (contactAdapter.getArray_selected().get(i)) {
                        //发送短信
                        selected_contact++;
                        // Sends right away, with no sent or delivery intents, so the success toast
                        // below does not reflect delivery.
                        doSendSMSTo(contacts.get(i).getPhone());
                    }
                }
                if(selected_contact==0) {
                    ToastUtils.makeText(InviteContactActivity.this, "请选择至少一个联系人！", Toast.LENGTH_SHORT).show();
                } else {
                    UrlUtils.StaticInvite("sms",InviteContactActivity.this);
                    ToastUtils.makeText(InviteContactActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    // 直接调用短信接口发短信
    public void doSendSMSTo(String phoneNumber) {
        // Builds the text from the group name, the user's alias and the invite_url extra. Over 70
        // characters, divideMessage splits it and it goes out as a multipart SMS; otherwise it is
        // sent as one message.
        SmsManager manager=SmsManager.getDefault();
        String message="【"+SuperPowerApplication.currentUser.getGroup().getName()+"】社团进驻超能部啦，"
                +SuperPowerApplication.currentUser.getAlias_name()+"邀请你归队，与10000个社团一起愉快玩耍。" +
                "点这里进驻社团【"+SuperPowerApplication.currentUser.getGroup().getName()+"】："
                + "链接"+getIntent().getStringExtra("invite_url");
        if(message.length() > 70) {
            ArrayList<String> msgs = manager.divideMessage(message);
            manager.sendMultipartTextMessage(phoneNumber, null, msgs, null, null);
        }else{
            manager.sendTextMessage(phoneNumber, null, message, null, null);
        }
    }


    /**
     * Created on the activity's thread, so the adapter update and dissMissDialog run there. Any
     * message triggers this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            contactAdapter.setDatas(contacts);
            dissMissDialog();
        }
    };

    /**
     * Gives each contact the upper-case first letter of its pinyin, or "#" when that letter is not
     * A-Z. For example, pinyin "zhang" gives "Z", and pinyin starting with "1" gives "#". It then
     * sorts with ContactComparator and signals handler.
     */
    private void sortContacts() {
        for (int i = 0; i < contacts.size(); i++) {
            ContactMember contactMember = contacts.get(i);
            String pinyin = characterParser.getSelling(contactMember.getName());
            // Needs a pinyin string of at least one character.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactMember.setSortLetters(sortString.toUpperCase());
            } else {
                contactMember.setSortLetters("#");
            }
        }

        Collections.sort(contacts, contactComparator);
        // The message's content is unused; only its arrival matters.
        handler.sendEmptyMessage(0);
    }

}
