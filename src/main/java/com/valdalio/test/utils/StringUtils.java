/*
 * Builds every server address from one root and checks the mobile number format. All address
 * methods go through ImageURL, so a change to the yayibao.server property takes effect on the next
 * call.
 */
package com.valdalio.test.utils;

import java.util.regex.Pattern;

/**
 * 服务器地址与字符串工具。服务器根地址每次从系统属性 yayibao.server 读取，默认是应用自己的主机。
 */
public class StringUtils {

	private static final String DEFAULT_SERVER = "http://app-status.example:88/";

	/** 服务器根地址，以 "/" 结尾；相对图片路径也接在它后面 */
	public static String ImageURL() {
		String root = System.getProperty("yayibao.server", DEFAULT_SERVER);
		// Adds the trailing slash when the property value lacks one.
		return root.endsWith("/") ? root : root + "/";
	}

	/** 接口地址：控制器/方法接在后面 */
	public static String urlString1() {
		return ImageURL() + "index.php/home/";
	}

	public static String URL() {
		return urlString1();
	}

	public static String ShareURLBB() {
		return urlString1();
	}

	/** 账户接口地址 */
	public static String urlString() {
		return urlString1() + "login/";
	}

	/** 首页轮播图 */
	public static String urlStringImg() {
		return urlString1() + "index/banner";
	}

	/** 手机号码：1 开头的 11 位数字 */
	public static boolean isMobileNO(String mobiles) {
		// Requires eleven digits, starting with 1 and with a second digit from 3 to 9; null
		// returns false before matching.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}
}
