/*
 * Shows a bottom panel with three linked wheels for province, city and district, using name lists
 * and maps inherited from ScrollWheelActivity. Turning the province wheel rebuilds the city wheel,
 * and turning the city wheel rebuilds the district wheel. Optional p_name/c_name extras preselect
 * a province and city. Confirm returns the selected province and city as the activity result,
 * while cancel, close and back finish with no result data and no transition animation.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kankan.wheel.widget.WheelView;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;

public class DistrictChooseActivity extends ScrollWheelActivity implements View.OnClickListener,OnWheelChangedListener {

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	private TextView confirmButton;
	private TextView cancelButton;
	private String provinceName;
	private String cityName;
	private String municipalityNames = "北京市天津市重庆市上海市香港特别行政区澳门特别行政区";
	private View closeView;
	private LinearLayout layoutUp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
		// bar.
		if (Build.VERSION.SDK_INT >= 19){
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_district_choose);
		bindViews();
		slideIn(closeView, 300);  //上划动画
		// The second argument is the starting vertical offset in pixels. The panel rises from 400
		// below its final spot, and the close area rises from 300.
		slideIn(layoutUp, 400);
		bindListeners();
		setupWheels();

		provinceName = getIntent().getStringExtra("p_name");
		cityName = getIntent().getStringExtra("c_name");
		// Preselection needs both names. If either extra is missing or empty, the wheels keep the
		// defaults built by setupWheels.
		if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
			restoreSelection();
		}

	}
	/**
	 * Slides the view up from start_position to 0 while fading alpha from 0 to 1. The translationX
	 * animator runs from 0 to 0 and so never moves the view. For example, layoutUp starts 400 px
	 * low and settles in 300 ms; every other view takes 600 ms.
	 */
	private void slideIn(View view,int start_position){
		view.setVisibility(View.VISIBLE);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "translationX", 0,0),
				ObjectAnimator.ofFloat(view, "translationY", start_position,0),
				ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
		);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		if(view.getId() == R.id.layout_up){
			set.setDuration(300);
		}else {
			set.setDuration(600);
		}
		set.start();
	}
	/* 设置当前的选中城市 */
	private void restoreSelection() {

		/* 寻找所在省份并选中 */
		for (int i = 0; i < provinceNames.length; i++) {
			if (provinceNames[i].equals(provinceName)) {
				// restoreSelection runs after bindListeners, so this change goes through
				// onChanged, which rebuilds the city wheel for the found province before the city
				// index below is applied.
				provinceWheel.setCurrentItem(i);
				break;
			}
		}

		/* 寻找所在城市并选中 */
		String[] cities = cityMap.get(provinceName);
		// If the province has no entry in cityMap, the city wheel is left as it is.
		if (cities != null) {
		    for (int i = 0; i < cities.length; i++) {
				if (cities[i].equals(cityName)) {
					cityWheel.setCurrentItem(i);
					break;
				}
			}
		} else {
			return;
		}
	}

	private void bindViews() {
		layoutUp = (LinearLayout) findViewById(R.id.layout_up);
		provinceWheel = (WheelView) findViewById(R.id.id_province);
		cityWheel = (WheelView) findViewById(R.id.id_city);
		districtWheel = (WheelView) findViewById(R.id.id_district);
		confirmButton = (TextView) findViewById(R.id.btn_confirm);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		closeView = findViewById(R.id.close);

	}

	private void bindListeners() {
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		districtWheel.addChangingListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		closeView.setOnClickListener(this);
	}

	/**
	 * 构造三联滚轮
	 */
	private void setupWheels() {
		// The address data must be loaded before provinceNames is handed to the adapter.
		loadAddressData();
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(
				this, provinceNames));
		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		districtWheel.setVisibleItems(7);
		updateCityWheel();
		updateDistrictWheel();
	}

	/**
	 * 联动关系处理
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The wheels cascade: a province change rebuilds the city wheel, which in turn rebuilds
		// the district wheel. A district change only records the chosen district and looks up its
		// zipcode by name.
		if (wheel == provinceWheel) {
			updateCityWheel();
		} else if (wheel == cityWheel) {
			updateDistrictWheel();
		} else if (wheel == districtWheel) {
			String[] districts = districtMap.get(selectedCity);
			selectedDistrict = districts != null ? districts[newValue] : "";
			selectedZipcode = zipcodeMap.get(selectedDistrict);
		}
	}
	/* 更新区域 */
	private void updateDistrictWheel() {
		int pCurrent = cityWheel.getCurrentItem();
		// This reads selectedProvince, so updateCityWheel sets that field first and calls this
		// method as its last step.
		selectedCity = cityMap.get(selectedProvince)[pCurrent];
		String[] areas = districtMap.get(selectedCity);
		// A city with no districts gets one blank row, so the wheel still has a valid item at
		// index 0.
		if (areas == null) {
			areas = new String[] { "" };
		}
		districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		districtWheel.setCurrentItem(0);
	}
	/* 省份更新后更新城市 */
	private void updateCityWheel() {
		int pCurrent = provinceWheel.getCurrentItem();
		// The current wheel index maps straight into provinceNames. The city wheel is then reset
		// to its first entry, and the district wheel is rebuilt for that city.
		selectedProvince = provinceNames[pCurrent];
		String[] cities = cityMap.get(selectedProvince);
		if (cities == null) {
			cities = new String[] { ""};
		}
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		cityWheel.setCurrentItem(0);
		updateDistrictWheel();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				// Only province and city are returned. The selected district and zipcode are not
				// put in the result.
				setResult(RESULT_OK,new Intent().putExtra("province",selectedProvince).putExtra("city",selectedCity));
				finish();
				// overridePendingTransition(0,0) after finish suppresses the window exit
				// animation.
				overridePendingTransition(0,0);
				break;
			// Close and cancel share one branch. No setResult call is made, so the caller gets no
			// result data.
			case R.id.close:
			case R.id.btn_cancel:
				finish();
				overridePendingTransition(0,0);
				break;
			default:
				break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}
    private void showSelection() {
		Toast.makeText(this, "当前选中:" + selectedProvince + "," + selectedCity + "," 
				+ selectedDistrict + "," + selectedZipcode, Toast.LENGTH_SHORT).show();
	}

}
