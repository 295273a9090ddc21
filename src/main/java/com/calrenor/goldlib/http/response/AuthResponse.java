package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;

/**
 * 实名认证的结果
 */
public class AuthResponse extends BaseResponse {
}
