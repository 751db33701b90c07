/*
 * Contract through which ring pages report picks and read the current ring.
 */
package com.snail.clock.fragment;

public interface RingSelectListener {
	void onRingSelect(int pager, String name, String ringUrl);
	int getPager();
	String  getName();
	String getUrl();
}
