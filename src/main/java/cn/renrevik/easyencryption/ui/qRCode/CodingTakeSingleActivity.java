/*
 * Handles coding one product at a time. The user takes two images through SecondActivity; one of
 * them carries a scanned QR payload, and the server must confirm that code id is not yet coded
 * before the image is accepted. The user then confirms, and the screen uploads a
 * QRCodingProductInfo built from both images, the accepted code id and the product passed in the
 * intent. Each successful upload is appended to the static CodingActivity.qRCodingProductInfosTemp
 * list, which counts the current box and is compared with the product's packing standard. Moving
 * on to packing serializes that list into the intent for CodingTakePackingActivity, resets it and
 * finishes this screen. Today's coding records are reloaded on every resume and after each upload.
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
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.qRCode.QRCodeScannerInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingProductInfos;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.ui.widgets.dialog.TisDialog;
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
 * 赋码采样页面
 */
public class CodingTakeSingleActivity extends QrBaseActivity implements View.OnClickListener {

    /**
     * Local path of the REQUEST_IMAGEZ image. It is only assigned after that scan's code id passed
     * the server check, so a non-empty value also means qrCodeScannerInfo is set. It is reset to
     * null after each successful upload.
     */
    private String pathz;
    /**
     * Path of the compressed copy of the REQUEST_IMAGES image. It is cleared after each successful
     * upload, so both images must be taken again for the next product.
     */
    private String paths;

    /**
     * Holds the "path_z" extra from the REQUEST_IMAGEZ result.
     */
    private String pathz_z;


    /**
     * Last request code passed to toTakeCamera.
     */
    private int type;


    //定义请求码
    public static final int REQUEST_IMAGEZ = 100;
    /**
     * Request code for the "one" button; its result is shown directly without the QR check.
     */
    public static final int REQUEST_IMAGES = 103;
    /**
     * Like every accepted result code other than REQUEST_IMAGES, this one would be routed through
     * the QR verification branch of onActivityResult.
     */
    public static final int REQUEST_CODING = 104;

    /**
     * Nested integer lists parsed from the "listZ" extra of the REQUEST_IMAGEZ result, sent as the
     * tag array of the next uploaded product.
     */
    private List<List<Integer>> listZP;
    private QRCodeScannerInfo qrCodeScannerInfo;
    /**
     * Holds a parsed scan until the server confirms its id is not yet coded. Only then is it
     * copied into qrCodeScannerInfo, so a rejected scan never replaces the accepted one.
     */
    private QRCodeScannerInfo pendingScannerInfo;
    private ImageView image_s;
    private ImageView image_z;
    /**
     * Upload payload, rebuilt in the confirm handler of judgeToSaveLocal immediately before
     * saveCodingProduct reads it.
     */
    private QRCodingProductInfo qrCodingProductInfo;
    private QRProductInfo qrProductInfo;
    private View contentView;
    /**
     * JSON of today's coding records. It starts from the "data_c" extra, is replaced by each
     * getTodayCodingProductInfo response, and is forwarded to the detail and packing screens.
     */
    private String qrCodingRecords;
    /**
     * The "data_p" extra, passed through unchanged to CodingTakePackingActivity.
     */
    private String qrPackingRecords;
    private static final String TAG = CodingTakeSingleActivity.class.getSimpleName();

