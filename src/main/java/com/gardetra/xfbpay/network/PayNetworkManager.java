/*
 * Builds, signs and sends the payment server's requests: order creation, order query and refund.
 * Each public method fills a parameter map, adds an MD5 signature over the sorted parameters plus
 * the merchant's pay key, and hands the map to post. post serialises it as XML, sends it to the
 * order endpoint and parses the XML reply into a PayResult. Failures surface as PayException with
 * a numeric code.
 */
package com.gardetra.xfbpay.network;

import android.content.Context;
import android.text.TextUtils;

import com.gardetra.xfbpay.model.PayResult;
import com.gardetra.xfbpay.model.TradeInfo;
import com.gardetra.xfbpay.util.LOG;
import com.gardetra.xfbpay.util.MD5Util;
import com.gardetra.xfbpay.util.XMLUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 和支付相关的网络请求：创建订单、查询订单状态、订单退款。
 */

public final class PayNetworkManager {
  
  /**
   * The server base address can be overridden with the xfbpay.url system property; every request
   * goes to the order entry path under it.
   */
  private static final String TEST_URL = System.getProperty("xfbpay.url", "https://pay-test.example/online");
  private static final String TEST_ORDER_URL = TEST_URL + "/sdkPayEntry.do";
  
  // allow using single instance
  private static PayNetworkManager instance;
  private Context context;
  private PayNetworkManager(Context context){
    this.context = context;
  }

  /**
   * The application context is kept so the singleton does not hold an Activity; later calls return
   * the first instance whatever context they pass.
   */
  public static PayNetworkManager getInstance(Context context) {
      if (instance == null) {
        instance = new PayNetworkManager(context.getApplicationContext()); 
      }
    return instance;
  }
  
  
  private PayResult post(String requestUrl, HashMap<String, String>  requestMap) throws PayException {
      // One exception object is prepared up front and thrown with code 7 when the server gives no
      // reader or an empty body, or code 0 when there is no network.
      PayException e = new PayException();

      LOG.logI("request url : " + requestUrl);
      String xmlRequestBodyString = XMLUtils.HashMap2XMLStr(requestMap);
      HttpResponseReader httpResponseReader = null;
      String responseString = null;
      try {  
          
          // getBytes uses the platform default charset, which is UTF-8 on Android.
          httpResponseReader = HttpRequestSender.post(context, requestUrl, xmlRequestBodyString.getBytes());
          if(null != httpResponseReader) {
              responseString = httpResponseReader.readString();
              
              if (TextUtils.isEmpty(responseString)) {
                  // 服务器无返回内容
                  e.setErrorCode(7);
                  throw e;
              }else {
                  // The second readString returns the cached text, since the first call already
                  // found it non-empty.
                  return XMLUtils.parseResult(httpResponseReader.readString());
              }
          } else {
              // 服务器无返回内容
              e.setErrorCode(7);
              throw e;
          }

      }catch(NetworkUnavailableException ex) {
          // 无网络
          e.setErrorCode(0);
          ex.printStackTrace();
          throw e;
      }

  }
  
