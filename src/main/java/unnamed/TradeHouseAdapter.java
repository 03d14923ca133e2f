package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torbero.sp.entity.TradeHouse;
import com.torbero.superpower.R;
import com.torbero.superpower.TradeHouseActivity;
import com.torbero.superpower.TradeHouseDetailActivity;

/**
 * 交易所商品格子，点击进入商品详情。
 */
public class TradeHouseAdapter extends BaseListAdapter<TradeHouse> {

	public TradeHouseAdapter(Activity activity) {
		super(activity, R.layout.item_trade_house);
	}

	@Override
	protected void convert(ViewHolder holder, final TradeHouse data, int position, int itemType) {
		ImageLoader2.showWithCenterCrop(activity, data.getPic(), holder.getImageView(R.id.pic));
		holder.getTextView(R.id.name).setText(data.getName());
		holder.getTextView(R.id.price).setText(data.getPrice());
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, TradeHouseDetailActivity.class);
				intent.putExtra("item_data", data);
				intent.putExtra("is_owner", TradeHouseActivity.isOwner);
				intent.putExtra("have_address", TradeHouseActivity.hasAddress);
				intent.putExtra("name", TradeHouseActivity.addressName);
				intent.putExtra("mobile", TradeHouseActivity.addressMobile);
				intent.putExtra("address", TradeHouseActivity.addressDetail);
				intent.putExtra("province", TradeHouseActivity.addressProvince);
				intent.putExtra("city", TradeHouseActivity.addressCity);
				activity.startActivity(intent);
			}
		});
	}
}