    /**
     * Inflates the layout, routes every button and both image views to onClick, and seeds the
     * counters from the intent. tv_num gets the size of the "data_c" list; tv_num2 and tv_num3
     * show the in-box list size and the packing standard, e.g. "3" and "/10".
     */
    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_take_sample, parent);
        contentView.findViewById(R.id.next).setOnClickListener(this);
        contentView.findViewById(R.id.packing).setOnClickListener(this);
        contentView.findViewById(R.id.one).setOnClickListener(this);
        contentView.findViewById(R.id.two).setOnClickListener(this);
        contentView.findViewById(R.id.tv_detail_c).setOnClickListener(this);
        contentView.findViewById(R.id.tv_detail_handle).setOnClickListener(this);
        image_z = ((ImageView) contentView.findViewById(R.id.image_z));
        image_s = ((ImageView) contentView.findViewById(R.id.image_s));
        image_s.setOnClickListener(this);
        image_z.setOnClickListener(this);
        if (getIntent().getExtras() != null) {
            qrCodingRecords = getIntent().getExtras().getString("data_c");
            qrPackingRecords = getIntent().getExtras().getString("data_p");
            qrProductInfo  =   GSonUtil.createGSon().fromJson(getIntent().getExtras().getString("data"), QRProductInfo.class);
          // Parsed only for its size; the list itself is not kept.
          List<QRCodingRecordInfo>  delist  = GSonUtil.createGSon().fromJson(qrCodingRecords,new TypeToken<List<QRCodingRecordInfo>>(){}.getType());
            if(delist!=null)
            ((TextView) contentView.findViewById(R.id.tv_num)).setText(String.valueOf(delist.size()));
            // The static in-box list and the product must both exist before the in-box counters
            // and product name can be filled.
            if(qrProductInfo!=null&&CodingActivity.qRCodingProductInfosTemp!=null){
                ((TextView) contentView.findViewById(R.id.tv_num2)).setText(String.valueOf(CodingActivity.qRCodingProductInfosTemp.size()));
                ((TextView) contentView.findViewById(R.id.tv_num3)).setText("/"+qrProductInfo.getPackingStandard());
                ((TextView) contentView.findViewById(R.id.tv_product_name)).setText(qrProductInfo.getProductName());
            }
        }
        return contentView;
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("产品赋码操作");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");

    }
    @Override
    protected void onResume() {
        // Refreshes tv_num and qrCodingRecords each time the screen comes back, including after
        // returning from the camera or detail screens.
        super.onResume();
        Log.d(TAG, "onResume()");
        getTodayCodingProductInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location-updates listener held by the LocationUtils instance obtained for
        // this context.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }



    /**
     * Only RESULT_OK results are handled. REQUEST_IMAGES goes straight to setDatas; any other
     * request code is parsed as a QR result and must pass checkIsDone first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"---onActivityResult---");
        if (resultCode == RESULT_OK) {
            if (requestCode != REQUEST_IMAGES) {
                // 实物图需先校验扫描到的二维码是否已赋码
                String result = data.getExtras().getString("result");
                Log.d(TAG,"onActivityResult ---> result ="+result);
                // The JSON payload is taken from the last "=" segment, e.g. "abc=def" yields
                // "def".
                String[] strings = result.split("=");
                try{
                    if (!StringUtils.isEmpty(strings[strings.length - 1])) {
                        Log.d(TAG,"!isEmpty");
                        String json = strings[strings.length - 1];
                        Log.d(TAG,"json ="+json);
                        // Kept pending rather than stored in qrCodeScannerInfo, because the server
                        // may still reject this id.
                        pendingScannerInfo = GSonUtil.createGSon().fromJson(json, QRCodeScannerInfo.class);
                        Log.d(TAG,"qrCodeScannerInfo ="+pendingScannerInfo);
                        if (!StringUtils.isEmpty(pendingScannerInfo.getId())) {
                            // setDatas runs later, from the server callback, and only when the id
                            // is not yet coded.
                            checkIsDone(pendingScannerInfo.getId(),requestCode,data);
                        }else{
                            Toast.makeText(this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Log.d(TAG,"isEmpty");
                        Toast.makeText(this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e ){
                    Log.d(TAG,"Exception -->"+e.getMessage());
                    Toast.makeText(this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
                }

            } else {
                setDatas(requestCode, data);
            }
        }
    }

    /**
     * Shows a returned image and records its path. For REQUEST_IMAGEZ it also stores "path_z" and
     * parses "listZ" into listZP; for REQUEST_IMAGES it keeps a compressed copy instead of the raw
     * path.
     */
    private void setDatas(int requestCode, Intent data) {
        String path = data.getExtras().getString("path");
        Log.d(TAG,"path ="+path);
        if (requestCode == REQUEST_IMAGEZ) {
            pathz_z =  data.getExtras().getString("path_z");
            String listZ = data.getExtras().getString("listZ");
            Log.d(TAG,"listZ ="+listZ);
            Gson gson = new Gson();
            listZP = gson.fromJson(listZ, new TypeToken<List<List<Integer>>>() {
            }.getType());
            Log.d(TAG,"listZP ="+listZP);
            findViewById(R.id.tv_no2).setVisibility(View.GONE);
            pathz = path;
            Glide.with(this).load(path).placeholder(R.mipmap.ease_default_expression).into(image_z);
        } else if (requestCode == REQUEST_IMAGES) {
            findViewById(R.id.tv_no1).setVisibility(View.GONE);
            // The preview and the later upload both use the compressed file's path, not the
            // original path.
            File file =  Utils.customNewCompressImage(path, this, 90);
            paths = file.getAbsolutePath();
            Glide.with(this).load(paths).placeholder(R.mipmap.ease_default_expression).into(image_s);
            Log.d(TAG,"paths ="+paths);
        }
    }

    /**
     * Asks the server whether codeId is already coded, passing requestCode and data through so the
     * accepted result can be shown by setDatas afterwards.
     */
    private void checkIsDone(String codeId,final int requestCode,final Intent data) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject responseObj, boolean isSuccess, String errorMsg) {
                // A successful verify response means the id is already coded, so the image is
                // rejected and qrCodeScannerInfo keeps its previous value.
                if (isSuccess) {
                    Utils.showPopuWindow("此产品已经赋码，请不要重复操作！", CodingTakeSingleActivity.this);
                } else {
                    // Promotes the scan before setDatas so pathz and qrCodeScannerInfo are always
                    // set together.
                    qrCodeScannerInfo = pendingScannerInfo;
                    setDatas(requestCode, data);
                }
            }

            // Network errors are ignored, so the scanned image is neither accepted nor reported.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("CodeId", codeId);

        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/VerifyCodeId", "正在检测...", this, true, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one:
                toTakeCamera(REQUEST_IMAGES);
                break;
            case R.id.two:
                toTakeCamera(REQUEST_IMAGEZ);
                break;
            case R.id.tv_detail_c:
                toShowCodingDetail();
                break;
            case R.id.tv_detail_handle:
                toShowHandleCodingDetail();
                break;
            case R.id.next:
                checkToHandle();
                break;
            case R.id.packing:
                checkToPacking();
                break;
        }
    }




    /**
     * Requires both image paths, then asks for confirmation. On confirm it builds
     * qrCodingProductInfo from the stored user, the intent's product, the accepted code id and
     * both local paths, and uploads it.
     */
    private void judgeToSaveLocal() {

        if (StringUtils.isEmpty(pathz)) {
            Toast.makeText(CodingTakeSingleActivity.this, "实物图不能为空！", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(paths)) {
            Toast.makeText(CodingTakeSingleActivity.this, "标签图不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            final QrDialogPopupWindow dialogPopupWindow = new QrDialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.qr_dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
            dialogPopupWindow.setText("确认产品的实物图和标签图采样正确了吗？确认则提交数据并进入下一个产品")
                    .setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogPopupWindow.dismiss();
                        }
                    }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPopupWindow.dismiss();
                    // The URL prefixes use the user read from shared preferences, while the
                    // userid, orgid and dept fields come from BaseApplication.qrUserInfo.
                    String infoString = SharedPreferenceUtil.getSahrePreference(CodingTakeSingleActivity.this, QRUserInfo.localStorageKey);
                    QRUserInfo userInfo = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
                    qrCodingProductInfo = new QRCodingProductInfo();
                    qrCodingProductInfo.setTagArray(listZP);
                    qrCodingProductInfo.setUserid(BaseApplication.qrUserInfo.getUserid());
                    qrCodingProductInfo.setOrgid(BaseApplication.qrUserInfo.getOrgid());
                    qrCodingProductInfo.setBatchNumber(qrProductInfo.getBatchNumber());
                    qrCodingProductInfo.setProductDescription("");
                    qrCodingProductInfo.setProductname(qrProductInfo.getProductName());
                    qrCodingProductInfo.setLocaclLabelImages(pathz);
                    qrCodingProductInfo.setLocalProductPicture(paths);
                    qrCodingProductInfo.setProductModel(qrProductInfo.getProductModel());
                    qrCodingProductInfo.setProductionDepartment(BaseApplication.qrUserInfo.getDept());
                    qrCodingProductInfo.setProduct_codeid(qrCodeScannerInfo.getId());
                    qrCodingProductInfo.setProductSpecification(qrProductInfo.getProductSpecification());
                    // The remote name is orgid_userid_LABLE_ plus the file name of pathz, e.g.
                    // orgid "7", userid "42" and "/x/img1.jpg" give 7_42_LABLE_img1.jpg; the
                    // REQUEST_IMAGES path gets FACT_ instead.
                    String[] strings = pathz.split("/");
                    qrCodingProductInfo.setLabelImages("http://media-bucket.example/" + userInfo.getOrgid() + "_" + userInfo.getUserid() + "_" + "LABLE_" + strings[strings.length - 1]);
                    String[] stringss = paths.split("/");
                    qrCodingProductInfo.setProductPicture("http://media-bucket.example/" + userInfo.getOrgid() + "_" + userInfo.getUserid() + "_" + "FACT_" + stringss[stringss.length - 1]);
                    // Runs only after qrCodingProductInfo has been fully assigned, since
                    // saveCodingProduct reads that field.
                    saveCodingProduct();

                }
            }).show(contentView);

        }
    }

    /**
     * Opens the list of today's records, with "current" set to "-1".
     */
    private void toShowCodingDetail() {
        Intent intent = new Intent(CodingTakeSingleActivity.this, CodingSingleListInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data", qrCodingRecords);
        bundle.putString("current", "-1");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the in-box list with "current" "1" and "type" "coding"; an empty list only shows a
     * toast.
     */
    private void toShowHandleCodingDetail() {
        if (CodingActivity.qRCodingProductInfosTemp.size() > 0) {
            Intent intent = new Intent(CodingTakeSingleActivity.this, CodingSingleListInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("current", "1");
            bundle.putString("data", GSonUtil.createGSon().toJson(CodingActivity.qRCodingProductInfosTemp));
            bundle.putString("type", "coding");
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Toast.makeText(this, "已操作的产品数为0！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Handles the next button. Once the in-box count has reached the packing standard, it offers
     * packing instead of taking another product; otherwise it starts the save flow.
     */
    private void checkToHandle() {
        // Utils.getNumbers extracts the numeric part of the packing standard before
        // Integer.valueOf; a standard below 1 blocks both submitting and packing.
        if (Integer.valueOf(Utils.getNumbers(qrProductInfo.getPackingStandard())) < 1) {
            Toast.makeText(CodingTakeSingleActivity.this, "装箱标准数量少于1，不能进行操作！", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG,"size ="+CodingActivity.qRCodingProductInfosTemp.size());
            Log.d(TAG,"PackingStandard ="+qrProductInfo.getPackingStandard());
            // With standard 10, a count of 10 or more shows the packing dialog, while a count of 3
            // goes to judgeToSaveLocal.
            if (CodingActivity.qRCodingProductInfosTemp.size() >= Integer.valueOf(Utils.getNumbers(qrProductInfo.getPackingStandard()))) {
                final TisDialog tisDialog = new TisDialog(CodingTakeSingleActivity.this);
                tisDialog.setTitle("提示")
                        .setContent(String.valueOf(CodingActivity.qRCodingProductInfosTemp.size()), qrProductInfo.getPackingStandard(), "已", "需要进入", "操作")
                        .setDetailBtn(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toShowHandleCodingDetail();
                            }
                        }).setPositiveBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tisDialog.dismiss();
                        judgePage();
                    }
                }).setCancelBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tisDialog.dismiss();
                    }
                }).show();

            } else {
                judgeToSaveLocal();
            }
        }


    }

    /**
     * Hands the current box to CodingTakePackingActivity and finishes this screen.
     */
    private void judgePage() {
        Intent intent = new Intent(CodingTakeSingleActivity.this, CodingTakePackingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data_p", qrPackingRecords);
        bundle.putString("data_c", qrCodingRecords);
        // The list must be serialized before it is cleared, or the packing screen would receive an
        // empty box.
        bundle.putString("data", GSonUtil.createGSon().toJson(CodingActivity.qRCodingProductInfosTemp));
        // Clearing empties the old list object for any holder of it, and the fresh ArrayList
        // starts the next box.
        CodingActivity.qRCodingProductInfosTemp.clear();
        CodingActivity.qRCodingProductInfosTemp = new ArrayList<>();
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Handles the packing button. It needs at least one product in the box and always asks for
     * confirmation, with wording that depends on whether the box is full.
     */
    private void checkToPacking() {
        if (Integer.valueOf(Utils.getNumbers(qrProductInfo.getPackingStandard())) < 1) {
            Toast.makeText(CodingTakeSingleActivity.this, "装箱标准数量少于1，不能进行操作！", Toast.LENGTH_SHORT).show();
        } else {
            if (CodingActivity.qRCodingProductInfosTemp.size() < 1) {
                Toast.makeText(CodingTakeSingleActivity.this, "至少采集一个产品信息！", Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG,"size ="+CodingActivity.qRCodingProductInfosTemp.size());
                Log.d(TAG,"PackingStandard ="+qrProductInfo.getPackingStandard());
                String tv_arrive = "已";
                String tv_1 = "需要进入";
                String tv_2 = "操作";
                // With standard 10 and 3 products, the dialog says "未" and asks whether to
                // proceed; with 10 or more it uses the "已" wording.
                if (CodingActivity.qRCodingProductInfosTemp.size() < Integer.valueOf(Utils.getNumbers(qrProductInfo.getPackingStandard()))) {
                    tv_arrive = "未";
                    tv_1 = "您确定需要进行";
                    tv_2 = "操作吗？";

                }
                final TisDialog tisDialog = new TisDialog(CodingTakeSingleActivity.this);
                tisDialog.setTitle("提示")
                        .setContent(String.valueOf(CodingActivity.qRCodingProductInfosTemp.size()), qrProductInfo.getPackingStandard(), tv_arrive, tv_1, tv_2)
                        .setDetailBtn(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toShowHandleCodingDetail();
                            }
                        }).setPositiveBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tisDialog.dismiss();
                        judgePage();
                    }
                }).setCancelBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tisDialog.dismiss();
                    }
                }).show();
            }
        }
    }

    /**
     * Uploads qrCodingProductInfo as a one-element list. On success it adds the server's copy to
     * the in-box list and clears both images so the next product starts empty.
     */
    private void saveCodingProduct() {
        VolleyUtil volleyUtil = new VolleyUtil(CodingTakeSingleActivity.this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject responseObj, boolean isSuccess, String errorMsg) {
                if (isSuccess) {
                    try {
                        JSONArray resultObj = responseObj.getJSONArray("resultObj");
                        // Only the first element of resultObj is read, matching the single product
                        // sent.
                        QRCodingProductInfo qrCodingProductInfo = GSonUtil.createGSon().fromJson(resultObj.getString(0), QRCodingProductInfo.class);
                        // The server's returned object is what gets counted and later passed on,
                        // not the locally built payload.
                        CodingActivity.qRCodingProductInfosTemp.add(qrCodingProductInfo);
                        String infoString = GSonUtil.createGSon().toJson(qrCodingProductInfo);
                        Log.d(TAG, "infoString =" + infoString);

                        String infoStringList = GSonUtil.createGSon().toJson(CodingActivity.qRCodingProductInfosTemp);
                        Log.d(TAG, "infoStringList =" + infoStringList);

                        // Clearing both paths makes judgeToSaveLocal demand two new images before
                        // the next upload.
                        pathz = null;
                        paths = null;
                        ((TextView) contentView.findViewById(R.id.tv_num2)).setText(String.valueOf(CodingActivity.qRCodingProductInfosTemp.size()));
                        ((TextView) contentView.findViewById(R.id.tv_num3)).setText("/" + qrProductInfo.getPackingStandard());

                        // Loading null paths clears the previews, and the placeholder texts are
                        // shown again.
                        Glide.with(CodingTakeSingleActivity.this).load(pathz).into(image_z);
                        Glide.with(CodingTakeSingleActivity.this).load(paths).into(image_s);
                        findViewById(R.id.tv_no2).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_no1).setVisibility(View.VISIBLE);
                        // Refreshes the day's record count so it includes the product just saved.
                        getTodayCodingProductInfo();
                    } catch (JSONException e) {
                        // A malformed response is only printed; the in-box list and images stay as
                        // they were.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG,"onErrorResponse--->"+error.toString());
            }
        });
        Map<String, String> params = new HashMap<>();
        // The product is wrapped in a QRCodingProductInfos list and sent as JSON under "AppKey".
        QRCodingProductInfos qrCodingProductInfos = new QRCodingProductInfos();
        List<QRCodingProductInfo> qrCodingProductInfoList = new ArrayList<>();
        qrCodingProductInfoList.add(qrCodingProductInfo);
        qrCodingProductInfos.setqRCodingProductInfosTemp(qrCodingProductInfoList);
        params.put("AppKey", GSonUtil.createGSon().toJson(qrCodingProductInfos));
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/SaveProducts", "正在上传", this, true, true);
    }

    /**
     * The request code doubles as the "type" extra, so SecondActivity and onActivityResult both
     * know which image is being taken.
     */
    private void toTakeCamera(int type) {
        this.type = type;
        Intent intent = new Intent(this, SecondActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, type);
    }
    /**
     * Fetches today's coding records for the user stored in shared preferences. It rebuilds them
     * into a list, shows its size in tv_num and keeps the JSON in qrCodingRecords.
     */
    private void getTodayCodingProductInfo() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject responseObj, boolean isSuccess, String errorMsg) {
                if (isSuccess) {
                    try {
                        List<QRCodingRecordInfo> qrCodingRecordInfos = new ArrayList<>();
                        JSONArray jsonArray = responseObj.getJSONArray("resultObj");
                        // Each element is parsed separately as a JSON string into a
                        // QRCodingRecordInfo.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRCodingRecordInfo qrCodingRecordInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRCodingRecordInfo.class);
                            qrCodingRecordInfos.add(qrCodingRecordInfo);
                        }
                        ((TextView) contentView.findViewById(R.id.tv_num)).setText(String.valueOf(qrCodingRecordInfos.size()));
                        qrCodingRecords = GSonUtil.createGSon().toJson(qrCodingRecordInfos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            // Failed requests leave the previous count and qrCodingRecords unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("userid", userInfo.getUserid());
        params.put("orgid", userInfo.getOrgid());
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetProductCodeRecord", "正在加载...", this, false, false);
    }
    /**
     * Exit-confirmation popup, created once and reused; judgeToSaveLocal uses its own local popup
     * of the same name.
     */
    QrDialogPopupWindow dialogPopupWindow;
    /**
     * On the back key it shows the exit confirmation. It does not call the superclass handler and
     * returns false for every key; finishing is done by the popup's confirm button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown  keyCode=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "do it");
            showTisDialog();
        }
        return false;
    }
    private void showTisDialog() {
        if (dialogPopupWindow == null) {
            // Built only on first use, so repeated back presses reuse the same popup and
            // listeners.
            dialogPopupWindow = new QrDialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.qr_dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
            dialogPopupWindow.setText("正在进行赋码操作，确定要退出？")
                    .setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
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
        // Skips show while the popup is already visible, so pressing back again does not stack it.
        if (!dialogPopupWindow.isShowing()) {
            dialogPopupWindow.show(contentView);
        }
    }

}
