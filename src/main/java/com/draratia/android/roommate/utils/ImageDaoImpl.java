/*
 * A single shared image loader that downloads pictures, decodes them at a bounded size, and caches
 * the raw bytes as files named key + ".dat" in subfolders of an external-storage cache directory.
 * Callers pass a URL and view, and the key becomes the URL's MD5. The param string
 * "dir;width;height" or "dir;width;height;radius" carries the cache folder, decode bounds and
 * optional corner radius to the local and remote loaders, which parse it back. tryClearCache
 * empties the list, detail and location folders at most once per cycle on a background thread.
 */
package com.draratia.android.roommate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.draratia.android.common.load.ImageLoader;
import com.draratia.android.common.util.BitmapUtils;
import com.draratia.android.common.util.DigestUtils;
import com.draratia.android.common.util.NetworkUtils;
import com.draratia.android.common.util.ToolUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.RoomMate;

import java.io.File;

public class ImageDaoImpl extends ImageLoader<String> {
	
	/**
	 * Created on the first getImageDao call and reused afterwards.
	 */
	private static ImageDaoImpl sInstance = null;
	
	public static final String USER_CACHE_DIR = "user";
	public static final String OTHERUSER_CACHE_DIR = "otheruser";
	public static final String USER_CACHE_RECORD = "record";
	public static final String LIST_CACHE_DIR = "list";
	public static final String DETAIL_CACHE_DIR = "detail";
	public static final String LOCATION_CACHE_DIR = "location";
	public static final String VOICE = "voice";
	
	public static final String sufname = ".dat";

    //image cache 
    private static String mCacheDir = Environment.getExternalStorageDirectory().getPath()
			+ "/Android/data/99fang/roommate/cache/";
    
    /**
     * Set when a clear starts and reset by the cleaner thread, so a second tryClearCache returns
     * while one is running.
     */
    private static volatile boolean mStarted = false;
    /**
     * 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms. setClearChacheCycle can replace it for all users
     * of the class.
     */
    private static long CLEAR_CACHE_CYCLE = 2 * 24 * 60 * 60 * 1000; //2 days
    
    /**
     * Used as decode bounds when a remote load has no param. They are read once when the class
     * loads, so screen size must be known by then.
     */
    private static final int maxImageWith = RoomMate.getScreenWidth();	
    private static final int maxImageHeigth = RoomMate.getScreenHeigth();
    
    public static ImageDaoImpl getImageDao() {
    	if (sInstance == null) {
    		sInstance = new ImageDaoImpl();
    	}
    	return sInstance;
    }

