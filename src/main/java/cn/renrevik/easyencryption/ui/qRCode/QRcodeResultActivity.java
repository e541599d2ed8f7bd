/*
 * Checks a scanned QR code for authenticity and shows the matching product details. It takes the
 * JSON payload that follows "c=" in the intent's "result" extra and signs its product id with a
 * native call on a background task. A server lookup then returns an organisation client id, which
 * a second native call combines with the signature to produce a guid. That guid fetches product
 * data into three lists. The steps must run in this order because each one reads fields the
 * previous one wrote, and an empty value anywhere in the chain shows the counterfeit message
 * instead.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ProductRecordInfo;
import cn.renrevik.easyencryption.bean.QRcodeDataInfo;
import cn.renrevik.easyencryption.ui.activity.BaseActivity;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ProductImagesAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ProductInfoAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ProductRecordAdapter;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.example.cmaketest.EncodeUtil;
import com.google.gson.JsonSyntaxException;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRcodeResultActivity extends BaseActivity {

    private static final String TAG = "QRcodeResultActivity";

    private View rootView;
    private TextView tv_result, tv_no_info, tv_no_image, tv_no_record;
    private RecyclerView recycler_info, recycler_record, recycler_images;

    private ProductInfoAdapter productInfoAdapter;
    private ProductRecordAdapter productRecordAdapter;
    private ProductImagesAdapter productImagesAdapter;
    private String imageUrlPart, imageUrlAll;
    /**
     * setNo and setForge show this both as a toast and as the red result text.
     */
    private  final static String ERROR = "此产品是伪造品！";
    private  final static String INLEGAL = "此产品是伪造品！";

    /**
     * Step codes passed to CodeTask.execute. doInBackground returns the same code, so
     * onPostExecute knows which native step just finished and which request comes next.
     */
    private static final int TYPE_READ_AUTOGRAPH_SHORT = 0;
    private static final int TYPE_READ_AUTOGRAPH_SHORT_CONTENT = 1;

    /**
     * Created in createContentView before judgeData, which may show it. CodeTask.onPostExecute
     * dismisses it after each step.
     */
    LoadingDialog dialog  = null;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle("扫码结果");

    }

    /**
     * These fields are shared between the UI thread and CodeTask's background thread. judgeData
     * sets productid, the first native step sets signCode, getIdFromService sets orgclientid and
     * the second native step sets decode. Each later step reads what an earlier one wrote.
     */
    String productid = "";
    String code_type = "";
    String signCode = "";
    String orgclientid = "";
    String decode = "";

    @RequiresApi(api = 21)
    @Override
    protected View createContentView(ViewGroup parentView) {

        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_result_new, parentView);
        tv_result=rootView.findViewById(R.id.tv_result);
        tv_no_info=rootView.findViewById(R.id.tv_no_info);
        tv_no_image=rootView.findViewById(R.id.tv_no_image);
        tv_no_record=rootView.findViewById(R.id.tv_no_record);
        recycler_info=rootView.findViewById(R.id.recycler_info);
        recycler_record=rootView.findViewById(R.id.recycler_record);
        recycler_images=rootView.findViewById(R.id.recycler_images);
        // Turning off nested scrolling keeps the three lists from scrolling on their own, so they
        // move with the page as a whole.
        recycler_info.setNestedScrollingEnabled(false);
        recycler_record.setNestedScrollingEnabled(false);
        recycler_images.setNestedScrollingEnabled(false);
        productInfoAdapter=new ProductInfoAdapter(this);
        productRecordAdapter=new ProductRecordAdapter(this);
        productImagesAdapter=new ProductImagesAdapter(this);
        RecyclerView.LayoutManager manager1 = new LinearLayoutManager(this);
        RecyclerView.LayoutManager manager2 = new LinearLayoutManager(this);
        // Product images show two per row, while info and records are single-column lists.
        RecyclerView.LayoutManager manager3 = new GridLayoutManager(this, 2);
        recycler_info.setLayoutManager(manager1);
        recycler_info.setAdapter(productInfoAdapter);
        recycler_record.setLayoutManager(manager2);
        recycler_record.setAdapter(productRecordAdapter);
        recycler_images.setLayoutManager(manager3);
        recycler_images.setAdapter(productImagesAdapter);

        dialog = new LoadingDialog(this,R.style.loadingdialogstyle,R.layout.dialog_loading);
        dialog.setText("正在鉴别...");
        dialog.setCanceledOnTouchOutside(false);

        // Starts the whole check during view creation, once the views and adapters above are
        // bound, so setNo and the adapters can be used straight away.
        judgeData();
        return rootView;
    }

    /**
     * Reads the scanned text, pulls out the JSON payload and starts the first native step. The
     * launching intent must carry a "result" string extra.
     */
    private void judgeData() {
        Log.d(TAG,"judgeData");
        String content = getIntent().getExtras().getString("result");
        Log.d(TAG,"content ="+content);

        // split matches "c=" anywhere, even inside a longer key such as "abc=", and datas[1] holds
        // only the text up to the next match. For x?c={"productid":"A1"}, datas[1] is
        // {"productid":"A1"}. With no match, or only a trailing "c=" (split drops trailing empty
        // strings), the length is 1 and the code is treated as counterfeit.
        String [] datas = content.split("c=");
        if(datas.length <= 1){
            setNo();
            return;
        }

        content = datas[1];
        Log.d(TAG,"content ="+content);
        // An empty payload, as with "c=c=x" where datas[1] is "", is reported as a scan failure
        // rather than a counterfeit.
        if (!StringUtils.isEmpty(content)) {
            QRcodeDataInfo qRcodeDataInfo = null;
            try {
                // Malformed JSON counts as counterfeit. If Gson returns null, for example for the
                // payload "null", nothing further is shown.
                qRcodeDataInfo = GSonUtil.createGSon().fromJson(content, QRcodeDataInfo.class);
            }catch (JsonSyntaxException e){
                setNo();
                return;
            }

            Log.d(TAG,"qRcodeDataInfo ="+qRcodeDataInfo);
            if (qRcodeDataInfo != null) {

                productid = qRcodeDataInfo.getProductid();
                code_type = qRcodeDataInfo.getCode_type();

                Log.d(TAG,"productid ="+productid);
                // Without a product id there is nothing to sign, so the code is rejected before
                // any background work starts.
                if(StringUtils.isEmpty(productid)){
                    setNo();
                }else {
                    // onPostExecute dismisses this dialog once the first native step finishes.
                    dialog.show();
                    new CodeTask().execute(TYPE_READ_AUTOGRAPH_SHORT);
                }


            }
        }else {
            Toast.makeText(this, "二维码扫描失败！", Toast.LENGTH_SHORT).show();
        }

    }



    // 请求服务器认证
    public final  static   String GET_ID_INFO       = "http://service.example:19845/api/Product/GetOrgClientIDFromCode";
    public final  static   String GET_QRCODE_DATA_INFO      = "http://service.example:19845/api/Product/GetQRCodeInfo";

    /**
     * Last step of the chain: fetches product data for the guid produced by the second native
     * step. The guid is appended to the query as-is, while getIdFromService URL-encodes productid.
     */
    private void getDataFromService( String guide){
        VolleyUtil volleyUtil = new VolleyUtil(QRcodeResultActivity.this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject o, boolean success, String data) {
                List<QRcodeDataInfo> itemInfos = new ArrayList<>();
                // When success is false the callback does nothing, so the result text keeps
                // whatever it showed before.
                if (success) {
                    try {
                        // getJSONArray throws JSONException when "resultObj" is missing or is not
                        // an array, and that lands in the catch below.
                        JSONArray array = o.getJSONArray("resultObj");


                        if (array != null && array.length() > 0) {
                            QRcodeDataInfo qRcodeDataInfo;
                            for (int i = 0; i < array.length(); i++) {
                                // Each element is turned back into a string and parsed by Gson.
                                // Every non-null item goes to the image grid, but only element 0
                                // fills the info list and the genuine-product message.
                                qRcodeDataInfo = GSonUtil.createGSon().fromJson(array.get(i).toString(), QRcodeDataInfo.class);

                                Log.d(TAG, "imageLink =" + qRcodeDataInfo.getImglink());
                                if (qRcodeDataInfo != null) {
                                    itemInfos.add(qRcodeDataInfo);
                                }
                                // With three elements, for example, the info list shows only the
                                // first, the grid shows all three, and the organisation name in
                                // the message comes from the first.
                                if (i == 0) {
                                    if (qRcodeDataInfo != null) {
                                        List<QRcodeDataInfo> zero = new ArrayList<>();
                                        zero.add(qRcodeDataInfo);
                                        productInfoAdapter.setList(zero);
                                        tv_result.setTextColor(Color.parseColor("#333333"));
                                        tv_result.setText("你查询的是" + qRcodeDataInfo.getOrgname()
                                                + "的品牌产品，该产品为正品，请放心使用。");
                                        Toast.makeText(QRcodeResultActivity.this, "此产品为正品！", Toast.LENGTH_SHORT).show();
                                        tv_no_image.setVisibility(View.GONE);
                                        tv_no_info.setVisibility(View.GONE);

                                    } else {
                                        Toast.makeText(QRcodeResultActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            // Called once after the loop, so the grid gets the full list in a
                            // single update.
                            productImagesAdapter.setList(itemInfos);
                        } else {
                            // An empty array is shown as a data error in red.
                            tv_result.setTextColor(Color.parseColor("#ff0000"));
                            tv_result.setText("数据异常，请联系开发人员！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tv_result.setTextColor(Color.parseColor("#ff0000"));
                        tv_result.setText("数据异常，请联系开发人员！");
                        Toast.makeText(QRcodeResultActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A network failure only changes the result text and shows no toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                tv_result.setTextColor(Color.parseColor("#ff0000"));
                tv_result.setText("网络异常，查询失败，请检查网络！");

            }
        });
        volleyUtil.getFromService("guid="+guide, GET_QRCODE_DATA_INFO, "正在校验", QRcodeResultActivity.this, true, true);

    }

    /**
     * Fills the record list with five fixed entries and hides its empty placeholder. append adds
     * them to whatever the adapter already holds.
     */
    private void testProductRecordInfo(){
        tv_no_record.setVisibility(View.GONE);
        List<ProductRecordInfo> recordInfos = new ArrayList<>();
        for(int i=0;i<5;i++){
            ProductRecordInfo info = new ProductRecordInfo();
            switch (i){
                case 0:
                    info.setTime("2019/5/10 12:11:44");
                    info.setAddress("福建省南安市");
                    info.setCompany("成品厂家");
                    info.setDetail("入库");
                    break;
                case 1:
                    info.setTime("2019/5/10 15:02:00");
                    info.setAddress("福建省南安市");
                    info.setCompany("成品厂家");
                    info.setDetail("质检");
                    break;
                case 2:
                    info.setTime("2019/6/12 16:17:34");
                    info.setAddress("福建省南安市");
                    info.setCompany("成品厂家");
                    info.setDetail("出库");
                    break;
                case 3:
                    info.setTime("2019/6/13 10:23:08");
                    info.setAddress("福建省泉州市");
                    info.setCompany("泉州石材经销商");
                    info.setDetail("入库");
                    break;
                case 4:
                    info.setTime("2019/8/19 09:25:01");
                    info.setAddress("福建省泉州市");
                    info.setCompany("泉州石材经销商");
                    info.setDetail("销售出库");
                    break;
                default:
                    break;
            }
            recordInfos.add(info);
        }
        productRecordAdapter.append(recordInfos);
    }

    /**
     * Middle step: sends the URL-encoded product id as "Autograph" and reads orgclientid from the
     * first element of "resultObj". A non-empty id starts the second native step, which also needs
     * signCode from the first step.
     */
    private void getIdFromService(){
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject o, boolean success, String data) {
                if (success) {
                    try {
                        JSONArray array = o.getJSONArray("resultObj");
                        if (array != null && array.length() > 0) {
                            // Only the first element is read. getString throws JSONException when
                            // that element lacks "orgclientid", and the catch below handles it.
                            JSONObject jsonObject = (JSONObject)array.get(0);
                            orgclientid = jsonObject.getString("orgclientid");
                            Log.d(TAG,"orgclientid ="+orgclientid);
                            if(StringUtils.isEmpty(orgclientid)){
                                setNo();
                            }else {
                                // Hands off to CodeTask, whose onPostExecute passes decode on to
                                // getDataFromService.
                                new CodeTask().execute(TYPE_READ_AUTOGRAPH_SHORT_CONTENT);
                            }

                        } else {
                            tv_result.setTextColor(Color.parseColor("#ff0000"));
                            tv_result.setText("数据异常，请联系开发人员！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tv_result.setTextColor(Color.parseColor("#ff0000"));
                        tv_result.setText("数据异常，请联系开发人员！");
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                tv_result.setTextColor(Color.parseColor("#ff0000"));
                tv_result.setText("网络异常，查询失败，请检查网络！");
            }
        });

        Log.d(TAG,"Autograph= "+ productid);
        // UTF-8 is a charset every Java platform must support, so the catch branch is not expected
        // to run. If it did, the exception message would appear both in a toast and in the result
        // text.
        try {
            Log.d(TAG,"Autograph= "+ URLEncoder.encode(productid,"utf-8"));
            volleyUtil.getFromService("Autograph="+URLEncoder.encode(productid,"utf-8"), GET_ID_INFO, "正在校验", QRcodeResultActivity.this, true, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(this,e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            tv_result.setTextColor(Color.parseColor("#ff0000"));
            tv_result.setText(e.getMessage().toString());

        }


    }

    /**
     * Shows the counterfeit message as a toast and in red as the result text. setForge does the
     * same and is used when a native step returns an empty value.
     */
    private void setNo(){
        Toast.makeText(this, ERROR, Toast.LENGTH_SHORT).show();
        tv_result.setTextColor(Color.parseColor("#ff0000"));
        tv_result.setText(INLEGAL);
    }

    private void setForge(){
        Toast.makeText(this, ERROR, Toast.LENGTH_SHORT).show();
        tv_result.setTextColor(Color.parseColor("#ff0000"));
        tv_result.setText(INLEGAL);
    }



    // Runs the native signature steps off the UI thread, then continues with the matching server request.
    public class CodeTask extends AsyncTask<Integer, Integer, Integer>{

        /**
         * Runs on a background thread and writes its result into the shared field. The returned
         * step code is what onPostExecute switches on.
         */
        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG,"CodeTask doInBackground ");
            switch (integers[0]){
                case TYPE_READ_AUTOGRAPH_SHORT:
                    Log.d(TAG,TYPE_READ_AUTOGRAPH_SHORT+"");
                    Log.d(TAG,"productid ="+productid);
                    // First native step: derives signCode from the product id. An empty value
                    // means the code is rejected.
                    signCode = EncodeUtil.read_autograph_short(productid);
                    Log.d(TAG,"signCode ="+signCode);
                    break;
                case TYPE_READ_AUTOGRAPH_SHORT_CONTENT:
                    Log.d(TAG,TYPE_READ_AUTOGRAPH_SHORT_CONTENT+"");
                    Log.d(TAG,"orgclientid ="+orgclientid);
                    Log.d(TAG,"signCode ="+signCode);
                    // Second native step: combines the server's orgclientid with signCode, so the
                    // first step must already have run on this activity.
                    decode = EncodeUtil.read_autograph_short_content(orgclientid,signCode);
                    Log.d(TAG,"decode ="+decode);
                    break;
            }

            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer type) {
            super.onPostExecute(type);
            Log.d(TAG,"CodeTask onPostExecute ");
            // Dismissed before either branch, so the dialog closes whether the check continues or
            // stops.
            dialog.dismiss();
            switch (type){
                case TYPE_READ_AUTOGRAPH_SHORT:
                    Log.d(TAG,TYPE_READ_AUTOGRAPH_SHORT+"");
                    // An empty signature ends the check as counterfeit; otherwise the server is
                    // asked for the organisation client id.
                    if(StringUtils.isEmpty(signCode)){
                        setForge();
                    }else {
                        getIdFromService();
                    }


                    break;
                case TYPE_READ_AUTOGRAPH_SHORT_CONTENT:
                    Log.d(TAG,TYPE_READ_AUTOGRAPH_SHORT_CONTENT+"");
                    if(StringUtils.isEmpty(decode)){
                        setForge();
                    }else {
                        // The decoded value is used directly as the guid for the product data
                        // request.
                        String guid =decode;
                        Log.d(TAG,"guide="+guid);
                        getDataFromService(guid);
                    }
                    break;
            }
        }

    }
}
