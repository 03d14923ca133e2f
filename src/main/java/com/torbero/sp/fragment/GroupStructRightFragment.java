/*
 * Shows one department of a group (header with name, member count and intro, a member list, and an
 * optional add-member footer) and handles every action on it: switching departments, delete mode,
 * adding members, removing members, quitting, editing, and dismissing the whole group. Department
 * data comes from a signed GET request; each successful load is snapshotted into departmentMap,
 * keyed by department id, so switching back to a department already seen restores it without a
 * network call. The plain fields (flags, name, intro, memberList and so on) always describe the
 * department on screen, and every change to them is written back into that department's cached
 * DepartmentItem. Results from the edit and member-selection screens return through
 * onActivityResult, told apart by a "flag" extra. EventBus links the fragment to the rest of the
 * app: it posts tag 130 after each load, reloads on tag 131, and posts tags 132 and 22222222 after
 * a group is dismissed.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.DepartmentItem;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.OnGetGroupStructRightResultListener;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.superpower.CreateNewGroupDepartment;
import com.torbero.superpower.GroupDepartMemberCardActivity;
import com.torbero.superpower.GroupStructActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SelectOrganizationMemberActivity;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.SuperPowerLogin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTransitions;
import unnamed.ApiUrls;
import de.greenrobot.event.EventBus;
import unnamed.GroupDepartPopupWindow;
import unnamed.GroupMemberAdapter;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

/**
 * Implements OnGetGroupStructRightResultListener so onGetRightResult can hand it a department id
 * to show, and the adapter's delete listener so onDeleteClick receives the row whose delete
 * control was tapped.
 */
