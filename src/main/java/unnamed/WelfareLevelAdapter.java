/*
 * Supplies cover-flow items for welfare levels, each an icon with a cover image over it that is
 * shown while the level cannot be used, plus a state label. Item sizes come from a third of the
 * display width, taken once in the constructor, which requires the context to be an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.WelfareLevel;
import com.torbero.sp.views.fancyview.FancyCoverFlow;
import com.torbero.superpower.R;

import java.util.List;

public class WelfareLevelAdapter extends CoverFlowAdapter {
	public List<WelfareLevel> welfareLevels;
	private Context context;
	private int itemWidth;
	public WelfareLevelAdapter(){}
	public WelfareLevelAdapter(Context context,List<WelfareLevel> welfareLevelList){
		this.welfareLevels=welfareLevelList;
		this.context=context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Item width is a third of the screen: 1080 px gives 360 px.
		itemWidth = dm.widthPixels/3;
	}
	@Override
	public int getCount() {
		return welfareLevels==null?0:welfareLevels.size();
	}

	@Override
	public Object getItem(int position) {
		return welfareLevels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getCoverFlowItem(int position, View reuseableView,
			ViewGroup viewGroup) {
		 View view = null;
		 // A reusable view is returned as is; sizing and binding happen only for a newly inflated
		 // view.
		 if (reuseableView != null) {
			  view = reuseableView;
			  
		 } else if (welfareLevels!=null) {
		
		  view = LayoutInflater.from(context).inflate(R.layout.item_top_view, null);
		  ImageView item_img=(ImageView) view.findViewById(R.id.item_image);
		  ImageView item_cover=(ImageView) view.findViewById(R.id.item_cover);
		  TextView item_state=(TextView) view.findViewById(R.id.item_state);
		   ViewGroup.LayoutParams params_img = item_img.getLayoutParams();
	       params_img.width = itemWidth;
	       // Height keeps a 465 by 525 ratio: a 360 px width gives 360 * 525 / 465 = 406 px after
	       // integer truncation.
	       params_img.height = params_img.width*525/465;
	       item_img.setLayoutParams(params_img);
	       
	       ViewGroup.LayoutParams params_cover = item_cover.getLayoutParams();
	       params_cover.width = itemWidth;
	       params_cover.height = params_cover.width*525/465;
	       item_cover.setLayoutParams(params_cover);
		   // The item's own layout params are built from the image's params so the cover flow lays
		   // the item out at that size.
		   view.setLayoutParams(new FancyCoverFlow.LayoutParams(params_img));
		 
		  WelfareLevel welfareLevel=welfareLevels.get(position);
		  if(!welfareLevel.isCan_use()){
			  item_cover.setVisibility(View.VISIBLE);
			  item_state.setText("等级锁定中");
		  }else{
			  item_cover.setVisibility(View.GONE);
			  item_state.setText("已开启");
		  }
		  ImageLoader.showAsBitmap(context,welfareLevel.getIcon(), item_img);
		 }
		return view;
	}
}
