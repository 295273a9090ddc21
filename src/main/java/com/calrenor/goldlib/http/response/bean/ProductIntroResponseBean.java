/*
 * Holds one text field, intro, reached only through accessors named getDescription and
 * setDescription.
 */
package com.calrenor.goldlib.http.response.bean;

public class ProductIntroResponseBean {
	private String intro;

	public String getDescription() {
		return intro;
	}

	public void setDescription(String description) {
		this.intro = description;
	}

}
