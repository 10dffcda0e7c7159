/*
 * Describes a video split into segments, each with its own URL and duration in seconds, plus
 * playback state: the current segment index and the offset inside it. A caller maps a global
 * position in milliseconds to a segment with switchSplitIndexByPostion. It then calls
 * getCurrentUrl to get that segment's address, which may be a cached local file, and
 * getCurrentSplitPosition to get where the segment starts. split_cached is sized to split_num by
 * both filled constructors.
 */
package com.bean;

import android.util.Log;

import com.entity.CommonConsts;
import com.util.FileDownloadUtil;

import java.io.Serializable;

public class M3u8Info implements Serializable {
	private static final long serialVersionUID = 1L;
	public String from_ids[];
	public String from_websites[];
	public String html5Url;
	public String id; // 用来指定本地文件目录
	public String[] urls; // 在线视频分段播放地址
	public String video_name;    //视频名称
	public int[] clears;
	public int split_num; // 分段数
	public String str_m3u8; // 播放m3u8地址
	public float[] seconds; // 各片段时间，以秒为单位
	public float total_seconds; // 视频总时长，以秒为单位
	public int current_index; // 当前分片索引
	public int current_clear; // 当前清晰度
	public String current_from; // 当前源
	public long[] split_bytes; // 各片段大小
	public boolean[] split_cached; // 各分段是否已经缓存
	public float total_seconds_downloaded; // 已下载总时长
	public float split_num_downloaded; // 已下载分片数量
	public long split_offset; // 当前分片内的播放偏移
	public String resource_url;
	public boolean is_current_split_local;// 当前分片是否在本地找到


	public M3u8Info() {
	}

	/**
	 * One segment whose duration is 0, so total_seconds stays 0 and position lookups take the
	 * zero-duration path, keeping index 0 with an offset equal to the position.
	 */
	public M3u8Info(String resource_url, String video_url) {
		this.resource_url = resource_url;
		this.split_num = 1;
		this.urls = new String[] { video_url };
		this.seconds = new float[1];
		this.split_cached=new boolean[split_num];
	}
	public M3u8Info(String resource_url, int split_num, String[] urls,float[] seconds) {
		this.resource_url = resource_url;
		this.split_num = split_num;
		this.urls = urls;
		this.seconds = seconds;
		this.total_seconds=0;
		// The total is the sum of the segment durations; for {10.5, 20.2, 9.3} it is 40.0.
		for(float second:seconds){
			this.total_seconds+=second;
		}
		this.current_index=0;		
		this.split_cached=new boolean[split_num];
	}

	public String[] getUrls() {
		return urls;
	}

	public float[] getSeconds() {
		return seconds;
	}

	public void setSeconds(float[] seconds) {
		this.seconds = seconds;
	}

	public void setUrls(String[] urls) {
		this.urls = urls;
	}
	
	public int getSplitPosition(int index){
		return getSplit_seconds(index)*1000;
	}
	/**
	 * Adds up the durations of the segments before index and rounds the sum; for {10.5, 20.2,
	 * 9.3}, index 2 gives 30.7, rounded to 31. An index past the end returns the truncated total.
	 */
	public int getSplit_seconds(int index){
		if (index <= 0)
			return 0;
		if (index >= split_num)
			return (int) total_seconds;
		
		float time = 0f;
		for (int i = 0; i < index; i++)
			time += seconds[i];
		
		return Math.round(time);
	}
	public String getCurrentUrl(boolean isFindAtLocal){
		String current_url = urls[current_index];
		if (isFindAtLocal) {
			// The local file is named by segment index plus the video extension, inside the
			// directory chosen by id, so downloads must use the same naming.
			String localName = current_index + CommonConsts.video_extension;
			String local_url = FileDownloadUtil.getVideoFromLocal(this.id, localName);
			if (local_url != null) {
				Log.i("test","在线分片："+current_url+",在本地文件找到对应地址："+local_url);
				current_url = local_url;
				is_current_split_local = true;
			} else {
				is_current_split_local = false;
			}
		}
		return current_url;
	}
	public int getCurrentMilliSecond() {
		// Duration of the current segment in milliseconds.
		return Math.round(seconds[current_index]*1000);
	}

	/**
	 * 获取当前分片所在当前视频位置，以毫秒为单位
	 * @return
	 */
	public int getCurrentSplitPosition() {
		return getSplitPosition(current_index);
	}
	/**
	 * 随着播放位置改变的分片切换
	 * 根据位置求出分片索引,如果最终的index不同于current，则切换至该索引并返回true
	 * @return
	 */
	public boolean switchSplitIndexByPostion(long position){
		boolean changed=false;
		// Position is in milliseconds; comparison against split durations is done in seconds,
		// keeping the fraction.
		float position_seconds=position/1000f;
		float seconds_sum=0f;
		int index=0;
		for(int i=0,length=split_num;i<length;i++){
			seconds_sum+=seconds[i];
			if (seconds[i]==0) {  //当数组值为0时，说明当前视频时长为0，记录的切片信息有问题，不采用按秒实际值处理方式
				if (i>0) {
					index=i-1;
				} else {
					index=0;
				}
				// With a zero-length split, the index falls back to the previous split and offset
				// is position minus seconds_sum, mixing milliseconds with seconds.
				this.split_offset=(long) (position-seconds_sum);break;
			}
			// Example with {10.5, 20.2, 9.3} and position 15000: at i=0 the sum is 10.5, below 15,
			// so the loop goes on; at i=1 the sum is 30.7 ≥ 15, giving index 1 and an offset of
			// 15000 - 10500 = 4500.
			if (seconds_sum>=position_seconds || i==length-1) {
				index=i;
				//seconds_sum,截至当前分片（含）的累计时长，单位秒
				float time_bef=seconds_sum-seconds[i];
				this.split_offset=(long) (position-1000*time_bef);break;
			}
		}
		// A position beyond every split falls in the last split.
		if (index!=current_index) {
			// split_offset is updated whether or not the index changes; only the return value
			// depends on the change.
			current_index=index;
			changed=true;
		}
		return changed;
	}
	public boolean isLastSplit() {
		// With one segment this is always true.
		return current_index>=split_num-1;
	}
}
