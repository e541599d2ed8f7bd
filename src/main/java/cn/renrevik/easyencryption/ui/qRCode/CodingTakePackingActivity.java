/*
 * Runs one packing step: it takes a JSON list of coded products, lets the user capture two images
 * through SecondActivity, and uploads a single packing record built from them. On creation it
 * parses the "data" extra into the static qRCodingProductInfos list and asks the server for
 * today's packing records, keeping their JSON for the detail screen. The cover capture is stored
 * directly. The other capture is read as a scan whose QR id must pass a server check before its
 * image path and nested list are stored. Finish needs both paths and a non-empty product list,
 * then posts the record and closes on success.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRCodeScannerInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRPackingProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRPackingProductInfos;
import cn.renrevik.easyencryption.bean.qRCode.QRPackingRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.QrDialogPopupWindow;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码包装赋码类
 */
public class CodingTakePackingActivity extends QrBaseActivity implements View.OnClickListener {

    private static final String TAG = CodingTakePackingActivity.class.getSimpleName();
    private ImageView image_s;
    private ImageView image_z;
    /**
     * Static, so the list outlives this instance; it is replaced only when the activity is created
     * with a non-null extras bundle. The upload reads the batch number from its first element.
     */
    public static List<QRCodingProductInfo> qRCodingProductInfos = new ArrayList<>();
    /**
     * Cleared at the start of every finish attempt and given one record only when all checks pass,
     * so each upload carries exactly one packing record.
     */
    private List<QRPackingProductInfo> qrPackingProductInfoList = new ArrayList<>();
    /**
     * Absolute path of the compressed cover image from the REQUEST_IMAGES capture; it stays empty
     * until that capture returns OK.
     */
    private String paths;
    /**
     * Path returned with the REQUEST_IMAGEZ capture; it is set only after the scanned id passes
     * the server check in checkIsDone.
     */
    private String pathz;
    QrDialogPopupWindow dialogPopupWindow;
    private View contentView;
    private String pathz_z;
    private int type;
    private String qrPackingRecords;
    /**
     * Nested integer lists decoded from the "listZ" extra and copied unchanged into the record's
     * wrapper tag array.
     */
    private List<List<Integer>> listZP;
    private String qrCodingRecords;
    private QRCodeScannerInfo qrCodeScannerInfo;
    /**
     * Holds the latest decoded scan until the server answers. qrCodeScannerInfo is assigned from
     * it only when the check comes back unsuccessful, so the upload uses the id of an accepted
     * scan.
     */
    private QRCodeScannerInfo pendingScannerInfo;
    /**
     * Each request code serves twice: as the "type" extra for SecondActivity and as the request
     * code that onActivityResult uses to route the result.
     */
    public static final int REQUEST_IMAGEZ = 100;
    public static final int REQUEST_IMAGES = 103;
    public static final int REQUEST_CODING = 104;

