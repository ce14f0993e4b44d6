package com.belvatix.medical.areapicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvatix.medical.wheelview.OnWheelScrollListener;
import com.belvatix.medical.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district wheels side by side. Each choice refills the wheels to its right;
 * the ids are the six-digit administrative codes the address API takes.
 */
public class CityPicker extends LinearLayout {

	/**
	 * One province a line: "code name;city code name:district code name,...;next city...".
	 */
	private static final String[] AREAS = {
			"110000北京市;110100北京市:110101东城区,110102西城区,110105朝阳区,110108海淀区",
			"310000上海市;310100上海市:310101黄浦区,310104徐汇区,310115浦东新区",
			"320000江苏省;320100南京市:320102玄武区,320106鼓楼区;320500苏州市:320505虎丘区,320508姑苏区",
			"330000浙江省;330100杭州市:330102上城区,330106西湖区",
			"440000广东省;440100广州市:440103荔湾区,440104越秀区,440106天河区;440300深圳市:440303罗湖区,440304福田区,440305南山区",
	};

	public interface OnSelectingListener {
		/** Called when a wheel has come to rest, so a whole area is chosen. */
		void selected(boolean selected);
	}

	private final WheelView provinceWheel;
	private final WheelView cityWheel;
	private final WheelView countryWheel;
	private OnSelectingListener onSelectingListener;

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		provinceWheel = addWheel(context);
		cityWheel = addWheel(context);
		countryWheel = addWheel(context);
		List<String> provinces = new ArrayList<String>();
		for (String province : AREAS) {
			provinces.add(name(province));
		}
		provinceWheel.setItems(provinces);
		fillCities();
		provinceWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				fillCities();
			}
		});
		cityWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				fillCountries();
			}
		});
		OnWheelScrollListener rested = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (onSelectingListener != null) {
					onSelectingListener.selected(true);
				}
			}
		};
		provinceWheel.addScrollingListener(rested);
		cityWheel.addScrollingListener(rested);
		countryWheel.addScrollingListener(rested);
	}

	private WheelView addWheel(Context context) {
		WheelView wheel = new WheelView(context);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private static String code(String entry) {
		return entry.substring(0, 6);
	}

	private static String name(String entry) {
		int end = entry.indexOf(';');
		return entry.substring(6, end < 0 ? entry.length() : end);
	}

	/** The city parts of the chosen province: "code name:districts". */
	private String[] cities() {
		String province = AREAS[provinceWheel.getCurrentItem()];
		return province.substring(province.indexOf(';') + 1).split(";");
	}

	/** The district entries of the chosen city: "code name". */
	private String[] countries() {
		String city = cities()[cityWheel.getCurrentItem()];
		return city.substring(city.indexOf(':') + 1).split(",");
	}

	private void fillCities() {
		List<String> names = new ArrayList<String>();
		for (String city : cities()) {
			names.add(city.substring(6, city.indexOf(':')));
		}
		cityWheel.setItems(names);
		cityWheel.setCurrentItem(0);
		fillCountries();
	}

	private void fillCountries() {
		List<String> names = new ArrayList<String>();
		for (String country : countries()) {
			names.add(country.substring(6));
		}
		countryWheel.setItems(names);
		countryWheel.setCurrentItem(0);
	}

	public void setOnSelectingListener(OnSelectingListener listener) {
		onSelectingListener = listener;
	}

	public String getProvinceID() {
		return code(AREAS[provinceWheel.getCurrentItem()]);
	}

	public String getCityID() {
		return code(cities()[cityWheel.getCurrentItem()]);
	}

	public String getCountryID() {
		return code(countries()[countryWheel.getCurrentItem()]);
	}

	/**
	 * The chosen names joined, e.g. "广东省广州市天河区", as the address form shows a saved address.
	 */
	public String getCity_string() {
		return provinceWheel.getCurrentText() + cityWheel.getCurrentText() + countryWheel.getCurrentText();
	}
}
