/*
 * Loads audio listings from the device MediaStore on a background thread and hands them to a
 * LocalMusicViewPagerFragment. The kind given at construction picks the branch in doInBackground,
 * and the optional string passed to execute narrows it. For artists and albums that string is
 * matched against the song table's artist or album column; for playlists and genres it is parsed
 * as a numeric id whose member songs are read. Grouping rows become folder-style ContentBindData
 * entries and songs become audio entries. doInBackground stores the list in mDatas and may set
 * mTargetName; onPostExecute then runs on the UI thread, passes both to the fragment's gotDatas
 * and clears the progress flag.
 */
package net.i.akihiro.SimpleFileExplorer.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Fragment.LocalMusicViewPagerFragment;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.data.ContentBindData;

/**
 * The String parameter is the optional target. The Boolean result is always true here, because a
 * query that returns no cursor just leaves an empty list.
 */
public class GetLocalMusicDataAsyncTask extends AsyncTask<String, Void, Boolean> {

	private Activity mActivity;
	private Context mContext;
	private LocalMusicViewPagerFragment mFragment;
	/**
	 * Set in onPreExecute and cleared in onPostExecute or onCancelled, all of which AsyncTask runs
	 * on the UI thread. Callers read it through isInProcess.
	 */
	private boolean isInProgress = false;
	/**
	 * Written in doInBackground and read in onPostExecute. AsyncTask runs those two in that order,
	 * so no locking is used.
	 */
	List<ContentBindData> mDatas;
	private int mKind;
	/**
	 * Keeps the execute argument, or empty when none was given, so that onPostExecute can return
	 * it to the fragment with the results.
	 */
	private String mTarget = "";
	/**
	 * Values for the kind argument. doInBackground handles 0 to 4; 5 to 8 fall to its default
	 * branch and give an empty list.
	 */
	public static final int ARTISTS = 0;
	public static final int ALBUMS = 1;
	public static final int SONGS = 2;
	public static final int PLAYLISTS = 3;
	public static final int GENRES = 4;	
	public static final int ARTIST_MEMBERS = 5;
	public static final int ALBUM_MEMBERS = 6;
	public static final int PLAYLIST_MEMBERS = 7;
	public static final int GENRE_MEMBERS = 8;

	/**
	 * Holds the playlist or genre name when one is opened by id, and stays null for other kinds or
	 * when the id matches no row; onPostExecute then uses the four-argument gotDatas, which titles
	 * the screen with the target itself.
	 */
	private String mTargetName = null;
	
	/**
	 * Sets only the activity that doInBackground queries through; the kind defaults to SONGS.
	 */
	public GetLocalMusicDataAsyncTask(Activity activity) {
		mActivity = activity;
		mKind = SONGS;
	}
	public GetLocalMusicDataAsyncTask(Activity activity, 
			LocalMusicViewPagerFragment fragment) {
		mActivity = activity;
		mContext = activity;
		mFragment = fragment;
		mKind = SONGS;
	}
	
	public GetLocalMusicDataAsyncTask(Activity activity, 
			LocalMusicViewPagerFragment fragment,
			int kind) {
		mActivity = activity;
		mContext = activity;
		mFragment = fragment;
		mKind = kind;
	}
	
	/**
	 * Only this read is synchronized. The writes are not, but every one of them happens in a
	 * callback that AsyncTask runs on the UI thread.
	 */
	public synchronized  boolean isInProcess() {
		return isInProgress;
	}
	
	@Override
	protected void onPreExecute() {
		isInProgress = true;
	}
	
