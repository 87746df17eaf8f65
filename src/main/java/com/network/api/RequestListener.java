package com.network.api;

/**
 * 网络请求回调（在请求线程上调用）
 */
public interface RequestListener {

	/** 收到服务器应答（包括 4xx 应答的内容） */
	void onComplete(String response);

	/** 请求未能发出，如无网络 */
	void onError(String message);

	/** 请求过程中的 I/O 错误 */
	void onException(HttpException e);
}
