/*
 * Holds one navigation drawer row: an id, an icon resource, a title, and whether the row is a
 * section header. It is written to a Parcel field by field and read back in the same order through
 * CREATOR.
 */
package net.i.akihiro.SimpleFileExplorer.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DrawerMenuBindData implements Parcelable
{
	public int uid;
	public int iconId;
    public String title;
    public boolean isSectionHeader;

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.uid);
		out.writeInt(this.iconId);
		out.writeString(this.title);
		// The flag is written as 1 or 0, and the reader treats any nonzero byte as true.
		out.writeByte((byte) (this.isSectionHeader ? 1 : 0));
	}
	

	
	private DrawerMenuBindData(Parcel in){
		uid = in.readInt();
		iconId = in.readInt();
		title = in.readString();
		isSectionHeader = in.readByte() != 0;	
	}
	
	public static final Parcelable.Creator<DrawerMenuBindData> CREATOR = new Parcelable.Creator<DrawerMenuBindData>() {
		public DrawerMenuBindData createFromParcel(Parcel in) { 
		    return new DrawerMenuBindData(in);
		}

            @Override
            public DrawerMenuBindData[] newArray(int size) {
                return new DrawerMenuBindData[size];
            }
	};
	
	public DrawerMenuBindData(){
		uid = 0;
		iconId = 0;
		title = null;
		isSectionHeader = false;
	}

	/**
	 * uid is left at 0, so rows built this way share that id.
	 */
	public DrawerMenuBindData(int iconId, String title){
		this.uid = 0;
		this.iconId = iconId;
		this.title = title;
		this.isSectionHeader = false;
	}
	/**
	 * uid is taken from iconId, so rows built this way are told apart by their icon.
	 */
	public DrawerMenuBindData(int iconId, String title, boolean isSectionHeader){
		this.uid = iconId;
		this.iconId = iconId;
		this.title = title;
		this.isSectionHeader = isSectionHeader;
	}
	public DrawerMenuBindData(int uid, int iconId, String title, boolean isSectionHeader){
		this.uid = uid;
		this.iconId = iconId;
		this.title = title;
		this.isSectionHeader = isSectionHeader;
	}
	
}
