/*
 * Base class for history records with a play time. compareTo puts later play times first, so
 * sorting gives the most recent first; a null play time throws.
 */
package com.bean;

import java.util.Date;

public abstract class History implements Comparable<History>{
private Date playTime;

public Date getPlaytime() {
	return playTime;
}

public void setPlaytime(Date playtime) {
	this.playTime = playtime;
}

public int compareTo(History another) {
	//降序排序
	return another.getPlaytime().getTime() > this.getPlaytime().getTime() ? 1 : another.getPlaytime().getTime() < this.getPlaytime().getTime() ? -1 : 0;
}
}
