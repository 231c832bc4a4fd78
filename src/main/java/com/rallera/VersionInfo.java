/*
 * Holds what the update server answered, filled field by field through setters. Main.showPush
 * reads the title and content and makes a button of each of the first three entries in the list,
 * in the order they were added. Each button carries the address that opens when it is pressed.
 */
package com.rallera;

import java.util.ArrayList;

/** What the update server answered: the app, whether it has news, and the message to show. */
public class VersionInfo {
	private String appId;
	private boolean needUpdate = false;
	private boolean haveHallRelease = false;
	private String packName;
	private int versionIdx;
	private String title;
	private String content;
	/**
	 * Starts empty; getButtons returns this list itself, not a copy, and addButton appends to it
	 * in order.
	 */
	private ArrayList<UpdateButton> buttons = new ArrayList<UpdateButton>();

	/** A button of the message: its type, the address it opens, and its text. */
	public class UpdateButton {
		private String type;
		private String url;
		private String text;

		public void setType(String type) {
			this.type = type;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isHaveHallRelease() {
		return haveHallRelease;
	}

	public void setHaveHallRelease(boolean haveHallRelease) {
		this.haveHallRelease = haveHallRelease;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public void setVersionIdx(int versionIdx) {
		this.versionIdx = versionIdx;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<UpdateButton> getButtons() {
		return buttons;
	}

	public void addButton(UpdateButton button) {
		buttons.add(button);
	}
}
