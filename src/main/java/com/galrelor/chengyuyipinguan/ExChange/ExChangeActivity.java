/*
 * Shows an order form for exchanging the item whose picture URL arrives in the "picUrl" extra,
 * collecting a contact name, phone, region and street address. The region is filled only through
 * the CityPicker built in initCityPicker, which writes province, city and district into cityEt.
 * The result goes back through the handler taken from MyApplication, and the activity then
 * finishes. Closing sends message 274 with state false; a valid submission with the network up
 * sends 274 with state true.
 */
package com.galrelor.chengyuyipinguan.ExChange;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galrelor.chengyuyipinguan.MyApplication;
import com.galrelor.chengyuyipinguan.R;
import com.galrelor.chengyuyipinguan.SPUtil;
import com.lljjcoder.citypickerview.widget.CityPicker;

public class ExChangeActivity extends AppCompatActivity {

    CityPicker cityPicker;

    EditText nameEt,phoneEt,adressEt;
    TextView tijiaoTv,cityEt;
    ImageView closeIv,picIv;
    String picUrl;
    View contentView;
    int counts;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before any listener is set, so both the close and submit handlers can post to
        // it. ExChangeView's handler checks the same code 274 and the same "state" key.
        handler= MyApplication.instance.getHandler();

        // The layout is inflated by hand and kept in contentView, so its window token can be used
        // to hide the soft keyboard when the picker opens.
        contentView= LayoutInflater.from(this).inflate(R.layout.activity_exchange,null,false);
        setContentView(contentView);
        picUrl=getIntent().getStringExtra("picUrl");
        closeIv=findViewById(R.id.close_iv);
        nameEt=findViewById(R.id.name_et);
        phoneEt=findViewById(R.id.phone_et);
        cityEt=findViewById(R.id.city_et);
        adressEt=findViewById(R.id.adress_et);
        picIv=findViewById(R.id.img_iv);
        tijiaoTv=findViewById(R.id.tijiao_tv);
        initCityPicker();

        // Glide loads the picture into picIv asynchronously, tied to this activity's lifecycle.
        Glide.with(this).load(picUrl).into(picIv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg=new Message();
                // State false tells the receiver nothing was exchanged; ExChangeView only deducts
                // balance and stock when state is true.
                msg.what=274;
                Bundle bundle=new Bundle();
                bundle.putBoolean("state",false);
                msg.setData(bundle);
                handler.sendMessage(msg);
                ExChangeActivity.this.finish();
            }
        });
        // cityEt only opens the picker. The keyboard is hidden so it does not cover the picker's
        // wheels.
        cityEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityPicker.show();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
            }
        });
        tijiaoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are trimmed, so whitespace-only input counts as empty. Checks run in
                // order and only the first missing field is reported: with phone and city both
                // empty, only the phone prompt shows.
                String nameStr=nameEt.getText().toString().trim();
                String phoneStr=phoneEt.getText().toString().trim();
                String cityStr=cityEt.getText().toString().trim();
                String adressStr=adressEt.getText().toString().trim();
                if(nameStr==null || nameStr.equals("")){
                    Toast.makeText(ExChangeActivity.this,"请填写联系人姓名",Toast.LENGTH_LONG).show();
                }else if(phoneStr==null || phoneStr.equals("")){
                    Toast.makeText(ExChangeActivity.this,"请填写联系人电话号",Toast.LENGTH_LONG).show();
                }else if(cityStr==null || cityStr.equals("")){
                    Toast.makeText(ExChangeActivity.this,"请填写所在城市",Toast.LENGTH_LONG).show();
                }else if(adressStr==null || adressStr.equals("")){
                    Toast.makeText(ExChangeActivity.this,"请填写详细地址",Toast.LENGTH_LONG).show();
                }else {
                    // Only with a network connection is the order treated as placed: the success
                    // toast, the state-true message and finish happen together. Offline, the form
                    // stays open with its input intact.
                    if(SPUtil.isNetworkConnected(ExChangeActivity.this)){
                        Toast.makeText(ExChangeActivity.this,"订单已提交，请等待短信通知！",Toast.LENGTH_LONG).show();
                        Message msg=new Message();
                        msg.what=274;
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("state",true);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        ExChangeActivity.this.finish();
                    }else {
                        Toast.makeText(ExChangeActivity.this, "当前网络不可用，请检查网络！", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    /**
     * 初始化地址选择器
     */
    public void initCityPicker() {
        // Builds the wheel-style region picker. The province wheel wraps while city and district
        // do not, five rows are visible at once, and all three columns show because
        // onlyShowProvinceAndCity is false.
        cityPicker = new CityPicker.Builder(this)
                .textSize(20)
                .title("地址选择")
                .backgroundPop(0xa0000000)
                .titleBackgroundColor("#e0e0e0")
                .titleTextColor("#000000")
                .backgroundPop(0xa0000000)
                .confirTextColor("#000000")
                .cancelTextColor("#000000")
                .province("xx省")
                .city("xx市")
                .district("xx区")
                .textColor(Color.parseColor("#000000"))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(5)
                .itemPadding(10)
                .onlyShowProvinceAndCity(false)
                .build();
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                //省份
                String province = citySelected[0];
                //城市
                String city = citySelected[1];
                //区县
                String district = citySelected[2];
                //邮编
                String code = citySelected[3];
                // Province, city and district are joined without separators into cityEt, which the
                // submit check then requires to be non-empty.
                cityEt.setText(province+city+district);
            }

            // Cancelling leaves cityEt as it was.
            @Override
            public void onCancel() {

            }
        });
    }

}