	@Override
	protected Boolean doInBackground(String ... targets) {
		// A missing argument leaves target empty, which selects the full listing in every branch
		// below; SONGS ignores the target entirely.
		String target = "";
		if(targets!=null && targets.length>0) target = targets[0]; 
		mTarget = target;
		
		switch (mKind) {
		case ARTISTS :
			mDatas = getArtists(mActivity, target); 
			break;
		case ALBUMS :
			mDatas = getAlbums(mActivity, target); 
			break;
		case SONGS :
			mDatas = getSongs(mActivity); 
			break;
		case PLAYLISTS :
			// A non-empty target must be a decimal id. "12" opens playlist 12, while "abc" makes
			// Long.parseLong throw NumberFormatException on the background thread. "-1" parses but
			// lists all playlists, because getPlaylists treats any id below zero as none.
			if(target.equals("")){
				mDatas = getPlaylists(mActivity); 
			}else{
				mDatas = getPlaylists(mActivity, Long.parseLong(target)); 
			}
			break;
		case GENRES :
			// The same parsing rules as for playlists apply: a non-numeric target throws, and a
			// negative one lists every genre.
			if(target.equals("")){
				mDatas = getGenres(mActivity); 
			}else{
				mDatas = getGenres(mActivity, Long.parseLong(target)); 
			}
			
			break;
		// Any other kind, including the *_MEMBERS constants, yields an empty list and still a true
		// result.
		default : mDatas = new ArrayList<ContentBindData>();
		}

		return true;
	}
	public ArrayList<ContentBindData> getArtists(Activity activity) {
		return getArtists(activity, "");
	}
	
