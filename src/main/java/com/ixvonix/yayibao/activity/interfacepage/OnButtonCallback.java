/*
 * Callback that passes a single string when a button is clicked.
 */
package com.ixvonix.yayibao.activity.interfacepage;

public interface OnButtonCallback {
	public void onClick(String text);
}