    @Override
    protected View createContentView(ViewGroup root) {
        Log.d(TAG, "createContentView()");
        // Inflating with root attaches the layout to it. contentView is kept because the exit
        // dialog anchors to it and the network callbacks look up views through it.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_take_sample_b, root);
        contentView.findViewById(R.id.finish).setOnClickListener(this);
        contentView.findViewById(R.id.not_pack).setOnClickListener(this);
        contentView.findViewById(R.id.one).setOnClickListener(this);
        contentView.findViewById(R.id.two).setOnClickListener(this);
        contentView.findViewById(R.id.tv_detail_c).setOnClickListener(this);
        contentView.findViewById(R.id.tv_detail_handle).setOnClickListener(this);

        image_z = (ImageView) contentView.findViewById(R.id.image_z);
        image_s = (ImageView) contentView.findViewById(R.id.image_s);
        image_s.setOnClickListener(this);
        image_z.setOnClickListener(this);
        // Without extras the static list keeps whatever an earlier instance left in it.
        if (getIntent().getExtras() != null) {
            qRCodingProductInfos = GSonUtil.createGSon().fromJson(getIntent().getExtras().getString("data"), new TypeToken<List<QRCodingProductInfo>>() {
            }.getType());
            Log.d(TAG, "qRCodingProductInfos =" + qRCodingProductInfos);
            ((TextView) contentView.findViewById(R.id.tv_num2)).setText(String.valueOf(qRCodingProductInfos.size()));
            // The product name shown comes from the first element only; with an empty list only
            // the count of 0 is set.
            if (qRCodingProductInfos.size()>0)
            ((TextView) contentView.findViewById(R.id.tv_product_name)).setText(qRCodingProductInfos.get(0).getProductname());
        }
        // The request runs asynchronously, so the today count and qrPackingRecords are filled only
        // when a successful response arrives.
        getTodayPackingProductInfo();
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("包装赋码操作");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View view) {
        // The two capture buttons pass different request codes, and that code later decides
        // whether onActivityResult treats the result as a photo or as a scan.
        switch (view.getId()) {
            case R.id.one://拍摄封面图
                toTakeCamera(REQUEST_IMAGES);
                break;
            case R.id.two://拍摄实物标签图
                toTakeCamera(REQUEST_IMAGEZ);
                break;
            case R.id.tv_detail_c://查看包装明细
                toShowPackingDetail();
                break;
            case R.id.tv_detail_handle://查看待装箱明细
                toShowHandleCodingDetail();
                break;
            case R.id.finish://完成
                judgeToPacking();
                break;
            case R.id.not_pack://退出包装
                showTis();
                break;

            default:
                break;
        }
    }

