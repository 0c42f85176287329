/*
 * Moves text and PNG image data between raw resources and app-private files. overwriteFile expects
 * the caller to have already written a file named fileName + "_tmp" in the files directory. It
 * copies that file over fileName and then deletes it. fileReadCheck seeds a private file from a
 * raw resource the first time it is needed. The text paths all go through fileCopy or the same
 * line-by-line loop, so line endings become "\n" and every line ends with one. The image helpers
 * store Bitmaps as PNG under a plain file name and decode them back.
 */
package jp.co.norvolin.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import jp.co.norvolin.util.Logger;

/*
 * ファイル処理クラス
 */
public class FileManager {

	/**
	 * ファイルを仮ファイルから上書き処理.ファイルが無い場合は新規生成も
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @return 処理成功の場合はtrueそれ以外はfalse
	 */
	public static boolean overwriteFile(Context context, String fileName){
		// Points at the same file that openFileInput(fileName + "_tmp") opens, so the delete below
		// removes the copy source.
		String tmpPath = context.getFilesDir().getPath() + "/" + fileName + "_tmp";
		try {
			// Java evaluates the arguments left to right, so a missing temp file throws
			// FileNotFoundException before openFileOutput runs. In that case the target file is
			// never opened or truncated.
			fileCopy(context.openFileInput(fileName + "_tmp"), context.openFileOutput(fileName, Context.MODE_PRIVATE));
		} catch (IOException e) {
			Logger.error(e);
			return false;
		}
		File tempFile = new File(tmpPath);
		// A copy that succeeds but leaves the temp file undeleted still returns false.
		if(tempFile.exists()){
			return tempFile.delete();
		}else{
			return true;
		}
	}

	/**
	 * ファイルの削除
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @return ファイルが存在した場合はtrue、それ以外はfalse
	 */
	public static boolean fileDelete(Context context, String fileName){
		boolean ret = false;
		String path = context.getFilesDir().getPath() + "/" + fileName;
		File f = new File(path);
		// The result only reports whether the file existed; the return value of delete() is
		// ignored.
		if(f.exists()){
			f.delete();
			ret = true;
		}
		return ret;
	}

	/**
	 * ファイルの存在確認(無い場合はリソースからコピー)
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @param resid コピー元のリソースID
	 */
	public static void fileReadCheck(Context context, String fileName, int resid){
		String path = context.getFilesDir().getPath() + "/" + fileName;
		File f = new File(path);
		// An existing file is never refreshed from the resource, and a copy failure is only
		// logged.
		if(!f.exists()){
			// ファイル読み込み
			Resources res = context.getResources();
			try {
				fileCopy(res.openRawResource(resid), context.openFileOutput(f.getName(), Context.MODE_PRIVATE));
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Decodes and encodes with the platform default charset, one line at a time. For example,
	 * "a\r\nb" is written as "a\nb\n".
	 */
	private static void fileCopy(InputStream is, OutputStream os) throws IOException {
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try{
			reader = new BufferedReader(new InputStreamReader(is));
			writer = new BufferedWriter(new OutputStreamWriter(os));
			String s = null;
			while((s = reader.readLine()) != null){
				writer.append(s + "\n");
			}
			writer.flush();
		}finally{
			if(reader != null){
				reader.close();
			}
			if(writer != null){
				writer.close();
			}
		}
	}

	/**
	 * ファイルから文字列として取得する
	 * @param context コンテキスト
	 * @param resid ファイルのID
	 * @return 取得した文字列
	 */
	public static String fileRead(Context context, int resid){
		// StringBuffer is filled with each line plus "\n". A read error yields "", so callers
		// cannot tell a failure from an empty resource.
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		InputStream inputStream = null;
		try{
			inputStream = context.getResources().openRawResource(resid);
			br = new BufferedReader(new InputStreamReader(inputStream));
			String s = null;
			while((s = br.readLine()) != null){
				sb.append(s + "\n");
			}
			return sb.toString();
		}catch(IOException e){
			return "";
		}finally{
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 画像をファイルに書き込む
	 * @param context コンテキスト
	 * @param outImage 書き込み対象画像
	 * @param fileName ファイル名
	 * @return 書き込み成功時: true 書き込み失敗時: false
	 */
	public static boolean writeImage(Context context, Bitmap outImage, String fileName){
		boolean result = true;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// PNG is lossless, so compress ignores the quality value 100. The result is false when
			// the Bitmap cannot be encoded.
			result = outImage.compress(Bitmap.CompressFormat.PNG,
					100, fos);
		} catch (FileNotFoundException e1) {
			return false;
		} catch (Exception e){
			return false;
		} finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					// A failed close overrides a successful compress result.
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * イメージの取得
	 * @param context コンテキスト
	 * @param fileName ファイルパス
	 * @return Bitmap型の画像(取得できなかった場合はnull)
	 */
	public static Bitmap getImage(Context context, String fileName){
		// Stays null when the file is absent or decodeStream cannot decode its contents.
		Bitmap bmp = null;
		InputStream is = null;
		try{
			is = context.openFileInput(fileName);
			bmp = BitmapFactory.decodeStream(is);
		} catch(FileNotFoundException e){
		} finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bmp;
	}
}
