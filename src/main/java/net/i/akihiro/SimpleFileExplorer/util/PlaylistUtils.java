/*
 * Reads and changes MediaStore audio playlists on external storage through the context's
 * ContentResolver. It can create and rename playlists, append tracks, and delete playlists or
 * member rows. addMusicsTo is the interactive entry point: it lists the existing playlists in a
 * dialog. It then either appends the given audio ids to the chosen playlist, or asks for a name,
 * creates the playlist with addPlaylist and appends to it. Each append goes through
 * addMusicToPlaylist, which asks getUserListMaxPlayOrder for the current last position so tracks
 * land at the end in the order given, and both delete paths share removeItems.
 */
package net.i.akihiro.SimpleFileExplorer.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.R;

public class PlaylistUtils {
	private static final String tag = "PlaylistUtil";
	
	public boolean isGalaxy(){
		return true;
	}
	
    /**
     * Inserts a playlist row holding only the name and returns its new _id, cast from long to int.
     * It returns -1 when the provider gives back no URI or a URI whose id parses to -1.
     */
    public static int addPlaylist(Context context,String name){
		int ret = -1;
		ContentResolver contentResolver = context.getContentResolver();
		Uri playlist_uri =  MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("name",name);
		Uri result_uri = contentResolver.insert(playlist_uri, contentvalues);
		if(result_uri == null)
		{
			Log.d("test", "fail add playlist : " + name + ", is null");
		}
		else {
			int result = (int) ContentUris.parseId(result_uri);
			if(result == -1){
				Log.d("test", "fail add playlist : " + name + ", " + result_uri.toString());
			}
			else {
				ret = result;
				Log.d("test", "add playlist : " + name + "," + result);
			}
		}
		return ret;
    }

    /**
     * Renames the playlist whose _id matches id. Only a count of exactly one updated row is logged
     * as success, so zero or several matches log a failure; nothing is returned to the caller
     * either way.
     */
    public static void updatePlaylist(Context context,int id,String name){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		ContentValues contentvalues = new ContentValues(1);
		contentvalues.put("name",name);
		String[] selectionArgs = { Integer.toString(id)};
		int result = contentResolver.update(uri, contentvalues,"_id = ?",selectionArgs);
		if(result != 1){
			Log.d("test", "fail update playlist : " + name + ", " + result);
		}
		else {
			Log.d("test", "update playlist : " + name + ", " + result);
		}
    }
    
	/**
	 * Returns the largest play_order among the playlist's members, read from the single aggregate
	 * column of the first row, or -1 when the query yields no cursor at all.
	 */
	public static int getUserListMaxPlayOrder(Context context,int playlist_id){
		ContentResolver contentResolver = context.getContentResolver();
		int ret = -1;
		final String[] PLAY_MEMBER_COLUMNS = { " max(play_order)" };
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri( "external",playlist_id);
		Cursor result = contentResolver.query(
				uri, PLAY_MEMBER_COLUMNS,
				"playlist_id" + " = " + playlist_id, null, null);
		if(result!= null){
			result.moveToFirst();
			ret = result.getInt(0);
			result.close();
		}
		return ret;
	}

    public static void addMusicsTo(final Context fContext,final List<Integer> audio_ids){

		// Keyed by name, so playlists sharing a name collapse into one entry holding the last _id
		// read, and the dialog order follows HashMap iteration rather than the query's order.
		HashMap<String,Long> entries = new HashMap<String,Long>();
		ContentResolver resolver = fContext.getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,new String[]{"name","_id"}, null, null, null);
		if (cursor != null) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {				
				entries.put(cursor.getString(cursor.getColumnIndex("name")),cursor.getLong(cursor.getColumnIndex("_id")));
			}
			cursor.close();
			List<String> titles = new ArrayList<String>();
			List<Long> _ids = new ArrayList<Long>();
			Iterator<String> key_iterator = entries.keySet().iterator();
			while(key_iterator.hasNext())
			{
				String key = key_iterator.next();
				titles.add(key);
				_ids.add(entries.get(key));
			}
			// first entry creates a new playlist
			titles.add(0,fContext.getString(R.string.add_to_new_playlist));
			// The placeholder id 0 keeps _ids aligned index for index with titles. It is never
			// used as a playlist id, since index 0 opens the create dialog instead. E.g. with
			// playlists A (5) and B (7) iterated in that order, titles become [new, A, B] and
			// tapping index 2 appends to playlist 7.
			_ids.add(0,0L);

