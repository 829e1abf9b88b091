/*
 * A plain holder with public fields for one video's id, title, path, length and size.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

public class VideoEntity {
	public int ID;
	public String title;
	public String filePath;
	public int duration; // 播放时长
	public int size; // 文件大小
}
