/*
 * Sends a text message through an HTTP form gateway and reports the outcome only in the log.
 * sendMsg stamps the current time and signs it with an MD5 of server code, password and timestamp,
 * then hands the parameters to postForm. It reads the gateway reply as either an XML document or a
 * bare status code, and getResult turns any non-zero code into a readable reason. Nothing is
 * returned or rethrown to the caller, so network, HTTP and parse failures all end as log entries.
 */
package com.garralin.rescenter.resauth.utils;

import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.rescenter.base.config.SMSConfig;
import com.garralin.rescenter.resgateway.util.MD5Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 发送短信接口
 */
@Component
public class SMSUtils{
	
	/**
	 * Supplies the gateway URL, server code and password, and is read afresh on every send.
	 */
	@Autowired
	private SMSConfig smsConfig;
	
	private final Logger logger= LoggerFactory.getLogger(SMSUtils.class);
	
	/**
	 * 发送短信
	 * @param phones 手机号
	 * @param msg 短信内容
	 */
	public void sendMsg(String phones,String msg) {
		
		/* 产生时间戳 */
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
		// The 14-digit year-to-second string is both signed and sent, so the signature and the
		// time field must come from this single value.
		String time=format.format(new Date());
		
		/* 约定规则串接密钥数字签名 */
		String sign=MD5Utils.getMD5(smsConfig.getServercode()+smsConfig.getPwd()+time);
				
		/* 构建params */
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("method", "masssend");
		params.put("servercode",smsConfig.getServercode());
		params.put("time", time);
		params.put("sign", sign);
		params.put("srcnum", "3246");
		params.put("desttype", "0");
		// The phone string is forwarded unchanged, so any multi-number separator format is up to
		// the caller and the gateway.
		params.put("dests",phones);
		params.put("message",msg);
		
		/* 日志中不输出签名 */
		Map<String, String> logParams = new HashMap<String, String>(params);
		// Removing the key from the copy keeps the signature in the request but out of the log;
		// the password itself never enters params.
		logParams.remove("sign");
		logger.info("短信参数：" + logParams.toString());
		
		try {
			 String result = postForm(smsConfig.getMsgUrl(), params);
			 
			 logger.info("短信结果："+result);
			 
			 /* 返回结果可能是xml格式或纯数字状态码 */
			 int code = 0;
			 // An XML reply such as <usp><result>3311</result></usp> becomes JSON and yields 3311.
			 // Any other body must be exactly an integer, such as "0"; anything else throws and
			 // lands in the catch below.
			 if(result.contains("<usp>")) {
				 JSONObject json=XML.toJSONObject(result);
				 code=json.getJSONObject("usp").getInt("result");
			 }else {
				 code = Integer.parseInt(result);
			 }
			
			// Zero means success; any other value is translated by getResult, for example 3305 to
			// the illegal-content message.
			if(code!=0) {
				logger.error("短信发送失败："+getResult(code));
			}else {
				logger.info("短信发送成功");
			}
			
		}catch (Exception e) {
			// This catch also receives the BusinessException that postForm throws for a non-200
			// status, so no failure reaches the caller.
			logger.error("短信发送失败：",e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a gateway status code to its Chinese description; a code not listed falls to default,
	 * so 4000 gives "未知异常:4000".
	 */
	private String getResult(int code) {
		String result="";
		switch (code) {
		case 0:
			result="成功";
			break;
		case 3300:
			result="业务代码非法，为空或长度超出或找不到该业务代码;";
			break;
		case 3301:
			result="签名验证错误";
			break;
		case 3302:
			result="请求服务的IP地址被限制";
			break;
		case 3303:
			result="发送短号非法";
			break;
		case 3304:
			result="目标号非法，为空或长度超出";
			break;
		case 3305:
			result="内容非法，为空或长度超出";
			break;
		case 3306:
			result="时间戳格式错误";
			break;
		case 3307:
			result="用户登录名不存在";
			break;
		case 3308:
			result="用户没有手机绑定";
			break;
		case 3309:
			result="clientip非认证IP,为空或长度超出";
			break;
		case 3310:
			result="原手机号码非法,为空或长度超出";
			break;
		case 3311:
			result="短信剩余发送数量不足";
			break;
		case 3312:
			result="短信服务器错误";
			break;
		case 3313:
			result="业务短信接口被禁用";
			break;
		case 3314:
			result="目标号码类型错误";
			break;
		case 3399:
			result="异常";
			break;
		default:
			result="未知异常:"+code;
		}
		return result;
	}
	
	/**
	 * Encodes every map entry as a UTF-8 url-encoded form field and returns the body on HTTP 200.
	 * Any other status throws BusinessException with the response body as its message.
	 */
	private String postForm(String url, Map<String, String> map) throws Exception {
		
		HttpPost request = new HttpPost(url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		
		// HashMap iteration order decides field order, so the form fields are not sent in
		// insertion order.
		for (String key : map.keySet()) {
			params.add(new BasicNameValuePair(key, map.get(key)));
		}
		HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
		request.setEntity(entity);

		// A new default client is built for every call.
		CloseableHttpClient client = HttpClients.createDefault();
		HttpResponse response = client.execute(request);

		String result = null;
		// Only exactly 200 counts as success; a 201 or 204 takes the throwing branch.
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity he = response.getEntity();
			result = EntityUtils.toString(he, "UTF-8");
		} else {
			HttpEntity he = response.getEntity();

			result = EntityUtils.toString(he, "UTF-8");
			throw new BusinessException(result);
		}
		return result;
	}
}
