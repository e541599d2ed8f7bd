/*
 * Builds the server endpoint addresses as string constants, each formed by appending a path to the
 * one base value GATWAY_URI, so pointing the app at another server means changing only that value.
 * The class holds no state and no methods; callers read a constant and send their request to it.
 * The paths fall under three server groups: api/Login, api/Warehouse and
 * api/TransregionalBusiness. The constants are grouped by business step: production and packing,
 * stock in, stock out, the middleman variants of both, stock counts, management, code flow checks
 * and user management.
 */
package cn.renrevik.easyencryption.ui.qRCode;

public class QRCodeInterface {

    /**
     * The base must keep its trailing slash, because every path below is appended directly and has
     * no leading slash; without it the base's last segment and "api" would run together into one
     * segment. The base and each sum of it with a literal are compile-time constants, so Java
     * inlines their values into any class that reads them, and each such class must be recompiled
     * after the base changes.
     */
    public static final String GATWAY_URI = "http://203.0.113.10:9001/";//正式地址

    /**
     * Traced through the concatenation, this value is the base address followed directly by
     * api/Login/CheckLogin, with exactly one slash between them; every constant below is built the
     * same way.
     */
    public static final String LOGIN_URL = GATWAY_URI + "api/Login/CheckLogin";//登录

    public static final String GET_RECENT_PRODUCT_LINE_SAVE_URL = GATWAY_URI + "api/Login/GetProductLine";//获取最新的产品生产线参数存档

    public static final String GET_PRODUCT_LINE_INFO_URL = GATWAY_URI + "api/Login/GetProductParameters";//获取产品存档

    public static final String PRODUCT_LINE_SAVE_URL = GATWAY_URI + "api/Login/ProductLineSave";//保存产品线参数

    public static final String SAVE_CODING_PRODUCT_URL = GATWAY_URI + "api/Login/SaveProducts";//保存已生产打码的产品到后台

    public static final String GET_TODAY_CODING_PRODUCT_URL = GATWAY_URI + "api/Login/GetProductCodeRecord";//获取本日打码产品

    public static final String GET_NOT_PACKING_CODING_INFO_URL = GATWAY_URI + "api/Login/CodeUnpacked";//根据本日打码的产品二维码获取打码产品信息

    /**
     * Its own comment puts this call after the packing label is obtained; the constant itself
     * enforces no order, so callers must keep it.
     */
    public static final String SAVE_CODING_PACKING_URL = GATWAY_URI + "api/Login/SavePackaging";//保存打包记录，在获取到打包标签后进行此步操作

    public static final String GET_TODAY_PACKING_URL = GATWAY_URI + "api/Login/GetTodayPackaging";//本日打包记录

    public static final String GET_PRODUCT_INFO_BY_ID = GATWAY_URI + "api/Login/AboutCurrentProductsPackage";//根据当日打包的箱唛码获取其信息

    public static final String GET_CURRENT_PACKING_DETAILS_URL = GATWAY_URI + "api/Login/CurrentPackageInformation";//根据打印标签上的当前箱唛码获取其信息



    public static final String LOOK_PACKING_DETAILS_URL = GATWAY_URI + "api/Login/PackageDetails";//获取最新一箱的箱唛码，打印后数据上传

    public static final String REMOVE_PRODUCT_PACKING_INFO_URL = GATWAY_URI + "api/Login/UnpackingInformation";//拆除产品包装信息

    public static final String GET_CURRENT_PRODUCT_DETAILS_URL = GATWAY_URI + "api/Login/AboutCurrentProducts";//获取产品类型明细列的表格数据

    public static final String GET_CURRENT_PRODUCT_RECORD_URL = GATWAY_URI + "api/Login/GetsCurrentProduct";//本日产品记录

    public static final String GET_VERIFY_NUM_URL = GATWAY_URI + "api/Login/Send";//获取验证码


    // 入库
    public static final String GET_TODAY_SINGLE_IN_STOCK_INFO = GATWAY_URI + "api/Warehouse/GetInformationTodayItems";//获取本日已入库产品信息
    /**
     * From here the paths switch to the api/Warehouse group. Only the base is shared, so moving a
     * group on the server means editing each affected path literal one by one.
     */
    public static final String GET_IN_STOCK_PARAMS = GATWAY_URI + "api/Warehouse/GetStorageParameters";//获取入库产品

    public static final String SAVE_IN_STOCK_INFO = GATWAY_URI + "api/Warehouse/SaveStorageInformation";//保存入库

    public static final String GET_IN_STOCK_INFO = GATWAY_URI + "api/Warehouse/GetIncomingInformation";//获取相关产品型号信息

