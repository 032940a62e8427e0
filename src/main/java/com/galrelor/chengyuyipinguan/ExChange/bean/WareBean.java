package com.galrelor.chengyuyipinguan.ExChange.bean;

/**
 * One shop item, read by Gson from the ware list JSON (count and stock arrive quoted).
 */
public class WareBean {
    private String picUrl;
    private String title;
    private String price;
    /**
     * count is the cost compared with MyApplication.allTimes. stock is the total, used as the
     * progress bar maximum.
     */
    private int count;
    private int stock;

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public int getStock() {
        return stock;
    }
}
