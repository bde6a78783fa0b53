/*
 * Serializable record for an image_vault entry: image id and reference, owning school and user, a
 * file path, a generation time kept as text, and two boolean flags, update and create.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

public class ImageVault implements Serializable{
	/**
	 * Fixed at 1L so serialized instances keep the same stream identity across recompiles. Under
	 * Java serialization rules it must change if the serialized fields become incompatible.
	 */
	private static final long serialVersionUID = 1L;
	public static final String NAME = "image_vault";
	private long imgId;
	private long schId;
	private long userId;
	private String genTime;
	/**
	 * update and create both default to false and are independent; the class does not prevent both
	 * from being true.
	 */
	private boolean update;
	private boolean create;
    private String imagePath;
    private long imgRef;
	
	
	public long getImgId() {
		return imgId;
	}
	public void setImgId(long imgId) {
		this.imgId = imgId;
	}
	public long getImgRef() {
		return imgRef;
	}
	public void setImgRef(long imgRef) {
		this.imgRef = imgRef;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public long getSchId() {
		return schId;
	}
	public void setSchId(long schId) {
		this.schId = schId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getGenTime() {
		return genTime;
	}
	public void setGenTime(String genTime) {
		this.genTime = genTime;
	}
	public boolean isUpdate() {
		return update;
	}
	public void setUpdate(boolean update) {
		this.update = update;
	}
    public void setCreate(boolean create)
    {
        this.create = create;
    }
    public boolean isCreate()
    {
        return create;
    }
}
