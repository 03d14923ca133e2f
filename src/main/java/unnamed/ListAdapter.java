/*
 * Renders message notifications, each numbered type with its own row layout, and optionally one
 * trailing footer row when hasNext is set. Drawing the footer fires FooterVisibleListener, which
 * lets the caller load the next page. Rows forward taps to three caller-supplied listener
 * interfaces. The agree button instead goes through agreeClickListener to requestDeal, which sends
 * a signed GET request. Its response handler updates that same item object in place (state and
 * handler) and calls notifyDataSetChanged, so the redrawn row reflects the new state. setData must
 * be called before rows are requested, because getItemViewType and getView read the list directly.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.MessageNotifiData;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListAdapter extends BaseAdapter {
    private Context context;
    private List<MessageNotifiData> data;
    private LayoutInflater inflater;
    /**
     * Type 0 marks the loading footer. A data item whose getType is 0, or a null entry, is also
     * rendered as a footer and fires the footer listener.
     */
    private static final int footerViewType = 0;
    /**
     * When true, getCount adds one extra row after the data, and that last row is the footer.
     */
    private boolean hasNext;
    private FooterVisibleListener footerVisibleListener;
    /**
     * Nothing in this class resets it, so once set it stays set for the adapter's lifetime, even
     * across setData calls.
     */
    private boolean endToastShown;//"没有更多内容"只显示一次
    private ListItemClickListener listItemClickListener;
    private CheckAnswerItemClickListener checkAnswerItemClickListener;
    /**
     * Shown when an agree request starts; the response handlers in requestDeal dismiss it.
     */
    private LoadingDialog loadingDialog;

    public ListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        loadingDialog = new LoadingDialog(this.context);
    }

    /**
     * Replaces the list and the more-pages flag together, then redraws. The list is held by
     * reference, so changes to its items show on the next bind.
     */
    public void setData(List<MessageNotifiData> data_list, boolean have_next) {
        this.data = data_list;
        this.hasNext = have_next;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 20 items with hasNext true gives 21, and position 20 is the footer. Null data
        // gives 0 even when hasNext is true.
        int count = 0;
        if (data != null) {
            count = data.size();
            if (hasNext) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // A fixed 10 keeps type numbers 0 through 9 valid. The list widget requires every
        // getItemViewType result to be below this count.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = footerViewType;
        // Only the last position counts as the footer, and only when hasNext is set. Every other
        // position takes its type from the data item.
        if (!hasNext || position != getCount() - 1) {
            MessageNotifiData messageNotifiData = data.get(position);
            if (messageNotifiData != null) {
                viewType = messageNotifiData.getType();
            }

        }
        return viewType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A layout is inflated only when no recycled view is passed in. A recycled view can be
        // reused as is because the widget only hands back views of the same type. Types 1 to 4
        // share one layout, and 6 and 7 share another.
        switch (type) {
            case footerViewType:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.refresh_footer_loading, null);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_message_notificaton, null);
                }
                break;
            case 5:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_message_notification_answer, null);
                }
                break;
            case 6:
            case 7:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_message_notification_resume, null);
                }
                break;
            case 8:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_message_publish_user, null);
                }
                break;
            // Type 9, or any other unlisted number, gets an empty placeholder and no binding
            // below.
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.empty_view, null);
                }
                break;
        }
        // The listener fires every time getView draws the footer row, not just the first time.
        if (type == footerViewType) {
            if (footerVisibleListener != null) {
                footerVisibleListener.onFooterVisible();
            }
        } else {
            ViewHolder holder = null;
            if (convertView != null) {
                holder = ViewHolder.getViewHolder(convertView);
            }
            // Question notification: state "0" shows the answer button and hides the state label;
            // any other state does the reverse.
            if (5 == type) {
                PublicIconView icon = (PublicIconView) holder.getView(R.id.img_icon);
                TextView title = holder.getTextView(R.id.title);
                MessageNotifiData messageNotifiData = data.get(position);
                TextView question = holder.getTextView(R.id.question);
                TextView answer = holder.getTextView(R.id.answer);
                TextView ansowe_state = holder.getTextView(R.id.ansowe_state);
                if (messageNotifiData != null) {
                    CurrentUser user = messageNotifiData.getUser();
                    if (user != null) {
                        ImageLoader2.showWithCenterCrop(context, user.getHead_pic(), icon.getIconView());
                        ImageLoader2.showWithNoPlaceHolder(context, user.getSupercript(), icon.getSubscriptView());
                        title.setText(user.getUsername());
                    }
                    question.setText(messageNotifiData.getCont());
                    if ("0".equals(messageNotifiData.getState())) {
                        answer.setVisibility(View.VISIBLE);
                        ansowe_state.setVisibility(View.GONE);
                    } else {
                        answer.setVisibility(View.GONE);
                        ansowe_state.setVisibility(View.VISIBLE);
                    }
                    // The position travels in the button's tag, so the shared answerClickListener
                    // can tell which row was tapped.
                    answer.setTag(position);
                    answer.setOnClickListener(answerClickListener);
                }
                if (convertView != null) {
                    // A new listener is set on each bind because a recycled row now stands for a
                    // different position.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listItemClickListener != null) {
                                listItemClickListener.onListItemClick(position, v);
                            }
                        }
                    });
                }
            } else if (1 == type || 2 == type || 3 == type || 4 == type) {
                PublicIconView icon = (PublicIconView) holder.getView(R.id.img_icon);
                TextView title = holder.getTextView(R.id.title);
                MessageNotifiData messageNotifiData = data.get(position);
                TextView content = holder.getTextView(R.id.content);
                TextView reason = holder.getTextView(R.id.reason);
                reason.setVisibility(View.GONE);
                //设置内容
                if (messageNotifiData != null) {
                    // obj_type "0" takes icon, title and superscript from the user, and "1" takes
                    // them from the group. For any other value all three stay null, which leaves
                    // the title empty and passes null paths to the image loader.
                    String obj_type = messageNotifiData.getObj_type();
                    String icon_path = null;
                    String subscript = null;
                    String item_title = null;
                    if ("0".equals(obj_type)) {
                        CurrentUser user = messageNotifiData.getUser();
                        if (user != null) {
                            icon_path = user.getHead_pic();
                            item_title = user.getUsername();
                            subscript = user.getSupercript();
                        }
                    } else if ("1".equals(obj_type)) {
                        GroupInfo group = messageNotifiData.getGroup();
                        if (group != null) {
                            icon_path = group.getLogo();
                            item_title = group.getName();
                            subscript = group.getSupercript();
                        }
                    }

                    title.setText(item_title);
                    ImageLoader2.showWithCenterCrop(context, icon_path, icon.getIconView());
                    ImageLoader2.showWithNoPlaceHolder(context, subscript, icon.getSubscriptView());
                    content.setText(messageNotifiData.getCont());
                }
                TextView agree = holder.getTextView(R.id.agree);
                TextView state = holder.getTextView(R.id.state);
                TextView notro = holder.getTextView(R.id.notro);
                // The action views and the reason are all hidden first, so a recycled row does not
                // keep visibility left over from a previous item. The switch below re-shows only
                // what applies.
                agree.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                notro.setVisibility(View.GONE);
                reason.setVisibility(View.GONE);

                if (messageNotifiData != null) {
                    String to_type = messageNotifiData.getTo_type();
                    String currentState = messageNotifiData.getState();
                    switch (type) {
                        // Type 1 with to_type "0": a pending item (state "0") shows the agree
                        // button, plus the reason if it is non-empty. Otherwise the row shows the
                        // handler's name and a state label, where "2" reads as rejected and any
                        // other value as agreed. to_type "1" shows nothing extra.
                        case 1:
                            if ("0".equals(to_type)) {
                                if ("0".equals(currentState)) {//状态：未处理
                                    agree.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(messageNotifiData.getReason())) {
                                        reason.setVisibility(View.VISIBLE);
                                        reason.setText("申请理由: " + messageNotifiData.getReason());
                                    }
                                } else {//状态：已同意or已拒绝
                                    CurrentUser deal_user = messageNotifiData.getDeal_user();
                                    if (deal_user != null) {
                                        notro.setVisibility(View.VISIBLE);
                                        notro.setText("处理人：" + deal_user.getUsername());
                                    }
                                    if ("2".equals(currentState)) {
                                        state.setText("已拒绝");
                                    } else {
                                        state.setText("已同意");
                                    }
                                    state.setVisibility(View.VISIBLE);
                                }
                            } else if ("1".equals(to_type)) {
                            }
                            break;
                        // Type 2 acts only when to_type is "1": a pending item shows the agree
                        // button, and otherwise the same rejected/agreed label as type 1 appears,
                        // but without a handler name.
                        case 2:
                            if ("0".equals(to_type)) {

                            } else if ("1".equals(to_type)) {
                                if ("0".equals(currentState)) {//状态：未处理
                                    agree.setVisibility(View.VISIBLE);
                                } else {
                                    if ("2".equals(currentState)) {
                                        state.setText("已拒绝");
                                    } else {
                                        state.setText("已同意");
                                    }
                                    state.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        // Type 4 only shows the handler's name, and only when to_type is "0" and a
                        // handler is present.
                        case 4:
                            if ("0".equals(to_type)) {
                                CurrentUser deal_user = messageNotifiData.getDeal_user();
                                if (deal_user != null) {
                                    notro.setVisibility(View.VISIBLE);
                                    notro.setText("处理人：" + deal_user.getUsername());
                                }
                            }
                            break;
                        // Type 3 lands here, so all action views stay hidden.
                        default:
                            break;
                    }
                }

                // The whole item is stored on the agree button, so agreeClickListener can send and
                // update it. A null item leaves a null tag, and a tap on it does nothing.
                agree.setTag(messageNotifiData);
                agree.setOnClickListener(agreeClickListener);

                if (convertView != null) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listItemClickListener != null) {
                                listItemClickListener.onListItemClick(position, v);
                            }
                        }
                    });
                }
            } else if (6 == type || 7 == type) {
                PublicIconView icon = (PublicIconView) holder.getView(R.id.img_icon);
                TextView content = holder.getTextView(R.id.content);
                TextView deal_state = holder.getTextView(R.id.deal_state);
                TextView watch_resume = holder.getTextView(R.id.watch_resume);
                TextView title = holder.getTextView(R.id.title);
                MessageNotifiData messageNotifiData = data.get(position);
                if (messageNotifiData != null) {
                    CurrentUser user = messageNotifiData.getUser();
                    if (user != null) {
                        ImageLoader2.showWithCenterCrop(context, user.getHead_pic(), icon.getIconView());
                        ImageLoader2.showWithCenterCrop(context, user.getSupercript(), icon.getSubscriptView());
                        title.setText(user.getUsername());
                    }
                    // State "0" shows the watch-resume button. Otherwise the deal label appears,
                    // reading agreed for "1" and rejected for any other value.
                    if ("0".equals(messageNotifiData.getState())) {
                        watch_resume.setVisibility(View.VISIBLE);
                        deal_state.setVisibility(View.GONE);
                    } else {
                        watch_resume.setVisibility(View.GONE);
                        deal_state.setVisibility(View.VISIBLE);
                        if ("1".equals(messageNotifiData.getState())) {
                            deal_state.setText("已同意");
                        } else {
                            deal_state.setText("已拒绝");
                        }
                    }
                    // Unlike the other row types, the content text comes from getType_str rather
                    // than getCont.
                    content.setText(messageNotifiData.getType_str());
                }

                // Both the button and the whole row pass the icon view, not the tapped view, to
                // the item click listener.
                watch_resume.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listItemClickListener != null) {
                            listItemClickListener.onListItemClick(position, icon);
                        }
                    }
                });
                if (convertView != null) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listItemClickListener != null) {
                                listItemClickListener.onListItemClick(position, icon);
                            }
                        }
                    });
                }
            } else if (8 == type) {
                PublicIconView icon = (PublicIconView) holder.getView(R.id.img_icon);
                TextView content = holder.getTextView(R.id.content);
                TextView deal_state = holder.getTextView(R.id.deal_state);
                TextView publish = holder.getTextView(R.id.publish);
                TextView title = holder.getTextView(R.id.title);
                MessageNotifiData messageNotifiData = data.get(position);
                if (messageNotifiData != null) {
                    CurrentUser user = messageNotifiData.getUser();
                    if (user != null) {
                        ImageLoader2.showAsBitmap(context, user.getHead_pic(), icon.getIconView());
                        title.setText(user.getUsername());
                    }
                    content.setText(messageNotifiData.getCont());
                    // State "0" shows the publish button; any other state shows the deal label,
                    // whose text is left as the layout defines it.
                    if ("0".equals(messageNotifiData.getState())) {
                        publish.setVisibility(View.VISIBLE);
                        deal_state.setVisibility(View.GONE);
                    } else {
                        publish.setVisibility(View.GONE);
                        deal_state.setVisibility(View.VISIBLE);
                    }
                }
                // Reuses answerClickListener with the position tag, so publish taps reach
                // checkAnswerItemClickListener just like answer taps on type 5 rows.
                publish.setTag(position);
                publish.setOnClickListener(answerClickListener);
                if (convertView != null) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listItemClickListener != null) {
                                listItemClickListener.onListItemClick(position, v);
                            }
                        }
                    });
                }
            }
            // The end toast needs three things: no further page, this row being the last one, and
            // a position above 8, which means at least ten rows. Example: with 10 items, the last
            // position is 9, so the toast shows; with 9 items, the last position is 8, so it does
            // not.
            if (!hasNext && position == getCount() - 1) {
                if (!endToastShown && position > 8) {
                    endToastShown = true;
                    ToastUtils.showShortToast(context, " (๑•́ ₃•̀๑)下面没有了");
                }
            }
        }
        return convertView;
    }

    public void setFooterVisibleListener(FooterVisibleListener mFooterVisibleListener) {
        footerVisibleListener = mFooterVisibleListener;
    }

    public void setOnListItemClickListener(ListItemClickListener mOnListItemClickListener) {
        this.listItemClickListener = mOnListItemClickListener;
    }

    /**
     * Receives taps on the answer button of type 5 rows and on the publish button of type 8 rows.
     */
    public void setOnCheckAnswerItemClickListener(CheckAnswerItemClickListener mCheckAnswerItemClickListener) {
        this.checkAnswerItemClickListener = mCheckAnswerItemClickListener;
    }

    private View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in getView is a boxed Integer holding the row position.
            int position = (Integer) view.getTag();
            if (checkAnswerItemClickListener != null) {
                checkAnswerItemClickListener.onCheckAnswerItemClick(position, view);
            }
        }
    };

    private View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Connectivity is checked before anything else, so offline taps only show a toast and
            // never start a request or show the dialog.
            if (!NetworkUtils.dataConnected(context)) {
                ToastUtils.showShortToast(context, R.string.no_network);
            } else {
                MessageNotifiData messageNotifiData = (MessageNotifiData) v.getTag();
                if (messageNotifiData != null) {
                    requestDeal(messageNotifiData);
                }
            }
        }
    };

    /**
     * Builds the request URL in a fixed order: the base URL and sensor data, then Luid, then id
     * when it is non-empty, and finally sign. The signature is computed from the URL as built up
     * to that point, so any parameter it should cover has to be appended before the signing step.
     */
    private void requestDeal(final MessageNotifiData messageNotifiData) {
        loadingDialog.show();
        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.dealApplyUrl + UrlUtils.getSensorData(context);
        RequestParams params = new RequestParams();
        temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
        if (!TextUtils.isEmpty(messageNotifiData.getId())) {
            temp_url += "&id=" + UrlUtils.encodeParams(
                    messageNotifiData.getId());
        }
        try {
            String sign = UrlUtils.processEncodeUrl(temp_url);
            temp_url += "&sign=" + UrlUtils.encodeParams(sign);//加上签名
        } catch (UnsupportedEncodingException e1) {
            loadingDialog.dismiss();
            e1.printStackTrace();
        }
        // The request runs asynchronously, and getView may redraw the row before it completes. The
        // callbacks below change the item only after a response arrives.
        asyncHttp.get(temp_url,
                new TextResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            if (content != null && !"".equals(content)) {
                                JSONObject json = new JSONObject(content);
                                // A flag of 1 means the request was accepted. If is_deal is true,
                                // the handler and state are copied from the info object and the
                                // server message is shown. If is_deal is false or missing, the
                                // item is marked state "1" with the current user as handler and no
                                // message. Either way the list is redrawn. Any other flag only
                                // shows the message and changes nothing.
                                if (1 == json.optInt("flag")) {
                                    boolean is_deal = json.optBoolean("is_deal", false);
                                    if (is_deal) {
                                        JSONObject optJSONObject = json.optJSONObject("info");
                                        if (optJSONObject != null) {
                                            CurrentUser dealUser = parseUser(optJSONObject.optJSONObject("deal_user"));
                                            messageNotifiData.setDeal_user(dealUser);
                                            String state = optJSONObject.optString("state");
                                            messageNotifiData.setState(state);
                                        }
                                        ToastUtils.showShortToast(context, json.optString("msg"));
                                    } else {
                                        // Sets the handler to the current user object itself, so
                                        // the row displays that object's username.
                                        messageNotifiData.setDeal_user(SuperPowerApplication.currentUser);
                                        messageNotifiData.setState("1");
                                    }
                                    refreshList(messageNotifiData);
                                } else {
                                    ToastUtils.showShortToast(context, json.optString("msg"));
                                }
                                loadingDialog.dismiss();
                            } else {
                                loadingDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            loadingDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Throwable error, String content) {
                        // On a failed request the item is left unchanged; only the dialog is
                        // dismissed.
                        super.onFailure(error, content);
                        loadingDialog.dismiss();
                    }
                });

    }

    /**
     * A null or empty object yields null, which clears the item's handler so no handler line is
     * drawn. Missing fields fall back to 0, an empty string or false through the opt getters.
     */
    private CurrentUser parseUser(JSONObject json) {
        CurrentUser user = null;
        if (json != null && json.length() > 0) {
            user = new CurrentUser();
            user.setFocus_num(json.optInt("focus_num"));
            user.setFans_num(json.optInt("fans_num"));
            user.setuId(json.optString("id"));
            user.setUsername(json.optString("username"));
            user.setHead_pic(json.optString("head_pic"));
            user.setHx_username(json.optString("hx_username"));
            user.setAlias_name(json.optString("alias_name"));
            user.setSignature(json.optString("signature"));
            user.setSex(json.optString("sex"));
            user.setAge(json.optInt("age"));
            // The group carries only its id. The is_group_manager flag is stored through
            // setIs_member.
            GroupInfo group = new GroupInfo();
            group.setId(json.optString("group_id"));
            user.setGroup(group);
            user.setSupercript(json.optString("superscript"));
            user.setIs_member(json.optBoolean("is_group_manager", false));
            user.setHead_pic_large(json.optString("head_pic_big"));
        }
        return user;
    }

    /**
     * The item was already changed in place, and the adapter holds the same list, so a plain
     * redraw shows the new state.
     */
    private void refreshList(MessageNotifiData messageNotifiData) {
        notifyDataSetChanged();
    }

    /**
     * Called from getView each time the footer row is drawn, typically to request the next page.
     */
    public interface FooterVisibleListener {
        void onFooterVisible();
    }

    /**
     * Gets the row position along with a view: the tapped view for most types, but the icon view
     * for types 6 and 7.
     */
    public interface ListItemClickListener {
        void onListItemClick(int position, View view);
    }

    /**
     * Gets the row position read from the tapped button's tag, together with that button.
     */
    public interface CheckAnswerItemClickListener {
        void onCheckAnswerItemClick(int position, View view);
    }
}
