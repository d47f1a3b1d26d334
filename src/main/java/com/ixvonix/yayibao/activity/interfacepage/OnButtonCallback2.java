package com.ixvonix.yayibao.activity.interfacepage;

/**
 * Like OnButtonCallback, but the click also passes a date string.
 */
public interface OnButtonCallback2 {
	public void onClick(String text,String date);
}
