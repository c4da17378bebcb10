package net.i.akihiro.SimpleFileExplorer.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import net.i.akihiro.SimpleFileExplorer.R;

/**
 * BasicFunctionクラス
 *  画像リサイズあたりが便利そう
 *	
 */
public class BasicFunction {
	final private static String tag = "BasicFunction";

	
	/**
	 * 画像の絶対Pathから、画像の[_id]を取得する
	 * @param context Context
	 * @param path 画像のpath
	 * @return 画像の_id : Error時は-1
	 */
	public static long convertPicturePathTo_Id(Context context, String path){
		ContentResolver contentResolver = context.getContentResolver();
		long _id = -1;
		// The leading "/" gives an empty first element, so the loop never reaches it. For
		// "/sdcard/DCIM/a.jpg", suffixes are "/a.jpg", "/DCIM/a.jpg", "/sdcard/DCIM/a.jpg".
		String[] paths = path.split("/");
		for(int i = 1; i < paths.length; i++){
			String subPath = "";
			for(int j = 0; j < i; j++){
				subPath =  "/" +  paths[paths.length - 1 - j] + subPath;
			}
			String whereClause = android.provider.MediaStore.Images.Media.DATA + " like ?";
			String[] selectionArgs = { "%" + subPath };
			Cursor cursor = null;
			cursor = contentResolver.query(
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media._ID},
						whereClause,
						selectionArgs,
						null);
			if(cursor == null){
				return -1;
			}
			// Zero or several rows both mean keep going: the next pass adds one more parent folder
			// to narrow the match.
			if(cursor.getCount() ==1){
				cursor.moveToFirst();
				_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				cursor.close();
				break;
			}
			cursor.close();
		}
		return _id;
	}
	
/**
 * 指定したpathから、指定したサイズのBitmapをリサイズして取得する。			<br>
 * まずサイズだけをデコードし、縮小率を決めてから読み込む。					<br>
 * @param path	FilePath
 * @param w Width
 * @param h Height
 * @return BitmapData
 */
public static Bitmap createThumbnailFromPath(String path, int w, int h){
	BitmapFactory.Options options = new BitmapFactory.Options();
	// This first pass only fills outWidth/outHeight and allocates no pixels.
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(path, options);
	// Integer division, so w or h of 0 throws ArithmeticException. Example: 4000x3000 into 400x400
	// gives scaleW 10, scaleH 7, scale 10.
	int scaleW = options.outWidth / w;
	int scaleH = options.outHeight / h;
	int scale = Math.max(scaleW, scaleH);
	
	options.inJustDecodeBounds = false;
	options.inSampleSize = scale;	// (widthとheightの)1/scale でそれぞれ読み込み
	return BitmapFactory.decodeFile(path, options);
}


	/**
	 * 指定されたBitmapを100x100に収まるように縮小する。
	 *  ImageView などに簡単に利用するため
	 * @param bmp Bitmap
	 * @return bitmap
	 */
	public static Bitmap pressBitmap(Bitmap bmp){
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Taking the smaller ratio keeps the aspect ratio with the longer side at 100. Example:
		// 400x200 gives 0.25, so 100x50. Ratios above 1 enlarge.
		float shrinkRatio = Math.min(100f / w, 100f / h);
		
		Matrix matrix = new Matrix();
		matrix.postScale(shrinkRatio, shrinkRatio);
		return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
	}


	/**
	 * 指定されたBitmapを、指定した幅と高さに収まるように縮小する
	 * @param bmp Bitmap
	 * @param oWidth 出力したい幅
	 * @param oHeight 出力したい高さ
	 * @return 縮小したBitmap
	 */
	public static Bitmap pressBitmap(Bitmap bmp, int oWidth, int oHeight){
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// The float casts avoid integer division. Example: 600x300 into 300x300 gives min(0.5,
		// 1.0) = 0.5, so 300x150.
		float shrinkRatio = Math.min((float)oWidth / w, (float)oHeight / h);
		
		Matrix matrix = new Matrix();
		matrix.postScale(shrinkRatio, shrinkRatio);
		return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
	}
	
	
/**
 * MimeTypeを取得する
 * （MimeTypeがないと表示されないファイルがあるので注意）
 * @param file File
 * @return mimeType  失敗時は"-" 、ディレクトリは "Folder"
 */
public static String getMimeType(File file){
	// Anything that is not a regular file, including a path that does not exist, reports "Folder".
	if(!file.isFile()){
		return "Folder";
	}
	String fn = file.getName();
	int ch = fn.lastIndexOf('.');
	// Only the part after the last dot counts: "a.tar.gz" looks up "gz". A name ending in "."
	// looks up "" and so yields "-".
	String ext = (ch >= 0 ? fn.substring(ch + 1) : null);
	String MIME = (ext != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase()) : null);
	
	if(MIME == null || MIME.equals("")){
		MIME = "-";
	}
	return MIME;
}


/**
 * fileのサイズを取得する
 * @param file File
 * @return FileSize : ディレクトリの場合は-1
 */
public static long getFileSize(File file){
	// Directories give -1. A file that cannot be opened gives 0.
	if(file.isDirectory()){
		return -1;
	}
	long size = 0;
	FileInputStream fileInputStream = null; 
	try {
		fileInputStream = new FileInputStream(file);
		// The channel's size is the whole length; available() is an int and stops at 2 GB.
		size =fileInputStream.getChannel().size();
	} catch (IOException e) {
		Log.d(tag, "io error.");
	} finally{
		try {
			if(fileInputStream != null){
				fileInputStream.close();
				fileInputStream = null;
			}
		} catch (IOException e) {}
	}
	return size;
}


/**
 * Bytes型のサイズを、オートでByte,KB,MB,GB,TBに変換する
 * ByteはByteのまま
 * @param size バイト型のファイルサイズ
 * @return Byte or KB or MB or GB or TB
 */
