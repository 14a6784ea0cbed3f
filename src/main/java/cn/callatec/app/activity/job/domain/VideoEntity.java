/*
 * Plain public-field holder for one video's id, size, title, file path and duration.
 */
package cn.callatec.app.activity.job.domain;

public class VideoEntity {
	public int ID;
	public int size;
	public String title;
	public String filePath;
	public int duration;
}
