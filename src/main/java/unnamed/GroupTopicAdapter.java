/*
 * Shows each group as a row with logo, name, a follow button and a nested grid of its daily
 * entries. getView stores the row's holder in the shared holder field and bindView then reads it,
 * so bindView must run right after that assignment. Tapping the button of a followed group asks
 * for confirmation first; toggleFollow then sends a signed request, and on success flips the
 * item's follow state and redraws the list, which rebinds the button.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.torbero.sp.entity.GroupTopic;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTopicAdapter extends BaseAdapter {
	private int screenWidth;
	private Context context;
	private List<GroupTopic> topics;
	private ViewHolder holder;
	/**
	 * One loading dialog, shown while a follow request runs and dismissed on success or failure.
	 */
	private LoadingDialog dialogs;

	public GroupTopicAdapter(Context context) {
		this.context = context;
		screenWidth = ScreenUtils.getScreenWidth(context);

		dialogs = new LoadingDialog(context);
	}

	public void setData(List<GroupTopic> list_group_info) {
		topics = list_group_info;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics == null ? 0 : topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GroupTopic item_home_page = topics.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_detail, null);
			try {
				holder.titleText = ((TextView) convertView.findViewById(R.id.item_title));
				holder.gridView = (GridView) convertView.findViewById(R.id.item_grid);
				// A transparent selector stops grid cells from showing a highlight when pressed.
				holder.gridView.setSelector(new ColorDrawable(0));
				holder.supportText = ((TextView) convertView.findViewById(R.id.item_support));
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_image_circle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(item_home_page);
		return convertView;
	}

	private void bindView(final GroupTopic item_home_page) {
		// Text and style are both set in each branch because a recycled row may show the other
		// state.
		if (item_home_page.isIs_like()) {
			holder.supportText.setText("已关注");
			holder.supportText.setTextColor(Color.parseColor("#78000000"));
			holder.supportText.setBackgroundResource(R.drawable.sheer_to_group_done);
		} else {
			holder.supportText.setText("关注");
			holder.supportText.setBackgroundResource(R.drawable.sheer_to_group);
			holder.supportText.setTextColor(Color.parseColor("#ffffff"));
		}

		holder.titleText.setText(item_home_page.getName());
		ImageLoader.showWithGifAsBitmap(context, item_home_page.getLogo(), holder.imageView);

		// A new grid adapter is built on every bind, so the nested grid gets this group's entries
		// and id rather than those of the row it was recycled from.
		GroupDailyAdapter adapter = new GroupDailyAdapter(context);
		holder.gridView.setAdapter(adapter);
		adapter.setData(item_home_page.getList_daily(), item_home_page.getId());

		holder.supportText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The follow state is read at tap time, not at bind time.
				if (item_home_page.isIs_like()) {
					showCancelDialog(item_home_page, (TextView) v);
				} else {
					toggleFollow(item_home_page, (TextView) v);
				}
			}
		});

		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, NewGroupPageActivity.class);
				intent.putExtra("group_id", item_home_page.getId());
				context.startActivity(intent);
			}
		});
	}

	private void showCancelDialog(final GroupTopic item_home_page, final TextView v) {
		TipDialog dialog = new TipDialog(context);
		dialog.setTip("(\ua4a6\u0eb4\ua4b3\ua4a6\u0eb5)真的要取消关注吗？");
		dialog.setCancelBtnText("再想想");
		dialog.setConfrimBtnText("确定");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
			@Override
			public void onConfrim() {
				toggleFollow(item_home_page, v);
			}
		});
		dialog.show();
	}

	private void toggleFollow(final GroupTopic item_topic, final TextView item_support) {
		// Checks run in order: no network shows a toast, no logged-in user shows the login tip,
		// and an empty group id does nothing; only then does the request start.
		if (!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
			ToastUtils.showShortToast(SuperPowerApplication.getInstance(), "无法连接到网络！");
			return;
		}

		if (SuperPowerApplication.currentUser == null) {
			showLoginTip();
			return;
		}

		if (!TextUtils.isEmpty(item_topic.getId())) {
			dialogs.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();

			String sign = "";
			StringBuilder sb = new StringBuilder();
			try {
				sb.append(ApiUrls.FOLLOW_GROUP_URL);
				sb.append("&id=").append(UrlUtils.encodeParams(item_topic.getId()));
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
				// type is "2" for a group currently followed and "1" otherwise.
				sb.append("&type=").append(UrlUtils.encodeParams(item_topic.isIs_like() ? "2" : "1"));
				sb.append(UrlUtils.getSensorData(context));

				// The sign is computed over the URL built so far and then appended, so it covers
				// every parameter above but not itself.
				sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(sign);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			httpClient.get(sb.toString(), new TextResponseHandler() {
				@Override
				public void onSuccess(String result) {
					dialogs.dismiss();
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject resultJson = new JSONObject(result);
							// Only flag 1 flips is_like; the reply's msg is toasted whenever the
							// reply parses, whatever the flag.
							if (1 == resultJson.optInt("flag")) {
								item_topic.setIs_like(item_topic.isIs_like() ? false : true);
								// Redrawing rebinds every row, which updates this button's text
								// and style from the flipped flag.
								notifyDataSetChanged();
							}
							ToastUtils.showShortToast(SuperPowerApplication.getInstance(), resultJson.optString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					// On failure only the loading dialog closes; the follow state stays as it was.
					dialogs.dismiss();
				}
			});
		}

	}

	private void showLoginTip() {
		ToastUtils.makeText(SuperPowerApplication.getInstance(), "您还没有登录哦~请先登录...", Toast.LENGTH_LONG).show();
	}

	class ViewHolder {
		private ImageView imageView;
		private TextView titleText;
		private TextView supportText;
		private GridView gridView;
	}
}
