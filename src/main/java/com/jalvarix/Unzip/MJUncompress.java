/*
 * Wraps a native unzip library, whose object handle is kept in NativeClassID: the constructor
 * creates it and finalize releases it. UncompressStart normalizes the APK name and both directory
 * paths, stores the callback, then hands everything to native code. Native code reports back
 * through CompressingFeedback, which routes each status to the stored callback.
 */
package com.jalvarix.Unzip;

import android.util.Log;

import java.io.File;

public class MJUncompress {
	private UncompressCallback	    	_callback = null;
	// Handle of the native object, managed by the native library
	private long 						NativeClassID = 0;
	private native  void		init();
	private native  void		uninit();

	private native int			uncompressStart(String packageName, String apkName, String apkPath, String obbPath, boolean willDel);

	private native void		    uncompressCancel();

	private native int			mvfile(String src, String dst);
	
    static {
        System.loadLibrary("MojingUnzip");
    }
    
    public MJUncompress() { 
    	init(); 
    }

    @Override
    protected void finalize() throws Throwable {

    	uninit();
        super.finalize();    //调用父类finalize方法
    }

    public void UncompressStart(String packageName, String apkName, String apkPath, String obbPath, boolean willDel, UncompressCallback cb)
    {
    	String _apkName;
    	String _apkpath;
    	String _obbPath;
    	
		// The package name is checked as a file path; if it is missing, the method returns
		// silently and the callback is neither stored nor called.
		if(!FileExist(packageName)){
			Log.i("MJUncompress", packageName+" not exist");
			return;
		} 
    	
    	_callback = cb;

    	// Only these three spellings count as an extension, so "game.apK" becomes "game.apK.apk".
    	if(apkName.endsWith(".apk") || apkName.endsWith(".APK") || apkName.endsWith(".Apk"))
    		_apkName = apkName;
    	else
    		_apkName = apkName +".apk";
    	
    	// Both paths get a trailing slash: "/sdcard/obb" becomes "/sdcard/obb/".
    	if(apkPath.endsWith("/"))
    		_apkpath = apkPath;
    	else
    		_apkpath = apkPath + "/";
    	
    	if(obbPath.endsWith("/"))
    		_obbPath = obbPath;
    	else
    		_obbPath = obbPath + "/";
    	
    	uncompressStart(packageName, _apkName, _apkpath, _obbPath, willDel);
    }
    
    public void UncompressCancel()
    {
    	uncompressCancel();
    }

    // Called from native code: status -1 = failed, 0 = done, otherwise progress
    public void CompressingFeedback(int status, int progress, String description)
    {
    	if(_callback != null){
    		if(status == -1){
    			_callback.UncompressFailed(description);
    		}else if(status == 0){
    			_callback.UncompressOk();
    		}else{
    			_callback.UncompressingProgress(status, progress);
    		}
    	}
    }

    public int moveFile(String src, String dst)
    {
    	// Returns -1 without calling native code when the source is missing; otherwise returns the
    	// native result.
    	if(FileExist(src)) {
    		return mvfile(src, dst);
    	}
    	else
    		return -1;
    }

    private boolean FileExist(String filename)
    {
        return new File(filename).exists();
    }
    
    
    
}
