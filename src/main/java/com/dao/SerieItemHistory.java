/*
 * Plain holder for a SERIE_ITEM_HISTORY row used by SeriesItemHistoryDao. It has a nullable Long
 * id from the SQLite row id, a nullable seriesId string, and an int position that is always stored
 * and defaults to 0.
 */
package com.dao;

/**
 * 单集播放进度（表 SERIE_ITEM_HISTORY），position 为毫秒，-1 表示已看完。
 */
public class SerieItemHistory {
    private Long id;
    private String seriesId;
    private int position;

    public SerieItemHistory() {
    }

    public SerieItemHistory(Long id, String seriesId, int position) {
        this.id = id;
        this.seriesId = seriesId;
        this.position = position;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
