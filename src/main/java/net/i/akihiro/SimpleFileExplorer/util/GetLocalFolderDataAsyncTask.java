/*
 * Reads one local folder on a background thread, sorts its entries by name and turns each entry
 * into a ContentBindData row with a MIME type, size, date and icon. On the UI thread it then
 * passes the result flag and the list to the fragment and ends the list view's pull-to-refresh.
 * isInProgress is set to true before the work starts, and set back to false when the task either
 * finishes or is cancelled.
 */
package net.i.akihiro.SimpleFileExplorer.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Fragment.LocalFolderFragment;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.data.ContentBindData;
import net.i.akihiro.SimpleFileExplorer.widget.SaferPullToRefreshListView;

/**
 * AsyncTask that lists the files of a local folder and hands them to the fragment.
 * 
 */
public class GetLocalFolderDataAsyncTask extends AsyncTask<String, Void, Boolean> {

	List<ContentBindData> mDatas;
	/**
	 * Read through isInProcess() so callers can tell whether a listing is still running.
	 */
	private boolean isInProgress = false;
	SaferPullToRefreshListView mListview;
	private LocalFolderFragment mFragment;
	private Activity mActivity;
	private Context mContext;
	
	public GetLocalFolderDataAsyncTask(Activity activity) {
		mActivity = activity;
	}

	public GetLocalFolderDataAsyncTask(Activity activity,LocalFolderFragment fragment, SaferPullToRefreshListView  listview) {
		mActivity = activity;
		mContext = activity;
		mFragment = fragment;
		mListview = listview;
	}
	
	/**
	 * 実行中かどうか判断する
	 * @return 実行中：true
	 */
	public synchronized boolean isInProcess(){
		return this.isInProgress;
	}
	
	@Override
	protected void onPreExecute() {
		this.isInProgress = true;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// A new list is made on each run, so an early false return hands the fragment an empty
		// list.
		mDatas = new ArrayList<ContentBindData>();
		File dir = new File(params[0]);
		ArrayList<File> sortedFiles = new ArrayList<File>();
		
		// listFiles() returns null when the path is not a readable directory.
		if (dir.listFiles() == null){
			return false;
		}
		
		//一度、Listにいれる
		for (File file : dir.listFiles()) {
			sortedFiles.add(file);
		}
		
		
		//ソート（ファイル名順）
		Collections.sort(sortedFiles,
		         new Comparator<File>(){
		             public int compare(File file_a, File file_b) {
		                 // String.compareTo is case-sensitive, so "Zeta" sorts before "apple".
		                 return file_a.getName().compareTo(file_b.getName());
		             }
		         }
		 );
		
		// Cancellation is checked only here. Once cancelled, AsyncTask calls onCancelled instead
		// of onPostExecute, so the fragment gets no list.
		if (isCancelled()){
			return false;
		}
		
		mDatas.clear();
		for (File file : sortedFiles) {
			ContentBindData data = new ContentBindData();

			data.title = file.getName();
			data.checked = false;
			// Gives "Folder" for non-files and "-" when no MIME type is known. The audio, image
			// and video checks below test against this value.
			data.datatype = BasicFunction.getMimeType(file);
			data.path = file.getAbsolutePath();
			// -1 for directories.
			data.datasize = BasicFunction.getFileSize(file);
			data.lastModifiedDate = new Date(file.lastModified());
			
			if(file.isDirectory()){
				data.iconId = R.drawable.default_folder;
				data.isDirectory = true;
			} else if(file.isFile()){
				// The extension keeps its dot and its case, so "a.PDF" matches no ".pdf" test. Its
				// lowercased MIME type has no audio, image or video part, so it gets the default
				// document icon.
				int dotIndex = data.path.lastIndexOf(".");
				String extension;
				if (dotIndex < 0){
					extension = "";
				}else{
					extension = data.path.substring(dotIndex);
				}
				// The first match wins, and the extension tests are mixed with MIME tests, so the
				// order of these branches decides the icon.
				if(extension.equals(".db") ){
					data.iconId = R.drawable.default_accdb;
				} else if(extension.equals(".apk") ){
					data.iconId = R.drawable.default_apk;
				} else if(data.datatype.contains("audio")) {
					data.iconId = R.drawable.default_audio;
				} else if(extension.equals(".css") ){
					data.iconId = R.drawable.default_css;
				} else if(extension.equals(".doc") || extension.equals(".docx") ){
					data.iconId = R.drawable.default_docx;
				} else if(extension.equals(".htm") || extension.equals(".html")){
					data.iconId = R.drawable.default_apk;
				} else if(extension.equals(".ini") ){
					data.iconId = R.drawable.default_ini;
				} else if(extension.equals(".pdf") ){
					data.iconId = R.drawable.default_pdf;
				} else if(data.datatype.contains("image")) {
					data.iconId = R.drawable.default_photo;
				} else if(extension.equals(".ppt") || extension.equals(".pptx") ){
					data.iconId = R.drawable.default_pptx;
				} else if(extension.equals(".rar") ){
					data.iconId = R.drawable.default_rar;
				} else if(extension.equals(".txt") ){
					data.iconId = R.drawable.default_text;
				} else if(data.datatype.contains("video")) {
					data.iconId = R.drawable.default_video;
				} else if(extension.equals(".xls") || extension.equals(".xlsx") ){
					data.iconId = R.drawable.default_xlsx;
				} else if(extension.equals(".zip") ){
					data.iconId = R.drawable.default_zip;
				} else{
					data.iconId = R.drawable.default_document;
				} 
				data.isDirectory = false;
			} else {
				data.iconId = 0;
				data.isDirectory = false;
			}
			mDatas.add(data);
		}

		return true;
	}

	@Override
	protected void onCancelled() {
		this.isInProgress = false;
	}
	
	
	@Override
	protected void onPostExecute(Boolean result) {
		mFragment.gotDatas(result, mDatas);
		// The list view is optional, since the one-argument constructor never sets it.
		if(mListview != null){
			mListview.onRefreshComplete();
		}
		this.isInProgress = false;
		super.onPostExecute(result);
	}
}
