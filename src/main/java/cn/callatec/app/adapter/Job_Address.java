/*
 * A plain holder for five strings with a getter and setter for each. The five-argument constructor
 * sets them in the order ncname, name, hunt, phone, photo URL, and the no-argument constructor
 * leaves them all null.
 */
package cn.callatec.app.adapter;

public class Job_Address {
	private String  ncName;
	private String Name;
	private String Hunt;
	private String Phone;
	private String PhotoUrl;
	public Job_Address() {
		
	}
	public Job_Address(String ncname,String name,String hunt,String phone,String phonoUrl) {
		this.ncName = ncname;
		this.Name=name;
		this.Hunt=hunt;
		this.Phone = phone;
		this.PhotoUrl=phonoUrl;
	}

	
	public String getPhotoUrl() {
		return PhotoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		PhotoUrl = photoUrl;
	}
	public String getNcName() {
		return ncName;
	}
	public void setNcName(String ncName) {
		this.ncName = ncName;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}

	public String getHunt() {
		return Hunt;
	}
	public void setHunt(String hunt) {
		Hunt = hunt;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	@Override
	public String toString() {
		// Returns the same fixed text for every instance and includes none of the field values.
		return "Job_Address";
	}
	
}