    public static final String GET_TODAY_IN_STOCK_SUM = GATWAY_URI + "api/Warehouse/TotalNumberEntriesToday";//今日入库总数
    public static final String GET_TODAY_PACKING_IN_STOCK_INFO = GATWAY_URI + "api/Warehouse/GetInformationtodayPackaging";//今日已入库包装信息
    public static final String SAVE_IN_STOCK_SUM_OF_TYPES = GATWAY_URI + "api/Warehouse/SaveTotalsEachtype";//保存入库今日入库统计
    public static final String MODIFY_PACKING_IN_STOCK_INFO = GATWAY_URI + "api/Warehouse/ModifyIncomingInformation";//修改入库包装信息
    public static final String MODIFY_SINGLE_IN_STOCK_INFO = GATWAY_URI + "api/Warehouse/ModifyProductStorageInformation";//修改产品入库信息


    // 中间商入库
    public static final String GET_TODAY_SINGLE_IN_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/MiddlemenInformationTodayInventory";//获取中间商入库信息
    /**
     * Each constant ending in _MIDDLE mirrors a stock-in or stock-out constant without that suffix
     * but targets a different path. Swapping one for its partner sends the request to the other
     * endpoint with no compile error, since both are plain strings.
     */
    public static final String SAVE_IN_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/SaveWarehousingMiddlemen";//保存中间商入库信息
    public static final String GET_TODAY_PACKING_IN_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/MiddlemenInformationAboutTodayPackingstorage";//获取中间商入库包装信息
    public static final String GET_TODAY_IN_STOCK_SUM_MIDDLE = GATWAY_URI + "api/Warehouse/GettotalNumberMiddlemenToday";//获取中间商入库总数
    /**
     * This one pairs with SAVE_IN_STOCK_SUM_OF_TYPES, although the two names differ by more than
     * the suffix.
     */
    public static final String SAVE_IN_STOCK_SUM_ALL_TYPE_MIDDLE = GATWAY_URI + "api/Warehouse/SaveBrokerInventory";//保存入库今日入库统计
    public static final String MODIFY_PACKING_IN_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/MiddlemenModifyPackageStorageInformation";//修改入库包装信息
    public static final String MODIFY_SINGLE_IN_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/MiddlemenModifyIncomingInformation";//修改产品入库信息



    // 出库
    public static final String GET_TODAY_SINGLE_OUT_STOCK_INFO = GATWAY_URI + "api/Warehouse/GetProductDeliveryInformationToday";//获取本日已出库产品信息
    public static final String SAVE_OUT_STOCK_INFO = GATWAY_URI + "api/Warehouse/SaveOutboundInformation";//保存出库
    public static final String GET_OUT_STOCK_PARAMS = GATWAY_URI + "api/Warehouse/GetsOutgoingParameters";//获取出库产品

    public static final String GET_TODAY_PACKING_OUT_STOCK_INFO = GATWAY_URI + "api/Warehouse/GetInformationTodayPacking";//今日包装出库信息
    public static final String GET_TODAY_OUT_STOCK_SUM = GATWAY_URI + "api/Warehouse/GetsTotalNumberToday";//今日出库总数
    /**
     * GET_STOCK_PARAMETERS and GET_OUT_STOCK_PARAMS both concern stock-out products yet call
     * different paths, so the choice between them matters.
     */
    public static final String GET_STOCK_PARAMETERS = GATWAY_URI + "api/Warehouse/GetStorageOutParameters";//获取出库产品相关参数信息
    public static final String MODIFY_PACKING_OUT_STOCK_INFO = GATWAY_URI + "api/Warehouse/ModifyPackageOutboundInformation";//修改出库包装信息
    public static final String MODIFY_SINGLE_OUT_STOCK_INFO = GATWAY_URI + "api/Warehouse/ModifyProductOutboundInformation";//修改产品出库信息

    // 中间商出库
    public static final String GET_TODAY_SINGLE_OUT_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/MiddlemaninformationAboutTodayProductShipment";//获取本日已出库产品信息
    public static final String SAVE_OUT_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/SaveBrokerOutboundInformation";//保存出库
    /**
     * Although its name lacks OUT, GET_STOCK_INFOS_MIDDLE sits in the middleman stock-out group
     * and calls a path distinct from GET_OUT_STOCK_PARAMS.
     */
    public static final String GET_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/AccessintermediaryInventory";//获取出库产品

    public static final String GET_TODAY_PACKING_OUT_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/MiddlemaninformationPackingToday";//今日包装出库信息
    public static final String GET_TODAY_OUT_STOCK_SUM_MIDDLE = GATWAY_URI + "api/Warehouse/TotalNumberBrokersOutStock";//今日出库总数
    public static final String MODIFY_PACKING_OUT_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/MiddlemenModifyPackageOutboundInformation";//修改出库包装信息
    public static final String MODIFY_SINGLE_OUT_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/MiddlemenModifyoutboundInformation";//修改产品出库信息

