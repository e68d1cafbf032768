/*
 * A bookmark record tagged for the "bookmark" table that can also cross Android component
 * boundaries as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * same fields in the same order (guid, pageno, title, clr, tm) because a Parcel is read back
 * sequentially; localid is not among them.
 */
package cn.mibetia.androidpad.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

/**
 * 书签
 * 
 * 
 */
@TableName("bookmark")
public class BookMark implements Parcelable {

	/** guid */
	@Coloumn("guid")
	private String guid;

	/** 本地书签id */
	@Coloumn("localid")
	private int localid;

	/** 书签页码 */
	@Coloumn("pageno")
	private int pageno;

	/** 书签标题 */
	@Coloumn("title")
	private String title;

	/** 书签颜色 */
	@Coloumn("clr")
	private long clr;

	/** 书签添加时间 */
	@Coloumn("tm")
	private int tm;

	public BookMark() {

	}


	/**
	 * Sets every field except localid, which stays 0 until setLocalid is called.
	 */
	public BookMark(String guid, int pageno, String title, long clr, int tm) {
		this.guid = guid;
		this.pageno = pageno;
		this.title = title;
		this.clr = clr;
		this.tm = tm;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(guid);
		out.writeInt(pageno);
		out.writeString(title);
		out.writeLong(clr);
		out.writeInt(tm);
	}

	/**
	 * Android looks up this static field by name to rebuild instances; createFromParcel delegates
	 * to the private constructor and newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<BookMark> CREATOR = new Parcelable.Creator<BookMark>() {
		public BookMark createFromParcel(Parcel in) {
			return new BookMark(in);
		}

		public BookMark[] newArray(int size) {
			return new BookMark[size];
		}
	};

	private BookMark(Parcel in) {
		guid = in.readString();
		pageno = in.readInt();
		title = in.readString();
		clr = in.readLong();
		tm = in.readInt();
	}

	public int getLocalid() {
		return localid;
	}

	public void setLocalid(int localid) {
		this.localid = localid;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getPageno() {
		return pageno;
	}

	public void setPageno(int pageno) {
		this.pageno = pageno;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getClr() {
		return clr;
	}

	public void setClr(long clr) {
		this.clr = clr;
	}

	public int getTm() {
		return tm;
	}

	public void setTm(int tm) {
		this.tm = tm;
	}

	public static Parcelable.Creator<BookMark> getCreator() {
		return CREATOR;
	}

	

}
