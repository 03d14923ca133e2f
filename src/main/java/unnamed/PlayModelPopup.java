/*
 * Full-screen, transparent popup listing four play modes: repeat all, repeat one, in order and
 * shuffle. The constructor inflates the layout, finds the views, gives all four mode items the
 * caller's listener, and then sets size, focus and background. bindViews has to run first because
 * the other two steps use the fields it fills. Taps on popLayout dismiss the popup, while the
 * caller's listener decides what each mode item does.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.superpower.R;

/**
 * 切换播放模式
 */
public class PlayModelPopup extends PopupWindow
{
	private LayoutInflater inflater;
	private View contentView;
	private TextView repeatAllView;
	private TextView repeatOneView;
	private TextView orderView;
	private TextView shuffleView;
	private RelativeLayout popLayout;

	public PlayModelPopup(Activity context, View.OnClickListener itemsOnClick)
	{

		super(context);
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.select_play_model_pop,
				null);
		bindViews(contentView); // 绑定控件
		bindClickListeners(itemsOnClick); // 绑定点击事件监听器
		setupPopup(); // 初始化窗口信息
	}

	private void bindViews(View view)
	{
		repeatAllView = (TextView) view.findViewById(R.id.play_repeat_all);
		repeatOneView = (TextView) view.findViewById(R.id.play_repeat_one);
		orderView = (TextView) view.findViewById(R.id.play_order);
		shuffleView = (TextView) view.findViewById(R.id.play_shuffle);
		popLayout = (RelativeLayout) view.findViewById(R.id.pop_layout);
	}

	private void bindClickListeners(View.OnClickListener itemsOnClick)
	{
		repeatAllView.setOnClickListener(itemsOnClick);
		repeatOneView.setOnClickListener(itemsOnClick);
		orderView.setOnClickListener(itemsOnClick);
		shuffleView.setOnClickListener(itemsOnClick);
	}

	private void setupPopup()
	{

		// 设置弹出窗口的View
		this.setContentView(contentView);
		// 设置弹出窗口的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗口的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗口可点击处于焦点状态
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗口的背景
		this.setBackgroundDrawable(dw);
		
		// A tap on popLayout itself, outside any item with its own listener, closes the popup.
		popLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}


}
