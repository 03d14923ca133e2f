/*
 * Lists tag strings through the LoadMoreAdapter2 base. Tapping either the tag name or the to_go
 * view opens AboutMeActivity with type 2 and the tapped tag string.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torbero.superpower.AboutMeActivity;
import com.torbero.superpower.R;

public class MyTagsAdapter extends LoadMoreAdapter2<String> {
    private Activity activity;

    public MyTagsAdapter(Activity context) {
        super(context, R.layout.item_my_tags);
        this.activity = context;
    }

    /**
     * One listener serves both views of every row and reads the tag string that convert stores on
     * each view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, AboutMeActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("tag", (String) v.getTag());
            activity.startActivity(intent);
        }
    };

    @Override
    protected void convert(ViewHolder holder, String data, int position) {
        TextView tag_name = (TextView) holder.getView(R.id.tag_name);
        tag_name.setText(data);
        tag_name.setTag(data);
        tag_name.setOnClickListener(clickListener);
        holder.getView(R.id.to_go).setTag(data);
        holder.getView(R.id.to_go).setOnClickListener(clickListener);
    }

    /**
     * Only delegates to the base, adding nothing.
     */
    @Override
    protected void onViewHolderCreated(ViewHolder holder, int viewType) {
        super.onViewHolderCreated(holder, viewType);
    }
}
