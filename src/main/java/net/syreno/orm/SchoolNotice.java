/*
 * Holds one notice: id, publish Date, title, image names in one String, and body text. Because it
 * implements Serializable with only serializable field types, it can be put in an Intent extra or
 * a Bundle.
 */
package net.syreno.orm;

import java.io.Serializable;
import java.util.Date;

/**
 * 学校公告.
 */
public class SchoolNotice implements Serializable {

	private String id;
	//发布时间
	private Date insertTime;
	//标题
	private String title;
	//图片文件名，逗号分隔
	private String images;
	//内容
	private String details;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(Date insertTime) {
		this.insertTime = insertTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returned unsplit, so callers must split the names themselves.
	 */
	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

}
