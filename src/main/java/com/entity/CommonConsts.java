package com.entity;

/**
 * 公共常量。
 */
public class CommonConsts {
    /** 视频分段文件的扩展名（含点），文件名为 分段序号 + 扩展名，如 "0.mp4"。 */
    public static final String video_extension = ".mp4";
}