    private void showTis() {
        // The popup is built once and reused. The isShowing check stops a repeated tap or back
        // press from showing it again while it is open.
        if (dialogPopupWindow == null) {
            dialogPopupWindow = new QrDialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.qr_dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
            dialogPopupWindow.setText("确定要退出包装的操作吗？").setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPopupWindow.dismiss();
                }
            }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogPopupWindow.dismiss();
                    finish();
                }
            });
        }
        if (!dialogPopupWindow.isShowing()) {
            dialogPopupWindow.show(contentView);
        }
    }

    /**
     * 查看已包装明细
     */
    private void toShowPackingDetail() {
        Intent intent = new Intent(this, CodingPackingListInfoActivity.class);
        Bundle bundle = new Bundle();
        // qrPackingRecords stays null until the today fetch succeeds, so opening the detail before
        // that passes a null "data" string.
        bundle.putString("data", qrPackingRecords);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 查看待包装明细
     */
    private void toShowHandleCodingDetail() {
        Intent intent = new Intent(this, CodingSingleListInfoActivity.class);
        Bundle bundle = new Bundle();
        // The current static list is serialized fresh, along with the fixed extras "1" and
        // "packing".
        bundle.putString("data", GSonUtil.createGSon().toJson(qRCodingProductInfos));
        bundle.putString("current", "1");
        bundle.putString("type", "packing");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 判断是否能保存上传
     */
    private void judgeToPacking() {
        // The checks run in order (pathz, then paths, then the product list), and only the first
        // failing one shows a toast.
        qrPackingProductInfoList.clear();
        if (StringUtils.isEmpty(pathz)) {
            Toast.makeText(this, "实物图不能为空！", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(paths)) {
            Toast.makeText(this, "标签图不能为空！", Toast.LENGTH_SHORT).show();
        } else if (qRCodingProductInfos.isEmpty()) {
            Toast.makeText(this, "待包装产品不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            // The stored user profile supplies the org and user ids that prefix both remote
            // picture names.
            String jsonUser = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
            QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(jsonUser, QRUserInfo.class);
            QRPackingProductInfo qrPackingProductInfo = new QRPackingProductInfo();
            qrPackingProductInfo.setWrapperTagarray(listZP);
            qrPackingProductInfo.setLocaclPackageLabelPicture(pathz);
            qrPackingProductInfo.setLocalPackagePicture(paths);
            qrPackingProductInfo.setBatchNumber(qRCodingProductInfos.get(0).getBatchNumber());
            // The packing code id comes from the last scan accepted by checkIsDone.
            qrPackingProductInfo.setPacking_codeid(qrCodeScannerInfo.getId());
            // Remote names keep only the last path segment. For example, local "/x/abc.jpg" with
            // org 7 and user 42 becomes "7_42_LABLE_abc.jpg", appended to the storage base.
            String[] zarr = pathz.split("/");
            qrPackingProductInfo.setPackageLabelPicture("http://oss-storage.example/" + qrUserInfo.getOrgid() + "_" + qrUserInfo.getUserid() + "_LABLE_" + zarr[zarr.length - 1]);
            String[] pathss = paths.split("/");
            qrPackingProductInfo.setPackagePicture("http://oss-storage.example/" + qrUserInfo.getOrgid() + "_" + qrUserInfo.getUserid() + "_FACT_" + pathss[pathss.length - 1]);
            qrPackingProductInfoList.add(qrPackingProductInfo);
            String packingJson = GSonUtil.createGSon().toJson(qrPackingProductInfo);
            Log.d(TAG, "qrPackingProductInfo =" + packingJson);
            packingJson = GSonUtil.createGSon().toJson(qrPackingProductInfo);
            Log.d(TAG, "qrPackingProductInfo =" + packingJson);
            Log.d(TAG, "size =" + qrPackingProductInfoList.size());
            savePackingProduct();
        }
    }

    /**
     * 保存赋码商品
     */
    private void savePackingProduct() {
        // Only a success response shows a toast and finishes. A failure or a network error leaves
        // the screen and its captured data in place for another attempt.
        VolleyUtil util = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String description) {
                if (isSuccess) {
                    Toast.makeText(CodingTakePackingActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

        });
        Map<String, String> postData = new HashMap<>();
        QRPackingProductInfos infos = new QRPackingProductInfos();
        infos.setQrPackingProductInfoList(qrPackingProductInfoList);
        // The whole wrapper object travels as JSON in a single form field named AppKey.
        postData.put("AppKey", GSonUtil.createGSon().toJson(infos));
        util.getFromServiceByString(postData, "http://203.0.113.10:9001/api/Login/SavePackaging", "正在上传", this, true, true);

    }

    private void toTakeCamera(int type) {
        // The type field is recorded, but routing in onActivityResult relies only on the request
        // code.
        this.type = type;
        Intent intent = new Intent(this, SecondActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, type);
    }


    /**
     * 获取当天包装的数量
     */
    private void getTodayPackingProductInfo() {
        VolleyUtil util = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String description) {
                // Each element of resultObj is read as a string and parsed into a record. The
                // count goes into tv_num, and the re-serialized list is cached for
                // toShowPackingDetail.
                if (isSuccess) {
                    try {
                        List<QRPackingRecordInfo> qrPackingRecordInfoList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRPackingRecordInfo qrPackingRecordInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRPackingRecordInfo.class);
                            qrPackingRecordInfoList.add(qrPackingRecordInfo);
                        }
                        ((TextView) contentView.findViewById(R.id.tv_num)).setText(String.valueOf(qrPackingRecordInfoList.size()));
                        qrPackingRecords = GSonUtil.createGSon().toJson(qrPackingRecordInfoList);
                    } catch (JSONException e) {
                        // A missing or malformed resultObj leaves the count and the cached records
                        // unchanged.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

        });
        Map<String, String> postData = new HashMap<>();
        String jsonUser = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(jsonUser, QRUserInfo.class);
        // The same stored profile as in judgeToPacking provides the user and org ids for the
        // query.
        postData.put("userid", qrUserInfo.getUserid());
        postData.put("orgid", qrUserInfo.getOrgid());
        util.getFromServiceByString(postData, "http://203.0.113.10:9001/api/Login/GetTodayPackaging", "正在加载...", this, false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "---onActivityResult---");
        // Cancelled captures are ignored, so earlier paths and scan data stay as they were.
        if (resultCode == RESULT_OK) {
            // Only the cover request is stored directly; every other OK result, including
            // REQUEST_IMAGEZ, is read as a scan.
            if (REQUEST_IMAGES == requestCode) {//不是扫描返回
                setDatas(requestCode, data);
            } else {
                String result = data.getExtras().getString("result");
                Log.d(TAG, "onActivityResult ---> result =" + result);
                // Only the text after the last "=" is parsed as JSON. For example,
                // "k={\"id\":\"9\"}" yields {"id":"9"} with id "9".
                String[] results = result.split("=");
                try {
                    if (!StringUtils.isEmpty(results[results.length - 1])) {
                        Log.d(TAG, "!isEmpty");
                        String json = results[results.length - 1];
                        Log.d(TAG, "json =" + json);
                        pendingScannerInfo = GSonUtil.createGSon().fromJson(json, QRCodeScannerInfo.class);
                        Log.d(TAG, "qrCodeScannerInfo =" + pendingScannerInfo);
                        // A scan without an id never reaches the server check.
                        if (StringUtils.isEmpty(pendingScannerInfo.getId())) {
                            Toast.makeText(this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
                        } else {
                            checkIsDone(pendingScannerInfo.getId(),requestCode,data);
                        }
                    } else {
                        Log.d(TAG, "isEmpty");
                        Toast.makeText(this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception -->" + e.getMessage().toString());
                    Toast.makeText(this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void setDatas(int requestCode, Intent data) {
        // The "path" extra is read for both capture types, and each branch decides what to do with
        // it.
        String path = data.getExtras().getString("path");
        Log.d(TAG, "path =" + path);
        if (requestCode == REQUEST_IMAGEZ) {//实物图
            pathz_z = data.getExtras().getString("path_z");
            String pList = data.getExtras().getString("listZ");
            Log.d(TAG, "listZ =" + pList);
            Gson gson = new Gson();
            // The nested list type needs a TypeToken because a plain class literal cannot express
            // List<List<Integer>>.
            listZP = gson.fromJson(pList, new TypeToken<List<List<Integer>>>() {
            }.getType());
            Log.d(TAG, "listZP =" + listZP);
            findViewById(R.id.tv_no2).setVisibility(View.GONE);
            pathz = path;
            Glide.with(this).load(path).placeholder(R.mipmap.ease_default_expression).into(image_z);
        } else if (requestCode == REQUEST_IMAGES) {//封面
            // Hiding the placeholder text marks the cover slot as filled.
            findViewById(R.id.tv_no1).setVisibility(View.GONE);

            // The compressed file's path, not the captured original, is what judgeToPacking checks
            // and uploads.
            File file = Utils.customNewCompressImage(path, this, 90);
            paths = file.getAbsolutePath();
            Glide.with(this).load(paths).placeholder(R.mipmap.ease_default_expression).into(image_s);
            Log.d(TAG, "paths =" + paths);
        }
    }

    /**
     * 验证身份号码是否已经由入库操作
     */
    private void checkIsDone(String qrCodeId, final int requestCode,final Intent data) {
        // A successful response means the server already knows this id, so the scan is rejected
        // with a popup. A non-success response promotes the pending scan and stores the image
        // data. A network error changes nothing.
        VolleyUtil util = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String description) {
                if (isSuccess) {
                    Utils.showPopuWindow("此产品已经赋码，请不要重复操作！", CodingTakePackingActivity.this);
                }else {
                    qrCodeScannerInfo = pendingScannerInfo;
                    setDatas(requestCode,data);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

        });
        Map<String, String> postData = new HashMap<>();
        postData.put("CodeId", qrCodeId);
        util.getFromServiceByString(postData, "http://203.0.113.10:9001/api/Warehouse/VerifyCodeId", "正在检测...", this, true, true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown  keyCode=" + keyCode);
        // Back opens the same exit confirmation as the not_pack button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showTis();
        }
        return false;
    }
}
