package jp.co.norvolin.flightnavi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ファイル操作に関するUtilクラス
 */
public class FileUtil {

	/***** Sub Dir *****/
	/** ドメ都市ドラム関連 ※画像ベース */
	public static final String SUB_DIR_CITY_DRUM_DOM = "city_drum_dom";
	/** インター都市ドラム関連 ※画像ベース */
	public static final String SUB_DIR_CITY_DRUM_INT = "city_drum_int";
	/** スクリーンショット ※中間ファイル */
	public static final String SUB_DIR_SCREEN_SHOT = "screen_shot";

	/***** File Name *****/
	/** スクリーンショットファイル */
	public static final String FILE_CREEN_SHOT = "screen_shot.png";

	/**
	 * 指定フォルダ内のファイル数を取得
	 *
	 * @param context コンテキスト
	 * @param path フォルダパス
	 * @return ファイル数
	 */
	public static int existsFileInDir(Context context, String path) {

		// ファイル or フォルダ作成
		File dir = new File(context.getFilesDir(), path);

		// フォルダが存在しない場合は、何もせず終了
		if(!dir.exists()) return 0;

		// Files and subdirectories both count. listFiles returns null when path is a regular file
		// or cannot be read, which gives 0.
		File[] files = dir.listFiles();

		if(files != null)
			return files.length;
		else
			return 0;
	}

	/**
	 * 指定されたファイルが存在するかどうかを確認する
	 *
	 * @param context コンテキスト
	 * @param path ファイル or フォルダパス
	 * @param fileName ファイル名
	 * @return true：存在する|false：存在しない
	 */
	public static boolean isExistsFile(Context context, String path, String fileName) {

		// ファイル or フォルダ作成
		File dir = new File(context.getFilesDir(), path);

		// フォルダが存在しない場合は、何もせず終了
		if(!dir.exists()) return false;

		// A directory with this name also counts as existing.
		File file = new File(dir, fileName);

		if(!file.exists()) return false;

		return true;
	}

	/**
	 * ファイルからビットマップの読み込み
	 *
	 * @param context コンテキスト
	 * @param path フォルダパス
	 * @param fileName ファイル名
	 * @return Bitmap
	 */
	public static Bitmap readBitmapFile(Context context, String path, String fileName) {

		FileInputStream inputStream = null;

		try {
			File file = new File(new File(context.getFilesDir(), path), fileName);

			// A missing file throws FileNotFoundException, an IOException, so null is returned.
			// decodeStream also gives null for data it cannot decode.
			inputStream = new FileInputStream(file);

			return BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * ビットマップをファイルに保存
	 *
	 * @param context コンテキスト
	 * @param bitmap 保存するビットマップ
	 * @param path 保存するフォルダパス
	 * @param fileName 保存するファイル名
	 * @return true：保存成功|false：保存失敗
	 */
	public static boolean saveBitmapFile(Context context, Bitmap bitmap, String path, String fileName) {

		// 不正な値の場合は、何もせず終了
		if(bitmap == null) { return false; }

		FileOutputStream fileOutputStream = null;

		try {
			// ファイル or フォルダ作成
			File folder = new File(context.getFilesDir(), path);
			if(!folder.exists()) {
				// mkdir makes only the last level, so parent folders in path must already exist.
				// If it fails, opening the file throws and false is returned.
				folder.mkdir();
			}

			// 書き込み用のバイトバッファ
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// Bitmap → PNG 変換
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

			// バッファに書き込まれたデータをバイト配列で取得
			byte[] data = byteArrayOutputStream.toByteArray();

			// PNG is lossless, so the quality value 100 has no effect.
			fileOutputStream = new FileOutputStream(new File(folder, fileName));

			// ファイルへ書き込み
			fileOutputStream.write(data);

		} catch (IOException e) {
			return false;
		} finally {

			if(fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					// A failed close also reports failure, even though the data was written.
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * ディレクトリ削除
	 *
	 * @param context コンテキスト
	 * @param dirPath ディレクトリパス
	 * @return true：成功|false：失敗
	 */
	public static boolean deleteDir(Context context, String dirPath) {
		File dir = new File(context.getFilesDir(), dirPath);

		// A directory that does not exist counts as deleted.
		if(!dir.exists())
			return true;

		return deleteDirOrFile(dir);
	}

	/**
	 * ディレクトリ、もしくわファイルの削除
	 * @param dir 削除するディレクトリまたはファイル
	 * @return true：成功|false：失敗
	 */
	public static boolean deleteDirOrFile(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			// Children are deleted depth-first so the directory is empty before its own delete.
			// The first failure stops the walk, and entries already deleted stay gone.
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDirOrFile(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// ディレクトリ、ファイルを問わず削除
		return dir.delete();
	}
}
