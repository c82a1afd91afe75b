/*
 * ARGB color constants for the responsive pages; MyColor subclasses android.graphics.Color, so
 * Color's members can also be reached through MyColor.
 */
package net.syreno.common;

import android.graphics.Color;

public class MyColor extends Color {
	/**
	 * “响应式”页面的灰色背景
	 * #rt_sub_ll
	 */
	public static final int RT_SUB_LL_BG = 0xFFF2F2F2;
	
	/**
	 * “响应式”页面的线条
	 */
	public static final int RT_SUN_LL_STRAIGHT_LINE = 0xFFD9D9D9;
	/**
	 * “响应式”页面的标题
	 */
	public static final int RT_SUB_LL_TITLE= 0xFF000000;
	/**
	 * “响应式”页面的内容
	 */
	public static final int RT_SUB_LL_CONTENT= 0xFF797979;
	public static final int BLUE_0194DD= 0xFF0194DD;
	public static final int WHITE= 0xFFFFFFFF;
}
