/*
 * Shows a row of indicator dots, each a 10x10 Button with a 10-pixel left margin, and marks one of
 * them as selected. setPointCount must run before setSelectedIndex, since the dot array is created
 * there. The registered listener hears of each change of selection.
 */
package com.example.jjr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.jjr.R;

public class BottomPointView extends LinearLayout {
	
	private Button[] points;
	private int count;// 点的个数
	private int selectIndex = -1;
	private Context context;
	/**
	 * One instance shared by every dot.
	 */
	private LayoutParams layoutParams;
	
	public PointSelectLisenter getLisenter() {
		return lisenter;
	}

	public void setLisenter(PointSelectLisenter lisenter) {
		this.lisenter = lisenter;
	}

	// 选中监听器
	private PointSelectLisenter lisenter;
	
	public BottomPointView(Context context , AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		layoutParams = new LayoutParams(10, 10);
		layoutParams.leftMargin = 10;
	}

	public BottomPointView(Context context , AttributeSet attrs , int defStyle) {
		this(context,attrs);
	}
	
	// 设置点的个数
	public void setPointCount(int count){
		// Rebuilds all points, none of them selected yet.
		removeAllViews();
		selectIndex = -1;
		this.count = count;
		points = new Button[count];
		for(int i=0;i<count;i++){
			Button btn = new Button(context);
			btn.setLayoutParams(layoutParams);
			btn.setBackgroundResource(R.drawable.point_nomal);
			addView(btn);
			points[i] = btn;
		}
	}
	
	
	//设置当前选中的点
	public void setSelectedIndex(int index){
		
		// Index 0 is repainted as selected even when it is already the selection.
		if(index == 0){
			points[0].setBackgroundResource(R.drawable.point_selected);
		}
		
		// Repeating the current index does nothing more, so the listener fires only on a change;
		// an index outside 0 to count - 1 throws from the array access.
		if(index != selectIndex){
			if(selectIndex>=0){
				points[selectIndex].setBackgroundResource(R.drawable.point_nomal);
			}
			selectIndex = index;
			points[selectIndex].setBackgroundResource(R.drawable.point_selected);
			if(lisenter!=null){
				lisenter.onPointSelected(index);
			}
		}
	}
	
	public interface PointSelectLisenter {
		public void onPointSelected(int index);
	}
	
}