    // 库存
    public static final String GET_STOCK_BY_WAREHOUSE_OR_MODEL = GATWAY_URI + "api/TransregionalBusiness/ConditionObtainInventoryInformation";//库存管理（仓库+型号） 库存管理
    /**
     * The two stock-count updates sit under api/Warehouse, while the stock query just above uses
     * api/TransregionalBusiness, so the section heading does not imply a single server group.
     */
    public static final String UPDATE_STOCK_INFO = GATWAY_URI + "api/Warehouse/UpdateInventoryInformation";//盘点修改库存
    public static final String UPDATE_STOCK_INFOS_MIDDLE = GATWAY_URI + "api/Warehouse/UpdateIntermediateInventory";//盘点修改库存（中间商）

    // 管理
    public static final String GET_PRODUCT_BY_DEPART_OR_MODEL = GATWAY_URI + "api/TransregionalBusiness/PackagingAndSheetProduction";//条件获取代工产品信息(部门+合同号)
    /**
     * GET_ALL_MODLES is the only management constant under api/Login; the rest of this section
     * uses api/TransregionalBusiness.
     */
    public static final String GET_ALL_MODLES = GATWAY_URI + "api/Login/GetAllModels";//获取所有的产品型号，转化为数组
    public static final String MANAGER_SEARCH_ROAM_INFO = GATWAY_URI + "api/TransregionalBusiness/SearchProducIinformation";//查询登录地信息
    public static final String MANAGER_GET_ROLES = GATWAY_URI + "api/TransregionalBusiness/Getroleslist";//获取角色列表

    public static final String MANAGER_GET_PACKING_IN_STOCK_INFO = GATWAY_URI + "api/TransregionalBusiness/GetInformationPackaging";//跨地区业务-查跨地区入库的包装信息
    public static final String MANAGER_GET_PACKING_OUT_STOCK_INFO = GATWAY_URI + "api/TransregionalBusiness/GetInformationPacking";//跨地区业务-查跨地区出库的包装信息
    public static final String MANAGER_GET_SINGLE_IN_STOCK_INFO = GATWAY_URI + "api/TransregionalBusiness/GetInformationItems";//跨地区业务-查跨地区入库的产品信息
    public static final String MANAGER_GET_SINGLE_OUT_STOCK_INFO = GATWAY_URI + "api/TransregionalBusiness/GetProductDeliveryInformation";//跨地区业务-查跨地区出库的产品信息
    public static final String MANAGER_GET_IN_STOCK_SUM = GATWAY_URI + "api/TransregionalBusiness/GetsTotalnumberEntries";//跨地区业务-查跨地区所有型号的入库总数
    public static final String MANAGER_GET_OUT_STOCK_SUM = GATWAY_URI + "api/TransregionalBusiness/ForOutbound";//跨地区业务-查跨地区所有型号的出库总数
    public static final String MANAGER_GET_SCANNER_RECORD = GATWAY_URI + "api/TransregionalBusiness/GetAuthenticationRecord";//查询各角色在各管理系统里面的登录记录

    // 产品二维码流转
    public static final String CHECK_CODE_IS_DONE = GATWAY_URI + "api/Warehouse/VerifyCodeId";//出入库流程验证
    /**
     * CHECK_IS_IN_OR_OUT and CHECK_IS_IN_OR_OUT_MIDDLE follow the same mirrored pattern as the
     * stock sections, while CHECK_CODE_IS_DONE has no middleman counterpart here.
     */
    public static final String CHECK_IS_IN_OR_OUT = GATWAY_URI + "api/Warehouse/CheckInventory";//出入库自动补充库存信息
    public static final String CHECK_IS_IN_OR_OUT_MIDDLE = GATWAY_URI + "api/Warehouse/MiddlemenVerifyincomingAndoutgoing";//中间商包装出入库流程验证

    //跨区修改 管理
    public static final String GET_UER_ROLE_PARAMS = GATWAY_URI + "api/TransregionalBusiness/GetsUserRoleParameters";//获取角色参数
    /**
     * The three GET_IN_LEGAL_DATA constants and the user constants after them all share
     * api/TransregionalBusiness, like the management section above.
     */
    public static final String GET_IN_LEGAL_DATA_TOTAL_NUM = GATWAY_URI + "api/TransregionalBusiness/GetShipmentsNumber";//获取出入库总数
    public static final String GET_IN_LEGAL_DATA_BY_TIME = GATWAY_URI + "api/TransregionalBusiness/GetChannelingData";//根据天数获取出入库数据
    public static final String GET_IN_LEGAL_DATA_DEATILS = GATWAY_URI + "api/TransregionalBusiness/GetDetailsShipment";//获取出入库日志数据
    public static final String MANAGER_DELET_USER = GATWAY_URI + "api/TransregionalBusiness/DeleteUser";//删除用户
    public static final String GET_UER_LIST = GATWAY_URI + "api/TransregionalBusiness/GetlistUsers";//获取用户列表
    public static final String ADD_NEW_USER = GATWAY_URI + "api/TransregionalBusiness/NewUsers";//添加用户
    public static final String MODIFY_NEW_USER = GATWAY_URI + "api/TransregionalBusiness/ModifyUser";//修改用户
}
