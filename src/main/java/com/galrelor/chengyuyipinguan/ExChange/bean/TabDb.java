/*
 * Supplies fixed tab data as static arrays: four text labels, grey and highlighted icon ids
 * matching those in TabBuy, and an empty class array.
 */
package com.galrelor.chengyuyipinguan.ExChange.bean;

import com.galrelor.chengyuyipinguan.R;

public class TabDb {
    public static  String[] getTabsTxt(){
        String[] tabs = {"赚钱","任务","0元换购","我的"};
        return tabs;
    }


    public static int[] getTabsImg(){
        int[] ids={R.mipmap.make_money_gey, R.mipmap.cepinghui, R.mipmap.huise_shancgheng,R.mipmap.wodehui};
        return ids;
    }
    public static int[] getTabsImgLight(){
        int[] ids={R.mipmap.make_money_light, R.mipmap.rengwuhongse, R.mipmap.red_shancgheng,R.mipmap.wodeblight};
        return ids;
    }

    public static Class[] getFramgent() {
        // The initializer is empty, so the returned array has length zero.
        Class[] mFramgent = {    };
        return mFramgent;
    }

}
