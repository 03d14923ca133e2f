/*
 * Shows the user's attention journals in a swipe-to-refresh RecyclerView, requesting pages of
 * PAGE_SIZE from the journals endpoint with AsyncHttpClient and a last_id cursor.
 * initPreData/initData create the list on first selection, onResume and the view-reuse path reload
 * when appropriate, pull-to-refresh resets the cursor, and both load-more and an EventBus ViewTag
 * with tag 2 call loadJournals. loadJournals replays the cached first page when offline, otherwise
 * sends a signed request and caches a first-page response. parseResult turns each list item into a
 * Journal with its nested group, user, pictures and other parts, chooses a display picture,
 * appends to journals and updates the blank view and adapter. Image loading through Glide is
 * paused while the list is moving.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.MySwipeRefreshLayout;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.SuperPowerLogin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.StorageUtils;
import de.greenrobot.event.EventBus;
import unnamed.ViewTag;
import com.bumptech.glide.Glide;
import unnamed.JournalAdapter;
import unnamed.JsonResponseHandler;
import unnamed.LoadMoreAdapter2;
import unnamed.NetworkUtils;
import unnamed.RecommendParser;
import unnamed.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.UrlUtils;

public class AttentionFragment2 extends BaseFragment implements LoadMoreAdapter2.LoadMoreListener {
	/**
	 * Sent as the limit parameter of every request.
	 */
	private static final int PAGE_SIZE=15;
	/**
	 * Request code for the login activity; onActivityResult only defers to super.
	 */
	private static final int REQUEST_LOGIN=100;
    private View rootView;
    /**
     * Static reference to the most recently built swipe layout, the same object as
     * swipeRefreshLayout; each initRecyclerView call overwrites it.
     */
    public static MySwipeRefreshLayout refreshLayout;
    private MySwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private JournalAdapter adapter;
    private AsyncHttpClient requestClient;
    /**
     * Set by pull refresh and never cleared here, so after the first refresh onFinish stops the
     * spinner for every later request too.
     */
    public boolean refreshing;
    private String lastId = "0";
    /**
     * Null until initData, initPreData or loadJournals creates it; pull refresh replaces it with a
     * new empty list.
     */
    private LinkedList<Journal> journals;
    private boolean haveNext;
    private Activity activity;
    private View blankView;
    private ImageView blankImage;
    private View loginButton;
    private boolean loaded;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_attention, container, false);
            initComponents();

        } else {
            // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            // On view reuse, a logged-in user with an existing list triggers a request using the
            // current cursor, so its page is appended to what is already loaded.
            if(journals!=null&& SuperPowerApplication.currentUser!=null) {
                loadJournals();
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when loading has started but nothing has arrived, and only for a logged-in
        // user.
        if ( journals != null && journals.isEmpty()) {
            if (SuperPowerApplication.currentUser != null) {

                loadJournals();
            }
        }
    }

    private void  initComponents(){
        requestClient = new AsyncHttpClient();
        initRecyclerView();
        bindListeners();
    }

    private void  initRecyclerView(){
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_jouranl);
        swipeRefreshLayout = (MySwipeRefreshLayout)rootView.findViewById(R.id.swf_rec_list);
        refreshLayout = swipeRefreshLayout;
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        blankView=rootView.findViewById(R.id.v_blank);
        blankImage=(ImageView)blankView.findViewById(R.id.iv_blank);
        loginButton=blankView.findViewById(R.id.btn_login);
        recyclerView.setHasFixedSize(true);
        
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
  
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new JournalAdapter(activity, true);
        // Pairs with unregisterEvenBus in onDestroy.
        adapter.registerEvenBus();
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The AbsListView constants 0, 1 and 2 have the same values as RecyclerView's
                // idle, dragging and settling states, so image requests pause while the list moves
                // and resume when it stops.
                switch (newState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        Glide.with(activity).resumeRequests();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                        Glide.with(activity).pauseRequests();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                        Glide.with(activity).pauseRequests();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void bindListeners(){
       refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh runs only when online: it clears the cursor, haveNext and the list
				// before loading; offline it stops the spinner and shows a toast.
				if (NetworkUtils.dataConnected(activity)){
                    refreshing = true;
                    lastId = "0";
                    haveNext = false;
                    journals = new LinkedList<Journal>();
                    loadJournals();
                }else {
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showShortToast(activity, R.string.no_network);
                }
			}
		});

        // Opens login for a result with REQUEST_LOGIN.
        blankView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), SuperPowerLogin.class);
                startActivityForResult(intent,REQUEST_LOGIN);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always replaces the list; without a user it shows the blank view instead of loading.
     */
    public void initData() {
       journals = new LinkedList<Journal>();
       if(SuperPowerApplication.currentUser!=null){
           loadJournals();
       }else {
           blankView.setVisibility(View.VISIBLE);
       }
    }

    @Override
    public void initPreData() {
        // Acts only on the first call, while journals is still null; the progress dialog is shown
        // only when a request will be sent.
        if(journals==null) {
            if(SuperPowerApplication.currentUser!=null) {
                showDialog(activity);
            }
            initData();
        }
    }

    private void loadJournals(){

        // Ensures parseResult has a list to append to when loading starts from onResume, the
        // EventBus or load-more.
        if(journals==null){
            journals=new LinkedList<>();
        }

    	// Offline, only a first-page load replays the cache; deeper pages just show the toast, and
    	// the method returns before the loading flag is cleared.
    	if (!NetworkUtils.dataConnected(activity)) {
    		if (lastId.equals("0")) {
    			String material_json = StorageUtils.getDataFromDisk("group_feedback_json.json");
                if(!TextUtils.isEmpty(material_json)){
                    try {
                        JSONObject resultJson = new JSONObject(material_json);
                        lastId=resultJson.optString("last_id");
                        parseResult(resultJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
    		}

    		ToastUtils.showShortToast(activity, R.string.no_network);
    		dissMissDialog();
    		return;
    	}

       if(SuperPowerApplication.currentUser!=null) {
           StringBuilder sb=new StringBuilder();
           sb.append(ApiConfig.URL_ATTENTION_JOURNALS);
           // An empty uid or cursor is sent as "0".
           sb.append("&Luid=").append(TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())?"0":SuperPowerApplication.currentUser.getuId());
           sb.append("&last_id=").append(TextUtils.isEmpty(lastId)?"0":lastId);
           sb.append("&limit=").append(UrlUtils.encodeParams(String.valueOf(PAGE_SIZE)));

           try {
               String sign = UrlUtils.processEncodeUrl(sb.toString());
               // The sign is computed over the URL built so far and then URL-encoded before it is
               // appended.
               sb.append("&sign=").append(UrlUtils.encodeParams(sign));
           } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
           }
           requestClient.get(sb.toString(), new JsonResponseHandler() {
               @Override
               public void onSuccess(JSONObject resultJson) {
                   // Only flag 1 is parsed and cached (first page only), but any non-null response
                   // dismisses the dialog.
                   if (resultJson != null) {
                       if (1 == resultJson.optInt("flag")) {
                           if (lastId.equals("0")) {
                               StorageUtils.cacheResult("group_feedback_json.json", resultJson.toString());
                           }
                           try {
                               parseResult(resultJson);
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }
                       dissMissDialog();
                   }
               }

               @Override
               public void onFinish() {
                   super.onFinish();

                   if (refreshing) {
                       swipeRefreshLayout.setRefreshing(false);
                   }
                   adapter.setLoading(false);
                   dissMissDialog();
               }
           });
       }else{
           // Logged out: the spinner is stopped and the blank login prompt shown without a
           // request.
           swipeRefreshLayout.setRefreshing(false);
           onLoginRequired();
       }
    }

    private void onLoginRequired() {
        blankView.setVisibility(View.VISIBLE);
    }

    /**
     * 解析获取的结果
     */
    public void parseResult(JSONObject resultJson) throws JSONException{
        // haveNext changes only when online, so a cached page replayed offline keeps the previous
        // value, false on a fresh list, which stops load-more.
        if (NetworkUtils.dataConnected(activity)) {
            haveNext = resultJson.optBoolean("have_next");
        }
        lastId=resultJson.optString("last_id");

        JSONArray journalListJson = resultJson.optJSONArray("list");
        if (journalListJson!= null){
            // Items that parseJournal returns as null are skipped, so a page of 15 items may add
            // fewer journals.
            int journalLen = journalListJson.length();
            ArrayList<Journal> journalList = new ArrayList<Journal>();
            for (int i = 0; i < journalLen; i++) {
                JSONObject journalJson=journalListJson.optJSONObject(i);
                Journal journal = RecommendParser.parseJournal(journalJson);
                if(journal!=null){

                    journal.setGroupInfo(RecommendParser.parseGroupInfo2(journalJson.optJSONObject("group_info")));
                    journal.setSimpleUser(RecommendParser.parseSimpleUser(journalJson.optJSONObject("user")));
                    journal.setAtUsers(RecommendParser.parseSimpleUsers(journalJson.optJSONArray("to_uids")));
                    List<ImageInfo> pics = RecommendParser.parseImageInfos(journalJson.optJSONArray("pics"));
                    journal.setImageInfos(pics);
                    journal.setMagazineCover(RecommendParser.parseMagazineCover(journalJson.optJSONObject("journal")));

                    journal.setLinkInfos(RecommendParser.parseLinkInfos(journalJson.optJSONArray("links")));
                    journal.setTips(RecommendParser.parseTips(journalJson.optJSONArray("tips")));
                    journal.setInfoExts(RecommendParser.parseInfoExts(journalJson.optJSONArray("info_ext")));
                    journal.setQuestion(RecommendParser.parseQuestion(journalJson.optJSONObject("question")));
                    // Type 5 takes its picture from the magazine cover; other types use the first
                    // picture's show_url; with neither, pic stays as parsed.
                    if(journal.getType()==5){
                        MagazineCover magazineCover=journal.getMagazineCover();
                        if(magazineCover!=null) {
                            journal.setPic(magazineCover.getCover());
                        }
                    }else if (pics!=null&&pics.size()>0) {
                        journal.setPic(pics.get(0).getShow_url());
                    }
                    journalList.add(journal);

                }
            }

            // Appends the page; if the whole list is still empty the blank view shows the
            // no-attention image and hides the login button.
            journals.addAll(journalList);
            if (journals.isEmpty()) {
            	journals.clear();
            	blankView.setVisibility(View.VISIBLE);
            	blankImage.setImageResource(R.drawable.no_attention);
            	loginButton.setVisibility(View.GONE);
            }else {
            	if (blankView!=null) blankView.setVisibility(View.GONE);
            }
            // Reached only when the response has a list array; without one the adapter and blank
            // view are left unchanged.
            if (adapter != null) {
                adapter.setDatas(journals,haveNext);
            }
        }
    }

    /**
     * Missing keys become "" through optString; groupJson must be non-null.
     */
    private GroupInfo2 buildGroupInfo(JSONObject groupJson) {
        GroupInfo2 groupInfo=new GroupInfo2();
        groupInfo.setId(groupJson.optString("id"));
        groupInfo.setName(groupJson.optString("name"));
        groupInfo.setLogo(groupJson.optString("logo"));
        groupInfo.setIntro(groupJson.optString("intro"));
        groupInfo.setHx_id(groupJson.optString("hx_id"));
        groupInfo.setSuperscript(groupJson.optString("superscript"));
        return groupInfo;
    }

    /**
     * Missing string keys become "" and missing flags false; userJson must be non-null.
     */
    private SimpleUser buildSimpleUser(JSONObject userJson) {
        SimpleUser user=new SimpleUser();
        user.setId(userJson.optString("id"));
        user.setUsername(userJson.optString("username"));
        user.setHead_pic(userJson.optString("head_pic"));
        user.setHx_username(userJson.optString("hx_username"));
        user.setAlias_name(userJson.optString("alias_name"));
        user.setSignature(userJson.optString("signature"));
        user.setGroup_id(userJson.optString("group_id"));
        user.setIs_group_manager(userJson.optBoolean("is_group_manager"));
        user.setIs_group_owner(userJson.optBoolean("is_group_owner"));
        return user;
    }

    @Override
    public void onDestroy() {
        // Both this fragment and its adapter are detached from the event bus before the fragment
        // is destroyed.
        EventBus.getDefault().unregister(this);
        if (adapter!=null)adapter.unregisterEvenBus();
        super.onDestroy();
    }

    //处理EvenBus
    public void onEventMainThread(ViewTag event) {
        // Tag 2 reloads for a logged-in user using the current cursor; every other tag is ignored.
        switch (event.tag) {
            case 2:
                if(SuperPowerApplication.currentUser!=null) {
                    loadJournals();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // No login check here; loadJournals shows the blank prompt for a logged-out user.
        loadJournals();
    }
}