  /**
   * 按参数名排序拼接requestMap，附加支付密钥后生成MD5签名
   * @param requestMap 
   * @return
   */
  private static  String sign(SortedMap<String, String> requestMap, String payKey) {
      // Entries come out of the SortedMap in ascending key order, which fixes the signed string;
      // keys sign, key and result and any null or empty value are left out. For example merId=M1,
      // tradeNo=T1, result=R and pay key K give "merId=M1&tradeNo=T1&key=K" before hashing.
      StringBuffer signBuffer = new StringBuffer();
      Set<Entry<String, String>> entrySet = requestMap.entrySet();
      Iterator<Entry<String, String>> iterator = entrySet.iterator();
      while(iterator.hasNext()) {
          Entry<String, String> entry = iterator.next();
          String key = entry.getKey();
          String value = entry.getValue();
          if((value == null) || ("".equals(value)) || ("sign".equals(key)) || ("key".equals(key)) || ("result".equals(key))){
              continue;
          }
          signBuffer.append(key + "=" + value + "&");
      }
      LOG.logE("排序后:" + signBuffer.toString());
      // With an empty pay key the string keeps its trailing "&" and is hashed that way.
      if(!TextUtils.isEmpty(payKey)) {
          signBuffer.append("key=" + payKey);
      }
      return MD5Util.Encoder(signBuffer.toString(), "UTF-8").toUpperCase();
  }
  /**
   * 通过sign方法生成签名，并用其值更新requestMap的sign参数 
   * @param requestMap
   * @return
   */
  private static HashMap<String, String> addSignature(HashMap<String, String> requestMap, String payKey){
      SortedMap<String, String> sortedMap = new TreeMap<String, String>();
      sortedMap.putAll(requestMap);
      String signature = sign(sortedMap, payKey);
      // The map is changed in place and the same reference is returned, so callers may ignore the
      // return value, as createOrder does.
      requestMap.put("sign", signature);
      return requestMap;
  }


  /**
   * 1.创建订单：向支付服务器请求生成相应支付渠道的订单。
   * 
   * @param tradeInfo
   *            订单信息
   * @return PayResult
   */
  public final PayResult createOrder(TradeInfo tradeInfo) throws PayException {
      // Null trade fields are stored as null and skipped by sign.
      HashMap<String, String> requestMap = new HashMap<String, String>();
      requestMap.put("funName", "createorder");
      requestMap.put("merId", tradeInfo.getMerId());
      requestMap.put("tradeNo", tradeInfo.getTradeNo());
      requestMap.put("subject", tradeInfo.getSubject());
      requestMap.put("body", tradeInfo.getBody());
      requestMap.put("totalfee", tradeInfo.getTotalfee());
      requestMap.put("paymethod", tradeInfo.getPaymethod());
      requestMap.put("orderTiem", tradeInfo.getOrderTiem());
      requestMap.put("userId", tradeInfo.getUserid());
      requestMap.put("notifyUrl", tradeInfo.getNotifyUrl());
      requestMap.put("returnUrl", tradeInfo.getReturnUrl());
      addSignature(requestMap, tradeInfo.getPaykey());
      // 向服务器发起请求
      return post(TEST_ORDER_URL, requestMap);
  }


  /**
   * 2.查询订单状态
   * 
   * @param tradeNo
   *            订单号
   * @param merId
   *            商家编号
   * @param paymethod
   *            支付渠道
   * @return PayResult
   */
  public final PayResult queryOrder(String tradeNo, String merId, String paymethod, String payKey, String result) throws PayException {
      HashMap<String, String> requestMap = new HashMap<String, String>();
      requestMap.put("merId", merId);
      requestMap.put("tradeNo", tradeNo);
      requestMap.put("funName", "queryorder");
      requestMap.put("paymethod", paymethod);
      // result is sent to the server but excluded from the signature.
      requestMap.put("result", result);
      addSignature(requestMap, payKey);
      // 向服务器发起请求
      return post(TEST_ORDER_URL, requestMap);
  }
  
  /**
   * 3.订单退款
   * 
   * @param merId
   * @param tradeNo
   * @param paymethod ali　zfbapp
   * @param refundAmount
   * @param payKey
   * @return
   */
  public PayResult refund(String merId, String tradeNo, String paymethod, String refundAmount, String payKey) throws PayException {
      HashMap<String, String> requestMap = new HashMap<String, String>();
      requestMap.put("merId", merId);
      requestMap.put("tradeNo", tradeNo);
      requestMap.put("funName", "refund");
      requestMap.put("paymethod", paymethod);
      requestMap.put("refundAmount", refundAmount);
      addSignature(requestMap, payKey);
      // 向服务器发起请求
      return post(TEST_ORDER_URL, requestMap);
  }

}
