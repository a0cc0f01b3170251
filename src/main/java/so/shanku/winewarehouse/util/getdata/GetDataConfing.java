/*
 * Holds the endpoint table for the app's server calls. It gives one base address plus a relative
 * web-service path per operation, and for many operations a companion name string. GetDataQueue
 * joins its action name onto ip. When a caller stores one of the Key_ names under
 * GetDataQueue.Params_key, setParamsNoJson sends the encrypted JSON body as a single form field
 * with that name. Every field is static final except isDebug, so the table keeps no per-request
 * state.
 */
package so.shanku.winewarehouse.util.getdata;

public class GetDataConfing {

    public static final String ip = System.getProperty("shop.api", "http://api.example");

    //网页链接
   public static final String Index_LoadUrl = ip + "/NewsInfoPage.aspx";

    //测试数据标识符
    public static boolean isDebug = false;



	public static final String Action_Basic = "/";

    /**
     * Unlike the Action_ paths, this is already a complete URL and depends on neither ip nor the
     * shop.api property.
     */
    public static final String consultIp = "http://www.haosou.com/?src=zh";

    /**
     * 数据键
     */
    public static final String Key_Data = "data";

	/**
	 * Action_ values are relative paths handed to GetDataQueue as the action name. As compile-time
	 * string constants they are inlined into the classes that reference them, so after changing
	 * one those callers must be recompiled too.
	 */
	public static final String Action_helloWorld = "/ProudctWebService.asmx/HelloWorld";
	public static final String Action_getUrl = "/UserWebService.asmx/getUrl";

    //获取支付宝配置
    public static final String Action_configGetWebAlipayConfig = "/ShoppingCartWebService.asmx/GetWebAlipayConfig";

    //找回密码第一步;
    public static final String Action_userSendMessage = "/UserWebService.asmx/SendMessage";
    /**
     * Key_ values are field-name strings declared beside the Action_ they accompany. Many
     * unrelated operations share "userInfo" (password recovery, registration, login, profile
     * edits, attention), so the name alone never identifies the call; the Action_ path does.
     */
    public static final String Key_userSendMessage = "userInfo";
    //找回密码第二步;
    public static final String Action_userUpdatapwdphone = "/UserWebService.asmx/SubmitPassWrod";
    public static final String Key_userUpdatapwdphone = "userInfo";
    //找回密码第一步2.0;
    public static final String Action_userSendMessagePhone = "/UserWebService.asmx/SendMessagePhone";
    public static final String Key_userSendMessagePhone = "userInfo";
    //找回密码第二步2.0;
    public static final String Action_userSumitForgetphone = "/UserWebService.asmx/SumitForgetphone";
    public static final String Key_userSumitForgetphone = "userInfo";
    //用手机号忘记密码//
    public static final String Action_userUppasswordsendphone = "/UserWebService.asmx/SendMessagePasswrod";
    /**
     * Same "userInfo" name as the two-step recovery keys above; only the action path distinguishes
     * this phone-based variant.
     */
    public static final String Key_userUppasswordsendphone = "userInfo";

    //修改密码
    public static final String Action_userUpdatepasswordByphotoanduserName = "/UserWebService.asmx/UpdatepasswordByphotoanduserName";
    public static final String Key_userUpdatepasswordByphotoanduserName = "userInfo";

    //注册发送验证码
    public static final String Action_userRegSendCode = "/UserWebService.asmx/SendRegisterCode";
    public static final String Key_userRegSendCode = "userInfo";

    //点击获取验证码(登录)
    public static final String Action_LoginSendCode = "/UserWebService.asmx/PhoneCode";
    //手机登录（密码，验证码）
    public static final String Action_PhoneLogin = "/UserWebService.asmx/PhoneLogin";
    //重置手机号
    public static final String Action_SumitForgetRegistPhone = "/UserWebService.asmx/SumitForgetRegistPhone";
    /**
     * Of the three phone operations here, only the number reset has a Key_ constant;
     * Action_LoginSendCode and Action_PhoneLogin have none.
     */
    public static final String Key_SumitForgetRegistPhone = "Phone";


