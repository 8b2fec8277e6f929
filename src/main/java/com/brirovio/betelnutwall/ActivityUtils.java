/*
 * Holds the highest page number the viewer lets the user page through to.
 */
package com.brirovio.betelnutwall;

public class ActivityUtils {

	// 最大图片参数
	public static int LocalImg_MaxNum = 80;
}
