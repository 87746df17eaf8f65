/*
 * Runs each HTTP call on a newly started Thread and reports through RequestListener, so every
 * callback fires on that worker thread and never on the caller's thread. The request methods first
 * ask NetworkStateManager and, when offline, call onError with a fixed message without any
 * traffic; otherwise HttpController does the I/O. downLoadFile does its own I/O with
 * HttpURLConnection and signals its outcome with the strings 401, 200 and 404.
 */
package com.network.api;

import android.content.Context;
import android.util.Log;

import com.prirefen.fitnesschair.Globle.MyConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncHttpController {
	/**
	 * Asynchronous request url, and return the response to the caller in the
	 * callback.
	 * 
	 * @param mContext
	 *            The android context
	 * @param url
	 *            The URL that will be request.
	 * @param params
	 *            The parameters for the request.
	 * @param httpMethod
	 *            "POST" or "GET"
	 * @param listener
	 *            request listener.
	 * 
	 */
	public static void request(final Context mContext, final String url, final HttpParameters params,
			final String httpMethod, final RequestListener listener) {
		// Only HttpException is turned into onException; any other exception thrown in run ends
		// the thread without calling the listener.
		new Thread() {
			public void run() {
				if (NetworkStateManager.isNetworkAvailable(mContext)) {
					try {
						String respone = HttpController.requestUrl(url, httpMethod, params);
						Log.d("show response", respone);
						listener.onComplete(respone);
					} catch (HttpException e) {
						listener.onException(e);
					}
				} else {
					listener.onError("网络错误");
				}

			};
		}.start();
	}

	/**
	 * Asynchronous request url, and return the response to the caller in the
	 * callback.
	 * 
	 * @param mContext
	 *            The android context
	 * @param urlStr
	 *            The URL that will be request.
	 * @param json
	 *            The request body as a string.
	 * @param httpMethod
	 *            "POST" or "GET"
	 * @param listener
	 *            request listener.
	 * 
	 */
	public static void request4Str(final Context mContext, final String urlStr, final String json,
			final String httpMethod, final RequestListener listener) {
		new Thread() {
			public void run() {
				if (NetworkStateManager.isNetworkAvailable(mContext)) {
					try {
						String respone = HttpController.requestString(urlStr, json, httpMethod);
						listener.onComplete(respone);
					} catch (HttpException e) {
						e.printStackTrace();
						listener.onException(e);
					}
				} else {
					listener.onError("网络错误");
				}

			};
		}.start();
	}

	/**
	 * Saves urlStr to MyConstant.FILE_BIN_DIR/fileName. If the file already exists, it calls
	 * onComplete("401") and writes nothing; a full copy calls onComplete("200"); any failure calls
	 * onError("404").
	 */
	public static void downLoadFile(final String urlStr, final RequestListener requestListener,final String fileName) {
		new Thread() {
			public void run() {
				URL url = null;
				HttpURLConnection conn = null;
				OutputStream out = null;
				File file = null;
				boolean whole = false; // the file holds the whole download, now or from before
				
				try {
					url = new URL(urlStr);
					conn = (HttpURLConnection) url.openConnection();
					String fileURL = MyConstant.FILE_BIN_DIR+"/"+fileName;
					file = new File(fileURL);
					// The stream is requested before the existence check, so a failure here leaves
					// out null and whole false.
					InputStream is = conn.getInputStream();
					if (file.exists()) {
						whole = true;
						requestListener.onComplete("401");
						return;
					}

					file.createNewFile();
					out = new FileOutputStream(file);

					// Copies in 128-byte chunks until read returns -1; whole becomes true only
					// after the final flush.
					byte[] buf = new byte[128];
					int len = 0;
					while ((len = is.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.flush();
					whole = true;
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
					// An existing file (out null, whole true) skips this block. On success (out
					// set, whole true), the stream is closed and 200 is reported. If the copy
					// broke, the IOException is thrown on purpose so the catch reports 404. If out
					// was never opened, out.close() itself throws NullPointerException and lands
					// in the same catch.
					if (out != null || !whole) { // a file already there has had its one answer, "401"
						try {
							out.close();
							if (!whole)
								throw new IOException("download of " + urlStr + " broken off");
							requestListener.onComplete("200");
						} catch (Exception e) {
							// Deletes only a file this call created and opened, so the partial
							// copy is removed.
							if (out != null)
								file.delete();
							requestListener.onError("404");
							
							e.printStackTrace();
						}
					}
				}

			};
		}.start();

	}
	
	
	/**
     * 功能: 带文件上传的请求
     * 
     * @param mContext
     *            上下文
     * @param url
     *            请求地址
     * @param file
     *            上传的文件
     * @param listener
     *            接口回调
     */
    public static void uploadFile(final Context mContext, final String url,
            final File file, final RequestListener listener) {
        // Unlike request, this catches any Exception from HttpController.uploadFile and reports
        // its toString text through onError, never through onException.
        new Thread() {
            public void run() {
                if (NetworkStateManager.isNetworkAvailable(mContext)) {
                    try {
                        Log.d("file", (file==null)+"");
                        String respone = HttpController
                                .uploadFile(mContext, url, file);
                        listener.onComplete(respone);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError(e.toString());
                    }
                } else {
                    listener.onError("网络错误");
                }

            };;
        }.start();
    }

}