	/**
	 * With an empty idstr, lists each artist as a folder entry carrying its name, track count and
	 * id. Otherwise idstr is compared with each song's artist text, so it must hold the artist
	 * name exactly as stored.
	 */
	public ArrayList<ContentBindData> getArtists(Activity activity, String idstr) {
		ArrayList<ContentBindData> mArtistsData; 
		
		if( idstr.equals("")){
			
			mArtistsData = new ArrayList<ContentBindData>();

			ContentResolver content = activity.getContentResolver();
			String[] FIELD_KEYS = new String[] {
					MediaStore.Audio.Artists.ARTIST,
					MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
					MediaStore.Audio.Artists._ID,
			};
			
			Cursor cursor = content.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
					FIELD_KEYS, 
					null,
					null,
					null);
			
			if(cursor != null) {
				mArtistsData.clear();
				// i counts the rows added. Because the list is new and each pass adds exactly
				// once, get(i) is always the entry just added.
				int i = 0;
				// Rewinds to before the first row so that the first moveToNext lands on row 0
				// whatever the cursor's starting position.
				cursor.moveToPosition(-1);
				while(cursor.moveToNext()) {
					mArtistsData.add(new ContentBindData(
							true,
							0,
							cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST)),
							false
							)
					);
					
					mArtistsData.get(i).iconId = R.drawable.default_folder; 
					
					mArtistsData.get(i).artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST)); 
					// NUMBER_OF_TRACKS is fetched as text and parsed. A null value would make
					// Integer.parseInt throw NumberFormatException, and nothing here catches it.
					mArtistsData.get(i).itemNum = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS))); 
					mArtistsData.get(i)._id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)); 
					i++;
				}
				cursor.close();
				
			} 
		} else {
			mArtistsData = getSongs(activity, "artist", idstr);
		}
			return mArtistsData;
	}

	public ArrayList<ContentBindData> getAlbums(Activity activity) {
		return getAlbums(activity, "");
	}
	/**
	 * Follows the same split as getArtists: an empty idstr lists albums as folders with artist,
	 * art path, song count and id, and any other value returns the songs whose album column equals
	 * that title.
	 */
	public ArrayList<ContentBindData> getAlbums(Activity activity, String idstr) {
		ArrayList<ContentBindData> mAlbumsData;
		
		if(idstr.equals("")){
			
			mAlbumsData = new ArrayList<ContentBindData>();

			ContentResolver content = activity.getContentResolver();
			String[] FIELD_KEYS = new String[] {
					MediaStore.Audio.Albums.ALBUM,
					MediaStore.Audio.Albums.ARTIST,
					MediaStore.Audio.Albums.NUMBER_OF_SONGS,
					MediaStore.Audio.Albums.ALBUM_ART,
					MediaStore.Audio.Albums._ID,
			};
			
			Cursor cursor = content.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					FIELD_KEYS, 
					null,
					null,
					null);
			
			if(cursor != null) {
				int i = 0;
				mAlbumsData.clear();
				cursor.moveToPosition(-1);
				while(cursor.moveToNext()) {
					mAlbumsData.add(new ContentBindData(
							true,
							0,
							cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)),
							false
							)
					);
					mAlbumsData.get(i).iconId = R.drawable.default_folder; 
					
					mAlbumsData.get(i).artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)); 
					mAlbumsData.get(i).thumbnail_paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)));
					// As with artists, a null NUMBER_OF_SONGS would throw from Integer.parseInt.
					mAlbumsData.get(i).itemNum = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS))); 
					mAlbumsData.get(i)._id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID)); 
					// Only album entries get a datatype here; artist, playlist and genre folder
					// entries leave it unset.
					mAlbumsData.get(i).datatype = "audio-album";
					i++;
				}
				cursor.close();
			}
		} else {
			mAlbumsData = getSongs(activity, "album", idstr);
		}
			return mAlbumsData;
	}

	/**
	 * Reads all songs from EXTERNAL_CONTENT_URI.
	 */
	public ArrayList<ContentBindData> getSongs(Activity activity) {
		
		ArrayList<ContentBindData> mSongsData = new ArrayList<ContentBindData>();
		
		ContentResolver content = activity.getContentResolver();
		
		String[] FIELD_KEYS = new String[] {
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.TRACK,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media._ID,

		};
		
		// No selection and no sort order, so every audio row comes back in the provider's default
		// order.
		Cursor cursor = content.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				FIELD_KEYS, 
				null,
				null,
				null);
		
		if(cursor != null) {
			int i = 0;
			mSongsData.clear();
			cursor.moveToPosition(-1);
			while(cursor.moveToNext()) {
				mSongsData.add(new ContentBindData(
													false,
													0,
													cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
													false
													)
								);
				
				mSongsData.get(i).iconId = R.drawable.default_audio;
				
				// SIZE is parsed as a long. A null size throws NumberFormatException.
				mSongsData.get(i).datasize = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))); 
				mSongsData.get(i).path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				mSongsData.get(i).datatype = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)); 
				// DURATION is parsed only when present, so rows without it keep whatever default
				// ContentBindData gives duration.
				if(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))!=null)
					mSongsData.get(i).duration = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
				mSongsData.get(i)._id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); 
				mSongsData.get(i).albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)); 
				mSongsData.get(i).album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				mSongsData.get(i).artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				if(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK))!=null)				
					mSongsData.get(i).track = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)));
				
				i++;
			}
			cursor.close();
			
		}
		return mSongsData;
	}

	/**
	 * type is concatenated into the selection as a column name, so only fixed names such as
	 * "artist" or "album" belong there. idstr is bound through "?". A missing DURATION or TRACK
	 * keeps -1, as in the all-songs list.
	 */
	public ArrayList<ContentBindData> getSongs(Activity activity, String type, String idstr) {
		ArrayList<ContentBindData> mSongsData = new ArrayList<ContentBindData>();
		
		ContentResolver content = activity.getContentResolver();
		
		String[] FIELD_KEYS = new String[] {
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.TRACK,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media._ID,

		};
		
		// For type "album" and idstr "Greatest Hits", the selection becomes album=? with the title
		// bound as its argument, so the match is an exact text comparison.
		Cursor cursor = content.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				FIELD_KEYS, 
				type+"=?",
				new String[] {idstr},
				null);
		
		if(cursor != null) {
			int i = 0;
			mSongsData.clear();
			cursor.moveToPosition(-1);
			while(cursor.moveToNext()) {
				mSongsData.add(new ContentBindData(
						false,
						0,
						cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
						false
						)
		);
				mSongsData.get(i).iconId = R.drawable.default_audio;
				
				// As in the all-songs list, a null SIZE throws NumberFormatException from
				// Long.parseLong.
				mSongsData.get(i).datasize = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))); 
				mSongsData.get(i).path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				mSongsData.get(i).datatype = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)); 
				if(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))!=null)
					mSongsData.get(i).duration = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
				mSongsData.get(i)._id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); 
				mSongsData.get(i).albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)); 
				mSongsData.get(i).album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				mSongsData.get(i).artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				if(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK))!=null)
					mSongsData.get(i).track = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)));
				
				i++;
			}
			cursor.close();
			
		}
		return mSongsData;
	}
	
	public ArrayList<ContentBindData> getPlaylists(Activity activity){
		return getPlaylists(activity, -1);
	}

	/**
	 * A plId below zero lists every playlist as a folder entry. Zero or above records the
	 * playlist's name in mTargetName and returns its member songs.
	 */
	public ArrayList<ContentBindData> getPlaylists(Activity activity, long plId){
		ArrayList<ContentBindData> mPLData;
		
		if(plId<0){
			mPLData = new ArrayList<ContentBindData>();
			
			ContentResolver content = activity.getContentResolver();
			String[] FIELD_KEYS = new String[] {
					MediaStore.Audio.Playlists.NAME,
					MediaStore.Audio.Playlists._ID,
			};
			
			Cursor cursor = content.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
					FIELD_KEYS, 
					null,
					null,
					null);
			
			if(cursor != null) {
				int i = 0;
				mPLData.clear();
				cursor.moveToPosition(-1);
				while(cursor.moveToNext()) {
					mPLData.add(new ContentBindData(
							true,
							0,
														cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME)),
														false
													)
								);
					
				mPLData.get(i).iconId = R.drawable.default_folder;
				
				mPLData.get(i)._id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID)); 
				i++;
				}
				cursor.close();

				
			}
		} else {
			// Set before the members query runs, so onPostExecute picks the five-argument gotDatas
			// whenever the id matched a playlist, even one with no members.
			mTargetName = getPlaylistName(activity, plId);
			mPLData = new ArrayList<ContentBindData>();
			
			ContentResolver content = activity.getContentResolver();
			
			Uri mUri;
			MediaStore.Audio.Playlists.Members.getContentUri("external", plId);
			// Member rows come from the playlist's own members URI on the "external" volume rather
			// than from a selection on the media table.
			mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", plId);
			
			String[] FIELD_KEYS = new String[] {
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.TRACK,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media._ID,

			};

			// No selection is used, so every member row of that playlist is returned.
			Cursor cursor = content.query(mUri,
					FIELD_KEYS, 
					null,
					null,
					null);
			
			if(cursor != null) {
				int i = 0;
				mPLData.clear();
				cursor.moveToPosition(-1);
				while(cursor.moveToNext()) {
					mPLData.add(new ContentBindData(
														false,
														0,
														cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
														false
														)
									);
					
					mPLData.get(i).iconId = R.drawable.default_audio;
					
					// Member rows carry the same Media columns as getSongs. SIZE must be a
					// non-null number here; a missing DURATION or TRACK keeps -1.
					mPLData.get(i).datasize = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))); 
					mPLData.get(i).path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					mPLData.get(i).datatype = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)); 
					if(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))!=null)
						mPLData.get(i).duration = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
					mPLData.get(i)._id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); 
					mPLData.get(i).albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)); 
					mPLData.get(i).album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					mPLData.get(i).artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					if(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK))!=null)
						mPLData.get(i).track = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)));
					
				i++;
				}
				cursor.close();
			}
		}
		
		return mPLData;
	}

	/**
	 * Looks up one playlist by _ID, with the id bound as an argument, and returns NAME from the
	 * first row. It returns null when no row matches or the query gives no cursor.
	 */
	public String getPlaylistName(Activity activity, long plId) {
		String mStr = null;
		ArrayList<ContentBindData> mPLData; 
		mPLData = new ArrayList<ContentBindData>();
		
		ContentResolver content = activity.getContentResolver();
		
		String[] FIELD_KEYS = new String[] {
				MediaStore.Audio.Playlists.NAME,
				MediaStore.Audio.Playlists._ID,
		};
		
		String mSelection = MediaStore.Audio.Playlists._ID
				+ "=?"
				;
		
		String[] mSelectionArgs = new String[] {String.valueOf(plId)};
		
		
		Cursor cursor = content.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				FIELD_KEYS, 
				mSelection,
				mSelectionArgs,
				null);
		
		if(cursor != null) {
			mPLData.clear();
			cursor.moveToPosition(-1);
			if(cursor.moveToNext()) {
				mStr = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
			} 
			cursor.close();
		}
		
		return mStr;
	}

	public ArrayList<ContentBindData> getGenres(Activity activity){
		return getGenres(activity, -1);
	}
	
	/**
	 * Mirrors getPlaylists for genres. A negative id lists genre folders that also carry the name
	 * in genre; any other id sets mTargetName and reads the genre's member songs.
	 */
	public ArrayList<ContentBindData> getGenres(Activity activity, long genreId){
		ArrayList<ContentBindData> mPLData;
		
		if(genreId<0){
			mPLData = new ArrayList<ContentBindData>();
			
			ContentResolver content = activity.getContentResolver();
			String[] FIELD_KEYS = new String[] {
					MediaStore.Audio.Genres.NAME,
					MediaStore.Audio.Genres._ID,
			};
			
			Cursor cursor = content.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
					FIELD_KEYS, 
					null,
					null,
					null);
			
			if(cursor != null) {
				int i = 0;
				mPLData.clear();
				cursor.moveToPosition(-1);
				while(cursor.moveToNext()) {
					mPLData.add(new ContentBindData(
							true,
							0,
														cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME)),
														false
													)
								);
					
				mPLData.get(i).iconId = R.drawable.default_folder;
				
				mPLData.get(i)._id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Genres._ID));
					mPLData.get(i).genre = cursor
							.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
				i++;
				}
				cursor.close();

				
			}
		} else {
			// As with playlists, a name found here switches onPostExecute to the five-argument
			// callback.
			mTargetName = getGenreName(activity, genreId);
			mPLData = new ArrayList<ContentBindData>();
			
			ContentResolver content = activity.getContentResolver();
			
			Uri mUri;
			MediaStore.Audio.Playlists.Members.getContentUri("external", genreId);
			// Genre members are read from the genre's members URI on the "external" volume, with
			// the same Media projection used for songs.
			mUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
			
			String[] FIELD_KEYS = new String[] {
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.TRACK,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media._ID,

			};

			Cursor cursor = content.query(mUri,
					FIELD_KEYS, 
					null,
					null,
					null);
			
			if(cursor != null) {
				int i = 0;
				mPLData.clear();
				cursor.moveToPosition(-1);
				while(cursor.moveToNext()) {
					mPLData.add(new ContentBindData(
														false,
														0,
														cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
														false
														)
									);
					mPLData.get(i).iconId = R.drawable.default_audio;
					
					// A null SIZE in a member row throws NumberFormatException, the same as in the
					// other song lists.
					mPLData.get(i).datasize = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))); 
					mPLData.get(i).path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					mPLData.get(i).datatype = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)); 
					if(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))!=null)
						mPLData.get(i).duration = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
					mPLData.get(i)._id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); 
					mPLData.get(i).albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)); 
					mPLData.get(i).album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					mPLData.get(i).artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					if(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK))!=null)
						mPLData.get(i).track = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)));
					
				i++;
				}
				cursor.close();
			}
		}
		
		return mPLData;
	}

	/**
	 * Same lookup as getPlaylistName against the genres table: the NAME of the first row whose _ID
	 * equals genreId, or null.
	 */
	public String getGenreName(Activity activity, long genreId) {
		String mStr = null;
		ArrayList<ContentBindData> mPLData; 
		mPLData = new ArrayList<ContentBindData>();
		
		ContentResolver content = activity.getContentResolver();
		
		String[] FIELD_KEYS = new String[] {
				MediaStore.Audio.Genres.NAME,
				MediaStore.Audio.Genres._ID,
		};
		
		String mSelection = MediaStore.Audio.Genres._ID
				+ "=?"
				;
		
		String[] mSelectionArgs = new String[] {String.valueOf(genreId)};
		
		
		Cursor cursor = content.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
				FIELD_KEYS, 
				mSelection,
				mSelectionArgs,
				null);
		
		if(cursor != null) {
			mPLData.clear();
			cursor.moveToPosition(-1);
			if(cursor.moveToNext()) {
				mStr = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
			}
			cursor.close();
		}
		
		return mStr;
	}
	
	/**
	 * AsyncTask calls this instead of onPostExecute after cancel, so the fragment receives no
	 * gotDatas call; only the progress flag is reset.
	 */
	@Override
	protected void onCancelled() {
		isInProgress = false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {	

		// Only a found playlist or genre name uses the five-argument call; artists and albums are
		// titled with the target itself.
		if(mTargetName!=null){
			
			mFragment.gotDatas(result, mDatas, mKind, mTarget, mTargetName);
		} else {
			mFragment.gotDatas(result, mDatas, mKind, mTarget);
		}
		// Cleared after the fragment callback, so isInProcess still reports true while gotDatas
		// runs.
		isInProgress = false;
		super.onPostExecute(result);
	}
}
