/*
 * Shows another user's profile card and that user's groups in one ListView, loaded page by page
 * from the server. onAttach keeps the activity and a loading dialog, onCreateView inflates the
 * list, card and footer, and onActivityCreated reads the "uid" argument and calls loadUserPage.
 * One signed request returns the first page of groups and the user object: groups are parsed into
 * the shared list first, then bindUserInfo fills the card, adds it as the list header, sets the
 * adapter and installs the scroll listener. That listener pages further with loadMoreGroups using
 * hasNext and lastId. requestFollow flips the follow state, adjusts the fan count and tells the
 * host activity.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.views.CircleImageView;
import unnamed.LoadingDialog;
import com.torbero.superpower.AlbumDetailActivity;
import com.torbero.superpower.OtherGroupPageActivity2;
import com.torbero.superpower.PromptDialogActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.SuperRelateMeActivity;
import com.torbero.superpower.UserPageActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.ToastUtils;
import com.loopj.android.http.RequestParams;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import unnamed.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class CommunityFragment extends BaseFragment {
    private ListView listView;
    /**
     * Id of the profile being shown; replaced in onActivityCreated by the "uid" argument and sent
     * as the uid parameter of every request.
     */
    private String uid="";
    private View userCard;

    /**
     * Loading row, inflated with no parent; it is attached as a list footer only while
     * loadMoreGroups is running.
     */
    private View footerView;
    /**
     * Groups backing GroupAdapter; created lazily by parseGroups and only appended to, so pages
     * stack in server order.
     */
    private List<GroupInfo> groups;
    /**
     * Taken from each response's have_next; the scroll listener loads another page only while this
     * is true.
     */
    private boolean hasNext;
    /**
     * Paging cursor sent as last_id; overwritten only when a response reports have_next, so it
     * holds the cursor for the next page whenever hasNext is true.
     */
    private String lastId;
    /**
     * Sent as the limit parameter by both the first load and every later page.
     */
    private static final int PAGE_SIZE=10;

    private GroupAdapter adapter;
    /**
     * Adapter position of the lowest visible row, header included, set in onScroll as
     * firstVisibleItem + visibleItemCount - 1; for example first 3 with 8 visible gives 10.
     */
    private int lastVisibleIndex = 0;
    private int visibleCount;
    private Activity activity;

    private CircleImageView avatar;
    private TextView ageStarView;
    private LoadingDialog loadingDialog;
    private CurrentUser userInfo;
    /**
     * Whether the signed-in user follows the shown user; starts from is_focus in bindUserInfo, and
     * requestFollow uses it to pick the type parameter.
     */
    private boolean followed;
    private TextView followButton;
    private TextView fansView;
    private TextView usernameView;
    private ImageLoader imageLoader;
    private TextView followsView;

    //取消 : type=2
    private final String unfollowType="2";
    // 关注: type=1
    private final String followType="1";

    /**fans / follows list flags**/
    private int fansFlag=2;
    /**
     * Sent as the "flag" extra to SuperRelateMeActivity: the fans count click sends fansFlag and
     * the follows count click sends followsFlag.
     */
    private int followsFlag=3;

    /**
     * Updates only the local card and sends no request. Before userInfo exists it does nothing.
     * Each call moves the fan count by one even if followed already had that value: with 5 fans,
     * setFollowed(true) shows 6, and calling it again shows 7.
     */
    public void setFollowed(boolean followed){
        if(userInfo==null){
            return;
        }

        this.followed=followed;
        if(this.followed){
            followButton.setText(SuperPowerApplication.getInstance().getString(R.string.already_followed));
            int fansNum=userInfo.getFans_num()+1;
            fansView.setText(SuperPowerApplication.getInstance().getString(R.string.fans,fansNum));
            userInfo.setFans_num(fansNum);

        }else{
            followButton.setText(SuperPowerApplication.getInstance().getString(R.string.feed));
            int fansNum=userInfo.getFans_num()-1;
            fansView.setText(SuperPowerApplication.getInstance().getString(R.string.fans,fansNum));
            userInfo.setFans_num(fansNum);
        }

    }


    /**
     * Requires SuperPowerApplication.currentUser to be non-null, because its id and access key are
     * read below; the follow button's click listener checks this before calling. Does nothing
     * until loadUserPage has created userInfo.
     */
    private void requestFollow() {
        if(userInfo==null){
            return;
        }
        // Replaces the dialog created in onAttach, so the callbacks below dismiss this new one.
        loadingDialog=new LoadingDialog(activity);

        AsyncHttpClient httpClient=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("uid", UrlUtils.encodeParams(uid));
        params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));

        // The request goes out as a query string on the URL; every parameter is appended before
        // the sign is computed.
        String url= ApiUrls.FOLLOW_USER_URL;
        url+="&uid="+UrlUtils.encodeParams(uid);
        url+="&Luid="+UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
        // The current state picks the action: already followed sends unfollowType "2", otherwise
        // followType "1".
        if(followed){
            url+="&type="+UrlUtils.encodeParams(unfollowType);
        }else{
            url+="&type="+UrlUtils.encodeParams(followType);
        }
        url+="&accesskey="+UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
        try {
            // The sign is computed from the whole URL built so far and appended last. A parameter
            // appended after this line would not be covered by it. If encoding throws, the request
            // is sent without a sign.
            String code=UrlUtils.processEncodeUrl(url);
            url+="&sign="+code;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String prompt;
        // The progress text matches the action chosen above: unfollowing when followed is true,
        // following otherwise.
        if(followed){
            prompt="取消关注中...";
        }else{
            prompt="关注中...";
        }
        loadingDialog.setDialogText(prompt);
        loadingDialog.show();

        httpClient.post(url, new TextResponseHandler() {
            @Override
            public void onSuccess(String data) {
                if(!TextUtils.isEmpty(data)){
                    try {
                        JSONObject jObject=new JSONObject(data);
                        int flag=jObject.optInt("flag");
                        // Only flag 1 changes local state. Any other flag leaves followed and the
                        // counts alone and shows the server's msg as a toast.
                        if(1==flag){
                            // The state is flipped only after the server confirms, so the button
                            // text and the ±1 fan count always follow the confirmed state.
                            followed=!followed;

                            if(followed){
                                followButton.setText(SuperPowerApplication.getInstance().getString(R.string.already_followed));
                                int fansNum=userInfo.getFans_num()+1;
                                fansView.setText(SuperPowerApplication.getInstance().getString(R.string.fans,fansNum));
                                userInfo.setFans_num(fansNum);
                            }else{
                                followButton.setText(SuperPowerApplication.getInstance().getString(R.string.feed));

                                EventBus.getDefault().post(new ViewTag(125));

                                int fansNum=userInfo.getFans_num()-1;
                                fansView.setText(SuperPowerApplication.getInstance().getString(R.string.fans,fansNum));
                                userInfo.setFans_num(fansNum);
                            }
                            // Passes the new follow state to the application state with -1 as the
                            // second argument.
                            SuperPowerApplication.getInstance().updataFocus(followed,-1);


                            // The cast assumes the host is UserPageActivity; getActivity() returns
                            // null once the fragment is detached, and then the sync is skipped.
                            UserPageActivity userPageActivity= (UserPageActivity) getActivity();
                            if(userPageActivity!=null){
                                userPageActivity.syncFollowedState(followed);
                            }


                        }else{
                            ToastUtils.makeText(SuperPowerApplication.getInstance(), jObject.optString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Reached for empty bodies, non-1 flags and JSON errors alike, so the dialog never
                // stays open after a response; onFailure dismisses it for network errors.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loadingDialog.dismiss();
            }
        });


    }



    /**
     * Called from onCreateView, before any data has loaded, so both listeners exist before the
     * card is filled.
     */
    private void bindListeners() {
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With SuperPowerApplication.currentUser null, the login prompt is shown and no request is
                // sent.
                if(SuperPowerApplication.currentUser!=null){
                    requestFollow();
                }else{
                    showPromptLogin();
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the userCard header, so group i sits at position i + 1. The bounds
                // check also rejects the footer row; for example, position 3 opens groups.get(2).
                if(position>0&&position-1<groups.size()){
                    GroupInfo groupEditInfo=groups.get(position-1);
                    Intent intent =new Intent(activity, OtherGroupPageActivity2.class);
                    // The target page receives only the group id and loads the rest itself.
                    intent.putExtra("group_id",groupEditInfo.getId());
                    startActivity(intent);

                }
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_user_community, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_community);
        // The card and footer are inflated with no parent and stay detached until bindUserInfo and
        // the scroll listener add them to the list.
        userCard=inflater.inflate(R.layout.user_info_card,null);
        footerView=inflater.inflate(R.layout.refresh_footer_loading,null);
        // The follow button is looked up here, not in bindUserInfo, so bindListeners can attach
        // its click listener before the card data arrives.
        followButton= (TextView) userCard.findViewById(R.id.tv_feed);
        bindListeners();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
        // This dialog is the one loadUserPage shows, which runs in onActivityCreated after attach.
        loadingDialog=new LoadingDialog(activity);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle=getArguments();
        // Assumes the fragment was created with an arguments Bundle carrying "uid"; without
        // arguments, getArguments() returns null and this line throws.
        uid=bundle.getString("uid");
        //get groups and his information
        loadUserPage();

    }


    /**
     * Opens PromptDialogActivity with prompt, cancel and confirm texts and login set to true; the
     * "cancle" key is used as the extra name exactly as spelled.
     */
    public void showPromptLogin() {
        Intent intent1=new Intent();
        intent1.setClass(getActivity(), PromptDialogActivity.class);
        intent1.putExtra("prompt","您还没有登录哦~请先登录…");
        intent1.putExtra("cancle","我再看看");
        intent1.putExtra("commit","立即登录");
        intent1.putExtra("login",true);
        startActivity(intent1);

    }
    /**
     * Expects loadUserPage to have created userInfo and filled groups already: the adapter set
     * here reads groups in getCount and userInfo in getView.
     */
    private void bindUserInfo(JSONObject jUser) {
        imageLoader=ImageLoader.getInstance();

        userInfo.setAccesskey(jUser.optString("accessKey"));
        userInfo.setuId(jUser.optString("id"));
        userInfo.setUsername(jUser.optString("username"));
        userInfo.setMobile(jUser.optString("mobile"));
        userInfo.setHead_pic(jUser.optString("head_pic"));
        userInfo.setAlias_name(jUser.optString("alias_name"));
        userInfo.setFans_num(jUser.optInt("fans_num"));
        userInfo.setFocus_num(jUser.optInt("focus_num"));
        userInfo.setSex(jUser.optString("sex"));
        userInfo.setBirthday(jUser.optString("birthday"));
        userInfo.setSignature(jUser.optString("signature"));
        userInfo.setAge(jUser.optInt("age"));
        userInfo.setStar(jUser.optString("star"));
        userInfo.setHead_pic(jUser.optString("head_pic"));
        userInfo.head_pic_large=jUser.optString("head_pic_big");
        // huanxin_user
        userInfo.setHx_username(jUser.optString("hx_username"));
        userInfo.setSupercript(jUser.optString("superscript"));
        // A missing is_focus reads as false, so the card starts in the not-followed state.
        followed=jUser.optBoolean("is_focus");


        // When the shown profile has the same id as SuperPowerApplication.currentUser, its fans, focus,
        // superscript and alias values are pushed into the application state.
        if(SuperPowerApplication.currentUser!=null&&userInfo.getuId().equals(SuperPowerApplication.currentUser.getuId())){
            SuperPowerApplication.getInstance().updataFans(false,userInfo.getFans_num());
            SuperPowerApplication.getInstance().updataFocus(false,userInfo.getFocus_num());
            SuperPowerApplication.getInstance().updataScript(userInfo.getSupercript());
            SuperPowerApplication.getInstance().updataAliasName(userInfo.getAlias_name());
        }



        // This check compares the uid argument, while the block above compares the id returned by
        // the server. For the signed-in user's own profile, the follow and message area and its
        // divider are hidden.
        View feedArea=userCard.findViewById(R.id.feed_area);
        if(SuperPowerApplication.currentUser!=null&&uid.equals(SuperPowerApplication.currentUser.getuId())){
            feedArea.setVisibility(View.GONE);
            userCard.findViewById(R.id.iv_divider).setVisibility(View.GONE);
        }else{
            TextView tvFollow= (TextView) userCard.findViewById(R.id.tv_feed);
            TextView tvMsg= (TextView) userCard.findViewById(R.id.tv_msg);

            // The message button needs a signed-in user; the chat opens with the shown user's
            // username and hx_username.
            tvMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(SuperPowerApplication.currentUser!=null){
                        Intent intent=new Intent(activity,ChatActivity.class);
                        intent.putExtra("userName",userInfo.getUsername());
                        intent.putExtra("userId",userInfo.getHx_username());
                        startActivity(intent);
                    }else{
                        showPromptLogin();
                    }

                }
            });
            // Only the followed state is written here; when not followed, the button keeps the
            // text from its layout.
            if(followed){
                tvFollow.setText(SuperPowerApplication.getInstance().getString(R.string.already_followed));
            }

        }

        avatar= (CircleImageView) userCard.findViewById(R.id.iv_avatar);
        usernameView= (TextView) userCard.findViewById(R.id.tv_username);
        TextView textView= (TextView) userCard.findViewById(R.id.tv_userid);
        fansView= (TextView) userCard.findViewById(R.id.tv_fans);
        followsView = (TextView) userCard.findViewById(R.id.tv_follows);


        TextView signView= (TextView) userCard.findViewById(R.id.tv_user_desc);
        signView.setText(userInfo.getSignature());
        ageStarView= (TextView) userCard.findViewById(R.id.tv_old);

        //bind To Adapter
        listView.addHeaderView(userCard,null,false);
        // userCard has just been added as header before this adapter is set, which ListView on
        // older Android versions requires. Because it was added as not selectable, the card takes
        // position 0 but fires no item clicks.
        adapter=new GroupAdapter();
        listView.setAdapter(adapter);
        //now should show related information
        usernameView.setText(userInfo.getUsername());

        String prompt= SuperPowerApplication.getInstance().getString(R.string.id);
        textView.setText(prompt+userInfo.getuId());
        fansView.setText(SuperPowerApplication.getInstance().getString(R.string.fans,userInfo.getFans_num()));
        followsView.setText(SuperPowerApplication.getInstance().getString(R.string.follows,userInfo.getFocus_num()));
        // Builds text such as the formatted age, two spaces, then the star value.
        String result=SuperPowerApplication.getInstance().getString(R.string.age,userInfo.getAge())+"  "+userInfo.getStar();
        ageStarView.setText(result);

        followsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: network first, then SuperPowerApplication.currentUser, then loaded
                // user data. Only the first failing check shows a toast.
                if(!NetworkUtils.dataConnected(activity)){
                    ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
                }else if(SuperPowerApplication.currentUser==null){
                    ToastUtils.makeText(activity, "请登录！", Toast.LENGTH_SHORT).show();
                //关注
                }else if(userInfo!=null){
                    Intent intent=new Intent();
                    intent.setClass(activity, SuperRelateMeActivity.class);
                    intent.putExtra("uid",userInfo.getuId());
                    intent.putExtra("flag",followsFlag);
                    startActivity(intent);
                }
            }
        });
        // Runs the same three checks in the same order as the follows view, but opens the list
        // with fansFlag.
        fansView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.dataConnected(activity)){
                    ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
                }else if(SuperPowerApplication.currentUser==null){
                    ToastUtils.makeText(activity, "请登录！", Toast.LENGTH_SHORT).show();
                //粉丝
                }else if(userInfo!=null){
                    Intent intent=new Intent();
                    intent.setClass(activity, SuperRelateMeActivity.class);
                    intent.putExtra("uid",userInfo.getuId());
                    intent.putExtra("flag",fansFlag);
                    startActivity(intent);
                }
            }
        });


        //set listener
        avatar.showTail(true, SuperPowerApplication.getInstance().getResources().getColor(R.color.red));

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens when the response had no head_pic_big.
                if(!TextUtils.isEmpty(userInfo.head_pic_large)){
                    Intent intent =new Intent();
                    intent.setClass(getActivity(), AlbumDetailActivity.class);
                    ArrayList<String> urls=new ArrayList<String>();
                    // When the id matches SuperPowerApplication.currentUser, its head_pic_large is shown
                    // instead of the one from this response.
                    if(SuperPowerApplication.currentUser!=null&&SuperPowerApplication.currentUser.getuId().equals(userInfo.getuId())){
                        urls.add(SuperPowerApplication.currentUser.head_pic_large);
                    }else{
                        urls.add(userInfo.head_pic_large);
                    }
                    Log.d("sina","large pic:"+userInfo.head_pic_large);
                    // The viewer gets a one-entry list of remote URLs, with flag "1" and
                    // is_from_local set to false.
                    intent.putExtra("flag", "1");
                    intent.putExtra("is_from_local",false);
                    intent.putExtra("image_ids", urls);
                    startActivity(intent);
                }

            }
        });
        imageLoader.displayImage(userInfo.getHead_pic(),avatar);
        // The superscript image is loaded only when a URL came back. It is drawn onto the avatar
        // through setIcon, and a null bitmap is ignored.
        if(!TextUtils.isEmpty(userInfo.getSupercript())){
            imageLoader.loadImage(userInfo.getSupercript(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if(bitmap!=null){
                        avatar.setIcon(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // num ends up equal to getCount(), which is the group count. Because the header
                // takes index 0, the last group sits at that same adapter index. With 10 groups,
                // the last row is at 10, so lastVisibleIndex 10 matches and a page loads.
                int num=adapter.getCount()-1;
                num++;
                // A page loads only when scrolling has stopped, the last group is visible and
                // hasNext is true. The footer-count check also blocks a second request while one
                // is running, because the footer stays attached until its callback removes it.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&lastVisibleIndex==num&&hasNext&&listView.getFooterViewsCount()==0){
                    listView.addFooterView(footerView);

                    loadMoreGroups();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount=visibleItemCount;
                lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
            }
        });
    }


    /**
     * Missing keys read as empty strings or 0 through the opt getters, so a partial object still
     * yields a row.
     */
    private GroupInfo parseGroup(JSONObject jobj) {
        GroupInfo groupEditInfo=new GroupInfo();
        groupEditInfo.setId(jobj.optString("id"));
        groupEditInfo.setName(jobj.optString("name"));
        groupEditInfo.setPicture(jobj.optString("logo"));
        groupEditInfo.setIntro(jobj.optString("intro"));
        groupEditInfo.setMember_num(jobj.optInt("member_num"));

        //1代表加过
        groupEditInfo.type=jobj.optInt("type");
        groupEditInfo.setSupercript(jobj.optString("superscript"));



        return groupEditInfo;
    }

    /**
     * A malformed entry is skipped on its own and the rest of the array is still appended.
     */
    private void parseGroups(JSONArray jarr) {
        if(groups==null){
            groups=new ArrayList<GroupInfo>();
        }
        for(int i=0;i<jarr.length();i++){
            try {
                JSONObject jobj=jarr.getJSONObject(i);
                GroupInfo groupEditInfo=parseGroup(jobj);
                groups.add(groupEditInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only triggered while hasNext is true, so lastId already holds the cursor from the previous
     * response.
     */
    private void loadMoreGroups() {
        AsyncHttpClient httpClient=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        if(!TextUtils.isEmpty(uid)){
            params.put("uid", UrlUtils.encodeParams(uid));
        }
        if(SuperPowerApplication.currentUser!=null){
            params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        }
        params.put("limit",UrlUtils.encodeParams(String.valueOf(PAGE_SIZE)));
        params.put("last_id",UrlUtils.encodeParams(lastId));
        try {
            // The sign is computed from the base URL plus the query string form of the parameters
            // above. It is then added as its own parameter, so sign is not part of the text it
            // covers.
            String sign= UrlUtils.processEncodeUrl(ApiUrls.USER_GROUPS_URL+"&"+params);
            params.put("sign",sign);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url= ApiUrls.USER_GROUPS_URL;
        httpClient.post(url,params,new TextResponseHandler(){
            @Override
            public void onSuccess(String data) {
                if(!TextUtils.isEmpty(data)){
                    try {
                        JSONObject jObject=new JSONObject(data);
                        int flag=jObject.optInt("flag");
                        if(1==flag){
                            // A page without have_next sets hasNext to false and stops further
                            // loading; lastId keeps its old value.
                            hasNext=jObject.optBoolean("have_next");
                            if(hasNext){
                                lastId=jObject.optString("last_id");
                            }
                            listView.removeFooterView(footerView);
                            if(adapter!=null){
                                adapter.notifyDataSetChanged();
                            }

                            // New groups are appended after the existing ones, and the list is
                            // refreshed once they are in.
                            JSONArray jarr=jObject.getJSONArray("list");
                            parseGroups(jarr);
                            adapter.notifyDataSetChanged();


                        }else{
                            ToastUtils.makeText(SuperPowerApplication.getInstance(), jObject.optString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every success path, including empty bodies and JSON errors, so the
                // footer is always detached and the scroll listener can trigger again; onFailure
                // does the same.
                listView.removeFooterView(footerView);

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                listView.removeFooterView(footerView);

            }
        });
    }

    /**
     * Uses the dialog created in onAttach. This request has no last_id, so it always fetches the
     * first page along with the user object.
     */
    private void loadUserPage() {
        loadingDialog.show();
        AsyncHttpClient httpClient=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        if(!TextUtils.isEmpty(uid)){
            params.put("uid", UrlUtils.encodeParams(uid));
        }
        if(SuperPowerApplication.currentUser!=null){
            params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        }
        params.put("limit",UrlUtils.encodeParams(String.valueOf(PAGE_SIZE)));

        try {
            String sign= UrlUtils.processEncodeUrl(ApiUrls.USER_GROUPS_URL+"&"+params);
            params.put("sign",sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url= ApiUrls.USER_GROUPS_URL;
        httpClient.post(url,params,new TextResponseHandler(){
            @Override
            public void onSuccess(String data) {
                if(!TextUtils.isEmpty(data)){
                    try {
                        JSONObject jObject=new JSONObject(data);
                        int flag=jObject.optInt("flag");
                        if(1==flag){
                            //is_invite
                            boolean is_showInvite=jObject.optBoolean("can_invite",false);
                            //show invite
                            UserPageActivity userPageActivity= (UserPageActivity) getActivity();
                            // can_invite defaults to false and is passed to the host activity,
                            // which must be a UserPageActivity.
                            if(userPageActivity!=null){
                                userPageActivity.is_showInvite(is_showInvite);
                            }

                            hasNext=jObject.optBoolean("have_next");
                            if(hasNext){
                                lastId=jObject.optString("last_id");
                            }

                            // userInfo is created before the groups are parsed and the card is
                            // bound, because bindUserInfo writes into it and getView reads its
                            // alias name. If "list" or "user" is missing, getJSON* throws, and the
                            // card and adapter are never set up.
                            userInfo=new CurrentUser();
                            //first should bind groups
                            //second bind information
                            JSONArray jarr=jObject.getJSONArray("list");
                            parseGroups(jarr);
                            JSONObject jUser=jObject.getJSONObject("user");
                            //bind
                            bindUserInfo(jUser);


                        }else{
                            ToastUtils.makeText(SuperPowerApplication.getInstance(), jObject.optString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog is dismissed for every success outcome, and onFailure dismisses it on
                // network errors.
                loadingDialog.dismiss();

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loadingDialog.dismiss();

            }
        });
    }

    /**
     * Serves rows from the shared groups list. Its positions do not include the header, which
     * ListView offsets by one on its own.
     */
    class GroupAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position within groups and is not a server id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GroupInfo groupEditInfo=groups.get(position);
            GroupViewHolder groupViewHolder;
            // Rows are reused through the view holder stored as the view's tag, so findViewById
            // runs only when a row is first inflated.
            if(convertView==null){
                groupViewHolder=new GroupViewHolder();
                convertView= LayoutInflater.from(SuperPowerApplication.getInstance()).inflate(R.layout.group_item,null);
                groupViewHolder.nameView= (TextView) convertView.findViewById(R.id.tv_group_name);
                groupViewHolder.numView= (TextView) convertView.findViewById(R.id.tv_num);
                groupViewHolder.titleView= (TextView) convertView.findViewById(R.id.tv_title);
                groupViewHolder.icon= (CircleImageView) convertView.findViewById(R.id.iv_group);
                groupViewHolder.aliasView= (TextView) convertView.findViewById(R.id.tv_alias);
                convertView.setTag(groupViewHolder);
            }else{
                groupViewHolder= (GroupViewHolder) convertView.getTag();
            }
            // Type 1, a joined group, shows a red joined title and the shown user's alias_name.
            // Any other type shows the looked title in black and the group's intro after a fixed
            // label.
            if(groupEditInfo.type==1){
                groupViewHolder.titleView.setText(SuperPowerApplication.getInstance().getString(R.string.joined_group));
                groupViewHolder.titleView.setTextColor(SuperPowerApplication.getInstance().getResources().getColor(R.color.red));
                String alias= SuperPowerApplication.getInstance().getString(R.string.alias,userInfo.getAlias_name());
                groupViewHolder.aliasView.setText(alias);
            }else{
                groupViewHolder.titleView.setText(SuperPowerApplication.getInstance().getString(R.string.looked_group));
                groupViewHolder.titleView.setTextColor(SuperPowerApplication.getInstance().getResources().getColor(R.color.magazine_text_black));
                String intro="简介："+ groupEditInfo.getIntro();
                groupViewHolder.aliasView.setText(intro);
            }
            groupViewHolder.icon.showTail(true, SuperPowerApplication.getInstance().getResources().getColor(R.color.red));
            groupViewHolder.nameView.setText(groupEditInfo.getName());
            groupViewHolder.numView.setText(SuperPowerApplication.getInstance().getString(R.string.people_num,groupEditInfo.getMember_num()));

            imageLoader.displayImage(groupEditInfo.getPicture(),groupViewHolder.icon);

            final CircleImageView iv=groupViewHolder.icon;
            // The superscript is requested for every row, even when its URL is empty, and the
            // result is passed to setIcon without a null check.
            imageLoader.loadImage(groupEditInfo.getSupercript(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    iv.setIcon(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });



            return convertView;
        }
    }

    /**
     * Caches one row's views as the row's tag so getView can refill a reused row without looking
     * them up again.
     */
    class GroupViewHolder{
        TextView titleView,nameView,numView,aliasView;
        CircleImageView icon;
    }



    /**
     * Returns quietly until bindUserInfo has run, because the image loader and the card views are
     * set only there. The card text is then refreshed from SuperPowerApplication.currentUser.
     */
    public void refreshUserInfo() {

        if(SuperPowerApplication.currentUser==null||imageLoader==null||avatar==null||usernameView==null||ageStarView==null){
            return;
        }
        // Only the avatar, name, signature and age/star text are refreshed, all from
        // SuperPowerApplication.currentUser rather than userInfo. The fan and follow counts, the
        // id and the follow state keep the values set by bindUserInfo.
        imageLoader.displayImage(SuperPowerApplication.currentUser.getHead_pic(),avatar);
        usernameView.setText(SuperPowerApplication.currentUser.getUsername());
        TextView signView= (TextView) userCard.findViewById(R.id.tv_user_desc);
        signView.setText(SuperPowerApplication.currentUser.getSignature());
        String result=SuperPowerApplication.getInstance().getString(R.string.age,SuperPowerApplication.currentUser.getAge())+"  "+SuperPowerApplication.currentUser.getStar();
        ageStarView.setText(result);

    }
}