public class GroupStructRightFragment extends Fragment implements OnGetGroupStructRightResultListener,
        GroupMemberAdapter.DeleteClickListener {

    /**
     * The edit screen and the member-selection screen share this request code, so onActivityResult
     * tells their results apart by the "flag" extra rather than by request code.
     */
    public static final int REQUEST_CODE = 1212;

    private View rootView;

    private LayoutInflater layoutInflater;

    private GroupStructActivity activity;

    private ListView memberListView;

    private GroupMemberAdapter memberAdapter;

    private List<SimpleUser> memberList;

    private LoadingDialog loadingDialog;

    //列表头部
    private View headerView;

    private TextView departNameText;  //group_depart_name

    private TextView departNumText;  //group_depart_num

    private TextView departIntroText;//group_depart_intro

    private ImageView departSetImage;//group_struct_set

    private View footerView;//添加成员

    private TextView addIntroText;

    /**
     * Public so code outside the fragment can read whether the list is in delete mode. It is
     * passed to the adapter on every setData call and mirrored into the current department's
     * cached item.
     */
    public boolean isCanDelete = false;

    private String groupId;//群id

    private String departmentId; //部门id

    /**
     * Only the department that entered delete mode is tracked, so onGetRightResult can clear its
     * cached delete flag once a different department is shown. It is reset to "" after that.
     */
    private String previousDepartmentId;//上一次处于删除状态的部门id

    private String departmentName;//部门名称

    /**
     * Kept locally and changed by plus or minus on add and remove, so the header count updates
     * without reloading from the server.
     */
    private int memberNum;//部门人数

    private String addMemberStr;//底部添加成员文字

    private String departmentIntro;//部门介绍

    private String departmentType;//部门类型

    private boolean addDepartment = false;//是否可添加部门

    private boolean showSet = false;//是否显示设置部门按钮

    private boolean addMember = false;//是否显示添加成员按钮

    private boolean setDepartment = false;//是否显示设置部门

    private boolean quitDepartment = false;//是否显示退出部门

    /**
     * One listener serves both the header's settings icon and the popup's buttons, because the
     * popup is built with this same listener. The switch on view id tells them apart. The popup
     * cases assume departSetPopup already exists, which holds because those buttons can only be
     * clicked after the icon created it.
     */
    View.OnClickListener setClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_struct_set:
                    if (departSetPopup == null) {
                        departSetPopup = new GroupDepartPopupWindow(activity, setClickListener);
                    }
                    // Refreshed before every show so the popup's buttons match the department
                    // currently displayed, not the one it was first built for.
                    departSetPopup.check_show_button(setDepartment, addMember, quitDepartment, departmentType);

                    // The negative y offset lifts the dropdown 10dp so it overlaps the icon
                    // slightly.
                    departSetPopup.showAsDropDown(departSetImage, 0, -ScreenUtils.dip2px(activity, 10.0F));
                    break;
                case R.id.group_depart_set://设置部门

                    departSetPopup.dismiss();

                    // For type "2" the same menu entry dismisses the whole group, with two
                    // confirmation dialogs. Every other type opens the edit screen.
                    if ("2".equals(departmentType)) {
                        dismissGroup();
                    } else {
                        editDepartment();
                    }

                    break;
                case R.id.group_depart_delete_meb: //删除成员

                    departSetPopup.dismiss();

                    // Type "1" needs more than one member before delete mode is allowed; for
                    // example a list of exactly one member gives the "nothing to delete" toast.
                    // Other types only need a non-empty list.
                    if ("1".equals(departmentType)) {
                        if (memberList == null || memberList.size() == 1) {
                            ToastUtils.showShortToast(activity, "没有成员可删除！");
                            return;
                        }
                    } else {
                        if (memberList == null || memberList.size() == 0) {
                            ToastUtils.showShortToast(activity, "没有成员可删除！");
                            return;
                        }
                    }

                    enterDeleteState();

                    break;

                case R.id.group_depart_exit://退出部门

                    departSetPopup.dismiss();

                    if (!NetworkUtils.dataConnected(activity)) {
                        ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
                        return;
                    }

                    if (SuperPowerApplication.currentUser == null) {

                        showLoginDialog(10);

                        return;
                    }
                    // Quitting reuses the remove-member flow with a SimpleUser holding only the
                    // current user's id. is_yourself is forced true, so on success the cache entry
                    // is dropped and the department reloads.
                    SimpleUser simpleUser = new SimpleUser();
                    simpleUser.setId(SuperPowerApplication.currentUser.getuId());
                    showRemoveDialog(simpleUser, quitDepartmentTip, true);

                    break;
                default:
                    break;
            }

        }
    };


    private String removeMemberTip = "(`･ω･´)确定要将成员移出部门？";

    private String quitDepartmentTip = "(`･ω･´)确定要退出该部门吗？";

    /**
     * Tapping a member in your own group opens the member card. For any other group, a CurrentUser
     * is built from the row's fields and the personal page opens with a transition from the tapped
     * view. groupId must be set, which onActivityCreated does, before any tap.
     */
    GroupMemberAdapter.ItemCheckListener itemCheckListener = new GroupMemberAdapter.ItemCheckListener() {

        @Override
        public void onItemChecked(final SimpleUser simpleUser, View fromView) {
            if (!NetworkUtils.dataConnected(activity)) {
                ToastUtils.showShortToast(activity, R.string.no_network);
                return;
            }

            if (simpleUser != null) {
                Intent intent = new Intent();
                if (SuperPowerApplication.currentUser != null) {
                    GroupInfo group = SuperPowerApplication.currentUser.getGroup();
                    // Matches when the group on screen is the logged-in user's own group.
                    if (group != null && groupId.equals(group.getId())) {
                        intent.setClass(activity, GroupDepartMemberCardActivity.class);
                        intent.putExtra("group_id", simpleUser.getGroup_id());
                        intent.putExtra("uid", simpleUser.getId());
                        activity.startActivity(intent);
                        return;
                    }
                }

                CurrentUser user = new CurrentUser();
                user.setHx_username(simpleUser.getHx_username());
                user.setSupercript(simpleUser.getSuperscript());
                user.setuId(simpleUser.getId());
                user.setUsername(simpleUser.getUsername());
                user.setHead_pic(simpleUser.getHead_pic());
                user.setHead_pic_large(simpleUser.getHead_pic_big());
                intent.putExtra("user_flag", user);
                ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, fromView);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Casts to GroupStructActivity, so the fragment can only be hosted by that activity; its
        // groupId field is read later.
        activity = (GroupStructActivity) getActivity();
        layoutInflater = LayoutInflater.from(activity);
        loadingDialog = new LoadingDialog(activity);

        // Registration happens once, on the first onCreateView. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The view tree and departmentMap are created once and kept across view recreation, so the
        // cache outlives the view. departmentMap is created here rather than in onActivityCreated
        // so it exists before any load.
        if (rootView == null) {

            departmentMap = new HashMap<String, DepartmentItem>();

            rootView = layoutInflater.inflate(R.layout.fragment_group_struct_right, null);
            initHeaderAndFooter();
            initListView(rootView);
            initListeners();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initial state is set only on first creation, except groupId. On a restore, departmentId and the
        // cache are not read again here.
        groupId = activity.groupId;
        if (savedInstanceState == null) {

            // The first department comes from the "result" argument. It is loaded only when
            // nothing is cached yet.
            departmentId = getArguments().getString("result");


            if (departmentMap == null || departmentMap.size() == 0) {
                loadDepartment();
            }
        }
    }

    private void initHeaderAndFooter() {
        headerView = layoutInflater.inflate(R.layout.group_depart_right_header, null);
        departNameText = (TextView) headerView.findViewById(R.id.group_depart_name);
        departNumText = (TextView) headerView.findViewById(R.id.group_depart_num);
        departIntroText = (TextView) headerView.findViewById(R.id.group_depart_intro);
        departSetImage = (ImageView) headerView.findViewById(R.id.group_struct_set);


        footerView = layoutInflater.inflate(R.layout.group_depart_right_bottom, null);
        addIntroText = (TextView) footerView.findViewById(R.id.add_intro);
        // The footer stays hidden until showDepartInfo shows it because the server allowed adding
        // members.
        footerView.setVisibility(View.GONE);

    }

    private void initListView(View view) {
        memberListView = (ListView) view.findViewById(R.id.group_struct_right);
        // Header and footer are added before setAdapter, because older ListView versions reject
        // addHeaderView after an adapter is set.
        memberListView.addHeaderView(headerView);
        memberListView.addFooterView(footerView);
        memberAdapter = new GroupMemberAdapter(activity);
        memberListView.setAdapter(memberAdapter);

    }

    private void initListeners() {
        memberAdapter.setOnDeleteClickListener(this);
        memberAdapter.setOnItemCheckListener(itemCheckListener);

        departSetImage.setOnClickListener(setClickListener);

        // The footer is only visible after showDepartInfo has run, and by then departmentType has
        // been set by parseDepartInfo or restoreFromItem. That is why the equals call here has a
        // value to work on. Type "1" sends selection type 1; any other type sends 2.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.dataConnected(activity)) {
                    ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
                } else {
                    selectMembers(departmentType.equals("1") ? 1 : 2);

                }
            }
        });

    }

    /**
     * 设置成员部门可以删除成员
     */
    private void enterDeleteState() {
        // Delete mode is stored both in the field and in the cached item, so leaving this
        // department and coming back keeps it until onGetRightResult clears it.
        isCanDelete = true;

        DepartmentItem item = departmentMap.get(departmentId);

        if (item != null) {
            item.setIs_can_delete(isCanDelete);
            previousDepartmentId = departmentId;
        }

        memberAdapter.setData(memberList, isCanDelete, departmentType);
    }

    private void selectMembers(int type) {
        Intent intent = new Intent();
        intent.setClass(activity, SelectOrganizationMemberActivity.class);
        intent.putExtra("department_id", departmentId);
        intent.putExtra("type", type);
        // Started from the fragment, not the activity, so the result comes back to this fragment's
        // onActivityResult with REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }


    private void editDepartment() {
        Intent intent = new Intent();
        intent.setClass(activity, CreateNewGroupDepartment.class);
        intent.putExtra("depart_flag", "edit_depart");
        intent.putExtra("department_id", departmentId);
        // The show_quit_depart extra carries the addDepartment flag.
        intent.putExtra("show_quit_depart", addDepartment);
        intent.putExtra("department_name", departmentName);
        intent.putExtra("department_intro", departmentIntro);
        startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * Builds the query by appending "&name=value" pairs to the DEPARTMENT_INFO base: group and
     * department ids only when non-empty, sensor data, and Luid when logged in. The sign is
     * computed over everything appended so far and added last, so any new parameter must be added
     * before the sign step or it is left out of the signature. If encoding fails, the request is
     * sent without a sign.
     */
    private void loadDepartment() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
            return;
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();

        StringBuilder sb = new StringBuilder();

        sb.append(ApiUrls.DEPARTMENT_INFO);

        if (!TextUtils.isEmpty(groupId)) {
            sb.append("&group_id=").append(UrlUtils.encodeParams(groupId));
        }

        if (!TextUtils.isEmpty(departmentId)) {
            sb.append("&department_id=").append(UrlUtils.encodeParams(departmentId));
        }

        sb.append(UrlUtils.getSensorData(activity));

        if (SuperPowerApplication.currentUser != null) {
            sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        }

        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(UrlUtils.encodeParams(sign));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The loading dialog is shown in onStart and dismissed on every onSuccess path. A flag
        // other than 1 leaves the current fields and cache untouched.
        httpClient.get(sb.toString(), new TextResponseHandler() {


            @Override
            public void onStart() {
                loadingDialog.show();
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                if (TextUtils.isEmpty(result)) {
                    loadingDialog.dismiss();
                    return;
                }

                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (1 == resultJson.optInt("flag")) {
                        // Order matters: parseDepartInfo sets the flags, name and type and redraws
                        // the header, and cacheDepartment then snapshots those same fields.
                        // Caching first would store the previous department's values.
                        parseDepartInfo(resultJson);
                        List<SimpleUser> simpleUsers = parseDepartUsers(resultJson);
                        // parseDepartUsers returns null for a missing or empty list. Replacing
                        // null with an empty list lets later addAll and remove calls work on
                        // memberList.
                        if (simpleUsers == null) {
                            memberList = new ArrayList<SimpleUser>();
                        } else {
                            memberList = simpleUsers;
                        }

                        cacheDepartment();

                        // The tag is posted after caching, carrying the department id just loaded.
                        EventBus.getDefault().post(new ViewTag(130, departmentId));

                        memberAdapter.setData(memberList, isCanDelete, departmentType);

                    }
                    loadingDialog.dismiss();
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Snapshots every current field into a new DepartmentItem and replaces any entry under
     * departmentId. It also resets delete mode, so a freshly loaded department always starts out
     * of delete mode.
     */
    private void cacheDepartment() {
        DepartmentItem item = new DepartmentItem();

        isCanDelete = false;  //刚进来不可删除用户

        item.setId(departmentId);
        item.setAdd_department(addDepartment);
        item.setAdd_member(addMember);
        item.setAdd_member_str(addMemberStr);
        item.setIntro(departmentIntro);
        item.setMember_num(memberNum);
        item.setName(departmentName);
        item.setShow_set(showSet);
        item.setSet_department(setDepartment);
        item.setQuit_department(quitDepartment);
        item.setUsers_list(memberList);
        item.setType(departmentType);
        item.setIs_can_delete(isCanDelete);
        departmentMap.put(departmentId, item);
    }

    /**
     * The exact inverse of cacheDepartment, including the delete flag. This lets a department
     * re-enter its stored delete mode when shown again from the cache.
     */
    private void restoreFromItem(DepartmentItem item) {
        departmentId = item.getId();
        addDepartment = item.isAdd_department();
        addMember = item.isAdd_member();
        addMemberStr = item.getAdd_member_str();
        departmentIntro = item.getIntro();
        memberNum = item.getMember_num();
        departmentName = item.getName();
        showSet = item.isShow_set();
        setDepartment = item.isSet_department();
        quitDepartment = item.isQuit_department();
        memberList = item.getUsers_list();
        departmentType = item.getType();
        isCanDelete = item.isIs_can_delete();
    }

    /**
     * optBoolean defaults to false, so a missing key hides the matching control. optString gives
     * "" and optInt gives 0 for missing keys, so the header shows an empty name or a count of 0
     * rather than failing.
     */
    private void parseDepartInfo(JSONObject json) {
        addDepartment = json.optBoolean("add_department", false);
        showSet = json.optBoolean("show_set", false);
        addMember = json.optBoolean("add_member", false);
        setDepartment = json.optBoolean("set_department", false);
        quitDepartment = json.optBoolean("quit_department", false);
        departmentName = json.optString("name");
        memberNum = json.optInt("member_num");
        addMemberStr = json.optString("add_member_str");
        departmentIntro = json.optString("intro");
        departmentType = json.optString("type");

        showDepartInfo();

    }

    /**
     * Redraws the header and footer from the fields alone. It is shared by fresh loads and cache
     * restores, so both render the same way.
     */
    private void showDepartInfo() {
        departNameText.setText(departmentName);
        departNumText.setText("人数: " + memberNum);

        // An empty intro hides the intro line completely instead of showing the "简介: " label with
        // nothing after it.
        if (!TextUtils.isEmpty(departmentIntro)) {
            departIntroText.setVisibility(View.VISIBLE);
            departIntroText.setText("简介: " + departmentIntro);
        } else {
            departIntroText.setVisibility(View.GONE);
        }



        if (showSet) {
            departSetImage.setVisibility(View.VISIBLE);
        } else {
            departSetImage.setVisibility(View.GONE);
        }

        addIntroText.setText(addMemberStr);
        if (addMember) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }


    }

    /**
     * Returns null rather than an empty list when the JSON is empty or "list" is missing or empty.
     * Array entries that are null or have no keys are skipped, so the result can be shorter than
     * the array.
     */
    private List<SimpleUser> parseDepartUsers(JSONObject json) {
        List<SimpleUser> temp_usersList = null;
        if (json == null || json.length() == 0) {
            return temp_usersList;
        }

        JSONArray arr = json.optJSONArray("list");
        if (arr == null || arr.length() == 0) {
            return temp_usersList;
        } else {
            temp_usersList = new ArrayList<SimpleUser>();
        }

        int length = arr.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null || obj.length() <= 0) {
                continue;
            }

            SimpleUser user = new SimpleUser();
            user.setId(obj.optString("id"));
            user.setUsername(obj.optString("username"));
            user.setHead_pic(obj.optString("head_pic"));
            user.setHx_username(obj.optString("hx_username"));
            user.setAlias_name(obj.optString("alias_name"));
            user.setSignature(obj.optString("signature"));
            user.setGroup_id(obj.optString("group_id"));
            user.setSuperscript(obj.optString("superscript"));
            user.setGroup_role(obj.optString("group_role"));
            user.setIs_group_owner(obj.optBoolean("is_group_owner", false));
            user.setIs_group_manager(obj.optBoolean("is_group_manager", false));
            user.setHead_pic_big(obj.optString("head_pic_big"));

            JSONArray alias_arr = obj.optJSONArray("alias_name_arr");

            // The alias list is set only when the array has items; otherwise the user's alias list
            // is never set.
            if (alias_arr != null && alias_arr.length() > 0) {
                List<String> user_alias = new ArrayList<String>();
                for (int j = 0; j < alias_arr.length(); j++) {
                    user_alias.add(alias_arr.optString(j));
                }
                user.setAlias_name_list(user_alias);
            }

            temp_usersList.add(user);
        }

        return temp_usersList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login screen uses request code 10, which fails this check, so returning from login
        // changes nothing here.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            if (data == null) return;

            int flag = data.getIntExtra("flag", 0);

            switch (flag) {
                case 1://修改部门名称和介绍后
                    updateDepartInfo(data.getStringExtra("depart_name"), data.getStringExtra("depart_intro"));
                    break;
                case 2:
                    // Flag 2 removes the current department's cache entry without reloading, so
                    // the next time it is selected it is fetched from the server again.
                    if (departmentMap != null) {
                        departmentMap.remove(departmentId);
                    }
                    break;
                case 3://选择部门人员后回来
                    onMembersSelected(data);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Only acts when the current department is cached. The count grows by the number picked; for
     * example 5 members plus 2 selected gives 7. The new members are appended to memberList, and
     * delete mode is turned off.
     */
    private void onMembersSelected(Intent data) {
        ArrayList<SimpleUser> mSelectedMembers = (ArrayList<SimpleUser>) data.getSerializableExtra("selected_member");

        DepartmentItem item = departmentMap.get(departmentId);

        if (mSelectedMembers != null && item != null) {
            memberNum = memberNum + mSelectedMembers.size();

            departNumText.setText("人数: " + memberNum);

            item.setMember_num(memberNum);

            memberList.addAll(mSelectedMembers);

            item.setUsers_list(memberList);

            isCanDelete = false;

            item.setIs_can_delete(isCanDelete);

            memberAdapter.setData(memberList, isCanDelete, departmentType);

            // Runs after the list update so the quit option is re-enabled in the cache when the
            // current user added themselves.
            checkSelfSelected(mSelectedMembers, item);
        }
    }

    /**
     * 判断当前用户是否被添加进部门
     *
     * @param mSelectedMembers
     * @param item
     */
    private void checkSelfSelected(ArrayList<SimpleUser> mSelectedMembers, DepartmentItem item) {
        if (SuperPowerApplication.currentUser == null) {
            return;
        }

        for (SimpleUser user : mSelectedMembers) {

            // Stops at the first match. One match is enough to turn on the quit option.
            if (SuperPowerApplication.currentUser.getuId().equals(user.getId())) {
                quitDepartment = true;
                item.setQuit_department(quitDepartment);
                break;
            }
        }
    }

    private void updateDepartInfo(String name, String intro) {
        // If the current department is not cached, the fields and header are still updated; only
        // the cache write is skipped.
        if (departmentMap == null) return;

        DepartmentItem item = departmentMap.get(departmentId);

        if (item != null) {
            item.setName(name);
            item.setIntro(intro);
        }

        departmentName = name;
        departmentIntro = intro;

        departNameText.setText(departmentName);

        if (!TextUtils.isEmpty(departmentIntro)) {
            departIntroText.setVisibility(View.VISIBLE);
            departIntroText.setText("简介: " + departmentIntro);
        } else {
            departIntroText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onGetRightResult(String result) {
        // departmentId changes before the branch, so both a fresh load and a cache restore work on
        // the new id.
        departmentId = result;

        if (departmentMap == null || departmentMap.size() == 0) {
            loadDepartment();
        } else {
            DepartmentItem item = departmentMap.get(result);
            if (item == null) {
                loadDepartment();
            } else {
                showDepartment(item);
            }

        }

        // 切换部门后，之前部门退出删除状态
        if (!TextUtils.isEmpty(previousDepartmentId) && !departmentId.equals(previousDepartmentId)) {
            DepartmentItem pre_item = departmentMap.get(previousDepartmentId);
            if (pre_item != null) {
                pre_item.setIs_can_delete(false);
                previousDepartmentId = "";
            }
        }

    }

    /**
     * Restores the fields first, because both showDepartInfo and setData read them.
     */
    private void showDepartment(DepartmentItem item) {
        restoreFromItem(item);
        showDepartInfo();
        memberAdapter.setData(memberList, isCanDelete, departmentType);
    }

    @Override
    public void onDeleteClick(SimpleUser simpleUser) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
            return;
        }

        if (SuperPowerApplication.currentUser == null) {
            showLoginDialog(10);
            return;
        }

        if (simpleUser == null) {
            return;
        }

        // Compares the tapped row's id with the logged-in user's id, so removing yourself from the
        // list follows the same reload path as quitting.
        boolean is_yourself = simpleUser.getId().equals(SuperPowerApplication.currentUser.getuId());

        showRemoveDialog(simpleUser, removeMemberTip, is_yourself);
    }

    /**
     * Confirming runs removeMember. Cancelling leaves all state unchanged.
     */
    private void showRemoveDialog(final SimpleUser simpleUser, String str, final boolean is_yourself) {
        TipDialog dialog = new TipDialog(activity);

        dialog.setTip(str);
        dialog.setCancelBtnText("取消");
        dialog.setConfrimBtnText("确定");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

            @Override
            public void onConfrim() {
                removeMember(simpleUser, is_yourself);
            }

        });

        dialog.show();
    }

    /**
     * The group_id sent comes from the logged-in user's own group, not from groupId. uids is the
     * single id of the member being removed. As in loadDepartment, the sign covers only the
     * parameters appended before it.
     */
    private void removeMember(final SimpleUser simpleUser, final boolean is_yourself) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
            return;
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();

        StringBuilder sb = new StringBuilder();

        sb.append(ApiUrls.DEPARTMENT_REMOVE_MEMBER);

        if (SuperPowerApplication.currentUser != null) {
            sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
            if (SuperPowerApplication.currentUser.getGroup() != null) {
                sb.append("&group_id=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
            }
        }

        if (!TextUtils.isEmpty(departmentId)) {
            sb.append("&department_id=").append(UrlUtils.encodeParams(departmentId));
        }

        if (!TextUtils.isEmpty(simpleUser.getId())) {
            sb.append("&uids=").append(UrlUtils.encodeParams(simpleUser.getId()));
        }

        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(UrlUtils.encodeParams(sign));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpClient.get(sb.toString(), new TextResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (TextUtils.isEmpty(result)) {
                    loadingDialog.dismiss();
                    return;
                }

                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (1 == resultJson.optInt("flag")) {
                        // The local list and count change only when the server returns flag 1. The
                        // loading dialog is dismissed whether or not the JSON parses.
                        onMemberRemoved(simpleUser, is_yourself);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Removing yourself drops the cache entry and reloads, so the flags the server returns (quit
     * option, add rights) are fetched fresh. For anyone else the list is edited locally and the
     * count drops by one, for example 7 to 6. Delete mode stays on, so further members can be
     * removed.
     */
    private void onMemberRemoved(SimpleUser simpleUser, boolean is_yourself) {
        if (is_yourself) {
            departmentMap.remove(departmentId);
            loadDepartment();
        } else {
            if (memberList != null && SuperPowerApplication.currentUser != null) {
                if (SuperPowerApplication.currentUser.getuId().equals(simpleUser.getId())) {
                    // When the id is the current user's, the entry is found by id and the quit
                    // option is turned off. Otherwise the member is removed from the list by
                    // object equality.
                    removeUserById(simpleUser);
                    quitDepartment = false;
                } else {
                    memberList.remove(simpleUser);
                }

                memberNum = memberNum - 1;
                DepartmentItem item = departmentMap.get(departmentId);
                if (item != null) {
                    item.setUsers_list(memberList);
                    item.setMember_num(memberNum);
                    item.setQuit_department(quitDepartment);
                }

                departNumText.setText("人数：" + memberNum);

                memberAdapter.setData(memberList, isCanDelete, departmentType);
            }
        }
    }

    private void removeUserById(SimpleUser simpleUser) {
        // Breaking right after the remove ends the for-each loop before its iterator moves on.
        // Continuing after changing the list would throw ConcurrentModificationException. Only the
        // first entry with a matching id is removed.
        for (SimpleUser suser : memberList) {
            if (simpleUser.getId().equals(suser.getId())) {
                memberList.remove(suser);
                break;
            }
        }
    }

    /**
     * code is the request code for the login screen. Every caller passes 10, which
     * onActivityResult ignores.
     */
    private void showLoginDialog(final int code) {
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip("您还没有登录哦~请先登录...");
        dialog.setCancelBtnText("我再看看");
        dialog.setConfrimBtnText("立即登录");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

            @Override
            public void onConfrim() {
                Intent intent = new Intent();
                intent.setClass(activity, SuperPowerLogin.class);
                startActivityForResult(intent, code);
            }

        });
        dialog.show();
    }

    /**
     * Public entry point for leaving delete mode. It only acts when the current department is
     * cached, and it leaves previousDepartmentId unchanged.
     */
    public void exit_delete_state() {
        if (departmentMap == null) return;

        DepartmentItem item = departmentMap.get(departmentId);

        if (item != null) {
            isCanDelete = false;
            item.setIs_can_delete(isCanDelete);
            memberAdapter.setData(memberList, isCanDelete, departmentType);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreateView, so the fragment stops receiving events
        // after destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Greenrobot EventBus delivers onEventMainThread on the UI thread, so the view updates made
     * during the reload run there. Tag 131 drops every cached department and reloads only the
     * current one.
     */
    public void onEventMainThread(ViewTag event) {
        switch (event.tag) {
            case 131:
                departmentMap.clear();
                loadDepartment();
                break;
            default:
                break;
        }

    }

    /**
     * Checks network and login before the first of two confirmation dialogs, so neither dialog
     * appears when the request could not be sent.
     */
    private void dismissGroup() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
            return;
        }

        if (SuperPowerApplication.currentUser == null) {

            showLoginDialog(10);

            return;
        }


        showDismissDialog("(/ﾟДﾟ)/你真的想解散社团吗？");

    }

    /**
     * First confirmation. Confirming opens the second dialog rather than sending the request.
     */
    protected void showDismissDialog(String tip_top) {
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip(tip_top);
        dialog.setCancelBtnText("再想想");
        dialog.setConfrimBtnText("我要解散");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

            @Override
            public void onConfrim() {
                showDismissConfirmDialog("(,,•́ . •̀,,)真的就这么解散了吗？");
            }

        });
        dialog.show();
    }


    /**
     * Second confirmation. Only this one calls requestDismissGroup.
     */
    protected void showDismissConfirmDialog(String tip_top) {
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip(tip_top);
        dialog.setCancelBtnText("再想想");
        dialog.setConfrimBtnText("我要解散");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

            @Override
            public void onConfrim() {
                requestDismissGroup();
            }

        });
        dialog.show();
    }


    /**
     * Login and group membership are checked again here, because the state may have changed while
     * the dialogs were open. id, uid, Luid and accesskey are appended only when non-empty, and the
     * sign is computed over the URL as built up to that point.
     */
    private void requestDismissGroup() {

        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.makeText(activity, R.string.no_network, 1).show();
            return;
        }
        AsyncHttpClient asyncHttp = new AsyncHttpClient();

        String temp_url = ApiUrls.DISMISS_GROUP;

        if (SuperPowerApplication.currentUser == null) {
            ToastUtils.makeText(activity, "请重新登录", 1).show();
            return;
        } else if (!SuperPowerApplication.currentUser.isHave_group()) {
            ToastUtils.makeText(activity, "你已经不在该团", 1).show();
            return;
        } else {
            GroupInfo group = SuperPowerApplication.currentUser.getGroup();
            if (group != null) {
                if (!TextUtils.isEmpty(group.getId())) {
                    temp_url = temp_url + "&id=" + UrlUtils.encodeParams(group.getId());
                }

                if (!TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())) {
                    temp_url = temp_url + "&uid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
                    temp_url = temp_url + "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
                }

                if (!TextUtils.isEmpty(SuperPowerApplication.currentUser.getAccesskey())) {
                    temp_url = temp_url + "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
                }

            }
        }
        try {
            temp_url = temp_url + "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Unlike the other requests, the loading dialog is shown before the call starts rather
        // than in onStart.
        loadingDialog.show();
        asyncHttp.get(temp_url, new TextResponseHandler() {

            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if (arg0 != null) {
                    try {
                        if (arg0.equals("")) {
                            loadingDialog.dismiss();
                            return;
                        }
                        JSONObject json = new JSONObject(arg0);

                        // The flag is read as a string here; optString renders a numeric 1 as "1",
                        // so this matches the numeric checks in the other handlers. The server's
                        // msg is shown whether or not the dismissal succeeded.
                        if (json.optString("flag").equals("1")) {
                            onGroupDismissed();
                        }

                        ToastUtils.makeText(activity, json.optString("msg"), 0).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    loadingDialog.dismiss();
                }

            }
        });

    }

    /**
     * Removes the user's three push tags for this group (user, group member, group id), clears the
     * group from the application's current user, and then posts tags 132 and 22222222. Tag removal
     * needs the group, so it runs before clearUserGroup.
     */
    private void onGroupDismissed() {
        if (SuperPowerApplication.currentUser != null) {
            GroupInfo group = SuperPowerApplication.currentUser.getGroup();
            if (group != null) {
                List<String> fav_tags = new ArrayList<String>();
                fav_tags.add("userId_" + SuperPowerApplication.currentUser.getuId());
                fav_tags.add("groupMember");
                fav_tags.add("groupId_" + group.getId());

                PushManager.delTags(activity, fav_tags);
            }
        }
        SuperPowerApplication.getInstance().clearUserGroup();

        EventBus.getDefault().post(new ViewTag(132));

        EventBus.getDefault().post(new ViewTag(22222222));

    }

    /**
     * Created lazily on the first click of the settings icon and reused afterwards.
     */
    private GroupDepartPopupWindow departSetPopup;

    /**
     * Cache of loaded departments keyed by department id. It is created together with rootView,
     * cleared on event 131, and has single entries removed by result flag 2 or by quitting.
     */
    private Map<String, DepartmentItem> departmentMap;
}
