package com.talberix.nfc.tag;

/**
 * What is known of a tag: its UID and technologies from the intent, its manufacturer and product
 * name from the tag itself.
 */
public class TagInfo {
	private byte[] uid;
	private String[] techList;
	private String manufacturer;
	private String name;

	public byte[] getUid() {
		return uid;
	}

	public void setUid(byte[] uid) {
		this.uid = uid;
	}

	public String[] getTechList() {
		return techList;
	}

	public void setTechList(String[] techList) {
		this.techList = techList;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
