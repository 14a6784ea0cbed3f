/*
 * Read-only holder for one job's id, name and owning department. It has no setters, so its values
 * only arrive through parsing.
 */
package cn.callatec.app.adapter;

/**
 * /manage/org/info 返回的 jobList 中的一个岗位（Gson 解析）
 */
public class ManageJobItem {
	private String jobId;// 岗位ID
	private String job;// 岗位名称
	private String org;// 所属部门

	public String getJobId() {
		return jobId;
	}

	public String getJob() {
		return job;
	}

	public String getOrg() {
		return org;
	}
}
