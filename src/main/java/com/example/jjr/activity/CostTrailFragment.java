/*
 * Tab page that divides a loan amount by a month count and shows the monthly payment. It does so
 * only for an agent whose stored name_status is "1"; others are sent to CostTrailHintActivity and
 * the result is left untouched.
 */
package com.example.jjr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jjr.R;
import com.example.jjr.util.PreferencesUtil;

import java.math.BigDecimal;

/**
 * 每月还款：借款金额除以分期月数
 */
public class CostTrailFragment extends Fragment implements View.OnClickListener {
	private View contentView;
	private EditText amount, months;
	private TextView result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. On reuse it is first detached from
		// its old parent, because a view can have only one parent when the fragment attaches it
		// again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.cost_trail, null);
			amount = (EditText) contentView.findViewById(R.id.cost_trail_amount);
			months = (EditText) contentView.findViewById(R.id.cost_trail_months);
			result = (TextView) contentView.findViewById(R.id.cost_trail_result);
			Button countBtn = (Button) contentView.findViewById(R.id.cost_trail_button);
			countBtn.setOnClickListener(this);
		} else {
			ViewGroup group = (ViewGroup) contentView.getParent();
			group.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// 未通过认证的经纪人先去认证
		if (!"1".equals(PreferencesUtil.getStringByKey(getActivity(), "name_status"))) {
			startActivity(new Intent(getActivity(), CostTrailHintActivity.class));
			return;
		}
		try {
			BigDecimal total = new BigDecimal(amount.getText().toString().trim());
			BigDecimal count = new BigDecimal(months.getText().toString().trim());
			// Two decimals, rounded half-up: 12000 / 12 gives 1000.00, and 1000 / 3 gives 333.33.
			result.setText("每月还款：￥" + total.divide(count, 2, BigDecimal.ROUND_HALF_UP));
		} catch (ArithmeticException | NumberFormatException e) {
			result.setText("");
			Toast.makeText(getActivity(), "请输入正确的借款金额和月数！", Toast.LENGTH_SHORT).show();
		}
	}
}
