package com.bean;

public class SDcardInfo {
public boolean android4_4;
/**
 * A set android4_4 flag is kept next to the storage path it describes.
 */
public String path;  //路径
public long size;  //大小
public long available;  //可用大小
}
