/*
 * Checks DistrictChooseActivity, which fills province and city WheelViews from the
 * province_data.xml asset, under a plain Application so SuperPowerApplication is not used. The
 * first test restores the province and city passed as p_name and c_name and reads them back from
 * the result. The second reads the parsed provinceNames, cityMap and zipcodeMap fields directly
 * and turns the wheels by index.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** The district wheels read province_data.xml and hand back the province and city chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DistrictChooseActivityTest {

    @Test
    public void restoresTheGivenCityFromTheAssetAndReturnsIt() {
        Intent intent = new Intent().putExtra("p_name", "广东省").putExtra("c_name", "深圳市");
        DistrictChooseActivity screen = Robolectric.buildActivity(DistrictChooseActivity.class, intent)
                .create().start().resume().get();
        screen.findViewById(R.id.btn_confirm).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("广东省", shadow.getResultIntent().getStringExtra("province"));
        assertEquals("深圳市", shadow.getResultIntent().getStringExtra("city"));
        // zipcodeMap maps a district name to its postal code, here 福田区 to 518033.
        assertEquals("518033", screen.zipcodeMap.get("福田区"));
    }

    @Test
    public void listsEveryProvinceAndHandsBackTheCityTurnedTo() {
        DistrictChooseActivity screen = Robolectric.buildActivity(DistrictChooseActivity.class, new Intent())
                .create().start().resume().get();
        // The asset is expected to give 34 provinces, and for 重庆市 the first city has the same
        // name.
        assertEquals(34, screen.provinceNames.length);
        assertEquals("重庆市", screen.cityMap.get("重庆市")[0]);
        ((WheelView) screen.findViewById(R.id.id_province)).setCurrentItem(java.util.Arrays.asList(screen.provinceNames).indexOf("新疆维吾尔自治区"));
        ((WheelView) screen.findViewById(R.id.id_city)).setCurrentItem(1);
        // The province wheel is set by its index in provinceNames and the city wheel to index 1,
        // which for 新疆维吾尔自治区 is 克拉玛依市.
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("新疆维吾尔自治区", shadowOf(screen).getResultIntent().getStringExtra("province"));
        assertEquals("克拉玛依市", shadowOf(screen).getResultIntent().getStringExtra("city"));
    }
}
