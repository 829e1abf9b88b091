/*
 * Serializable holder for one image's id, two paths and selection flag.
 */
package cn.com.calrezo.patient.yanhuatalk.widget;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
