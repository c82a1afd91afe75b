/*
 * Keeps one process-wide list of selected ImageItem objects.
 */
package net.syreno.multiimageselector;

import java.util.ArrayList;

/**
 * 发布界面当前选中的图片（按选择顺序）
 */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
