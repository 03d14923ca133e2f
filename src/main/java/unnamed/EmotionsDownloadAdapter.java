/*
 * Lists downloadable emoticon packs, each row showing a cover, name, description and a button that
 * either starts a download or asks to remove an installed pack. A pack counts as installed when
 * the base name of its URL is in the local package list passed to setData. Clicking download
 * switches the row to a progress bar at zero and starts a download task and a service. Progress
 * then arrives as broadcasts, which the receiver registered in the constructor uses to update the
 * matching visible row and, at 100, to add the pack to the local list. Removal goes through a
 * confirmation activity started for result with requestCode, and unregist drops the receiver.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.chat.EmotionsDownLoadService;
import com.torbero.sp.chat.MoreEmotions;
import com.torbero.sp.entity.EmotionItem;
import com.torbero.superpower.PromptDialogActivity;
import com.torbero.superpower.R;

import java.util.List;

public class EmotionsDownloadAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<EmotionItem> emotions;
    private List<String> downloadedPackages;
    private MoreEmotions activity;
    private ListView listView;
    private String emotionsBasePath;
    // 下载播报
    private DownloadProgressReceiver progressReceiver;
    /**
     * Position of the row whose download was started most recently; each new download overwrites
     * it.
     */
    private int downloadingPosition;
    /**
     * Stays true until setData supplies the real value.
     */
    private boolean hasSdcard = true;
    /**
     * Request code for the removal confirmation, so the activity's result for that dialog comes
     * back tagged with it.
     */
    public int requestCode = 1212;

    public EmotionsDownloadAdapter(MoreEmotions context, String emotions_base_path) {
        this.activity = context;
        this.emotionsBasePath = emotions_base_path;
        inflater = LayoutInflater.from(context);
        // 下载初始化
        progressReceiver = new DownloadProgressReceiver();
        // 注册广播
        IntentFilter filter = new IntentFilter("MyReceiver_Detail");
        // The receiver is registered on the activity and keeps listening until unregist is called.
        // It is live before setData supplies a list view, which is why the receiver checks for a
        // null list view.
        context.registerReceiver(progressReceiver, filter);
    }

    /**
     * Stores every argument by reference. The local package list is appended to when a download
     * reaches 100, so it has to be a mutable list.
     */
    public void setData(List<String> local_package_list, List<EmotionItem> emotions_list, ListView lv_emotions,
                        boolean is_have_sdcard) {
        this.downloadedPackages = local_package_list;
        this.emotions = emotions_list;
        this.listView = lv_emotions;
        this.hasSdcard = is_have_sdcard;
        this.notifyDataSetChanged();
    }

    public List<EmotionItem> getData() {
        return emotions;
    }

    @Override
    public int getCount() {
        return emotions == null ? 0 : emotions.size();
    }

    @Override
    public Object getItem(int position) {
        return emotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EmotionViewHolder holder;

        if (convertView == null) {
            holder = new EmotionViewHolder();
            convertView = inflater.inflate(R.layout.emotions_download_item, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_emotions_cover);
            holder.name = (TextView) convertView.findViewById(R.id.tv_emotions_name);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_emotions_progress);
            holder.loadButton = (TextView) convertView.findViewById(R.id.tv_emotions_load);
            holder.description = (TextView) convertView.findViewById(R.id.tv_emotions_context);
            holder.progressText = (TextView) convertView.findViewById(R.id.tv_emotions_progress);
            convertView.setTag(holder);
        } else {
            holder = (EmotionViewHolder) convertView.getTag();
        }

        // 设置按钮监听
        holder.loadButton.setOnClickListener(new View.OnClickListener() {
            // A new listener is attached on each bind, replacing the one left by the row's
            // previous position. It captures the item for this position, and its action is chosen
            // from the button's current text rather than from the data.
            EmotionItem emotion = emotions.get(position);

            @Override
            public void onClick(View v) {
                if ("下载".equals(holder.loadButton.getText().toString())) {
                    if (hasSdcard) {
                        // When StorageUtils reports less than 20480 free, a toast refuses the
                        // download.
                        if (StorageUtils.getFreeDiskSpace() < 20480 && (activity != null)) {
                            ToastUtils.makeText(activity, "空间不足！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only packs whose download type is "1" can be fetched; any other type
                            // gets a message asking for a newer version.
                            if ("1".equals(emotion.getDownloadType())) {
                                // 下载表情
                                downloadingPosition = position;
                                // The row switches to progress mode at once, before any broadcast
                                // arrives.
                                holder.loadButton.setVisibility(View.GONE);
                                holder.progressText.setVisibility(View.VISIBLE);
                                holder.progressText.setText("0%");
                                holder.progressBar.setVisibility(View.VISIBLE);//设置其可视化
                                holder.progressBar.setProgress(0);//设置进度
                                // The task receives the URL, row position and pack id; the
                                // receiver matches rows by the id carried in each broadcast.
                                new EmotionDownloadTask(activity, emotion.getUrl(), downloadingPosition, emotion.getId()).execute();
                                // 开启下载服务
                                Intent intent_service = new Intent(activity, EmotionsDownLoadService.class);
                                activity.startService(intent_service);
                            } else {
                                ToastUtils.makeText(activity, "当前表情不能下载，请升级版本!!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        ToastUtils.makeText(activity, "未检测到SD卡,无法"
                                + "执行此操作!!!", Toast.LENGTH_SHORT).show();
                    }
                } else if ("移除".equals(holder.loadButton.getText().toString())) {
                    // Stores the row position on the activity, then opens the confirmation dialog.
                    activity.setLocation(position);
                    showPromptDialog();
                }
            }
        });

        // Each bind resets the row to button mode. A recycled row that was showing progress loses
        // it until the next broadcast for that pack.
        EmotionItem emotionItem = emotions.get(position);
        if (emotionItem != null) {
            holder.name.setText(emotionItem.getName());
            holder.loadButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            // The installed state comes from the URL's file base name, so a URL ending in
            // "packs/cats.zip" is looked up as "cats".
            if (isDownloaded(emotionItem.getUrl())) {
                holder.loadButton.setBackgroundResource(R.drawable.tv_delete_kuang);
                holder.loadButton.setText("移除");
                holder.loadButton.setTextColor(activity.getResources().getColor(R.color.emotion_delete_text));
            } else {
                holder.loadButton.setBackgroundResource(R.drawable.tv_loading_kuang);
                holder.loadButton.setText("下载");
                holder.loadButton.setTextColor(activity.getResources().getColor(R.color.emotion_load_text));
            }
            holder.description.setText(emotionItem.getDesc());
            ImageLoader2.showWithGifAsBitmap(activity, emotionItem.getIcon(), holder.cover);
        }
        return convertView;
    }

    /**
     * 判断该表情包，是否已经下载
     */
    private boolean isDownloaded(String packag_name) {
        // Returns false while no local list has been set.
        return downloadedPackages != null ? downloadedPackages.contains(getFileBaseName(packag_name)) : false;
    }

    /**
     * Takes the last path segment and keeps the text before its first dot, so "a/b/cat.v2.zip"
     * gives "cat"; a name without a dot is returned whole.
     */
    private String getFileBaseName(String package_path) {
        String[] split = package_path.split("/");
        return split[split.length - 1].split("\\.")[0];
    }

    // 更新下载进度
    private void updateProgress(Message msg, int position) {
        int progress = msg.arg1;
        EmotionViewHolder viewHolder = (EmotionViewHolder) listView.getChildAt(position).getTag();
        if (progress == 100) {
            viewHolder.progressText.setText(progress + "%");
            viewHolder.loadButton.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.progressText.setVisibility(View.GONE);
            viewHolder.loadButton.setBackgroundResource(R.drawable.tv_delete_kuang);
            viewHolder.loadButton.setText("移除");
            viewHolder.loadButton.setTextColor(activity.getResources().getColor(R.color.emotion_delete_text));
            viewHolder.loadButton.setClickable(true);
        } else {
            viewHolder.progressBar.incrementProgressBy(progress);// 设置自增进度值
            viewHolder.progressText.setText(progress + "%");
        }
    }

    final class EmotionViewHolder {
        private ImageView cover;
        private TextView name;
        private ProgressBar progressBar;
        private TextView loadButton;
        private TextView description;
        private TextView progressText;

        private EmotionViewHolder() {
        }
    }

    /**
     * Unregisters once and clears the field, so repeated calls do nothing; any exception from
     * unregistering is ignored.
     */
    public void unregist() {
        try {
            if (progressReceiver != null) {
                activity.unregisterReceiver(progressReceiver);
                progressReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 广播形式来显示进度到UI
     */
    class DownloadProgressReceiver extends BroadcastReceiver {

        /**
         * Registered without a handler, so this runs on the main thread and may change views
         * directly.
         */
        @SuppressWarnings("deprecation")
        @SuppressLint("ResourceAsColor")
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if ("MyReceiver_Detail".equals(action)) {
                // The position defaults to 0 when the extra is absent.
                int position = intent.getIntExtra("position", 0);
                // Broadcasts that arrive before setData has provided a list view are ignored.
                if (listView != null) {
                    int visiblePosition = listView.getFirstVisiblePosition();
                    int progress = intent.getIntExtra("progress", 0);
                    String id = intent.getStringExtra("id");
                    if (listView != null) {
                        // At 100, the pack at the broadcast position is recorded as installed only
                        // if its id matches the broadcast id. A stale position therefore does not
                        // mark the wrong pack.
                        if (100 == progress) {
                            EmotionItem fileInfo = emotions.get(position);
                            if (fileInfo != null && fileInfo.getId().equals(id)) {
                                downloadedPackages.add(getFileBaseName(fileInfo.getUrl()));
                            }
                        }

                        View view = null;
                        // The row is found by id rather than by the position extra, and the list
                        // index is turned into a child index by subtracting the first visible
                        // position. For example, item 7 with item 5 at the top is child 2. An
                        // off-screen item gives null from getChildAt, and the UI step is skipped.
                        for (int i = 0; i < emotions.size(); i++) {
                            EmotionItem emotion = emotions.get(i);
                            if (emotion != null && emotion.getId().equals(id)) {
                                view = listView.getChildAt(i - visiblePosition);
                                break;
                            }
                        }

                        // UI 设置
                        if (view != null) {
                            EmotionViewHolder viewHolder = (EmotionViewHolder) view.getTag();
                            // Each broadcast first puts the row in progress mode, so a row that a
                            // rebind reset to button mode switches back.
                            viewHolder.loadButton.setVisibility(View.GONE);
                            viewHolder.progressText.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.incrementProgressBy(0);
                            // At 100 the row returns to button mode with the remove label and
                            // delete styling, matching what getView draws for installed packs.
                            if (progress == 100) {
                                viewHolder.progressText.setText(progress + "%");
                                viewHolder.loadButton.setVisibility(View.VISIBLE);
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.progressText.setVisibility(View.GONE);
                                viewHolder.loadButton.setBackgroundResource(R.drawable.tv_delete_kuang);
                                viewHolder.loadButton.setText("移除");
                                viewHolder.loadButton.setTextColor(context.getResources().getColor(
                                        R.color.emotion_delete_text));
                                viewHolder.loadButton.setClickable(true);
                            } else {
                                viewHolder.progressBar.setProgress(progress);// 设置已下载多少进度
                                viewHolder.progressText.setText(progress + "%");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the confirmation activity with prompt, cancel and confirm texts as extras. Because it
     * is started for result, the answer returns to the activity's result callback tagged with
     * requestCode.
     */
    public void showPromptDialog() {
        Intent intent = new Intent();
        intent.setClass(activity, PromptDialogActivity.class);
        intent.putExtra("prompt", "真的要移除该表情吗?");
        intent.putExtra("cancle", "再看看");
        intent.putExtra("commit", "确定");
        activity.startActivityForResult(intent, requestCode);
    }

}
