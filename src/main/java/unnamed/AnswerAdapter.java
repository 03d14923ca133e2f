/*
 * Shows a list of answers, each with the author's icon, name with alias, creation time and
 * content, plus a delete link when the answer allows it. setData replaces the list and redraws,
 * and getView binds each row through the shared ViewHolder cache. The delete link stores its row
 * position as a tag, and one shared listener hands the answer and position to
 * OnCheckDeleteListener. The author icon stores its CurrentUser, and its listener opens that
 * user's page when a data connection exists.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.sp.entity.Answer;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;

import java.util.List;

/**
 * 答案的adapter
 */
public class AnswerAdapter extends BaseAdapter {

    /**
     * Null before setData; getCount then returns 0.
     */
    private List<Answer> answers;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Receives delete requests; while unset, delete clicks do nothing.
     */
    private OnCheckDeleteListener listener;

    public AnswerAdapter(Activity context){
        this.activity = context;
        inflater = LayoutInflater.from(activity);
    }

    public void setData(List<Answer> answerList){
        this.answers = answerList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return answers == null ? 0 : answers.size();
    }

    @Override
    public Object getItem(int i) {
        return answers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = inflater.inflate(R.layout.item_question_list,null);
        }

        ViewHolder holder = ViewHolder.getViewHolder(view);
        PublicIconView user_icon = (PublicIconView) holder.getView(R.id.user_icon);
        TextView user_name = holder.getTextView(R.id.user_name);
        TextView user_aliasName = holder.getTextView(R.id.user_aliasName);
        TextView user_answer = holder.getTextView(R.id.user_answer);
        TextView user_delete = holder.getTextView(R.id.user_delete);
        View view_bottom = holder.getView(R.id.view_bottom);

        // The divider under the row is hidden for the last answer only, so the list ends without a
        // trailing line.
        if(i == answers.size() - 1){
            view_bottom.setVisibility(View.GONE);
        }else{
            view_bottom.setVisibility(View.VISIBLE);
        }

        Answer answer = answers.get(i);
        if(answer != null){
            user_answer.setText(answer.getContent());
            if(answer.isCanDel()){
                user_delete.setVisibility(View.VISIBLE);
                // deleteClickListener reads this position back and looks the answer up again in
                // the current list.
                user_delete.setTag(i);
                user_delete.setOnClickListener(deleteClickListener);
            }else{
                user_delete.setVisibility(View.GONE);
            }
            CurrentUser user = answer.getUser();
            if(user != null){
                ImageLoader2.showWithCenterCrop(activity,user.getHead_pic(),user_icon.getIconView());
                ImageLoader2.showWithNoPlaceHolder(activity, user.getSupercript(),user_icon.getSubscriptView());
                // Name and alias are joined with one space; the creation time goes into the alias
                // view.
                user_name.setText(user.getUsername() + " " + user.getAlias_name());
                user_aliasName.setText(answer.getCreate_time());
                // userClickListener reads this tag to know whose page to open.
                user_icon.setTag(user);
                user_icon.setOnClickListener(userClickListener);
            }
        }
        return view;
    }

    /**
     * One listener serves every row; the clicked view's tag supplies the position.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int positon = (Integer)view.getTag();
            if(listener != null){
                Answer answer = answers.get(positon);
                listener.onCheckDelete(answer,positon);
            }
        }
    };



    /**
     * 点击跳转到他人主页
     */
    View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a data connection, only a toast is shown and no page opens.
            if (!NetworkUtils.dataConnected(activity)) {
                ToastUtils.showShortToast(activity,R.string.no_network);
            }else {
                CurrentUser user = (CurrentUser)view.getTag();
                if(user != null){
                    Intent intent = new Intent();
                    intent.putExtra("user_flag", user);
                    // The user travels as the "user_flag" extra, and the clicked icon is passed to
                    // the transition helper.
                    ActivityTransitions.launchOtherActivitysWithData(activity,PersonalActivity.class,intent, view);
                }
            }
        }
    };
    /**
     * 暴露的接口，用来实现回调
     */
    public interface OnCheckDeleteListener{
        void onCheckDelete(Answer answer, int position);
    }
    /**
     * Must be set before rows are clicked for delete requests to reach the caller.
     */
    public void setOnCheckDeleteListener(OnCheckDeleteListener mOnCheckDeleteListener){
        this.listener = mOnCheckDeleteListener;
    }
}