public static String byteToString(long size){
	// バイト単位の場合はそのまま表示する
	if(size / 1000 < 1){
		// Units step by 1000, not 1024, and the value is truncated: 1500000 gives "1MB". Negative
		// input stays in Bytes ("-1Bytes"). 1e15 and above gives "-".
		return String.valueOf(size) + "Bytes";
	} else if(size / 1000000 < 1){
		return String.valueOf(size / 1000) + "KB";
	} else if(size / 1000000000 < 1){
		return String.valueOf(size / 1000000) + "MB";
	} else if(size / 1000000000000L < 1){
		return String.valueOf(size / 1000000000) + "GB";
	} else if(size / 1000000000000000L < 1){
		return String.valueOf(size / 1000000000000L) + "TB";
	}
	return "-";
}


/**
 * 日付を文字列で取得する
 * @param context 未使用
 * @param date 日付情報
 * @return 日付時刻の文字列
 */
public static String dateToString(Context context, Date date){
	// Uses the default locale and time zone; context is not read.
	DateFormat dateFormatHHMMSS = DateFormat.getDateTimeInstance();
	return 	dateFormatHHMMSS.format(date);
}


/**
 * ミリ秒の長さを、時・分・秒の文字列で取得する
 * @param context Context
 * @param msec 長さ（ミリ秒）
 * @return 書式化した文字列、負の値の場合は"-"
 */
public static String secondToString(Context context, int msec){
	if(msec < 0){
		return "-";
	}
	// Example: 3725000 ms gives hour 1, min 2, sec 5. Hours do not wrap at 24.
	int sec = (msec / 1000) % 60;
	int min = (msec / 1000 / 60) % 60;
	int hour = (msec / 1000 / 3600);
	
	// duration_format must take three integers in hour, minute, second order.
	return String.format(context.getString(R.string.duration_format), hour, min, sec);
}



/**
 * 指定したフォルダがAssetsフォルダ内に存在しているかどうかの確認
 
 * @param mContext Context
 * @param path 確認したいフォルダ（Assets内のパス）
 * @return	存在している場合：true	<br>
 * 			存在していない場合：false								<br>
 */
public static boolean assetsFolderIsExist(Context mContext, String path){
	AssetManager assetManager = mContext.getResources().getAssets();
	// list() gives an empty array for a missing folder, so only a folder with entries counts.
	boolean flag = true;
	try {
		flag = assetManager.list(path).length > 0;
	} catch (IOException e) {
		e.printStackTrace();
		flag = false;
	}
	return flag;
}

/**
 * Pixcelを変換する：Density Pixcelに
 * @param context Context
 * @param pixcel ピクセル
 * @return densityPixcel
 */
public static float convertToDensityPixel(Context context, int pixcel){
	float density = context.getResources().getDisplayMetrics().density;
	// Example: density 2.0 turns 100 px into 50.
	return pixcel / density;
}


/**
 * Album IDから、サムネイルを取得する
 * @param context Context
 * @param album_id AlbumID
 * @return Bitmapデータ
 */
public static Bitmap getAlbumartFromAlbunId(Context context, Long album_id){
	Bitmap iconBitmap = null;
	// Any failure, including a null album_id or missing art, returns null.
	try {
		final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
	
		ParcelFileDescriptor pfd = context
				.getContentResolver()
				.openFileDescriptor(uri, "r");
	
		if (pfd != null) {
			FileDescriptor fd = pfd.getFileDescriptor();
			iconBitmap = BitmapFactory.decodeFileDescriptor(fd);
			pfd.close();
		}
	} catch (Exception e) {
		;
	}
	return iconBitmap;
}


/**
 * MilliSecendを 時:分:秒 の文字列で取得する
 * @param duration 長さ（ミリ秒）
 * @return 時:分:秒 
 */
public static String msecToStringTime(int duration){
	// Example: 3725000 gives "01:02:05". Minutes wrap at 60 only once there is at least one hour.
	int timeInSeconds = duration / 1000;
	int time_s = timeInSeconds % 60;
	int time_m = timeInSeconds / 60;
	int time_H = 0;
	if((time_m/60) > 0){
		time_H = time_m/60;
		time_m = time_m % 60;
	}
	String ret = String.format("%02d:%02d:%02d", time_H, time_m, time_s);
	return ret;
}


/**
 * 情報表示のためのダイアログを表示する
 *
 * @param context Context
 * @param title Dialogのタイトル
 * @param message Dialogに表示したいメッセージ
 */
public static void showInfoDialog(Context context, String title, String message, Boolean isCancelable) {
	showInfoDialog(context, title, message, isCancelable, android.R.drawable.ic_dialog_info);
}

	public static void showInfoDialog(Context context, String title, String message, Boolean isCancelable, int icon) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		if(title != null && !title.equals("")){
			alertDialogBuilder.setTitle(title);
		}
		// A negative icon value leaves the dialog without an icon.
		if(icon >= 0){
			alertDialogBuilder.setIcon(icon);
		}
		alertDialogBuilder.setMessage(message);
		// The listener is empty; the button only closes the dialog.
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				;
			}
		});
		// isCancelable is unboxed here, so null throws NullPointerException.
		alertDialogBuilder.setCancelable(isCancelable);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}


/**
 * ファイルの反映処理（データベースっぽいやつにパスとかを登録する）
 * @param context	Context
 * @param paths		Media Data が含まれているパス
 * @param mimeTypes	Mime-Type
 */
public static void startMediaScan(Context context, String[] paths, String[] mimeTypes) {
	// The scan is asynchronous; this returns before it finishes and ignores the result.
	MediaScannerConnection.scanFile(context, paths, mimeTypes,
			new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});
}

}