    /**
     * 获取用户信息
     *
     */
    public static final String Action_GetHomeInfo = "/UserWebService.asmx/GetHomeInfo";
    /**
     * From here to Action_EvaluateUploadPic the block declares Action_ paths only. The single
     * exception is Key_OrderReturn.
     */
    public static final String Action_CompliteUserInfo = "/UserWebService.asmx/CompliteUserInfo";
    /**
     * Same path as Action_GetUserBankInfoList below, so both names reach one endpoint.
     */
    public static final String Action_getBankCardList = "/UserWebService.asmx/GetUserBankInfoList";
    public static final String Action_GetCommissionByUsername = "/UserWebService.asmx/GetCommissionByUsername";
    public static final String Action_GetOrderByCoreUser = "/ShoppingCartWebService.asmx/GetOrderByCoreUser";
    public static final String Action_ApplyToCash = "/UserWebService.asmx/ApplyToCash";
    /**
     * Same path as Action_cashGetPayType in the cash-account block.
     */
    public static final String Action_GetPayWay = "/UserWebService.asmx/PayTypeCurrentaccount";
    public static final String Action_UserUpgradeInfo = "/UserWebService.asmx/UserUpgradeInfo";
    public static final String Action_UserUpgrade = "/UserWebService.asmx/UserUpgrade";
    public static final String Action_CancelOrder = "/ShoppingCartWebService.asmx/CloseOrderByOrderNum";
    public static final String Action_UpdateOrderSettlement = "/ShoppingCartWebService.asmx/UpdateOrderSettlement";
    public static final String Action_TodayliquorPrice = "/ProudctWebService.asmx/TodayliquorPrice";
    public static final String Action_GetMarketingEvent = "/ProudctWebService.asmx/GetMarketingEventById";
    public static final String Action_UploadPic = "/UserWebService.asmx/UploadPic";
    public static final String Action_GetUserBankInfoList = "/UserWebService.asmx/GetUserBankInfoList";
    /**
     * Same path as Action_cashGetGoPay in the cash-account block.
     */
    public static final String Action_AddUserCashAccountRechargeOrder = "/UserWebService.asmx/AddUserCashAccountRechargeOrder";
    public static final String Action_CoreUserPS= "/ShoppingCartWebService.asmx/CoreUserPS";
    public static final String Action_GetAntiForgery = "/ProudctWebService.asmx/GetAntiForgery";
    public static final String Action_GetOrderByUser= "/ShoppingCartWebService.asmx/GetOrderByUser";
    public static final String Action_NoPeiSongOrder= "/ShoppingCartWebService.asmx/NoPeiSongOrder";
    public static final String Action_AddBankPay = "/ShoppingCartWebService.asmx/AddBankPay";
    public static final String Action_OrderReturn = "/ShoppingCartWebService.asmx/OrderReturn";
    /**
     * Same value as Key_str at the end of the class.
     */
    public static final String Key_OrderReturn = "str";
    public static final String Action_EvaluateUploadPic = "/UserWebService.asmx/UpdateUserPic";

    /**
     * Shares the value "UserName" with Key_userCashAccountByUsername and
     * Key_userUserInfoPointTotalCashrealName.
     */
    public static final String Key_UserName = "UserName";

    //分销商部分
    public static final String Action_GetIndexAllData= "/ProudctWebService.asmx/GetAdContentList";
    /**
     * Action_GetIndexAllData, just above, carries the same path as Action_mainContentList in the
     * home-page block.
     */
    public static final String Action_GetCommissionDetails= "/UserWebService.asmx/GetCommissionDetails";
    public static final String Action_GetMarketingEventList= "/ProudctWebService.asmx/GetMarketingEventList";
    public static final String Action_GetOpenAD= "/ProudctWebService.asmx/GetOpenAD";
    public static final String Action_UserProductStockList= "/ProudctWebService.asmx/UserProductStockList";
    public static final String Action_GetHighProfit= "/ProudctWebService.asmx/GetHighProfit";
    public static final String Action_UserProductStockSet= "/ProudctWebService.asmx/UserProductStockSet";
    public static final String Action_GetBCProductList= "/ProudctWebService.asmx/GetBCProductList";
    public static final String Action_GetProductIdByPnCode= "/ProudctWebService.asmx/GetProductIdByPnCode";
    public static final String Action_GetCategroyIdList= "/ProudctWebService.asmx/GetCategroyIdList";
    public static final String Action_GetAdProductListByKey= "/ProudctWebService.asmx/GetAdProductListByKey";
    public static final String Action_UserDemand= "/ProudctWebService.asmx/UserDemand";
    /**
     * Accompanies Action_GetProductIdByPnCode, although it is declared after the rest of the list
     * rather than next to it.
     */
    public static final String Key_GetProductIdByPnCode= "pnCode";

