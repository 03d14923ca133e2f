/*
 * Shows a group's department list in a ListView. The list is loaded from the server into
 * departItems, with an added all-members entry at index 0 and, when the server grants
 * add_department, a create-department entry at index 1. Clicking a department marks it selected
 * and passes its id to the host activity through OnGetGroupStrutLeftResultListener. Member counts
 * and the add permission go out through OnGetInvitePermissionListener. After the first load,
 * EventBus events with tags 127 to 131 edit the list in place, and the host activity must
 * implement both listener interfaces and be a GroupStructActivity.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.GroupDepartItem;
import com.torbero.sp.entity.InvitePermissionItem;
import com.torbero.sp.entity.OnGetGroupStrutLeftResultListener;
import com.torbero.sp.entity.OnGetInvitePermissionListener;
import com.torbero.superpower.CreateNewGroupDepartment;
import com.torbero.superpower.GroupStructActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import de.greenrobot.event.EventBus;
import unnamed.GroupDepartAdapter;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

public class GroupStructLeftFragment extends BaseFragment {
    private View rootView;
    private LayoutInflater inflater;
    private View headerView;

    private ListView listView;
    private GroupDepartAdapter adapter;
    private LoadingDialog loadingDialog;

    /**
     * Empty until onActivityCreated copies it from the host activity; while it is empty,
     * loadDepartments leaves out the group_id parameter.
     */
    private String groupId = "";

    private List<GroupDepartItem> departItems;
    private InvitePermissionItem invitePermission;

    /**
     * True when the last response allowed adding departments, which also means departItems holds
     * the create-department entry at index 1; the click handler and the exchange_owner event both
     * rely on that position.
     */
    private boolean hasAddDepartment = false;
    private GroupStructActivity activity;

    // 已选择过的部门ID
    private ArrayList<String> selectedDepartIds;

    private OnGetGroupStrutLeftResultListener groupStructListener;
    private OnGetInvitePermissionListener invitePermissionListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the activity implements both listener
        // interfaces.
        groupStructListener = (OnGetGroupStrutLeftResultListener) activity;
        invitePermissionListener = (OnGetInvitePermissionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means only a GroupStructActivity can host this fragment; its groupId is read
        // later in onActivityCreated.
        activity = (GroupStructActivity)getActivity();
        loadingDialog = new LoadingDialog(activity);
        this.inflater = LayoutInflater.from(activity);
        selectedDepartIds = new ArrayList<>();
        headerView = this.inflater.inflate(R.layout.group_struct_left_header, null);
        departItems = new ArrayList<>();
        invitePermission = new InvitePermissionItem();
        // rootView is kept across view recreation and detached from its old parent, if it still
        // has one, before being returned again, since a view can have only one parent.
        if (rootView == null) {
            rootView = this.inflater.inflate(R.layout.fragment_group_struct_left, null);
            initListView(rootView);
            initListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        groupId = activity.groupId;
        // EventBus rejects registering the same subscriber twice, hence the check when
        // onActivityCreated runs again for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // groupId must be set before this call, because loadDepartments puts it into the request
        // URL.
        loadDepartments();
    }

    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.group_struct_left);
        // The header takes ListView position 0, so click positions are one ahead of departItems;
        // getItem on the wrapping adapter accounts for that, while the click handler uses the item
        // id as the departItems index.
        listView.addHeaderView(headerView);
        adapter = new GroupDepartAdapter(activity);
        listView.setAdapter(adapter);
    }

    private void initListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks do nothing until departments have loaded; the item id is used as the index
            // into departItems, so the adapter's ids have to match list positions.
            if (departItems != null && departItems.size() > 0 && ((int)id >= 0 || (int)id < departItems.size())) {
                GroupDepartItem info = (GroupDepartItem) parent.getAdapter().getItem(position);

                if(info != null) {
        			// Without a data connection, only a department whose id is already in
        			// selectedDepartIds (added by event 130) can be opened; any other shows the
        			// no-network toast.
        			if (selectedDepartIds.contains(info.getId()) || NetworkUtils.dataConnected(activity)) {
        				// 打开添加部门
        				if(hasAddDepartment && 1 == (int)id) {
        					openCreateDepart();
        				} else {
        					// 将点击部门的ID通过接口传出
        					groupStructListener.onGetResult(info.getId());
        					// 标记选中的部门
        					selectDepart(departItems, (int)id);
        				}
        			} else {
        				ToastUtils.showShortToast(activity,R.string.no_network);
        			}
                }
            }
            }
        });

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Marks only the entry at location as selected, clears the flag on all others and refreshes
     * the adapter; a null or empty list or an out-of-range location changes nothing, and null
     * entries are skipped.
     */
    private void selectDepart(List<GroupDepartItem> list, int location) {
        if(list != null && list.size() != 0 && location >= 0 && location < list.size()) {
            for(int i = 0; i < list.size(); i++) {
                GroupDepartItem item = list.get(i);
                if(item != null) {
                    if(i == location) {
                        item.setIs_selected(true);
                    } else {
                        item.setIs_selected(false);
                    }
                }
            }
            adapter.setData(list);
        }
    }

    private void loadDepartments() {
        // Offline, this only shows a toast and leaves the current list as it is.
        if(!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity," _(・ω・｣ ∠)连...连不上网了！");
        } else {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            StringBuilder sb = new StringBuilder();
            // Parameters after the base URL come in this order: sensor data, optional group_id,
            // optional Luid, then sign.
            sb.append(ApiUrls.GROUP_DEPARTMENT_LIST);
            sb.append(UrlUtils.getSensorData(activity));
            if (!TextUtils.isEmpty(groupId)) {
                sb.append("&group_id=").append(UrlUtils.encodeParams(groupId));
            }
            if (SuperPowerApplication.currentUser != null) {
                sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            }
            try {
                // The sign is computed over the whole URL built so far, so it has to be appended
                // last; if encoding fails, the request goes out without a sign.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(UrlUtils.encodeParams(sign));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpClient.get(sb.toString(), new TextResponseHandler() {

                @Override
                public void onStart() {
                    // The dialog is dismissed on every outcome below: empty body, any flag value,
                    // JSON error and failure.
                    loadingDialog.show();
                    super.onStart();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (TextUtils.isEmpty(result)) {
                        loadingDialog.dismiss();
                    } else {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int ret = resultJson.optInt("flag");
                            // Only flag 1 updates the list; other values just close the dialog.
                            if (1 == ret) {
                                List<GroupDepartItem> parseDepartItem = parseDepartItems(resultJson);
                                // When the response has no usable list, departItems keeps its
                                // current contents (empty after view creation) and still gets the
                                // added entries.
                                if(parseDepartItem != null) {
                                    departItems = parseDepartItem;
                                }
                                // The all-members entry uses id "0", the same id sent to the
                                // listener after a department is deleted, and starts out selected.
                                GroupDepartItem group_allMem = new GroupDepartItem();
                                group_allMem.setId("0");
                                group_allMem.setName("全体成员");
                                group_allMem.setIs_selected(true);
                                departItems.add(0, group_allMem);
                                // optBoolean defaults to false, so a missing field means no create
                                // entry; that entry has no id set.
                                hasAddDepartment = resultJson.optBoolean("add_department",false);
    							if (hasAddDepartment) {
    								GroupDepartItem group_addMem = new GroupDepartItem();
    								group_addMem.setName("+" + "部门");
									departItems.add(1, group_addMem);
    							}
    							adapter.setData(departItems);
                                // Counts stay as the server's strings, and the permission flag
                                // mirrors hasAddDepartment.
                                invitePermission.setCurrent_num(resultJson.optString("member_num"));
                                invitePermission.setTotal_num(resultJson.optString("total"));
                                invitePermission.setIs_have_permission(hasAddDepartment);
                                invitePermissionListener.getInvitePermissionListener(invitePermission);
    							
                            }
                            loadingDialog.dismiss();
                        } catch (JSONException e) {
                            loadingDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds items from the "list" array, or returns null when the object is empty or the array is
     * missing or empty; null or empty array elements are skipped, and missing fields become empty
     * strings through optString.
     */
    private List<GroupDepartItem> parseDepartItems(JSONObject json) {
        List<GroupDepartItem> temt_list = null;
        if(json != null && json.length() != 0) {
            JSONArray arr = json.optJSONArray("list");
            if(arr != null && arr.length() !=0) {
                temt_list = new ArrayList<>();
                int length = arr.length();
                JSONObject obj;
                for(int i = 0; i < length; i++) {
                    obj = arr.optJSONObject(i);
                    if(obj != null && obj.length() > 0) {
                        GroupDepartItem item = new GroupDepartItem();
                        item.setId(obj.optString("id"));
                        item.setName(obj.optString("name"));
                        item.setType(obj.optString("type"));
                        item.setIntro(obj.optString("intro"));
                        temt_list.add(item);
                    }
                }
            }
        }
        return temt_list;
    }

 // 打开添加部门编辑
    private void openCreateDepart() {
        Intent intent = new Intent();
        intent.setClass(activity, CreateNewGroupDepartment.class);
        intent.putExtra("depart_flag", "create_depart");
        startActivity(intent);
    }
    
    /**
     * Under greenrobot EventBus naming, this runs on the main thread for each posted ViewTag;
     * event.tag picks the action, and event.data carries a GroupDepartItem for 127 to 129 or a
     * String for 130 and 131.
     */
    public void onEventMainThread(ViewTag event) {
        switch (event.tag){
        case 127:
            // 新增部门成功
        	// 添加到部门列表
            GroupDepartItem add_data = (GroupDepartItem) event.data;
            // New departments are appended after all existing entries, so earlier indexes,
            // including the create entry at 1, stay unchanged.
            departItems.add(add_data);
            adapter.setData(departItems);
            break;
        case 128:
            // 编辑部门成功
            // 编辑部门列表
            GroupDepartItem edit_data = (GroupDepartItem) event.data;
            if (edit_data != null && departItems != null) {
				for (GroupDepartItem item : departItems) {
					// Matches by id and renames only the first match; all other fields of the item
					// are kept.
					if (edit_data.getId().equals(item.getId())) {
						item.setName(edit_data.getName());
						break;
					}
				}
				adapter.setData(departItems);
        	}
            break;
        case 129:
            // 删除部门成功
            // 删除部门列表
            GroupDepartItem delete_data = (GroupDepartItem) event.data;
        	if (delete_data != null && departItems != null) {
				for (GroupDepartItem item : departItems) {
					if (delete_data.getId().equals(item.getId())) {
						// Index 0 is the all-members entry, selected here since the deleted
						// department may have been the selected one; the break right after remove
						// ends the loop before the iterator sees the changed list.
						departItems.get(0).setIs_selected(true);
						departItems.remove(item);
						break;
					}
				}
				adapter.setData(departItems);
    	        // 延迟通知显示全体成员
    	        Handler handler = new Handler();
    			// The Handler is created on the main thread, so the callback runs there after 100
    			// ms and shows all members.
    			handler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					// 在部门列表中，显示全体成员列表
    					groupStructListener.onGetResult("0");
    				}
    			}, 100);
        	}
            break;
        case 130:
            // 记录已选择的部门
            String departId = (String)event.data;
            // Duplicates are not filtered, which is harmless because the click handler only calls
            // contains.
            selectedDepartIds.add(departId);
            break;
        case 131:
            // 转让社团或移出成员
        	String flag = (String) event.data;
            if("exchange_owner".equals(flag)) {
            	// exchange_owner drops the create entry at index 1, revokes the permission and
            	// tells the host activity; without the add permission there is no entry to remove.
            	if(hasAddDepartment) {
            		if(departItems != null && departItems.size() > 0) {
						hasAddDepartment = false;
						departItems.remove(1);
						adapter.setData(departItems);
						
						invitePermission.setIs_have_permission(hasAddDepartment);
						invitePermissionListener.getInvitePermissionListener(invitePermission);
            		}
                }
            } else if("move_out_group".equals(flag)) {
            	// 移出群，总人数减1
                String current_num = invitePermission.getCurrent_num();
                if (!TextUtils.isEmpty(current_num)) {
                    // The count is kept as text, so it is parsed, decremented and written back,
                    // for example "12" becomes "11"; an empty count is left as it is.
                    int parseInt = Integer.parseInt(current_num);
                    parseInt--;
                    invitePermission.setCurrent_num(parseInt+"");
                    invitePermissionListener.getInvitePermissionListener(invitePermission);
                }
            }
            // 清空已选择的部门
            selectedDepartIds.clear();
            break;
        default:
            break;
        }
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated, so no events reach the fragment after
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
