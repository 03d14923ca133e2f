/*
 * Shows a fan contribution ranking with two tabs, a weekly and a total board, each a
 * FunsContributionFragment built for the group id passed in the intent. A fragment calls
 * onInputBarShow with a JSON payload and a user. That call fills fields shared with later sends:
 * recipient chat username, prefilled text, and the group title, content, logo and id. It then
 * opens an input bar with the soft keyboard. Pressing send starts two worker threads that each
 * post one chat message to that user: the typed text, and a card built from the group fields.
 * onCreate runs initViews before setupListeners because the listeners use tabLayout and
 * selectedTab, which initViews sets.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.fragment.FunsContributionFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AlertDialog2;
import unnamed.ToastUtils;

public class FunsContributionActivity extends BaseActivity implements FunsContributionFragment.OnInputBarShowListener {
    /**
     * Keys read from the launching intent and reused as argument keys for each fragment;
     * IS_WEEK_EXTRA tells a fragment whether it shows the weekly board.
     */
    public static final String GROUP_ID_EXTRA = "group_id";
    public static final String IS_WEEK_EXTRA = "is_week";
    private Activity activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * The tab currently shown enlarged and activated; initViews sets it to tab 0 and onTabSelected
     * dereferences it, so it must be set before any selection event arrives.
     */
    private TabLayout.Tab selectedTab;
    private List<Fragment> fragments;
    /**
     * Built on the first rules click; rulesDialog keeps the shown dialog so later clicks re-show
     * the same instance.
     */
    private AlertDialog2.DialogBuilder rulesDialogBuilder;
    private AlertDialog2 rulesDialog;
    private View inputView;

    private InputMethodManager inputMethodManager;
    private EditText messageInput;
    private TextView sendButton;
    /**
     * Starts as the intent extra (null if absent) and is overwritten by onInputBarShow, so the
     * contribution card uses the payload's group id.
     */
    private String groupId;
    /**
     * These fields are written on the UI thread and read by the send threads when they run, not
     * when they are started.
     */
    private String sendMessageText;
    private String hxUsername;
    private String groupTitle;
    private String groupContent;
    private String groupLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_funs_contribution);
        initViews();
        setupListeners();
        // Fetched after the views are set up; it is used only from click and callback handlers
        // that run after onCreate returns.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void setupListeners() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView ruleTV = (TextView) findViewById(R.id.tv_opt);
        ruleTV.setVisibility(View.VISIBLE);
        ruleTV.setText("规则");
        ruleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRulesDialog();
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Skips re-setting the pager when it already shows this page, as when the
                // selection came from a swipe.
                if (position != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(position);
                }
                TextView tabView = (TextView) tab.getCustomView();
                tabView.setActivated(true);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                // Returns the previous tab to its unselected look (not activated, 14sp) before
                // selectedTab moves to the new tab.
                tabView = (TextView) selectedTab.getCustomView();
                tabView.setActivated(false);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                selectedTab = tab;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void showRulesDialog() {
        // The first call builds a dialog holding only an image and a dismiss button and shows it;
        // later calls only show it again.
        if (rulesDialogBuilder == null) {
            rulesDialogBuilder = new AlertDialog2.DialogBuilder(this);

            ImageView messageView = new ImageView(this);
            messageView.setImageResource(R.drawable.credit_fans_bg);

            rulesDialogBuilder.setView(messageView);
            rulesDialogBuilder.setPositiveButton("朕已阅",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            rulesDialog = rulesDialogBuilder.show();
        } else {
            rulesDialog.show();
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("粉丝贡献榜");
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        groupId = getIntent().getStringExtra(GROUP_ID_EXTRA);

        // Page 0 gets IS_WEEK true and page 1 gets false; this order must match the titles array,
        // because getItem indexes fragments by pager position.
        fragments = new ArrayList<Fragment>();
        Bundle arguments = new Bundle();
        arguments.putBoolean(IS_WEEK_EXTRA, true);
        arguments.putString(GROUP_ID_EXTRA, groupId);
        FunsContributionFragment fragment = new FunsContributionFragment();
        // Both fragments report back to this activity, so either page can open the shared input
        // bar.
        fragment.setOnInputBarShowLintener(this);
        fragment.setArguments(arguments);
        fragments.add(fragment);

        arguments = new Bundle();
        arguments.putBoolean(IS_WEEK_EXTRA, false);
        arguments.putString(GROUP_ID_EXTRA, groupId);
        fragment = new FunsContributionFragment();
        fragment.setOnInputBarShowLintener(this);
        fragment.setArguments(arguments);
        fragments.add(fragment);

        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // Creates one tab per adapter page; the loop below swaps in the inflated custom views.
        tabLayout.setupWithViewPager(viewPager);

        TextView tabView;
        TabLayout.Tab tab;
        // Equals the adapter's getCount, which is the two titles.
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            tab = tabLayout.getTabAt(i);
            tabView = pagerAdapter.getTabView(i);
            tab.setCustomView(tabView);
            // Tab 0 starts selected (activated, 16sp) and the others start at 14sp, the same sizes
            // onTabSelected applies.
            if (i == 0) {
                selectedTab = tab;
                tabView.setActivated(true);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }

        inputView = findViewById(R.id.inputView);
        // Tapping the input overlay itself closes the bar and the keyboard.
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputBar();
            }
        });
        messageInput = (EditText) findViewById(R.id.et_message);
        sendButton = (TextView) findViewById(R.id.bt_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text message carries what the input holds now; nothing is sent while it is
                // empty, as the button is activated only while it holds text. The worker threads
                // read sendMessageText, hxUsername and the group fields when they run, so the card
                // carries the values from the last onInputBarShow call. Clearing the input
                // afterwards does not change what is sent.
                sendMessageText = messageInput.getText().toString();
                if (TextUtils.isEmpty(sendMessageText)) {
                    return;
                }
                // The two threads are not ordered relative to each other, so the card may arrive
                // before the text.
                sendTextMessage();
                sendContributionMessage();
                // The toast shows as soon as the threads start; it does not wait for either send
                // to finish.
                ToastUtils.showShortToast(context, "感谢已送达~请阁下放心(´・ω・)ﾉ");
                // Clearing the input fires onTextChanged with empty text, which deactivates the
                // send button.
                messageInput.setText("");
                hideInputBar();
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button's activated state only changes its look; the click handler still
                // checks for empty text itself.
                if (TextUtils.isEmpty(s)) {
                    sendButton.setActivated(false);
                } else {
                    sendButton.setActivated(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void hideInputBar() {
        inputView.setVisibility(View.GONE);
        // Focus is dropped before the keyboard is hidden through the input's window token;
        // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
        messageInput.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void sendTextMessage() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    //获取到与聊天人的会话对象
                    EMConversation conversation = EMChatManager.getInstance().getConversation(hxUsername);
                    //创建一条文本消息
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    // Uses sendMessageText as it stands when the thread runs; the click handler
                    // set it just before starting the thread.
                    TextMessageBody txtBody = new TextMessageBody(sendMessageText);
                    //设置消息body
                    message.setChatType(EMMessage.ChatType.Chat);
                    message.addBody(txtBody);
                    //设置接收人
                    message.setReceipt(hxUsername);
                    // The message is added to the local conversation before it is handed to
                    // sendMessage.
                    conversation.addMessage(message);

                    //发送消息
                    sendMsgInBackground(message);
                } catch (Exception e) {
                    // Any exception is printed and dropped; the user has already been shown the
                    // success toast.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void sendContributionMessage() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    //获取到与聊天人的会话对象
                    EMConversation conversation = EMChatManager.getInstance().getConversation(hxUsername);
                    //创建一条文本消息
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    // The card has an empty text body; all of its content travels in the
                    // attributes below.
                    TextMessageBody txtBody = new TextMessageBody("");
                    //设置消息body
                    message.setChatType(EMMessage.ChatType.Chat);
                    message.addBody(txtBody);
                    message.setAttribute("chatGroupAttachmentSysMsgId", groupId);
                    // The type "28" and the position "1" are fixed values sent with every
                    // contribution card.
                    message.setAttribute("chatGroupAttachmentSysMsgType", "28");
                    message.setAttribute("chatGroupAttachmentSysMsgTitle", groupTitle);
                    message.setAttribute("chatGroupAttachmentSysMsgContent", groupContent);
                    message.setAttribute("chatGroupAttachmentSysMsgImage", groupLogo);
                    message.setAttribute("chatGroupAttachmentSysMsgPosition", "1");
                    //设置接收人
                    message.setReceipt(hxUsername);
                    conversation.addMessage(message);

                    //发送消息
                    sendMsgInBackground(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 发送消息，回调结果不作处理
     * */
    public void sendMsgInBackground(EMMessage message) {
        // The callbacks are empty, so send success, failure and progress are not reported
        // anywhere.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

        });
    }

    @Override
    public void onInputBarShow(boolean isShow, JSONObject msg, CurrentUser data) {
        // On show, every field is refilled from msg, and a missing key becomes "". data must be
        // non-null on this path.
        if (isShow) {
            hxUsername = data.getHx_username();
            sendMessageText = msg.optString("send_msg", "");
            groupTitle = msg.optString("title", "");
            groupContent = msg.optString("content", "");
            groupLogo = msg.optString("group_logo", "");
            // This replaces the group id taken from the intent, so a payload without group_id
            // leaves it "".
            groupId = msg.optString("group_id", "");
            // The prefilled text also fires the TextWatcher, which activates the send button when
            // the text is non-empty.
            messageInput.setText(sendMessageText);
            inputView.setVisibility(View.VISIBLE);
            messageInput.requestFocus();
            // SHOW_IMPLICIT asks for the keyboard after focus is requested on the input.
            inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            hideInputBar();
        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * The title count sets getCount; index 0 is the weekly title and index 1 the total title,
         * matching the fragment order.
         */
        String[] titles = {
                "周榜",
                "总榜"
        };

        public TabPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        public TextView getTabView(int position) {
            // Inflated with no parent, and the view_simple_tab root must be a TextView for the
            // cast to succeed.
            View v = LayoutInflater.from(activity).inflate(R.layout.view_simple_tab, null);
            TextView tv = (TextView) v;
            tv.setText(titles[position]);
            return (TextView) v;
        }
    }
}