    public static final String Action_GetWineCulture= "/ProudctWebService.asmx/GetWineCulture";

    //---------------------------------new--------
    public static final String Action_GetMembers = "/UserWebService.asmx/GetMembers";
    public static final String Action_GetMemberList = "/UserWebService.asmx/GetMemberList";

	// ------------------首页数据
	/** 0 首页大图标题名 */
	public static final String Action_mainContentList = "/ProudctWebService.asmx/GetAdContentList";
	/** 1 主界面小版块标题名 */
	public static final String Action_mainContentByPlateInfoIdList = "/ProudctWebService.asmx/GetAdContentByPlateInfoIdList";
	public static final String Key_mainContentByPlateInfoIdList = "addPlateInfoId";
	/**3根据条件取首页信息**/
	public static final String Action_mainGetAdContentByplateinfo = "/ProudctWebService.asmx/GetAdContentByplateinfo";
	public static final String Key_mainGetAdContentByplateinfo = "PlateKey";

	// ------------------User
    public static final String Action_GetUserInfoByuserId = "/UserWebService.asmx/GetUserInfoByuserId";
    public static final String Action_GetUserCentent = "/UserWebService.asmx/GetUserCentent";

	/** 1 获取省 **/
	public static final String Action_userGetProvince = "/UserWebService.asmx/GetProvince";

	/** 2 获取城市 **/
	public static final String Action_userGetCityByProvinceID = "/UserWebService.asmx/GetCityByProvinceID";
	/**
	 * The address levels each have their own key: ProvinceID here, then CityID and DistrictId.
	 * Their casing differs, so the names cannot be built from one pattern and must be used as
	 * written.
	 */
	public static final String Key_userGetCityByProvinceID = "ProvinceID";

	/** 3 得到城市区县 **/
	public static final String Action_userGetDistrictByCityID = "/UserWebService.asmx/GetDistrictByCityID";
	public static final String Key_userGetDistrictByCityID = "CityID";

    /** 4 得到地址区域 **/
    public static final String Action_SubDistrictByDistrictId = "/UserWebService.asmx/GetSubDistrictByDistrictId";
    public static final String Key_SubDistrictByDistrictId = "DistrictId";

    /** 5 修改头像 **/
	public static final String Action_userUpdateHeaderPic = "/UserWebService.asmx/UpdateUserHeaderPic";
	public static final String Key_userUpdateHeaderPic = "userHeaderPic";

    /** 6 修改个人信息 **/
	public static final String Action_userUpdateUserInfo = "/UserWebService.asmx/UpdateUserInfo";
	/**
	 * Another "userInfo" key; profile update, lookup by user name and the new-user password change
	 * all share it.
	 */
	public static final String Key_userUpdateUserInfo = "userInfo";

	/** 7 根据userName,获取用户信息 **/
	public static final String Action_userGetUserInfoByuserName = "/UserWebService.asmx/GetUserInfoByuserName";
	public static final String Key_userGetUserInfoByuserName = "userInfo";

    /** 8 修改刚注册用户密码 **/
	public static final String Action_userUpdateUserPassword = "/UserWebService.asmx/UpdateUserPassword";
	public static final String Key_userUpdateUserPassword = "userInfo";

	/** 9添加发票/报错/意见信息 **/
	public static final String Action_userFeedBack = "/UserWebService.asmx/AddUserOpinion";
	public static final String Key_userFeedBack = "userOpinion";

	/** 10根据订单号查订单信息 **/
	public static final String Action_shoppingGetOrderByOrderNum = "/ShoppingCartWebService.asmx/GetOrderByOrderNum";
	/**
	 * Shares "OrderNum" with Key_productconfing, used by the order-update action.
	 */
	public static final String Key_shoppingGetOrderByOrderNum = "OrderNum";

