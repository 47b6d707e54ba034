/*
 * Lists a fixed set of bank names. When one is tapped, the name is written into
 * BindingCardActivity's static openBank text view and openBankChoosed field, and this screen
 * closes. The choice reaches the caller only through those statics, so openBank must already be
 * set when a row is tapped.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.jjr.R;
import com.example.jjr.adapter.BankListAdapter;
import com.example.jjr.application.SysApplication;

import java.util.ArrayList;
import java.util.List;

/* 
 * @description：银行的开户行的选择界面
 * */
public class OpenBank extends Activity implements View.OnClickListener{

	private ListView bankList;
	private BankListAdapter adapter;
	private List<String> nameList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_bank_activity);
		initView();
		SysApplication.getInstance().addActivity(this);//添加到Acitity栈中
	}
	private void initView() {
		bankList = (ListView) findViewById(R.id.open_bank_list);
		nameList.add("建设银行");
		nameList.add("工商银行");
		nameList.add("农业银行");
		nameList.add("中国银行");
		nameList.add("交通银行");
		nameList.add("招商银行");
		nameList.add("平安银行");

		adapter = new BankListAdapter(OpenBank.this, nameList);
		bankList.setAdapter(adapter);
		bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes nameList directly, which works because the adapter was built
				// over this same list in this order.
				BindingCardActivity.openBank.setText(nameList.get(position));
				// The text turns black here, so the chosen bank looks different from the
				// unselected text.
				BindingCardActivity.openBank.setTextColor(getResources().getColor(R.color.black));
				BindingCardActivity.openBankChoosed = nameList.get(position);
				finish();
			}

		});

	}
	@Override
	public void onClick(View v) {
	
	}

}
