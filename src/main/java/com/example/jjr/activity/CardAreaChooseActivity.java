/*
 * Lists the card_areas string array. When the caller passed extra "intent" = "bind", the tapped
 * entry is written into BindingCardActivity's static cardArea view in black text before closing.
 * For any other caller, a tap just closes the screen.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;

/**
 * 开卡地区的选择界面；选中的"省-市"写回绑定银行卡界面
 */
public class CardAreaChooseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_area_choose_activity);
		RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.card_area_back);
		backBtn.setOnClickListener(this);
		// Final so the click listener can index it by the tapped position, which matches the
		// adapter's order.
		final String[] areas = getResources().getStringArray(R.array.card_areas);
		ListView areaList = (ListView) findViewById(R.id.card_area_list);
		areaList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, areas));
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the constant on the left, a missing extra compares as false instead of
				// throwing.
				if ("bind".equals(getIntent().getStringExtra("intent"))) {
					BindingCardActivity.cardArea.setText(areas[position]);
					BindingCardActivity.cardArea.setTextColor(getResources().getColor(R.color.black));
				}
				finish();
			}
		});
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