			final List<Integer> fAudio_ids = audio_ids;
			final String[] fTitlesArray = titles.toArray(new String[0]);
			final Long[] f_idsArray = _ids.toArray(new Long[0]);
			new AlertDialog.Builder(fContext)
					.setTitle(fContext.getString(R.string.add_to_playlist))
					.setItems(fTitlesArray,
							new DialogInterface.OnClickListener(){
								 public void onClick(DialogInterface dialog, int which) {
									 if(which == 0) {
										 final EditText fEditView = new EditText(fContext);
										 new AlertDialog.Builder(fContext)
												 .setTitle(fContext.getString(R.string.create_new_playlist))
												 .setView(fEditView)
												 .setPositiveButton(fContext.getString(R.string.dialog_create_new_playlist_positive), new DialogInterface.OnClickListener()
												 {
													 public void onClick(DialogInterface dialog, int whichButton)
													 {
														 // The typed text becomes the playlist name as is,
														 // and the same text is reused in the confirmation
														 // toast.
														 int playlistId = addPlaylist(fContext,fEditView.getText().toString());
														 // No playlist was made: nothing to add to, and no "added" toast.
														 if(playlistId == -1) {
															 return;
														 }
														 for(int id : fAudio_ids) {
															 addMusicToPlaylist(fContext, playlistId, id);
														 }
														 Toast.makeText(fContext, fContext.getString(R.string.dialog_added_to_playlist,fEditView.getText().toString()), Toast.LENGTH_LONG).show();
													 }
												 })
												 .setNegativeButton(fContext.getString(R.string.dialog_create_new_playlist_negative), new DialogInterface.OnClickListener() {
													 public void onClick(DialogInterface dialog, int whichButton) {
														 return;
													 }
												 })
												 .show();
									 }
									 else
									 {
										 for(int id : fAudio_ids) {
											 // which indexes f_idsArray directly because both
											 // arrays were built in the same order with the same
											 // leading entry.
											 addMusicToPlaylist(fContext, f_idsArray[which].intValue(), id);
										 }
									 }
								 }
							})
		            .show();
	      	}
	      }

	public static void addMusicToPlaylist(Context context,int playlist_id,int audio_id){
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues contentvalues = new ContentValues();
		if(contentResolver==null){
			
		}
		else {
			// Each member is placed one past the current maximum, which is re-read on every call,
			// so the loops in addMusicsTo append tracks in list order. With a maximum of 4, the
			// next two calls write 5 and then 6.
			contentvalues.put("play_order",getUserListMaxPlayOrder(context,playlist_id)+1);
			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri( "external",playlist_id);
			contentvalues.put("audio_id",audio_id);
			Uri result_uri = contentResolver.insert(uri, contentvalues);
			if (result_uri == null) {
				Log.d("test", "fail add music : " + playlist_id + ", " + audio_id + ", is null");
			}
			else {
				if ((int)ContentUris.parseId(result_uri) == -1) {
					Log.d("test", "fail add music : " + playlist_id + ", " + audio_id + ", " + result_uri.toString());
				}
				else {
					Log.d("test", "add music : " + playlist_id + ", " + audio_id + ", " + result_uri.toString());
				}
			} 
		}
	}



	/**
	 * The ids are matched against the _id column of this playlist's members URI, not against audio
	 * ids.
	 */
	public static void removeMusicFromPlaylists(Context context,int playlist_id, List<Integer> ids) {
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",playlist_id);
		removeItems(context,uri, ids);
	}

	public static void removePlaylists(Context context,List<Integer> ids) {
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		removeItems(context,uri, ids);
	}
	
	// 選択アイテムを削除する。
	protected static void removeItems(Context context,Uri uri, List<Integer> ids) {
		ContentResolver contentResolver = context.getContentResolver();

		// A null uri or list returns before any delete is issued.
		if (uri == null || ids == null) {
			return;
		}

		// E.g. ids [3, 8] give "_id IN(3, 8)". The ids go into the clause as integers, so no
		// selection arguments are passed to delete.
		String where = "_id IN(";
		for (int i=0 ; i < ids.size() ; i++) {
			where += ids.get(i).intValue();

			if (i < ids.size()-1) {
				where += ", ";
			}
		}
		where += ")";

		contentResolver.delete(uri, where, null);
	}

}
