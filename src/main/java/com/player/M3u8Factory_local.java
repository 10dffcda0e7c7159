/*
 * Builds playback info for a downloaded video from the download log in the video's directory. The
 * log's first line is a tab-separated header whose fields 2 and 3 give the total seconds and the
 * segment count. Each later line gives a segment index, its duration and its file name. A segment
 * counts only if its file exists or, for a single-segment video, a copy prefixed with "cache_"
 * exists; it then fills urls, seconds and split_cached and adds to the downloaded totals. Null is
 * returned when the directory, the log or the header is missing.
 */
package com.player;

import android.util.Log;

import com.bean.M3u8Info;
import com.util.FileDownloadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class M3u8Factory_local extends M3u8Factory{

	/**
	 * @return 如果没有下载，那么返回null
	 */
	@Override
	public M3u8Info getVideoM3u8(String id)
	{
		return getM3u8FromLocal(id);
	}


	public M3u8Info getM3u8FromLocal(String id)
	{
    	String dir = FileDownloadUtil.getVideoDir(id);
    	if(dir==null)
    	{
    		return null;
    	}
		//  下载日志文件路径
    	String path_log = dir+"/"+"v_download";
    	M3u8Info m3u8 = new M3u8Info();
    	BufferedReader reader=null;
    	try {
	        File file_log = new File(path_log);
	        if (file_log.exists())
	        {
	        	reader = new BufferedReader(new FileReader(file_log));
	        }else{
	        	m3u8 =  null;
	        	return m3u8;
	        }
			//  日志文件第一行
		 	String header_line = reader.readLine();
		 	if(header_line == null || header_line.equals(""))
		 	{
		 		Log.i("test", "m3u8文件内容为空："+path_log);
		 		m3u8 =  null;
		 		return m3u8;
		 	}
		 	String[] header_fields = header_line.split("\t");
		 	m3u8.id=id;
		 	m3u8.total_seconds=Float.parseFloat(header_fields[2]);
		 	m3u8.split_num  = Integer.parseInt(header_fields[3]);
		 	m3u8.resource_url = path_log;
		 	
		 	m3u8.split_cached = new boolean [m3u8.split_num];
		 	
		 	String dir_path = FileDownloadUtil.getVideoDir(id);
		 	// The arrays are sized from the header's count. A parse error or an index outside
		 	// 0..split_num-1 is caught and logged, and the partly filled object is returned
		 	// without urls or seconds set.
		 	String[] urls = new String[m3u8.split_num];
		 	float[] seconds = new float[m3u8.split_num];
		 	m3u8.split_num_downloaded = 0;
		 	m3u8.total_seconds_downloaded = 0;
		 	
		 	while(true)
		 	{
				String line =  reader.readLine();
				if(line == null)
				{
					break;
				}else{
					String[] arr = line.split("\t");
					// Lines with fewer than three fields are skipped.
					if(arr.length>=3)
					{
						int index = Integer.parseInt(arr[0]);
						float sec = Float.parseFloat(arr[1]);
						String file_name = arr[2];
						String path_local = dir_path +"/"+ file_name;
						File file = new File(path_local);
						
						if(file.exists())
						{
							urls[index]=path_local;
							seconds[index]=sec;
							m3u8.split_num_downloaded++;
							m3u8.total_seconds_downloaded+=sec;
							m3u8.split_cached[index] = true;
						}else{
							if(m3u8.split_num == 1)
							{
								String file_path_cache = dir_path +"/"+ "cache_"+file_name;
								File file_cache = new File(file_path_cache);
								if(file_cache.exists())
						 		{
									urls[index]=file_path_cache;
									seconds[index]=sec;
									m3u8.split_num_downloaded++;
									m3u8.total_seconds_downloaded+=sec;
									m3u8.split_cached[index] = true;
						 		}
							}
						}
					}
				} 
		 	}
		 	m3u8.setUrls(urls);
		 	m3u8.setSeconds(seconds);
	    }catch(Exception e){
	        e.printStackTrace();
	    }finally{
	    	try{
	    		if(reader!=null)
	    		{
	    			reader.close();
	    		}
	    	} catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
    	
    	return m3u8;
	}
}