    /** 11获取支付方式与支付金额 **/
    public static final String Action_shoppingGetPayType = "/ShoppingCartWebService.asmx/GetPayType";
    /**
     * Has no Key_ constant of its own; the next key belongs to Action_shoppingGetpaymoney.
     */
    public static final String Action_shoppingGetpaymoney = "/ShoppingCartWebService.asmx/Getpaymoney";
    /**
     * Same value as Key_shoppingGetOrderByCreateTime, "orderCreateTime".
     */
    public static final String Key_shoppingGetpaymoney = "orderCreateTime";

	/** 12 根据订单号修改订单 **/
	public static final String Action_productconfing = "/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum";
	public static final String Key_productconfing = "OrderNum";

	/** 13根据时间查订单 **/
	public static final String Action_shoppingGetOrderByCreateTime = "/ShoppingCartWebService.asmx/GetOrderByCreateTime";
	public static final String Key_shoppingGetOrderByCreateTime = "orderCreateTime";

	// ------------------Shopping-----------------------------

	/** 0 添加商品到购物车 **/
	public static final String Action_shoppingAddShoppingCart = "/ShoppingCartWebService.asmx/AddShoppingCart";
	public static final String Key_shoppingAddShoppingCart = "addShopping";

	/** 1订单编辑修改更改订单信息 **/
	public static final String Action_shoppingEditOrderInformation = "/ShoppingCartWebService.asmx/AddOrderInformation";
	/**
	 * "addorder" is also the value of Key_shoppingUsedCoupon, Key_concelShoppingUsedCoupon and
	 * Key_ShoppingUserCoupon. That makes four keys with one name across order editing and coupon
	 * operations.
	 */
	public static final String Key_shoppingEditOrderInformation = "addorder";

	/** 2根据登录用户名读取购物车商品信息列表 **/
	public static final String Action_shoppingShoppingCartListByUserAccount = "/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount";
	public static final String Key_shoppingShoppingCartListByUserAccount = "userAccount";

	/** 3根据购物车主键ID修改购物车中商品数量 **/
	public static final String Action_shoppingUpdateShoppingCartProductAmountById = "/ShoppingCartWebService.asmx/UpdateShoppingCartAmountById";
	public static final String Key_shoppingUpdateShoppingCartProductAmountById = "updateAmount";

	/** 4根据购物车主键ID删除商品 **/
	public static final String Action_shoppingDeleteShoppingCartProduct = "/ShoppingCartWebService.asmx/DeleteShoppingCart";
	public static final String Key_shoppingDeleteShoppingCartProduct = "shoppingId";

	/** 5登录成功后读取本地缓存购物车列表插入数据库购物车表中 **/
	public static final String Action_shoppingShoppingCartListByUserAccountOnLogin = "/ShoppingCartWebService.asmx/AddShoppingCartByUserAccount";
	/**
	 * Pairs with the call that copies a locally cached cart into the server cart after login.
	 */
	public static final String Key_shoppingShoppingCartListByUserAccountOnLogin = "userShoppingCartList";

	/** 6点击订单按钮添加商品至订单详情表 **/
	public static final String Action_shoppingAddOrderInformation = "/ShoppingCartWebService.asmx/AddOrderDetail";
	public static final String Key_shoppingAddOrderInformation = "addorderdetail";

	/** 7根据优惠券编号查询出用户优惠券实体,进行使用 **/
	public static final String Action_shoppingUsedCoupon = "/ShoppingCartWebService.asmx/CheckUseCoupon";
	public static final String Key_shoppingUsedCoupon = "addorder";

    /** (9取消)根据优惠券编号查询出用户优惠券实体,进行使用 **/
    public static final String Action_concelShoppingUsedCoupon = "/ShoppingCartWebService.asmx/CancelCheckUseCoupon";
    public static final String Key_concelShoppingUsedCoupon = "addorder";
    /** 8根据用户账号读取优惠券列表 **/
    public static final String Action_ShoppingUserCoupon = "/ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO";
    public static final String Key_ShoppingUserCoupon = "addorder";
	// ------------------CashAccount-----------------------------

