/*
 * Checks a scanned QR code and shows the verdict: the scanned text arrives as the intent extra
 * "result", and server replies fill a product info list, a two-column image grid and a record
 * list, or a red forgery message is shown. At start-up, text beginning with "MA" is sent directly
 * to the product-info query as its guid. The path in judgeData is longer. It parses JSON after
 * "c=", runs a native EncodeUtil read on a background CodeTask, asks the server for an
 * orgclientid, runs a second native read, then sends the decoded value to the same product-info
 * query. Each step passes its result to the next through the productid, signCode, orgclientid and
 * decode fields, so the steps must run in that order.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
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
import cn.renrevik.easyencryption.ui.adapter.qRcode.ProductInfoDemoAdapter;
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

public class QRcodeResultDemoActivity extends BaseActivity {
    private static final String TAG = "QRcodeResultActivity";
    /**
     * 提示字语
     */
    private static final String INLEGAL = "此产品是伪造品！";
    /**
     * setForge shows ERROR and setNo shows INLEGAL; both hold the same text, so the user sees one
     * message whichever check fails.
     */
    private static final String ERROR = "此产品是伪造品！";
    /**
     * Built in createContentView, shown in judgeData before the first CodeTask, and dismissed in
     * CodeTask.onPostExecute after each step.
     */
    LoadingDialog dialog = null;

    /**
     * recycler_info receives only the first item of a reply, recycler_images receives every item,
     * and recycler_record is filled only by testProductRecordInfo.
     */
    private RecyclerView recycler_info, recycler_record, recycler_images;
    private ProductInfoDemoAdapter productInfoAdapter;
    private ProductRecordAdapter productRecordAdapter;
    private ProductImagesAdapter productImagesAdapter;
    /**
     * tv_result holds the verdict, dark grey (#333333) for a genuine product and red (#ff0000) for
     * every failure; the tv_no_* views are placeholders that are hidden once matching content
     * arrives.
     */
    private TextView tv_result, tv_no_info, tv_no_record, tv_no_image;
    private String imageUrlPart, imageUrlAll;

    /**
     * These values are both the CodeTask input and its result, so onPostExecute knows which step
     * just finished: 0 reads the signature from productid, 1 decodes it with orgclientid.
     */
    private static final int TYPE_READ_AUTOGRAPH_SHORT = 0;
    private static final int TYPE_READ_AUTOGRAPH_SHORT_CONTENT = 1;
    /**
     * Start as "" so the isEmpty checks treat a step that never ran as a failure; CodeTask writes
     * signCode and decode on its background thread, and they are read afterwards on the UI thread.
     */
    String productid = "", code_type = "", signCode = "", orgclientid = "", decode = "";

    /**
     * 服务地址
     */
    public static final String GET_QRCODE_DATA_INFO = "http://qrcode-api.example:19845/api/Product/GetQRCodeInfo";

    /**
     * Queried with the URL-encoded "Autograph" parameter; only the first element of "resultObj" is
     * read, for its "orgclientid".
     */
    public static final String GET_ID_INFO = "http://qrcode-api.example:19845/api/Product/GetOrgClientIDFromCode";

    private View rootView;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle("扫码结果");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup parentViewGroup) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//软键盘的模式：SOFT_INPUT_ADJUST_PAN ：输入栏始终显示，不遮挡布局；
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_result_new, parentViewGroup);
        tv_result = rootView.findViewById(R.id.tv_result);
        tv_no_info = rootView.findViewById(R.id.tv_no_info);
        tv_no_image = rootView.findViewById(R.id.tv_no_image);
        tv_no_record = rootView.findViewById(R.id.tv_no_record);
        recycler_info = rootView.findViewById(R.id.recycler_info);
        recycler_record = rootView.findViewById(R.id.recycler_record);
        recycler_images = rootView.findViewById(R.id.recycler_images);
        // Turns off nested scrolling for all three lists, so they do not scroll on their own
        // inside the enclosing layout.
        recycler_info.setNestedScrollingEnabled(false);
        recycler_record.setNestedScrollingEnabled(false);
        recycler_images.setNestedScrollingEnabled(false);
        productInfoAdapter = new ProductInfoDemoAdapter(this);
        productRecordAdapter = new ProductRecordAdapter(this);
        productImagesAdapter = new ProductImagesAdapter(this);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        // Two columns, so product images are laid out two per row.
        GridLayoutManager linearLayoutManager3 = new GridLayoutManager(this, 2);//网格布局管理器
        recycler_info.setLayoutManager(linearLayoutManager1);
        recycler_info.setAdapter(productInfoAdapter);
        recycler_record.setLayoutManager(linearLayoutManager2);
        recycler_record.setAdapter(productRecordAdapter);
        recycler_images.setLayoutManager(linearLayoutManager3);
        recycler_images.setAdapter(productImagesAdapter);

        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在鉴别...");
        dialog.setCanceledOnTouchOutside(false);

        // Runs only after the views, adapters and dialog exist, because the request callbacks
        // write to all of them.
        judgeDataAndGetInfo();
        return rootView;
    }

    private void judgeDataAndGetInfo() {
        Log.d(TAG, "judgeDataAndGetInfo");
        String content = getIntent().getExtras().getString("result");
        Log.d(TAG, "content =" + content);
        // For example "MA123" leads to getDataFromService("MA123") and a request with
        // "guid=MA123", while "XY1" or empty text goes straight to setNo.
        if (!StringUtils.isEmpty(content) && content.startsWith("MA"))//判断内容是否以“MA”开头
        {
            getDataFromService(content);
        } else {
            setNo();
        }
    }

    /**
     * 处理扫描的结果
     */
    private void judgeData() {
        // Entry point of the signature path: it parses the scan, then starts CodeTask step 0,
        // whose result triggers getIdFromService and then step 1.
        Log.d(TAG, "judgeData");
        String content = getIntent().getExtras().getString("result");
        Log.d(TAG, "content =" + content);
        // For "abc?c={...}" the pieces are "abc?" and "{...}", so the JSON after the first "c=" is
        // used; text without "c=" gives one piece and goes to setNo.
        String[] datas = content.split("c=");
        if (datas.length > 1) {
            content = datas[1];
            Log.d(TAG, "content =" + content);
            if (!StringUtils.isEmpty(content)) {
                QRcodeDataInfo qRcodeDataInfo = null;
                try {
                    // Malformed JSON throws JsonSyntaxException, which is handled as a forged code
                    // with no further steps.
                    qRcodeDataInfo = GSonUtil.createGSon().fromJson(content, QRcodeDataInfo.class);
                } catch (JsonSyntaxException e) {
                    setNo();
                    return;
                }
                Log.d(TAG, "qRcodeDataInfo =" + qRcodeDataInfo);
                // If parsing gives null, nothing is shown and the dialog is never opened.
                if (qRcodeDataInfo != null) {
                    productid = qRcodeDataInfo.getProductid();
                    code_type = qRcodeDataInfo.getCode_type();
                    Log.d(TAG, "productid =" + productid);
                    if (StringUtils.isEmpty(productid)) {
                        setNo();
                    } else {
                        // The dialog must be shown before the task starts, because onPostExecute
                        // dismisses it.
                        dialog.show();
                        new CodeTask().execute(TYPE_READ_AUTOGRAPH_SHORT);
                    }
                }
            } else {
                // Reached when "c=" ends the text, e.g. "abc?c=": this is reported as a failed
                // scan rather than a forgery.
                Toast.makeText(this, "二维码扫描失败！", Toast.LENGTH_SHORT).show();
            }
        } else {
            setNo();
        }
    }

    /**
     * 请求服务端数据
     */
    private void getDataFromService(String parid) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObj, boolean isSuccessful, String resultData) {
                // Collects every parsed item so the image grid can show all of them after the
                // loop.
                List<QRcodeDataInfo> itemInfos = new ArrayList<>();
                // When isSuccessful is false this callback changes nothing on screen.
                if (isSuccessful) {
                    try {
                        // getJSONArray throws JSONException if "resultObj" is missing or is not an
                        // array; the catch below then shows the data-error text.
                        JSONArray productData = jsonObj.getJSONArray("resultObj");
                        if (productData != null && productData.length() > 0) {
                            for (int i = 0; i < productData.length(); i++) {
                                QRcodeDataInfo qRcodeDataInfo = GSonUtil.createGSon().fromJson(productData.get(i).toString(),
                                        QRcodeDataInfo.class);
                                Log.d(TAG, "imageLink =" + qRcodeDataInfo.getImglink());
                                if (qRcodeDataInfo != null) {
                                    itemInfos.add(qRcodeDataInfo);
                                }

                                // Only the first item sets the info list and the genuine verdict;
                                // with three items, the info list shows one and the grid shows
                                // three.
                                if (i == 0) {
                                    if (qRcodeDataInfo != null) {
                                        List<QRcodeDataInfo> qRcodeDataInfos = new ArrayList<>();
                                        qRcodeDataInfos.add(qRcodeDataInfo);
                                        productInfoAdapter.setList(qRcodeDataInfos);
                                        tv_result.setTextColor(Color.parseColor("#333333"));
                                        tv_result.setText("你查询的是" + qRcodeDataInfo.getOrgname() + "的品牌产品，该产品为正品，请放心使用。");
                                        Toast.makeText(QRcodeResultDemoActivity.this, "此产品为正品！", Toast.LENGTH_SHORT).show();
                                        tv_no_image.setVisibility(View.GONE);
                                        tv_no_info.setVisibility(View.GONE);
                                    } else {
                                        Toast.makeText(QRcodeResultDemoActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            // Called once after the loop, so the grid gets the whole list in one
                            // update.
                            productImagesAdapter.setList(itemInfos);
                        } else {
                            // An empty "resultObj" array is treated as a data error, not as a
                            // forgery.
                            tv_result.setTextColor(Color.parseColor("#ff0000"));
                            tv_result.setText("数据异常，请联系开发人员！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tv_result.setTextColor(Color.parseColor("#ff0000"));
                        tv_result.setText("数据异常，请联系开发人员！");
                        Toast.makeText(QRcodeResultDemoActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tv_result.setTextColor(Color.parseColor("#ff0000"));
                tv_result.setText("网络异常，查询失败，请检查网络！");
            }
        });
        // The code itself is the whole query string, e.g. "guid=MA123".
        String param = "guid=" + parid;
        volleyUtil.getFromService(param, GET_QRCODE_DATA_INFO, "正在校验", this, true, true);
    }

    /**
     * Fills the record list with five fixed entries, one built per loop index 0 to 4 by the
     * switch, and hides the no-record placeholder first.
     */
    private void testProductRecordInfo() {
        tv_no_record.setVisibility(View.GONE);
        List<ProductRecordInfo> productRecordInfos = new ArrayList<>();
        ProductRecordInfo productRecordInfo;
        for (int i = 0; i < 5; i++) {
            productRecordInfo = new ProductRecordInfo();
            switch (i) {
                case 0:
                    productRecordInfo.setTime("2019/5/10 12:11:44");
                    productRecordInfo.setAddress("福建省南安市");
                    productRecordInfo.setCompany("成品厂家");
                    productRecordInfo.setDetail("入库");
                    break;
                case 1:
                    productRecordInfo.setTime("2019/5/10 15:02:00");
                    productRecordInfo.setAddress("福建省南安市");
                    productRecordInfo.setCompany("成品厂家");
                    productRecordInfo.setDetail("质检");
                    break;
                case 2:
                    productRecordInfo.setTime("2019/6/12 16:17:34");
                    productRecordInfo.setAddress("福建省南安市");
                    productRecordInfo.setCompany("成品厂家");
                    productRecordInfo.setDetail("出库");
                    break;
                case 3:
                    productRecordInfo.setTime("2019/6/13 10:23:08");
                    productRecordInfo.setAddress("福建省泉州市");
                    productRecordInfo.setCompany("泉州石材经销商");
                    productRecordInfo.setDetail("入库");
                    break;
                case 4:
                    productRecordInfo.setTime("2019/8/19 09:25:01");
                    productRecordInfo.setAddress("福建省泉州市");
                    productRecordInfo.setCompany("泉州石材经销商");
                    productRecordInfo.setDetail("销售出库");
                    break;
            }
            productRecordInfos.add(productRecordInfo);
        }
        // The list of five is passed to the adapter in one call.
        productRecordAdapter.append(productRecordInfos);
    }


    /**
     * 用产品码向服务端查询 orgclientid，成功后进行签名内容解码
     */
    private void getIdFromService() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObj, boolean isSuccessful, String resultData) {
                if (isSuccessful) {
                    try {
                        JSONArray productData = jsonObj.getJSONArray("resultObj");
                        if (productData != null && productData.length() > 0) {
                            // Only the first element is used; getString throws JSONException if it
                            // lacks "orgclientid", and that case lands in the catch below.
                            JSONObject data = (JSONObject) productData.get(0);
                            orgclientid = data.getString("orgclientid");
                            Log.d(TAG, "orgclientid =" + orgclientid);
                            // An empty orgclientid ends the chain with setNo, so step 1 never
                            // runs.
                            if (StringUtils.isEmpty(orgclientid)) {
                                setNo();
                            } else {
                                // Step 1 reuses the signCode that step 0 stored, so it must run
                                // after step 0 has finished.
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
            public void onErrorResponse(VolleyError error) {
                tv_result.setTextColor(Color.parseColor("#ff0000"));
                tv_result.setText("网络异常，查询失败，请检查网络！");
            }
        });
        Log.d(TAG, "Autograph= " + productid);


        try {
            // URL-encoding keeps reserved characters intact in the query, e.g. "a+b/c" is sent as
            // "a%2Bb%2Fc".
            Log.d(TAG, "Autograph= " + URLEncoder.encode(productid, "utf-8"));
            String param = "Autograph=" + URLEncoder.encode(productid, "utf-8");

            volleyUtil.getFromService(param, GET_ID_INFO, "正在校验", this, true, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            tv_result.setTextColor(Color.parseColor("#ff0000"));
            tv_result.setText(e.getMessage().toString());
        }
    }

    /**
     * Marks the code as invalid when the scan text or server data fails a check.
     */
    private void setNo() {
        Toast.makeText(this, INLEGAL, Toast.LENGTH_SHORT).show();
        tv_result.setTextColor(Color.parseColor("#ff0000"));
        tv_result.setText(INLEGAL);
    }

    /**
     * Marks the code as forged when a native read returns nothing.
     */
    private void setForge() {
        Toast.makeText(this, ERROR, Toast.LENGTH_SHORT).show();
        tv_result.setTextColor(Color.parseColor("#ff0000"));
        tv_result.setText(ERROR);
    }

    /**
     * Runs the blocking native EncodeUtil reads off the UI thread, then continues the chain on the
     * UI thread in onPostExecute.
     */
    public class CodeTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "CodeTask doInBackground ");
            // Only the first argument is read; a value other than 0 or 1 leaves every field
            // unchanged and onPostExecute only dismisses the dialog.
            switch (integers[0]) {
                case TYPE_READ_AUTOGRAPH_SHORT:
                    Log.d(TAG, "0");
                    Log.d(TAG, "productid =" + productid);
                    // Stored in a field so onPostExecute can check it and step 1 can decode it
                    // later.
                    signCode = EncodeUtil.read_autograph_short(productid);

                    Log.d(TAG, "signCode =" + signCode);
                    break;
                case TYPE_READ_AUTOGRAPH_SHORT_CONTENT:
                    Log.d(TAG, "1");
                    Log.d(TAG, "orgclientid =" + orgclientid);
                    Log.d(TAG, "signCode =" + signCode);
                    // Combines the orgclientid from the server with the signCode from step 0;
                    // decode becomes the guid for the product query.
                    decode = EncodeUtil.read_autograph_short_content(orgclientid,
                            signCode);
                    Log.d(TAG, "decode =" + decode);
                    break;
            }
            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d(TAG, "CodeTask onPostExecute ");
            // Dismissed before branching, so the dialog closes whichever step ran and whether it
            // succeeded or not.
            dialog.dismiss();
            switch (integer) {
                case TYPE_READ_AUTOGRAPH_SHORT:
                    Log.d(TAG, "0");
                    // An empty signature means the code carries no readable signature, so the
                    // product is reported as forged and the server is not asked.
                    if (StringUtils.isEmpty(signCode)) {
                        setForge();
                    } else {
                        getIdFromService();//签名信息解码 去服务器获取id
                    }
                    break;
                case TYPE_READ_AUTOGRAPH_SHORT_CONTENT:
                    Log.d(TAG, "1");
                    if (StringUtils.isEmpty(decode)) {
                        setForge();
                    } else {
                        // The decoded value is used as the guid, so from here the chain ends in
                        // the same product query as the "MA" path.
                        String guide = decode;
                        Log.d(TAG, "guide=" + guide);
                        getDataFromService(guide);
                    }
                    break;
            }
        }
    }
}
