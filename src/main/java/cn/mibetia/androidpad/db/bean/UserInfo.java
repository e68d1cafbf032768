/*
 * Holds one user record mapped by annotations onto the userinfo table, whose shelfno key matches
 * the PRIMARY KEY(shelfno) that UserDBHelper and SchoolDBHelper declare for that table. Every
 * annotated field names a column of the same name. The all-argument constructor fills every field
 * at once, while the no-argument constructor plus the setters lets a record be built one field at
 * a time.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.ID;
import cn.mibetia.androidpad.db.base.annotation.TableName;

import java.io.Serializable;

@TableName("userinfo")
public class UserInfo implements Serializable {
	@Coloumn("usertype")
	private int usertype ;		//用户类别
	@Coloumn("member")
	private int member ;		//是否是会员
	@Coloumn("shelfno")
	@ID(autoincrement = false)
	private String shelfno ;	//设备码
	@Coloumn("name")
	private String name ;		//姓名
	@Coloumn("sex")
	private int sex ;			//性别
	@Coloumn("credits")
	private int credits ;		//积分 
	@Coloumn("extend")
	private String extend ;		//扩展字段
	
	
	public UserInfo() {
	}
	

	public UserInfo(int usertype, int member, String shelfno, String name,
			int sex, int credits, String extend) {
		super();
		this.usertype = usertype;
		this.member = member;
		this.shelfno = shelfno;
		this.name = name;
		this.sex = sex;
		this.credits = credits;
		this.extend = extend;
	}


	public int getUsertype() {
		return usertype;
	}
	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}
	public int getMember() {
		return member;
	}
	public void setMember(int member) {
		this.member = member;
	}
	public String getShelfno() {
		return shelfno;
	}
	public void setShelfno(String shelfno) {
		this.shelfno = shelfno;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getCredits() {
		return credits;
	}
	public void setCredits(int credits) {
		this.credits = credits;
	}
	public String getExtend() {
		return extend;
	}
	public void setExtend(String extend) {
		this.extend = extend;
	}


	@Override
	public String toString() {
		// Lists every field, including null strings as "null", for logging.
		return "UserInfo [usertype=" + usertype + ", member=" + member
				+ ", shelfno=" + shelfno + ", name=" + name + ", sex=" + sex
				+ ", credits=" + credits + ", extend=" + extend + "]";
	}
	
	
}
