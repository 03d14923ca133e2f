/*
 * Shows the emotion packs a server offers for download and marks which ones already exist in the
 * local emotions directory. On creation it scans that directory for non-empty pack folders, binds
 * an EmotionsDownloadAdapter to the list, registers a receiver for "MyReceiver_Action" and
 * requests the pack list. The JSON reply fills emotionItems and goes to the adapter together with
 * the local folder names, and its "head" object becomes the banner item drawn in the background
 * image. Tapping a row or the banner opens EmotionsDownLoadDetial with that item. A matching
 * activity result deletes a pack's files and broadcasts the action, which rescans the directory
 * and refreshes the adapter.
 */
package com.torbero.sp.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.EmotionItem;
import com.torbero.sp.entity.FacesItem;
import com.torbero.sp.views.UnScrollableListView;
import com.torbero.superpower.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.EmotionsDownloadAdapter;
import unnamed.FileUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ImageLoader2;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class MoreEmotions extends BaseActivity implements AdapterView.OnItemClickListener{

	private ImageView backButton;
	
	private UnScrollableListView emotionsListView;
	
	/**
	 * Starts true and is set false only when the directory path comes back null; scanLocalEmotions
	 * never sets it back to true. It is passed to the adapter with every setData call.
	 */
	private  boolean hasLocalDir = true;
	
	private LoadingDialog loadingDialog;
	
	private MoreEmotions context;
	
	private EmotionsDownloadAdapter emotionsAdapter;
	
	private String emotionsDir;
	
	private ImageView backgroundView;		//背景图
	
	private List<EmotionItem> emotionItems;
	
	/**
	 * Folder names of the non-empty pack directories; replaced by a new list on every scan.
	 */
	private List<String> localEmotionNames;
	
	/**
	 * Banner pack parsed from the reply's "head" object. It stays null until such a reply arrives,
	 * so banner taps before then do nothing.
	 */
	private EmotionItem headItem;
	
	private RefreshReceiver refreshReceiver;
	
	/**
	 * Row index stored through setLocation; onActivityResult uses it to pick both the row view and
	 * the pack.
	 */
	private int position = 0;
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.bt_emotions_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Compared in onActivityResult, together with result code 112, before any pack is deleted.
	 */
	private int requestCode = 1212;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_more_emotions);
		context = this;
		loadingDialog=new LoadingDialog(this,R.style.loading_dialog);

		initViews();
	}
	private void initViews() {
		// Same path that scanLocalEmotions reads, so deletions here and the scan agree on folder
		// names.
		emotionsDir = FileUtils.getDefaultLocalDir("/superpower/emotions/");
		// The scan runs before the adapter is created and the list is requested, so
		// localEmotionNames is already built when setData is first called.
		scanLocalEmotions();
		backButton = (ImageView) findViewById(R.id.bt_emotions_back);
		backButton.setOnClickListener(backClickListener);
		emotionsListView = (UnScrollableListView) findViewById(R.id.my_emotions_list);
		emotionsListView.setOnItemClickListener(this);
		emotionsAdapter = new EmotionsDownloadAdapter(context,emotionsDir);
		emotionsListView.setAdapter(emotionsAdapter);		//给ListView设置数据
		emotionsListView.setDivider(null);
		emotionsListView.setCacheColorHint(0);
		
		backgroundView = (ImageView) findViewById(R.id.iv_emotions_background);
		backgroundView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (headItem !=null) {
					Intent intent_detail = new Intent();
					intent_detail.setClass(context, EmotionsDownLoadDetial.class);
					intent_detail.putExtra("emotion_detail_item", headItem);
					context.startActivity(intent_detail);
				}
			}
		});
		// Registered here and unregistered in onDestroy; deletions in onActivityResult reach it
		// through the same action string.
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter("MyReceiver_Action");
		registerReceiver(refreshReceiver, filter);
		loadEmotionList();
	}
	//目前只是遍历一个目录就可以了。。。。。。。。。
	private void scanLocalEmotions() {
		localEmotionNames = new ArrayList<String>();
		String emotions_base_path = FileUtils.getDefaultLocalDir("/superpower/emotions/");		//得到一个文件目录路径。。。。。。。
		if (emotions_base_path == null) {
			hasLocalDir = false;
		}else {
			//单人包里面的所有的
			File file = new File(emotions_base_path);		//file对应上面的路径
			File[] files = file.listFiles();			//返回给定File下所有文件或目录File
			for (File f : files) {
				if (f.exists()&&f.isDirectory()) {		//如果文件是否存在和文件是否是个目录，是返回ture
					if (f.list().length>0) {
						localEmotionNames.add(f.getName());
					}else {
						f.delete();
					}
				}
			}
		}
	}
	
	private void loadEmotionList() {
		
		// The dialog is shown first, and each exit path below dismisses it: no network, every
		// early return in onSuccess, and the JSONException handler.
		loadingDialog.show();

		if(!NetworkUtils.dataConnected(context)){
			ToastUtils.makeText(context, context.getResources().getString(R.string.no_network), 0).show();
			loadingDialog.dismiss();
		}else{
			String url = ApiUrls.EMOTIONS_LIST +
					UrlUtils.getSensorData(activity);
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			asyncHttp.get(url, new TextResponseHandler(){
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					try {
						// An empty reply, an empty object or an empty "list" ends here without
						// touching the adapter. A missing "list" key makes getJSONArray throw,
						// which the catch below handles.
						if(response==null||response.length()==0){
							loadingDialog.dismiss();
							return;
						}
						JSONObject obj = new JSONObject(response);
						if (obj==null||obj.length()==0) {
							loadingDialog.dismiss();
							return;
						}
						JSONArray array_list = obj.getJSONArray("list");
						if(array_list==null||array_list.length()==0){
							loadingDialog.dismiss();
							return;
						}
						// A new list is built on each reply. An empty entry stops parsing before
						// setData is called, so the adapter keeps its earlier data.
						emotionItems = new ArrayList<EmotionItem>();
						for (int i = 0; i < array_list.length(); i++) {
							JSONObject json_obj = array_list.getJSONObject(i);
							if(json_obj==null||json_obj.length()==0){
								loadingDialog.dismiss();
								return;
							}
							EmotionItem emotion_item = new EmotionItem();
							emotion_item.setId(json_obj.optString("id"));
							emotion_item.setSize(json_obj.optString("size"));
							emotion_item.setNum(json_obj.optInt("num"));//表情数量
							emotion_item.setCover(json_obj.optString("cover"));//单人显示
							emotion_item.setName(json_obj.optString("name"));//包名
							emotion_item.setIcon(json_obj.optString("icon"));//icon
							emotion_item.setUrl(json_obj.optString("url"));//resURL下载地址
							emotion_item.setGif(json_obj.optBoolean("gif"));//是否显示Gif
							emotion_item.setFilesize(json_obj.optString("filesize"));//大小
							emotion_item.setHead(json_obj.optString("head"));//大图
							emotion_item.setDesc(json_obj.optString("desc"));//描述
							emotion_item.setDownloadType(json_obj.optString("downloadType"));//黏贴类型
							// getJSONArray throws when "faces" is absent, which ends the whole
							// parse through the catch block.
							JSONArray faces_array = json_obj.getJSONArray("faces");
							List<FacesItem> faces_list = new ArrayList<FacesItem>();
							if (faces_array != null && faces_array.length() > 0) {
								for (int j = 0; j < faces_array.length(); j++) {
									JSONObject faces_item_obj = faces_array.getJSONObject(j);
									FacesItem faces_item = new FacesItem();
									faces_item.setId(faces_item_obj.optString("id"));
									faces_item.setName(faces_item_obj.optString("name"));//得到表情的名字
									faces_item.setFile(faces_item_obj.optString("file"));//得到表情图片的序号
									faces_item.setUrl(faces_item_obj.optString("url"));
									faces_list.add(faces_item);
								}
							}
							emotion_item.setFaces_list(faces_list);//表情数组
							emotionItems.add(emotion_item);
						}
						//显示全部可以下载的集合。。。。。。。。。。
						emotionsAdapter.setData(localEmotionNames, emotionItems,emotionsListView,hasLocalDir);
						//封面弄成banner图被添加了
						JSONObject obj_head = obj.getJSONObject("head");
						if(obj_head==null||obj_head.length()==0){
							loadingDialog.dismiss();
							return;
						}
						headItem = new EmotionItem();
						headItem.setId(obj_head.optString("id"));
						headItem.setSize(obj_head.optString("size"));
						headItem.setNum(obj_head.optInt("num"));//表情数量
						headItem.setCover(obj_head.optString("cover"));//单人显示
						headItem.setName(obj_head.optString("name"));//包名
						headItem.setIcon(obj_head.optString("icon"));//icon
						headItem.setUrl(obj_head.optString("url"));//resURL下载地址
						headItem.setGif(obj_head.optBoolean("gif"));//是否显示Gif
						headItem.setFilesize(obj_head.optString("filesize"));//大小
						headItem.setHead(obj_head.optString("head"));//大图
						headItem.setDesc(obj_head.optString("desc"));//描述
						headItem.setDownloadType(obj_head.optString("downloadType"));//黏贴类型
						JSONArray faces_array = obj_head.getJSONArray("faces");
						List<FacesItem> faces_list = new ArrayList<FacesItem>();
						if (faces_array != null && faces_array.length() > 0) {
							for (int j = 0; j < faces_array.length(); j++) {
								JSONObject faces_item_obj = faces_array.getJSONObject(j);
								FacesItem faces_item = new FacesItem();
								faces_item.setId(faces_item_obj.optString("id"));
								faces_item.setName(faces_item_obj.optString("name"));//得到表情的名字
								faces_item.setFile(faces_item_obj.optString("file"));//得到表情图片的序号
								faces_item.setUrl(faces_item_obj.optString("url"));
								faces_list.add(faces_item);
							}
						}
						headItem.setFaces_list(faces_list);
						// The banner image comes from the head item's "head" URL, center-cropped
						// into the background view.
						ImageLoader2.showWithCenterCrop(context, obj_head.optString("head"), backgroundView);
						loadingDialog.dismiss();
					} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * The clicked position is used directly as the index into emotionItems. Taps before any reply
	 * was parsed do nothing because the list is still null.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent_detail = new Intent();
		intent_detail.setClass(context, EmotionsDownLoadDetial.class);
		if (emotionItems!=null) {
			EmotionItem emotion_detail = emotionItems.get(position);
			if (emotion_detail!=null) {
				intent_detail.putExtra("emotion_detail_item", emotion_detail);
				intent_detail.putExtra("position", position);
				context.startActivity(intent_detail);
			}
		}
	}
	
	
	/**
	 * Unregistering sits in a try block that swallows any exception, so a failure here does not
	 * escape onDestroy. The adapter's own unregist is then called.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
			if (emotionsAdapter != null) {
				emotionsAdapter.unregist();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 收到广播后刷新本地表情状态
	 */
	class RefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Rescans the folders and hands the adapter the last parsed emotionItems, which is
			// still null if no reply has been parsed yet.
			if("MyReceiver_Action".equals(action)){
				scanLocalEmotions();
				emotionsAdapter.setData(localEmotionNames, emotionItems,emotionsListView,hasLocalDir);//刷新DOWNLOAD的状态
			}
		}
	}
	/**
	 * Takes the last path segment and cuts it at the first dot. Example: "res/packs/cat.zip" gives
	 * "cat.zip" and then "cat"; a segment with no dot is returned whole.
	 */
	private String getNameFromUrl(String package_path) {
		String[] split = package_path.split("/");
		return split[split.length-1].split("\\.")[0];//得到表情包名字
	}
	/**
	 * Records which row a later activity result should act on.
	 */
	public void setLocation(int location) {
		position = location;
		
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Runs only for request 1212 with result 112. position indexes both the list's child views
		// and emotionItems.
		if (reqCode == this.requestCode && resultCode == 112) {
			View view = emotionsListView.getChildAt(position);
			EmotionItem emotionItem = emotionItems.get(position);
			String delete_packae_name = getNameFromUrl(emotionItem.getUrl());
			// Deletes the folder named after the pack URL's file base name, which is the same name
			// scanLocalEmotions collects.
			FileUtils.deleteDownloadFiles(emotionsDir + File.separator + delete_packae_name);
			// Puts the row's button back into its download look: frame background, "下载" text and
			// the load text color.
			TextView tv_loader = (TextView) view.findViewById(R.id.tv_emotions_load);
			tv_loader.setBackgroundResource(R.drawable.tv_loading_kuang);
			tv_loader.setText("下载");
			tv_loader.setTextColor(context.getResources().getColor(R.color.emotion_load_text));
			// Sends tag 1 and the deleted pack name. This activity's RefreshReceiver catches the
			// action and rescans, so the deleted pack drops out of localEmotionNames.
			Intent intent = new Intent("MyReceiver_Action");
			intent.putExtra("tag", 1);
			intent.putExtra("emotions", delete_packae_name);
			context.sendBroadcast(intent);
		}
		
	}

	
}
