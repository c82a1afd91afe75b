/*
 * Holds one cached entry for a student: a date string, a count and the student id, plus an id
 * field that is set separately.
 */
package net.syreno.orm;

public class NoticeMsgDateCache {

	private String id;
	private String cacheDate;
	/**
	 * An Integer rather than an int, so an object built with the no-argument constructor returns
	 * null here, and unboxing that null would throw.
	 */
	private Integer cacheSize;
	private String stuId;

	public NoticeMsgDateCache() {
	}

	/**
	 * The int argument is boxed into cacheSize; id is not a parameter and stays null until setId
	 * is called.
	 */
	public NoticeMsgDateCache(String cacheDate, int cacheSize, String stuId) {
		super();
		this.cacheDate = cacheDate;
		this.cacheSize = cacheSize;
		this.stuId = stuId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCacheDate() {
		return cacheDate;
	}

	public void setCacheDate(String cacheDate) {
		this.cacheDate = cacheDate;
	}

	public Integer getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(Integer cacheSize) {
		this.cacheSize = cacheSize;
	}

	public String getStuId() {
		return stuId;
	}

	public void setStuId(String stuId) {
		this.stuId = stuId;
	}

}
