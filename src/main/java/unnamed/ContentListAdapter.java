/*
 * A paged list of works. Each row binds the cover, title and description, and a tap opens the
 * detail screen with type 1, the work's id and its row position.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torbero.sp.entity.Content;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.R;

/**
 * A paged list of works: cover, title and description; a tap opens the work's detail page.
 */
public class ContentListAdapter extends LoadMoreAdapter2<Content> {

    public ContentListAdapter(Activity context) {
        super(context, R.layout.item_content_list);
    }

    @Override
    protected void convert(ViewHolder holder, final Content content, final int position) {
        ImageLoader2.showWithCenterCrop(context, content.getCover(), holder.getImageView(R.id.iv_content_cover));
        holder.getTextView(R.id.tv_content_title).setText(content.getTitle());
        holder.getTextView(R.id.tv_content_desc).setText(content.getDescription());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContentOrJournalDetailActivity.class);
                // Type 1 marks a work, as opposed to a journal, for the shared detail screen.
                intent.putExtra("type", 1);
                intent.putExtra("id", content.getId());
                // The adapter position is captured when the row is bound, so it goes stale if rows
                // move without being rebound.
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
    }
}
