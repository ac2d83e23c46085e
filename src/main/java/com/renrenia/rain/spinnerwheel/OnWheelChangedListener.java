/*
 * Callback a wheel invokes with its old and new value after it changes.
 */
package com.renrenia.rain.spinnerwheel;

/**
 * 滚轮改变 监听事件
 */
public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
