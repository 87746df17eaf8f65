package com.network.api;

import android.content.Context;

import java.io.File;

/**
 * 网络请求基类，把请求交给 AsyncHttpController（在新线程中执行）
 */
public abstract class NetworkBase {

	protected Context mContext;

	public NetworkBase(Context mContext) {
		this.mContext = mContext;
	}

	/** 表单请求，httpMethod 为 "POST" 或 "GET" */
	protected void request(String url, HttpParameters params, String httpMethod, RequestListener listener) {
		AsyncHttpController.request(mContext, url, params, httpMethod, listener);
	}

	/** 以字符串（JSON）为请求体的请求 */
	protected void request4Str(String url, String json, String httpMethod, RequestListener listener) {
		AsyncHttpController.request4Str(mContext, url, json, httpMethod, listener);
	}

	/** 上传一个文件 */
	protected void postFile(String url, File file, RequestListener listener) {
		AsyncHttpController.uploadFile(mContext, url, file, listener);
	}

	/** 下载文件到 MyConstant.FILE_BIN_DIR/fileName */
	protected void downLoadFile(String url, String fileName, RequestListener listener) {
		AsyncHttpController.downLoadFile(url, listener, fileName);
	}
}
