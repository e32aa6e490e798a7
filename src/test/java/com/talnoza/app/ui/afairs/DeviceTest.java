/*
 * Tests the measurement screen reached from the conceiving page, where each tile opens a pop-up
 * whose fields are typed in and confirmed before the value shows on the screen. open logs in user
 * 1, stages FetusNowFragment and follows its device button's intent. enter fills and confirms one
 * pop-up and returns it, and shows polls until a TextView holds the expected text. The tests cover
 * saved values being shown again, range and order checks, editing only today's data, and input
 * that is no number.
 */
package com.talnoza.app.ui.afairs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnoza.app.AppTestSupport;
import com.talnoza.app.R;
import com.talnoza.app.ui.afairs.conceiving.FetusNowFragment;
import com.talnoza.app.ui.device.DeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends AppTestSupport {

	/** Opens DeviceActivity from the device button of the conceiving page, as the app does. */
	static DeviceActivity open() {
		login("1");
		// The one-element array lets StageTest.stage hand back the host activity, whose started
		// intent is read below.
		Activity[] a = new Activity[1];
		FetusNowFragment f = StageTest.stage(a, FetusNowFragment.class);
		TextView weight = (TextView) f.getView().findViewById(R.id.pinf_val_0);
		// Waits for the first figure to leave its "--" placeholder, so the page has loaded before
		// the device button is pressed.
		waitFor(() -> !weight.getText().toString().equals("--"));
		f.getView().findViewById(R.id.iv_btn_device).performClick();
		Intent i = shadowOf(a[0]).getNextStartedActivity();
		return Robolectric.buildActivity(DeviceActivity.class, i).setup().get();
	}

	/** Opens the tile's pop-up, types the values into its fields and confirms. */
	static PopupWindow enter(Activity d, int tile, int[] fields, String... values) {
		d.findViewById(tile).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// values needs at least as many entries as fields; any extra values are ignored, and fewer
		// values throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i++) {
			((EditText) pop.getContentView().findViewById(fields[i])).setText(values[i]);
		}
		pop.getContentView().findViewById(R.id.btn_confirm).performClick();
		return pop;
	}

	/**
	 * Compares the text exactly, so formatting matters, for example 96 shown as 96.0.
	 */
	static void shows(Activity d, int text, String value) {
		TextView tv = (TextView) d.findViewById(text);
		waitFor(() -> tv.getText().toString().equals(value));
	}

	@Test
	public void eachMeasurementIsStoredAndShownWithTodaysData() {
		DeviceActivity d = open();
		// With no weight saved for today, the weight shows as 0.
		shows(d, R.id.tv_weight, "0");
		// An empty weight is refused with a toast at once, without waiting.
		enter(d, R.id.ll_dev_5, new int[] {R.id.et_weight}, "");
		assertEquals("体重值不能为空！", ShadowToast.getTextOfLatestToast());

		PopupWindow pop = enter(d, R.id.ll_dev_5, new int[] {R.id.et_weight}, "58.5");
		shows(d, R.id.tv_weight, "58.5");
		// After a successful save the pop-up closes.
		waitFor(() -> !pop.isShowing());
		enter(d, R.id.ll_dev_0, new int[] {R.id.et_value_high, R.id.et_value_low}, "118", "76");
		// Blood pressure is shown low-high: entering 118 and 76 displays 76-118.
		shows(d, R.id.tv_blood_pressure, "76-118");
		enter(d, R.id.ll_dev_1, new int[] {R.id.et_value_saturation}, "98");
		shows(d, R.id.tv_blood_oxygen, "98");
		enter(d, R.id.ll_dev_2, new int[] {R.id.et_value_blood_sugar}, "5.2");
		shows(d, R.id.tv_blood_sugar, "5.2");
		enter(d, R.id.ll_dev_3, new int[] {R.id.tv_fetus_heart_rate}, "142");
		shows(d, R.id.tv_fetus_heart_rate, "142");
		enter(d, R.id.ll_dev_4, new int[] {R.id.tv_ear_temperature}, "36.6");
		shows(d, R.id.tv_ear_temperature, "36.6");
		enter(d, R.id.ll_dev_6, new int[] {R.id.et_belly_size}, "96");
		// Belly size is shown with one decimal, so 96 becomes 96.0.
		shows(d, R.id.tv_belly_size, "96.0");

		// stored per user and day: a new screen shows them again
		DeviceActivity again = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		// A new screen built without extras must read the saved values back.
		shows(again, R.id.tv_blood_pressure, "76-118");
		shows(again, R.id.tv_belly_size, "96.0");
	}

	@Test
	public void wrongValuesAndOtherDaysAreRefused() {
		DeviceActivity d = open();
		// A low value above the high one, 90 against 70, is refused.
		enter(d, R.id.ll_dev_0, new int[] {R.id.et_value_high, R.id.et_value_low}, "70", "90");
		waitFor(() -> "舒张压应低于收缩压".equals(ShadowToast.getTextOfLatestToast()));
		// A weight of 0 is refused as out of range.
		enter(d, R.id.ll_dev_5, new int[] {R.id.et_weight}, "0");
		waitFor(() -> "测量值超出范围".equals(ShadowToast.getTextOfLatestToast()));

		// DATA carries a time two days back, 2 × 86,400,000 = 172,800,000 ms before now; on that
		// day, tiles refuse editing with a toast.
		Intent past = new Intent().putExtra("DATA", String.valueOf(new Date().getTime() - 2 * 86400000L));
		DeviceActivity old = Robolectric.buildActivity(DeviceActivity.class, past).setup().get();
		old.findViewById(R.id.ll_dev_5).performClick();
		assertEquals("您只被允许编辑当天的数据！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textThatIsNoNumberIsAnsweredLikeAnEmptyField() {
		DeviceActivity d = open();
		// 99999999999 is larger than an int can hold (2,147,483,647), and "." has no digits; every
		// tile must answer both with its empty-field toast.
		enter(d, R.id.ll_dev_0, new int[] {R.id.et_value_high, R.id.et_value_low}, "99999999999", "80");
		assertEquals("血压值不能为空！", ShadowToast.getTextOfLatestToast());
		enter(d, R.id.ll_dev_1, new int[] {R.id.et_value_saturation}, "99999999999");
		assertEquals("血氧值不能为空！", ShadowToast.getTextOfLatestToast());
		enter(d, R.id.ll_dev_2, new int[] {R.id.et_value_blood_sugar}, ".");
		assertEquals("输入值不能为空！", ShadowToast.getTextOfLatestToast());
		enter(d, R.id.ll_dev_3, new int[] {R.id.tv_fetus_heart_rate}, "99999999999");
		assertEquals("胎心值输入不能为空！", ShadowToast.getTextOfLatestToast());
		enter(d, R.id.ll_dev_4, new int[] {R.id.tv_ear_temperature}, ".");
		assertEquals(d.getString(R.string.text_ear_temperature_empty), ShadowToast.getTextOfLatestToast());
		enter(d, R.id.ll_dev_5, new int[] {R.id.et_weight}, ".");
		assertEquals("体重值不能为空！", ShadowToast.getTextOfLatestToast());
		enter(d, R.id.ll_dev_6, new int[] {R.id.et_belly_size}, ".");
		assertEquals("输入值不能为空！", ShadowToast.getTextOfLatestToast());
	}
}
