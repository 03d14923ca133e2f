/*
 * Binds TradeHouse goods to rows of picture, name and price inside a HeaderFooterRecyclerAdapter.
 * A tap starts TradeHouseDetailActivity with the item, the owner flag and the address fields, all
 * read from static fields of TradeHouseActivity, so that screen must fill those fields before any
 * tap.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torbero.sp.entity.TradeHouse;
import com.torbero.superpower.R;
import com.torbero.superpower.TradeHouseActivity;
import com.torbero.superpower.TradeHouseDetailActivity;

/**
 * The goods of the trade house; a tap opens the item's detail with the owner and address state
 * TradeHouseActivity keeps.
 */
public class TradeHouseAdapter extends HeaderFooterRecyclerAdapter<TradeHouse> {

    public TradeHouseAdapter(Activity context) {
        super(context, R.layout.item_trade_house);
    }

    @Override
    protected void convert(ViewHolder holder, final TradeHouse item, int position) {
        ImageLoader2.showWithCenterCrop(context, item.getPic(), holder.getImageView(R.id.item_image));
        holder.getTextView(R.id.tv_name).setText(item.getName());
        holder.getTextView(R.id.tv_price).setText(item.getPrice());
        // convert runs for each bound row, so a reused row gets a new listener that captures its
        // current item.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TradeHouseDetailActivity.class);
                intent.putExtra("item_data", item);
                // The static values are read at tap time, not at bind time, so later changes made
                // in TradeHouseActivity are carried into the detail screen.
                intent.putExtra("is_owner", TradeHouseActivity.isOwner);
                intent.putExtra("have_address", TradeHouseActivity.hasAddress);
                intent.putExtra("name", TradeHouseActivity.addressName);
                intent.putExtra("mobile", TradeHouseActivity.addressMobile);
                intent.putExtra("address", TradeHouseActivity.addressDetail);
                intent.putExtra("province", TradeHouseActivity.addressProvince);
                intent.putExtra("city", TradeHouseActivity.addressCity);
                context.startActivity(intent);
            }
        });
    }
}
