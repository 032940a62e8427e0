/*
 * Holds the display rules for one ad material as public fields with built-in defaults: image
 * margins, aspect ratio and corners, two text styles, a background colour and a close-button flag.
 * parseJson overwrites these fields in place from a server JSON object. Margin arrays are filled
 * element by element, so a shorter JSON array changes only its leading slots and leaves the rest
 * as they were.
 */
package com.selroren.model;

import com.selroren.madsdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 物料展示规则
 */
public class AdMaterialRules {

    /** 图片外边距 */
    public int[] imageMargins = new int[]{0,0,50,0};
    /** 图片宽高比 */
    public int imageAspectRatio = 56;
    /** 图片圆角 */
    public int[] imageCorner = new int[]{0,0,0,0};

    /** 描述字体大小 */
    public int descSize = 18;
    /** 描述外边距 */
    public int[] descMargins = new int[]{0,0,0,0};
    /** 描述字体颜色 */
    public String descColor = "#181818";
    /** 描述是否单行显示 */
    public boolean descSingleLine = false;

    /** 标题字体大小 */
    public int smallSize = 12;
    /** 标题外边距 */
    public int[] smallMargins = new int[]{0,0,0,0};
    /** 标题字体颜色 */
    public String smallColor = "#181818";

    /** 广告背景颜色 */
    public String bgColor = "#FFFFFF";

    /** 是否显示关闭按钮 */
    public boolean showClose = true;


    /**
     * Fills the fields from the "image", "title" and "description" sub-objects. A missing
     * sub-object leaves its group of fields untouched. The three top-level keys are read on every
     * non-null call, so their fallbacks replace the field defaults. For example, with no
     * "closeShow" key, showClose becomes false even though the field starts as true.
     */
    public void parseJson(JSONObject materialJson) {
        if (materialJson != null) {
            JSONObject image = materialJson.optJSONObject("image");
            // the "title" block drives the desc* fields, the "description" block the small* fields
            JSONObject description = materialJson.optJSONObject("title");
            JSONObject title = materialJson.optJSONObject("description");
            // Missing keys fall back here: bgColor gets white, showClose gets false, and
            // descSingleLine gets true, which differs from its field default of false.
            bgColor = materialJson.optString("backgroundColor", "#FFFFFF");
            showClose = materialJson.optBoolean("closeShow", false);
            descSingleLine = materialJson.optBoolean("singleLine", true);
            if (image != null) {
                //margins
                JSONArray margins = image.optJSONArray("margin");
                if(margins != null){
                    for(int i = 0 ; i < margins.length(); i++){
                        try {
                            // A non-integer element throws JSONException, which is logged; that
                            // slot keeps its previous value and the loop moves on to the next
                            // index.
                            imageMargins[i] = margins.getInt(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //aspectRatio
                imageAspectRatio = image.optInt("aspectRatio");
            }

            if (description != null) {
                //sizes
                descSize = description.optInt("size", 18);
                //color
                descColor = description.optString("color", "#181818");
                //margins
                JSONArray margins = description.optJSONArray("margin");
                if(margins != null){
                    for(int i = 0 ; i < margins.length(); i++){
                        try {
                            descMargins[i] = margins.getInt(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (title != null) {
                //sizes
                smallSize = title.optInt("size", 12);
                //color
                smallColor = title.optString("color", "#181818");
                //margins
                JSONArray margins = title.optJSONArray("margin");
                if(margins != null){
                    for(int i = 0 ; i < margins.length(); i++){
                        try {
                            smallMargins[i] = margins.getInt(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // For null input, the error is only logged and every field keeps its current value.
            Log.e("material json is null");
        }
    }

}
