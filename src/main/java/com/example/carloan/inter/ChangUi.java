/*
 * Declares three UI hooks; changeTextView receives the city text to show.
 */
package com.example.carloan.inter;

public interface ChangUi {
	void addControlButton();
	
	/**
	 * 改变头部地址，以后根据需求再加
	 */
	void changeTextView(String thisCity);
	
	/**
	 * 接口作为备用
	 */
	void deteleControl();
}
