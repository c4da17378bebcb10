/*
 * Holds one playlist row: its title, its path, and whether it is the track now playing. It is
 * written to a Parcel and rebuilt through CREATOR in the same field order.
 */
package net.i.akihiro.SimpleFileExplorer.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerPlaylistBindData implements Parcelable
{
  public String title;
  public String path;
  public boolean isPlaying;

  @Override
	  public int describeContents() {
	  return 0;
  }

  @Override
	  public void writeToParcel(Parcel out, int flags) {
	  out.writeString(this.title);
	  out.writeString(this.path);
	  // The flag is written as 1 or 0, and any nonzero byte reads back as true.
	  out.writeByte((byte) (this.isPlaying ? 1 : 0));
  }
	
  private PlayerPlaylistBindData(Parcel in){
	  title = in.readString();
	  path = in.readString();
	  isPlaying = in.readByte() != 0;
  }
	
  public static final Parcelable.Creator<PlayerPlaylistBindData> CREATOR = new Parcelable.Creator<PlayerPlaylistBindData>() {
	  public PlayerPlaylistBindData createFromParcel(Parcel in) { 
		  return new PlayerPlaylistBindData(in);
	  }

	  @Override
	  public PlayerPlaylistBindData[] newArray(int size) {
	      return new PlayerPlaylistBindData[size];
	  }
  };
	
  public PlayerPlaylistBindData(){
	  title = null;
	  path = null;
	  isPlaying = false;
  }

  /**
   * Creates a row that is not marked as playing.
   */
  public PlayerPlaylistBindData(String title, String path){
	  this.title = title;
	  this.path = path;
	  this.isPlaying = false;
  }
	
  public PlayerPlaylistBindData(String title, String path, boolean isPlaying){
	  this.title = title;
	  this.path = path;
	  this.isPlaying = isPlaying;
  }
}
