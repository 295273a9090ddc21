/*
 * Static helpers for locally stored search data. Hot words are split from a bracketed string by
 * parse, written one per line to an app-internal file by recordHotWord, and read back line by line
 * by readHotWord. randomFetch picks distinct indices, and fetchList uses them to select words from
 * that list. recordHotWord records the file path and write time in the hwd_record preferences only
 * after a successful write. recordSearchHistory replaces the search_history preferences with a map
 * of keys to long values, and validate checks a file against an expected MD5 string.
 */
package com.calrenor.elegant.theme.search.toolkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

public class FileUtil {

	/**
	 * Platform line separator written after each entry by writeToFile, so readHotWord's readLine
	 * gets one entry per line.
	 */
	public static final String CRLF = System.getProperty("line.separator");

	/**
	 * 1. file not null, 2. file exist, 3. md5 match
	 * 
	 * @param md5
	 * @return
	 */
	public static boolean validate(File localFile, String md5) {
		// Returns false without hashing when the file is null or absent, or when no expected hash
		// is given.
		if (localFile == null || !localFile.exists() || TextUtils.isEmpty(md5)) {
			return false;
		}

		String src = MD5.md5sum(localFile);
		// The comparison ignores case, so an upper-case hex string matches a lower-case one.
		if (md5.equalsIgnoreCase(src)) {
			return true;
		}

		return false;
	}

	public static String getFilenameFromUrl(String url) {
		String filename = url;
		int pos = url.lastIndexOf('/');
		if (pos > 0) {
			filename = url.substring(pos);
		}
		return filename;
	}

	/**
	 * create a file in filesdir
	 * 
	 * @param fileName
	 * @return
	 */
	public static File getInternalFile(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		// The file is created empty if absent; a creation error is ignored, so the returned File
		// may still not exist.
		if (file != null && !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}

		return file;
	}

	/**
	 * String -> String[]
	 * 
	 * @param rawStr
	 * @return
	 */
	public static String[] parse(String rawStr) {
		if (TextUtils.isEmpty(rawStr)) {
			return null;
		}

		// Strips every '[', ']' and double quote, so ["a","b"] becomes a,b and then splits to
		// {"a", "b"}; spaces are kept, and split drops trailing empty pieces.
		rawStr = rawStr.replaceAll("\\[|\"|\\]", "");
		String[] words = null;
		if (rawStr.contains(",")) {
			words = rawStr.split(",");
		} else {
			words = new String[] { rawStr };
		}

		return words;
	}

	/**
	 * Read hot word from the file
	 * 
	 * @param file
	 * @return
	 */
	public static ArrayList<String> readHotWord(File file) {
		// Null means the file is missing; an I/O error during the read instead returns the lines
		// read so far.
		if (file == null || !file.exists()) {
			return null;
		}

		FileInputStream inFile = null;
		InputStreamReader inReader = null;
		BufferedReader buffReader = null;
		String str = null;
		ArrayList<String> words = new ArrayList<String>(50);

		try {
			inFile = new FileInputStream(file);
			inReader = new InputStreamReader(inFile);
			buffReader = new BufferedReader(inReader);

			while ((str = buffReader.readLine()) != null) {
				words.add(str);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			// closeStream skips nulls and ignores close errors, so this also works when
			// construction stopped early and left later streams null.
			FileUtil.closeStream(inFile);
			FileUtil.closeStream(inReader);
			FileUtil.closeStream(buffReader);
		}

		return words;
	}

	/**
	 * Select the elements base on the indexList
	 * 
	 * @param totalList
	 * @param indexList
	 * 
	 * @return
	 */
	public static ArrayList<String> fetchList(ArrayList<String> totalList,
			ArrayList<Integer> indexList) {
		int totalLen = totalList.size();
		int indexLen = indexList.size();
		ArrayList<String> subList = new ArrayList<String>(indexLen);
		String str;
		// Walks totalList rather than indexList, so the result follows source order, an index
		// listed twice is taken once, and indices outside the list are ignored; e.g. total {a,b,c}
		// with indexes {2,0,2} gives {a,c}.
		for (int index = 0; index < totalLen; index++) {
			if (indexList.contains(index)) {
				str = totalList.get(index);
				subList.add(str);
			}
		}

		return subList;
	}

	/**
	 * Random fetch m numbers from the range of [0, n-1], number is the element
	 * index
	 * 
	 * @param m
	 * @param n
	 * @return
	 */
	public static ArrayList<Integer> randomFetch(int m, int n) {
		if (m <= 0 || n <= 0) {
			return null;
		}

		ArrayList<Integer> indexList = new ArrayList<Integer>();
		// When m reaches n, every index is returned in ascending order; e.g. m=5, n=3 gives
		// [0,1,2].
		if (m >= n) {
			for (int i = 0; i < n; i++) {
				indexList.add(i);
			}

			return indexList;
		}

		Random random = new Random();
		int index;
		// Redraws until m distinct values are held; the list stays in draw order, not sorted.
		while (indexList.size() < m) {
			index = random.nextInt(n);
			if (!indexList.contains(index)) {
				indexList.add(index);
			}
		}

		return indexList;

	}

	public static void recordHotWord(Context context, String[] words) {
		boolean mark;

		File file = getInternalFile(context, "theme_hot_word.txt");
		// writeToFile replaces the file's contents rather than appending.
		mark = writeToFile(file, words);

		// write successfully
		if (mark) {
			// Preferences are written only on success, so hwd_file_time holds the time of the last
			// successful write.
			SharedPreferences sp = context.getSharedPreferences(
					"hwd_record", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("hwd_file_name", file.getPath());
			editor.putLong("hwd_file_time", System
					.currentTimeMillis());
			editor.commit();
		}
	}

	private static boolean writeToFile(File file, String[] strArr) {
		boolean mark = true;
		FileWriter writer = null;
		try {
			// The false argument opens the file in overwrite mode. Any write error makes the
			// method return false, but an error while closing is ignored and leaves true.
			writer = new FileWriter(file, false);
			for (String str : strArr) {
				writer.write(str);
				writer.write(CRLF);
			}
		} catch (IOException e) {
			mark = false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}

		return mark;
	}

	/**
	 * 存储历史记录
	 * 
	 * @param context
	 * @param map
	 */
	public static void recordSearchHistory(Context context,
			Map<String, Long> map) {
		SharedPreferences sp = context.getSharedPreferences(
				"search_history", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clearing first makes the stored history exactly the given map, removing keys absent from
		// it; commit writes synchronously.
		editor.clear();

		Iterator<Entry<String, Long>> it = map.entrySet().iterator();
		Entry<String, Long> entry;
		while (it.hasNext()) {
			entry = it.next();
			editor.putLong(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public static void closeStream(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
