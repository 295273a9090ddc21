package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;

/**
 * 修改登录密码
 */
public class ChangePwdResponse extends BaseResponse {
	
}
