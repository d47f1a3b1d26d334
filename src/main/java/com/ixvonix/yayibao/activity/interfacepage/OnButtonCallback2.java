package com.ixvonix.yayibao.activity.interfacepage;

/**
 * Like OnButtonCallback, but the click also passes a status string.
 */
public interface OnButtonCallback2 {
	public void onClick(String id,String status);
}
