package cn.callatec.app.utils;

/**
 * 省市区列表的一项：地区编号和名称
 */
public class Custom_Item {
	private String id;
	private String name;

	public Custom_Item(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
