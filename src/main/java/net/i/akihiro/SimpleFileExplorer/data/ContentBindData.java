/*
 * Holds one list entry's display state and media metadata, so a single type can stand for a file,
 * a folder or a media item. The nested comparators sort entries in ascending order by size, date,
 * title, duration or item count. writeToParcel flattens every field in a fixed order, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order. Both
 * public constructors fill unknown text with "-" and unknown numbers with -1.
 */
package net.i.akihiro.SimpleFileExplorer.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class ContentBindData implements Parcelable
{
    public boolean isDirectory;
    public int iconId;
    public String title;
    public boolean checked;
    
    public String datatype;
	public String path;

	public long datasize;
	public Date lastModifiedDate;
	
	/**
	 * Kept in parallel with thumbnails, and both lists start empty rather than null.
	 */
	public ArrayList<String> thumbnail_paths;
	public ArrayList<Bitmap> thumbnails;

	public int duration;
	public long _id;
	/**
	 * Starts empty and is carried through the parcel like the thumbnail paths.
	 */
	public ArrayList<Long> member_ids;
	public int itemNum;
	public String album;
	public String artist;
	public long track;
	public String genre;
	public String content_uri;
	public long albumId;

    
    /**
     * A three-way comparison is used instead of subtraction, which keeps the int result in range
     * for long sizes. For example, sizes 5 and 3 give 1, and equal sizes give 0.
     */
    public static class ComparatorDatasize implements Comparator<ContentBindData>{
		@Override
		public int compare(ContentBindData lhs, ContentBindData rhs) {
            return lhs.datasize > rhs.datasize ? 1 : lhs.datasize == rhs.datasize ? 0 : -1;
		}
	}
    public static class ComparatorLastModifiedDate implements Comparator<ContentBindData>{
		@Override
		public int compare(ContentBindData lhs, ContentBindData rhs) {
			// Date.compareTo puts older dates first.
			return lhs.lastModifiedDate.compareTo(rhs.lastModifiedDate);
		}
	}
    public static class ComparatorTitle implements Comparator<ContentBindData>{
		@Override
		public int compare(ContentBindData lhs, ContentBindData rhs) {
			// Ignores case, so "abc" and "ABC" compare as equal.
			return lhs.title.compareToIgnoreCase(rhs.title);
		}
	}
    public static class ComparatorDuration implements Comparator<ContentBindData>{
		@Override
		public int compare(ContentBindData lhs, ContentBindData rhs) {
            // Uses the same three-way pattern as the size comparator.
            return lhs.duration > rhs.duration ? 1 : lhs.duration == rhs.duration ? 0 : -1;
		}
	}
    public static class ComparatorItemNum implements Comparator<ContentBindData>{
		@Override
		public int compare(ContentBindData lhs, ContentBindData rhs) {
            return lhs.itemNum > rhs.itemNum ? 1 : lhs.itemNum == rhs.itemNum ? 0 : -1;
		}
	}


    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Each boolean is written as byte 1 or 0, and the reader treats only 1 as true.
		out.writeByte((byte)(this.isDirectory==true?1:0));
		out.writeInt(this.iconId);
		out.writeString(this.title);
		out.writeByte((byte)(this.checked==true?1:0));
		
		out.writeString(this.datatype);
		out.writeString(this.path);
		out.writeLong(this.datasize);
		// The date travels as epoch milliseconds and is rebuilt with new Date(long).
		out.writeLong(this.lastModifiedDate.getTime());
		out.writeList(this.thumbnail_paths);
		out.writeTypedList(this.thumbnails);
		
		out.writeInt(this.duration);
		out.writeLong(this._id);
		out.writeList(this.member_ids);
		out.writeInt(this.itemNum);
		out.writeString(this.album);
		out.writeString(this.artist);
		out.writeLong(this.track);
		out.writeString(this.genre);
		out.writeString(this.content_uri);
		out.writeLong(this.albumId);
	}
	
	/**
	 * Must read the fields in exactly the order writeToParcel wrote them. If a field is added, it
	 * has to go in at the same position on both sides, or every later value is misread.
	 */
	private ContentBindData(Parcel in){
		isDirectory =(in.readByte()==1);
		iconId = in.readInt();
		title = in.readString();
		checked = (in.readByte()==1);
		
		datatype = in.readString();
		path = in.readString();
		datasize = in.readLong();
		lastModifiedDate = new Date(in.readLong());
		// readList and readTypedList append into an existing list, so each list is created before
		// it is filled.
		thumbnail_paths = new ArrayList<String>();
		thumbnails = new ArrayList<Bitmap>();
		member_ids = new ArrayList<Long>();
		in.readList(this.thumbnail_paths, null);
		in.readTypedList(this.thumbnails, Bitmap.CREATOR);

		duration = in.readInt();
		_id = in.readLong();
		in.readList(this.member_ids, null);
		itemNum = in.readInt();
		album = in.readString();
		artist = in.readString();
		track = in.readLong();
		genre = in.readString();
		content_uri = in.readString();
		albumId = in.readLong();
		
	}
	
	public static final Parcelable.Creator<ContentBindData> CREATOR = new Parcelable.Creator<ContentBindData>() {
		public ContentBindData createFromParcel(Parcel in) { 
		    return new ContentBindData(in);
		}

            @Override
            public ContentBindData[] newArray(int size) {
                return new ContentBindData[size];
            }
	};
	
	/**
	 * lastModifiedDate stays null here, while the list fields start as empty lists.
	 */
	public ContentBindData(){
		isDirectory = false;
		iconId = 0;
		title = null;
		checked = false;
		
		datatype="-";
		path="-";
		datasize = 0;
		lastModifiedDate = null;
		thumbnail_paths = new ArrayList<String>();
		thumbnails = new ArrayList<Bitmap>();
		
		duration = -1;
		_id = -1;
		member_ids = new ArrayList<Long>();
		itemNum = -1;
		album = "-";
		artist = "-";
		track = -1;
		genre = "-";
		content_uri ="";
		albumId = -1;
	}

	/**
	 * Sets only the four display fields and leaves every other field at the same defaults as the
	 * no-argument constructor.
	 */
	public ContentBindData(boolean isDirectory, int iconId, String title, boolean checked){
		this.isDirectory = isDirectory;
		this.iconId = iconId;
		this.title = title;
		this.checked = checked;	
		
		datatype="-";
		path="-";
		datasize = 0;
		lastModifiedDate = null;
		thumbnail_paths = new ArrayList<String>();
		thumbnails = new ArrayList<Bitmap>();
		
		duration = -1;
		_id = -1;
		member_ids = new ArrayList<Long>();
		itemNum = -1;
		album = "-";
		artist = "-";
		track = -1;
		genre = "-";
		content_uri ="";
		albumId = -1;
	}
}
