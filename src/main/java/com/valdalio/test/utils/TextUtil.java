package com.valdalio.test.utils;

import android.widget.EditText;

/**
 *文本处理工具
 */
public class TextUtil {
	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return boolean
	 */
	public static boolean StringIsNull( String str ){
		// Not trimmed, so "  " counts as non-empty.
		return  (str == null || str.equals(""));
	}
	
	/**
	 * 获取edittext中的内容
	 * @param edittext
	 * @return String
	 */
	public static String getEditTextString(EditText edittext) {
		if (edittext == null) {
			return "";
		} else {
			return edittext.getText().toString().trim();
		}
	}

	
	/**
	 * 检查输入框中是否有内容
	 * @param edittext
	 * @return boolean
	 */
	public static boolean checkIsInput(EditText edittext) {
		// The text is trimmed first, so whitespace-only input counts as empty.
		if (edittext == null || getEditTextString(edittext).equals("")) {
			return false;
		}
		return true;
	}
}
