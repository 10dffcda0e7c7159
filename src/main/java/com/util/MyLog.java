/*
 * Logs to Logcat under the tag test. When is_debug is true, each line is also appended to a file
 * in the quyicun/log folder under the SD card root. The file and writer are static and opened
 * lazily on first use. close flushes and clears both, so the next debug call opens them again.
 */
package com.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MyLog {

	private static File file_log;
	private static boolean is_debug = false; 
	
	private static BufferedWriter fout_log= null; 
	
	private static void init(String fileName){
		String root = FileDownloadUtil.getSDcardRoot();
		if(root != null){
			
			File file = new File(root + "/quyicun/log/"); 
			if(!file.exists()){
				file.mkdirs();
			}
			
			file_log = new File(root + "/quyicun/log/" + fileName + ".log");
			
			try {
				fout_log = new BufferedWriter( new FileWriter(file_log, true));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public static void i(String tag,String message) {	
		Log.i("test", tag + "_" + message); 
		if(is_debug){		
			try {
				if(file_log == null){
					// The first tag seen names the log file, and every later tag writes into that
					// same file until close is called.
					init(tag);
				}
				if (file_log != null) {
					if (fout_log == null && file_log.exists()) {
						fout_log = new BufferedWriter(new FileWriter(file_log));
					}
					fout_log.write(tag + "\t" + message + "\r\n");
					fout_log.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}

	
	public static void close(){
		if (fout_log != null) {
			try {
				fout_log.flush();
				fout_log.close();
				fout_log = null;
				file_log = null;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
