/*
 * Carries three sum values for leave statistics as Strings, with plain getters and setters.
 */
package net.syreno.orm;

/**
 * 写请假需统计的信息的类
 * 
 *
 */

public class QjXs {
	/**
	 * The sums are text, not numbers, and each stays null until its setter is called.
	 */
	private String wspSum;
	private String ytySum;
	private String yjjSum;
	
	
	public String getWspSum() {
		return wspSum;
	}
	public void setWspSum(String wspSum) {
		this.wspSum = wspSum;
	}
	public String getYtySum() {
		return ytySum;
	}
	public void setYtySum(String ytySum) {
		this.ytySum = ytySum;
	}
	public String getYjjSum() {
		return yjjSum;
	}
	public void setYjjSum(String yjjSum) {
		this.yjjSum = yjjSum;
	}
	
	
}
