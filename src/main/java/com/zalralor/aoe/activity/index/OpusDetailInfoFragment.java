/*
 * Shows one artwork's details in six text views: onCreateView inflates the layout and caches the
 * views, and refresh later fills them from an ArtWorkInfoBean, so refresh must only be called
 * after the view has been created.
 */
package com.zalralor.aoe.activity.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.activity.index.bean.ArtWorkInfoBean;
import com.zalralor.aoe.util.EasyUtil;

public class OpusDetailInfoFragment extends BaseFragment {
	private TextView productName;
	private TextView authorName;
	private TextView catorgy;
	private TextView price;
	private TextView size;
	private TextView createTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_opus_detail_info, container, false);
		productName=(TextView)view.findViewById(R.id.product_name);
		authorName=(TextView)view.findViewById(R.id.author_name);
		catorgy=(TextView)view.findViewById(R.id.category_tv);
		size=(TextView)view.findViewById(R.id.size);
		createTime=(TextView)view.findViewById(R.id.create_time);
		price=(TextView)view.findViewById(R.id.price);
		return view;
	}
	/**
	 * The category id is turned into a string for the name lookup, the spec gets a "cm" suffix,
	 * and the price is shown with a ¥ prefix only when getIsOpenSale() is 0; any other value shows
	 * a withheld-price text instead.
	 */
	public void refresh(ArtWorkInfoBean beanDetail) {
		productName.setText(beanDetail.getProductName());
		authorName.setText(beanDetail.getArtistName());
		catorgy.setText(EasyUtil.getCategoryById(String.valueOf(beanDetail.getCategory())));
		size.setText(beanDetail.getProductSpec()+"cm");
		createTime.setText(EasyUtil.getYMDStr(beanDetail.getCreateTime()));
		if(beanDetail.getIsOpenSale()==0){
			price.setText("¥"+beanDetail.getSalePrice());
		}else{
			price.setText("价格保密");
		}
		
	}

}