	/**
	 * 根据用户名读取帐户现金账户信息
	 */
	public static final String Action_cashAccount = "/UserWebService.asmx/SelectUserCashAccount";
    /**
     * Key_cashAccount, Key_selectMemberInfo and Key_userIntegralDetails all hold
     * "selectMemberInfo". The cash-account and points-detail calls therefore send the same field
     * name.
     */
    public static final String Key_cashAccount = "selectMemberInfo";
    public static final String Key_selectMemberInfo = "selectMemberInfo";

    /**
     * 获取关于余额充值的支付方式
     */
    public static final String Action_cashGetPayType = "/UserWebService.asmx/PayTypeCurrentaccount";

    /**
     * 获去go支付信息
     */
    public static final String Action_cashGetGoPay = "/UserWebService.asmx/AddUserCashAccountRechargeOrder";
    public static final String Key_cashGetGoPay = "userInfo";

	// ------------------get/post区域-----------------------------

	// -----------------以下是商品界面所需的数据请求的key;[没用顺序排列]------------------------

	/** 0根据筛选条件读取商品列表 **/
	public static final String Action_proudctList = "/ProudctWebService.asmx/GetProductList";
	public static final String Key_proudctList = "conditions";

	/** 1根据商品id读取商品的信息与图片 **/
	public static final String Action_proudctInfoById = "/ProudctWebService.asmx/GetProductById";
	/**
	 * "productId" is shared by Key_proudctInfoById, Key_proudctCommentList and
	 * Key_proudctCommentByProId.
	 */
	public static final String Key_proudctInfoById = "productId";

	/** 2获取商品分类列表 **/
	public static final String Action_proudctCategroyList = "/ProudctCategroyWebService.asmx/GetProudctCategroyList";

	/** 3根据商品ID获取商品评论列表 **/
	public static final String Action_proudctCommentList = "/ProudctWebService.asmx/GetProductCommentList";
	public static final String Key_proudctCommentList = "productId";

    /** 4添加商品评论 **/
    public static final String Action_proudctAddCommentByProId = "/ProudctWebService.asmx/AddProductComment";
    public static final String Key_proudctAddCommentByProId = "addproComment";

    /** 5根据商品ID获取商品评论信息列表 **/
    public static final String Action_proudctCommentByProId = "/ProudctWebService.asmx/GetProCommentByProId";
    public static final String Key_proudctCommentByProId = "productId";

    /** 6根据登录用户名获取用户商品评价列表 **/
    public static final String Action_useProductCommentByusername = "/ProudctWebService.asmx/GetProductCommentByusername";
    public static final String Key_userProductCommentByusername = "productcomment";

    /**
     * 7添加关注
     */
    public static final String Action_productAddUserAttention = "/UserWebService.asmx/AddUserAttention";
    public static final String Key_productAddUserAttention = "userInfo";

    /**
     * 8获取未评价商品
     */
    public static final String Action_userGetUserNoCommentList = "/UserWebService.asmx/GetUserNoCommentList";
    /**
     * Same value as Key_Data, "data".
     */
    public static final String Key_userGetUserNoCommentList = "data";
//商品规格
    public static final String Action_proudctInfoByByproidandSpec = "/ProudctWebService.asmx/GetProductByproidandSpec";
    public static final String Key_proudctInfoByByproidandSpec = "ProIdandSpec";

    /**
     * 根据用户名获取关注列表
     */
    public static final String Action_userGetUserAttentionByUsername = "/UserWebService.asmx/GetUserAttentionByuserName";
    public static final String Key_userGetUserAttentionByUsername = "userInfo";

    /**
     * 获取当日白酒价格
     */
    public static final String Action_TodayliquorPriceList = "/ProudctWebService.asmx/TodayliquorPriceList";

	// ***用户区域；类别1***
	/**
	 * 检查登陆
	 */
	public static final String Action_userLogin = "/UserWebService.asmx/CheckLogin";
	/**
	 * Login, registration and code checking all use the "userInfo" name as well.
	 */
	public static final String Key_userLogin = "userInfo";

	/**
	 * 检查注册
	 */
	public static final String Action_userReg = "/UserWebService.asmx/CheckRegister";
	public static final String Key_userReg = "userInfo";

	/**
	 * 验证码
	 */
	public static final String Action_userYanzhengCode = "/UserWebService.asmx/YanzhengCode";
	public static final String Key_userYanzhengCode = "userInfo";