    /**
     * Mounted read-only counts as available here too.
     */
    public boolean isSdcardAvailable() {//判断SD卡读写状态
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status);
    }

    /**
     * The file path is mCacheDir + cachedir + "/" + userName + ".dat", the same path that getImage
     * and loadImageLocal read.
     */
    public void saveImage(byte[] data, String cachedir, String userName) {
    	String name = userName + sufname;
    	BitmapUtils.saveImageData(data, mCacheDir + cachedir, name);
    }

    /**
     * Returns a file URI whether or not the file itself exists. It creates the folder if needed,
     * and returns null when storage is unavailable or the folder cannot be made.
     */
    public Uri getImageUri(String cachedir, String userName) {
    	String imgDir = mCacheDir + cachedir;
    	String name = userName + sufname;
    	String filename = name;
        if (isSdcardAvailable()) {
            File f = new File(imgDir);
            if (f != null && f.isDirectory() && f.exists()) {
                return Uri.parse("file://" + imgDir + "/" + filename);
            }
            // mkdirs also creates any missing parent directories. It returns null when external storage
            // is unavailable or the directory cannot be made.
            if (f.mkdirs()) {
                return Uri.parse("file://" + imgDir + "/" + filename);
            }
        }
        
        return null;
    }

    
    public Bitmap getImage(String cachedir, String username) {
        StringBuilder sb = new StringBuilder(mCacheDir);
        sb.append(cachedir).append("/").append(username).append(sufname);
        return BitmapUtils.getBitmapFromSD(sb.toString());
    }
    
    /**
     * Nothing happens if url or image is null. The same default resource is passed for both of
     * bindImage's resource arguments.
     */
    public void getImageFromURL(String cachedir, String url, ImageView image, int with , int heigth, int defualtResId) {
    	if(url != null && image != null) {
            String key = DigestUtils.md5Hex(url);
            String parm = cachedir + ";" + with + ";" + heigth;
            bindImage(key, url, parm, image, defualtResId, defualtResId);
        }
    }

    /**
     * Empties the whole cache root, including user, record and voice folders. Any exception is
     * swallowed.
     */
    public void clearAllCache() {
    	
    	try {
            if (isSdcardAvailable()) {
                ToolUtils.clearDir(mCacheDir);
            }
    	} catch(Exception ex) {
    	}
    }
    
    /**
     * Clears only list, detail and location. user, otheruser, record and voice files are kept.
     */
    protected void clearCache() {
    	try {
            ToolUtils.clearDir(mCacheDir + LIST_CACHE_DIR);
            ToolUtils.clearDir(mCacheDir + DETAIL_CACHE_DIR);
            ToolUtils.clearDir(mCacheDir + LOCATION_CACHE_DIR);
    	} catch(Exception ex) {
    	}
    }

    /**
     * Returns early if a clear is running or the last one was less than a cycle ago. Example: with
     * the 2-day cycle, a clear 1 day ago means nothing is done.
     */
    public void tryClearCache(final Context context) {
    	if (mStarted) {
    		return;
    	}
    	
    	long lastClearTime = Data.getClearCacheTime();
    	long nowTime = System.currentTimeMillis();
    	if ((nowTime - lastClearTime) < getClearChacheCycle()) { // not yet time out
    		return;
    	}
    	
    	// The time is stored before the thread starts, so a clear that fails still waits a full
    	// cycle before the next try.
    	Data.setClearCacheTime(nowTime);
    	mStarted = true;
    	Log.d("Cache", "start clear cache");
    	Thread t = new Thread("ClearCache"){
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				long start = System.currentTimeMillis();
                try {
                	clearCache();
				} catch (Exception e) {
				}
				// Reached even if clearCache throws, because that exception is caught just above,
				// so the flag never stays set.
				mStarted = false;
				long end = System.currentTimeMillis();
				Log.d("Cache", "clear cache finished, and used: " + (end - start)+ " ms");
			}
    	};
    	t.start();
    }
    
    /**
     * set clear chache cycle, unit millisecond
     * @param cycle
     */
    public void setClearChacheCycle(long cycle) {
    	CLEAR_CACHE_CYCLE = cycle;
    }
    
    private static long getClearChacheCycle() {
    	return CLEAR_CACHE_CYCLE;
    }
	/**
	 * With fewer than three fields, the whole param is used as the folder and the file is read
	 * without size bounds. Otherwise the bytes are decoded within width × height, and a fourth
	 * field rounds the corners. Non-numeric sizes throw NumberFormatException.
	 */
	@Override
	protected Bitmap loadImageLocal(String key, String url, String param){
    	String[] params = param.split(";");
    	Bitmap bitmap = null;
    	if(params == null || params.length < 3)
    	{
    		bitmap = getImage(param, key);
    	} else {
	    	int width = Integer.valueOf(params[1]);
	    	int height = Integer.valueOf(params[2]);
	    	
	        StringBuilder sb = new StringBuilder(mCacheDir);
	        sb.append(params[0]).append("/").append(key).append(sufname);
	        byte[] array = BitmapUtils.getByteArray(sb.toString());
	        if (array != null) {
	            bitmap = BitmapUtils.decodeBitmap(array, width, height);
	        }
    	}
    	//角部圆角
    	if(params.length == 4 && bitmap != null) {
    		bitmap = ImageUtils.getRoundedCornerBitmap(bitmap, Integer.valueOf(params[3]));
    	}
        return bitmap;
	}
	/**
	 * Downloads the bytes, decodes them within the param's bounds or the screen size, and caches
	 * the raw bytes only if decoding worked. Bytes that cannot be decoded are therefore never
	 * written. Any failure returns null.
	 */
	@Override
	protected Bitmap loadImageRemote(String key, String url, String param) {
		String[] params = param.split(";");
		Bitmap bitmap = null;
		try {
			byte[] data = NetworkUtils.downLoadImage(url);
			String cacheDir = null;
			int width = maxImageWith;
			int height = maxImageHeigth;
			
			if(param != null) {
				cacheDir = params[0];
				width = Integer.valueOf(params[1]);
				height = Integer.valueOf(params[2]);
			}
			
			bitmap = BitmapUtils.decodeBitmap(data, width, height);
			if (bitmap != null && cacheDir != null) {
				// The original downloaded bytes are saved, not the rounded bitmap, so a later
				// local load decodes and rounds them again.
				saveImage(data, cacheDir, key);
			}
			
		} catch (Exception e) {
			bitmap = null;
			e.printStackTrace();
		} 
		
    	if(params.length == 4 && bitmap != null) {
    		bitmap = ImageUtils.getRoundedCornerBitmap(bitmap, Integer.valueOf(params[3]));
    	}
    	
		return bitmap;
	}
	
    /**
     * Removes only a regular file at that path. Folders are left alone.
     */
    public void delete(String filename, String projectname) {
    	String filePath = mCacheDir + filename + "/" + projectname + sufname;
	    File file = new File(filePath);
	    if( file != null && !file.isDirectory() && file.exists()){
	    	file.delete();
	    } 
    }

	/**
	 * The path ends with "/", so callers can add a file name directly.
	 */
	public String getImagePath(String dir) {
        StringBuilder sb = new StringBuilder(mCacheDir);
        sb.append(dir).append("/");
		return sb.toString();
    }
	
	/**
	 * Same as getImageFromURL, but radio is added as a fourth param field, so both loaders round
	 * the corners by that amount.
	 */
	public void getRoundImageFromURL(String cachedir, String url, ImageView image, int radio,int with , int heigth, int defualtResId) {
    	if(url != null && image != null) {
            String key = DigestUtils.md5Hex(url);
            String parm = cachedir + ";" + with + ";" + heigth  + ";" + radio;
            bindImage(key, url, parm, image, defualtResId, defualtResId);
        }
    }
	
}
