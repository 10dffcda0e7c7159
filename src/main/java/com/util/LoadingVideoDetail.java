/*
 * Fetches one series' details off the UI thread through ParseInfo.getSeriesInfo and hands the
 * result to the given Handler as msg.obj. The url arguments to execute are ignored; the video_id
 * given to the constructor is what gets loaded.
 */
package com.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bean.Series;

public class LoadingVideoDetail extends AsyncTask<String, Integer, Series> {

		private Context context;
		private Handler handler; 
		private String video_id; 
		
		public LoadingVideoDetail(Context context,Handler handler,String video_id){
			this.context = context; 
			this.handler = handler; 
			this.video_id = video_id; 
		}
		
		@Override
		protected Series doInBackground(String... url) {
			Series serie = null; 
			try{			
				ParseInfo parse = new ParseInfo(context); 
				serie = parse.getSeriesInfo(video_id); 
				Message msg = new Message();
				msg.obj = serie;
				handler.sendMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
				// A failure still posts the message, with a null obj, so the handler is not left waiting.
				handler.sendMessage(new Message());
			}
			return serie;
		}
	}
