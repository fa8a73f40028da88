package ru.cyvera;

import java.io.Serializable;

/**
 * One picture of the bar's feed: its preview and big image URLs.
 */
public class BarMenuItem implements Serializable {
	/**
	 * Both URLs stay null until set. Serializable, so an item can go into an Intent or Bundle
	 * extra.
	 */
	private String mPreviewImgSrc;
	private String mBigImgSrc;

	public String getPreviewImgSrc() {
		return mPreviewImgSrc;
	}

	public void setPreviewImgSrc(String previewImgSrc) {
		mPreviewImgSrc = previewImgSrc;
	}

	public String getBigImgSrc() {
		return mBigImgSrc;
	}

	public void setBigImgSrc(String bigImgSrc) {
		mBigImgSrc = bigImgSrc;
	}
}
