package com.ixtatec.assistant;

/**
 * 广告格子。type 1 is an ad cell, type 2 the centre cell of the 3x3 grid, which holds no ad.
 */
public class AdItem {
    public int type;
    public AdLoader.AdData data;
    /**
     * Index of the cell the light moves to next; -1 for the centre cell, which the light skips.
     */
    public int position;

    public AdItem(int type, AdLoader.AdData data, int position) {
        this.type = type;
        this.data = data;
        this.position = position;
    }
}
