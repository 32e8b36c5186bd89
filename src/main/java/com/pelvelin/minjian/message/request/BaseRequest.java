package com.pelvelin.minjian.message.request;

/**
 * 网络请求基类
 */
public class BaseRequest {
}
