/*
 * Holds one address in plain fields with getters and setters. Per_CusDB copies each field to and
 * from the column of the same name.
 */
package cn.callatec.app.activity.address;

/**
 * 一条收货地址：收货人、手机、详细地址、邮编、省市区，是否默认
 */
public class Per_Cusitem {
	private String id;
	private String name;
	private String phone;
	private String street;
	private String yb;
	private String pname;
	private String cname;
	/**
	 * true marks the default address. It is stored as 1, and only a stored 1 reads back as true.
	 */
	private boolean status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getYb() {
		return yb;
	}

	public void setYb(String yb) {
		this.yb = yb;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
