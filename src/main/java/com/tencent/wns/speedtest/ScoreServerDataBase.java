/*
 * Keeps score lists keyed by IP string in a HashMap that is stored with Java serialization in the
 * app-private file "scoremap". The constructor loads the file, and each setData stamps the entry
 * with the current time and rewrites the whole file. Before each write, entries whose stamp is
 * more than 90 days old are dropped.
 */
package com.tencent.wns.speedtest;

import android.content.Context;

import com.tencent.base.Global;
import com.tencent.wns.debug.WnsLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ScoreServerDataBase {
	private static final String TAG = "ScoreServerDataBase";
	// 90 days in milliseconds
	private static final long EXPIRE_TIME = 7776000000L;
	
	private HashMap<String, ScoreServerDataList> mScoreServerProfileMap = new HashMap<String, ScoreServerDataList>();
	private String mFileName = "scoremap";
	
	public ScoreServerDataBase () {
		loadHashMap();
	}
	
	/**
	 * Returns null for an unknown IP; otherwise returns the instance held in the map.
	 */
	public ScoreServerDataList getData(String strIp) {
		return mScoreServerProfileMap.get(strIp);
	}

	/**
	 * Creates a list when the IP is new and then adds the data through replace. Every call
	 * restamps the entry and rewrites the file.
	 */
	public void setData(String strIp, ScoreServerData data) {
		ScoreServerDataList profile = getData(strIp);
		if (profile==null) {
			profile = new ScoreServerDataList();
		}
		profile.replace(data);
		profile.setTimeStamp(System.currentTimeMillis());
		mScoreServerProfileMap.put(strIp, profile);
		saveHashMap();
	}
	
	
	/**
	 * A null profile is ignored: nothing is stored or saved.
	 */
	public void setData(String strIp, ScoreServerDataList profile){
		if (profile!=null) {
			profile.setTimeStamp(System.currentTimeMillis());
			mScoreServerProfileMap.put(strIp, profile);
			saveHashMap();
		}
	}

	/**
	 * Returns true once a Context exists, even if the write then fails, because write errors are
	 * only logged.
	 */
	private boolean saveHashMap() {
		boolean ret = false;
		WnsLog.i(TAG, "saveHashMap");
		removeExpireData();
		Context context = Global.getContext();
		if (context==null) {
			WnsLog.e(TAG, "saveHashMap() Global.getApplicationContext() == null");
		} else {
			ret = true;
			ObjectOutputStream out = null;
			try {
				// MODE_PRIVATE replaces the earlier file contents on each save.
				FileOutputStream os = context.openFileOutput(mFileName, Context.MODE_PRIVATE);
				out = new ObjectOutputStream(new BufferedOutputStream(os));
				out.writeObject(mScoreServerProfileMap);
				
				print();
			} catch (Exception e) {
				WnsLog.e(TAG, "writeObject Exception", e);
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					WnsLog.e(TAG, "closeObject Exception", e);
				}
			}
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	private boolean loadHashMap() {
		boolean ret = false;
		WnsLog.i(TAG, "loadHashMap");
		Context context = Global.getContext();
		if (context==null) {
			WnsLog.e(TAG, "loadHashMap() Global.getApplicationContext() == null");
		} else {
			BufferedInputStream bis = null;
			try {
				FileInputStream fis = context.openFileInput(mFileName);
				bis = new BufferedInputStream(fis, 8192);
			} catch (FileNotFoundException e) {
				WnsLog.e(TAG, "loadHashMap() FileNotFoundException", e);
				return ret;
			}
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(bis);
				mScoreServerProfileMap = (HashMap<String, ScoreServerDataList>) in.readObject();
				if (mScoreServerProfileMap==null) {
					ret = false;
					mScoreServerProfileMap = new HashMap<String, ScoreServerDataList>();
				} else {
					ret = true;
					print();
				}
			} catch (Exception e) {
				WnsLog.e(TAG, "loadHashMap() readObject Exception", e);
				// If the file cannot be deserialized, it is deleted so the next load starts empty
				// instead of failing again; the map is not reassigned in that case.
				context.deleteFile(mFileName);
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					WnsLog.e(TAG, "closeObject Exception", e);
				}
			} else {
				// building the object stream failed, so the file stream under it is closed here
				try {
					bis.close();
				} catch (Exception e) {
					WnsLog.e(TAG, "closeObject Exception", e);
				}
			}
		}
		return ret;
	}

	/**
	 * Expired keys are collected first and removed after the loop, because removing from the map
	 * while iterating its keySet would throw ConcurrentModificationException. Entries with a null
	 * profile are never removed.
	 */
	private void removeExpireData() {
		ArrayList<String> remove = new ArrayList<String>();
		Set<String> keys = mScoreServerProfileMap.keySet();
		Iterator<String> it = keys.iterator();
		for(; it.hasNext();) {
			String key = it.next();
			ScoreServerDataList profile = mScoreServerProfileMap.get(key);
			if (profile != null) {
				long current = System.currentTimeMillis();
				long stamp = profile.getTimeStamp();
				if ((current-stamp)>EXPIRE_TIME) {
					remove.add(key);
				}
			}
		}
		for (String key : remove) {
			ScoreServerDataList profile = mScoreServerProfileMap.remove(key);
			WnsLog.i(TAG, "removeExpireData key = " + key + ",value = " + profile);
		}
		remove.clear();
	}
	
	private void print() {
	}

}