	/**
	 * 1添加用户地址
	 *
	 */
	public static final String Action_userInserAddress = "/UserWebService.asmx/InserAddressById";
	/**
	 * Each address operation uses its own distinct name (inseradres, updateadresbyid, addressId,
	 * addressDefault and so on), so these keys are not interchangeable.
	 */
	public static final String Key_userInserAddress = "inseradres";

	/**
	 * 2根据用户ID修改指定列表
	 */
	public static final String Action_userUpdateAddressById = "/UserWebService.asmx/UpdateAddressById";
	public static final String Key_userUpdateAddressById = "updateadresbyid";

	/**
	 * 3 根据用户ID删除地址
	 */
	public static final String Action_userDeleteAddressById = "/UserWebService.asmx/DeleteAddressById";
	public static final String Key_userDeleteAddressById = "addressId";

	/**
	 * 4 设置默认地址
	 *
	 */
	public static final String Action_GetAddressIsDefault = "/UserWebService.asmx/SetAddressDefault";
	public static final String Key_GetAddressIsDefault = "addressDefault";

	/**
	 * 5 获取区域信息
	 */
	public static final String Action_GetAreaInfo = "/AreaInfoWebService.asmx/GetAreaInfo";

	/**
	 * 6显示地址列表；根据用户ID
	 */
	public static final String Action_userAddresslistByUsername = "/UserWebService.asmx/GetAddresslistByUsername";
	public static final String Key_userAddresslistByUsername = "addressbyuserid";

	/**
	 * 7显示地址列表根据ID
	 */
	public static final String Action_userAddressById = "/UserWebService.asmx/GetAddressById";
	public static final String Key_userAddressById = "addressbyid";

	/**
	 * 8根据用户名获取优惠券列表
	 */
	public static final String Action_userSelectCouponItem = "/UserWebService.asmx/SelectCouponItem";
	/**
	 * "couponItem" is shared by the coupon list, the points-for-coupon exchange and the points
	 * lookup for that exchange.
	 */
	public static final String Key_userSelectCouponItem = "couponItem";

	/**
	 * 9删除关注
	 */
	public static final String Action_userDeleteUserAttentionById = "/UserWebService.asmx/DeleteUserAttentionById";
	public static final String Key_userDeleteUserAttentionById = "userAttention";

	// *********查询APP版本****************
	public static final String Action_selectAppVersionInfo = "/UserWebService.asmx/SelectAppVersionInfo";

	/**
	 * 10兑换优惠券 需要用户名 优惠券样式选择 优惠选择
	 */
	public static final String Action_userCouponBychangPoint = "/UserWebService.asmx/CouponBychangPoint";
	public static final String Key_userCouponBychangPoint = "couponItem";

	/**
	 * 11获取积分兑换优惠券的积分
	 */
	public static final String Action_userPointsforCpupons = "/UserWebService.asmx/SelectCouponCanPointChange";
	public static final String Key_userPointsforCpupons = "couponItem";

	/**
	 * 12获取积分明细
	 */
	public static final String Action_userIntegralDetails = "/UserWebService.asmx/SelectMemberInfoCredit";
	public static final String Key_userIntegralDetails = "selectMemberInfo";

    /**
     * 13获取账户现金详情
     */
    public static final String Action_userCashAccountByUsername = "/UserWebService.asmx/UserInfoUserCashAccountByUsername";
    /**
     * Another "UserName" key, matching Key_UserName.
     */
    public static final String Key_userCashAccountByUsername = "UserName";

    /**
     * 14查询关于app信息
     */
    public static final String Action_userSelectAppAbout = "/UserWebService.asmx/SelectAppAbout";

    /**
     * 15获取用户积分、现金与真实姓名
     */
    public static final String Action_userUserInfoPointTotalCashrealName = "/UserWebService.asmx/UserInfoPointTotalCashrealName";
    /**
     * Third key with the value "UserName"; the account-detail and points/cash/real-name calls
     * share the field name.
     */
    public static final String Key_userUserInfoPointTotalCashrealName = "UserName";

	/** string类别 **/
	public static final String Key_str = "str";

	/**
	 * 添加用户银行账户
     */
	public static final String Action_AddUserAccountBank = "/UserWebService.asmx/AddUserAccountBank";
	
	
	
	
}
