/*
 * Presents a bottom sheet with two wheels, one for provinces and one for their cities, filled from
 * two server requests, and reports the chosen pair to an optional listener on confirm. onCreate
 * wires the views and starts the province request. Its response fills provinceList and requests
 * the cities of the first province, and choosing another province requests that province's cities.
 * Both lists are fields read by the two wheel adapters, and each response installs a new adapter
 * on its wheel. Confirm reads both lists at the wheels' current positions.
 */
package com.zalralor.aoe.activity.my;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.zalralor.aoe.R;
import com.zalralor.aoe.domain.City;
import com.zalralor.aoe.domain.Province;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAreaDialog extends Dialog implements View.OnClickListener{
	/**
	 * Replaced as a whole by the province response rather than appended to; ProvinceAdapter and
	 * onClick read whatever list the field holds at that moment.
	 */
	private List<Province> provinceList = new ArrayList<>();
	private List<City> cityList = new ArrayList<>();

	private WheelView provinceWheel, cityWheel;

	private TextView confrim;
	private TextView cancel;

	private OnSelectAreaListener selectAreaListener;

	public SelectAreaDialog(@NonNull Context context) {
		super(context, R.style.BottomDialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.select_area_dialog_layout, null);
		setContentView(contentView);
		// Layout params exist only after setContentView has attached the parentless view; the
		// width is then set to the full display width.
		ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
		layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
		contentView.setLayoutParams(layoutParams);

		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		setCanceledOnTouchOutside(true);
	}

	private void loadProvince(){
		HttpRequestParams params = new HttpRequestParams("area/province/list");
		HttpCallback<String> callback = new HttpCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					String provinceStr = new JSONObject(result).getString("list");
					Gson gson = new Gson();
					Type type = new TypeToken<List<Province>>(){}.getType();
					// The response must be an object whose "list" field holds the provinces as
					// JSON; a fresh adapter is set so the wheel shows the new list, and the first
					// entry is selected.
					provinceList = gson.fromJson(provinceStr, type);
					provinceWheel.setAdapter(new ProvinceAdapter());
					provinceWheel.setCurrentItem(0);
					// Chains the city request for the first province, so after loading the city
					// wheel matches the selected province.
					loadCity(provinceList.get(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		HttpHelper.get(params, callback);
	}

	private void loadCity(final Province province){
		HttpRequestParams params = new HttpRequestParams("area/city/list");
		// Cities are requested by the province's code, sent as the provinceCode parameter.
		params.addBodyParameter("provinceCode", province.code);
		HttpCallback<String> callback = new HttpCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					String cityStr = new JSONObject(result).getString("list");
					Gson gson = new Gson();
					Type type = new TypeToken<List<City>>(){}.getType();
					cityList = gson.fromJson(cityStr, type);
					// a province without cities is offered as its own single city
					if (cityList.isEmpty()){
						// The fallback city takes its code and name from the province whose
						// cities were asked for.
						City city = new City();
						// Keeps the city wheel non-empty, so index 0 exists when confirm reads the
						// selected city.
						city.code = province.code;
						city.name = province.name;
						cityList.add(city);
					}
					cityWheel.setAdapter(new CityAdapter());
					// Resets to the first city whenever a new list arrives, because the previous
					// index may be out of range for the new province's cities.
					cityWheel.setCurrentItem(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {
				super.onFinished();
			}
		};

		HttpHelper.get(params, callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		provinceWheel = (WheelView) findViewById(R.id.options1);
		cityWheel = (WheelView) findViewById(R.id.options2);
		confrim = (TextView) findViewById(R.id.confirm);
		cancel = (TextView) findViewById(R.id.cancel);
		confrim.setOnClickListener(this);
		cancel.setOnClickListener(this);

		provinceWheel.setIsOptions(true);
		cityWheel.setIsOptions(true);
		provinceWheel.setCyclic(false);
		cityWheel.setCyclic(false);

		loadProvince();

		provinceWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// Each change of province starts a new city request; the city wheel keeps its old
				// entries until that response installs a new adapter at index 0.
				loadCity(provinceList.get(index));
			}
		});

		cityWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {

			}
		});

		// placeholder entries shown until the lists are loaded
		for (int i = 0; i < 5; i++) {
			// Adds to the lists the fields hold right now; once a response assigns a new list to a
			// field, these empty entries are no longer read.
			provinceList.add(new Province());
			cityList.add(new City());
		}

		// The adapters read the list fields on every call, so the wheels show these empty entries
		// until the responses install their own adapters.
		provinceWheel.setAdapter(new ProvinceAdapter());
		cityWheel.setAdapter(new CityAdapter());
	}

	public void setSelectAreaListener(OnSelectAreaListener selectAreaListener) {
		this.selectAreaListener = selectAreaListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.confirm:
				if (selectAreaListener != null){
					// Indexes both lists with the wheels' current positions, so the pair reported
					// is the one shown on screen.
					Province province = provinceList.get(provinceWheel.getCurrentItem());
					City city = cityList.get(cityWheel.getCurrentItem());
					selectAreaListener.onSelArea(province, city);
				}
				dismiss();
				break;

			case R.id.cancel:
				cancel();
				break;
		}
	}

	public interface OnSelectAreaListener{
		void onSelArea(Province province, City city);
	}

	class CityAdapter implements WheelAdapter<City>{

		@Override
		public int getItemsCount() {
			return cityList.size();
		}

		@Override
		public City getItem(int index) {
			// An out-of-range index returns a new empty City instead of throwing, so the wheel can
			// ask for any index.
			return (index >= 0 && index < cityList.size()) ? cityList.get(index) : new City();
		}

		@Override
		public int indexOf(City city) {
			// Returns -1 for any City that cityList.indexOf does not find by equals.
			return cityList.indexOf(city);
		}
	}

	class ProvinceAdapter implements WheelAdapter<Province>{

		@Override
		public int getItemsCount() {
			return provinceList.size();
		}

		@Override
		public Province getItem(int index) {
			// Same bounds rule as CityAdapter: an out-of-range index yields an empty Province.
			return (index >= 0 && index < provinceList.size()) ? provinceList.get(index) : new Province();
		}

		@Override
		public int indexOf(Province province) {
			return provinceList.indexOf(province);
		}
	}
}
