/*
 * One shared instance holds the listener. uploadFile copies that listener at call time and checks
 * the file on a new thread, then toUploadFile writes the body: one text part per param entry, the
 * file part, the bytes in 8 KB chunks and the closing boundary. The answer is parsed as JSON with
 * Utils.parseJsonStr. The file check and the request both report through onUploadDone. requestTime
 * is one static shared by all uploads.
 */
package com.project.doctor.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file with text fields as a multipart/form-data POST. The upload runs on a new
 * thread, and the listener is called on that thread.
 */
public class UploadUtil {
	/**
	 * Codes passed to onUploadDone: 3 covers any failure of the request, the HTTP status or the
	 * answer.
	 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final String TAG = "UploadUtil";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static final UploadUtil uploadUtil = new UploadUtil();
	/**
	 * Whole seconds, truncated. It is written on the upload thread and read through
	 * getRequestTime.
	 */
	private static int requestTime = 0;

	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static UploadUtil getInstance() {
		return uploadUtil;
	}

	public void setOnUploadProcessListener(
			OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/** Seconds the last upload took. */
	public static int getRequestTime() {
		return requestTime;
	}

	/**
	 * POSTs param as text parts and the file at filePath as part fileKey to requestURL, on a
	 * new thread; ends with onUploadDone (UPLOAD_SUCCESS_CODE and the answer's msg when the
	 * answer is HTTP 200 with status "1").
	 */
	public void uploadFile(final String filePath, final String fileKey,
			final String requestURL, final Map<String, String> param) {
		// Captured now, so a later setOnUploadProcessListener does not redirect this upload.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(filePath);
				// A missing path or a directory ends here with code 2 and no request, and the time
				// reads 0.
				if (!file.isFile()) {
					requestTime = 0;
					listener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
					return;
				}
				toUploadFile(listener, file, fileKey, requestURL, param);
			}
		}).start();
	}

	private void toUploadFile(OnUploadProcessListener listener, File file,
			String fileKey, String requestURL, Map<String, String> param) {
		String boundary = UUID.randomUUID().toString();
		long requestStart = System.currentTimeMillis();
		HttpURLConnection conn = null;
		// Starts as the failure code. Only an HTTP 200 answer with status "1" changes it to
		// success.
		int code = UPLOAD_SERVER_ERROR_CODE;
		String message;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> entry : param.entrySet()) {
				dos.write((PREFIX + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END
						+ LINE_END + entry.getValue() + LINE_END).getBytes("UTF-8"));
			}
			dos.write((PREFIX + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + fileKey
					+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END)
					.getBytes("UTF-8"));

			listener.initUpload((int) file.length());
			InputStream is = new FileInputStream(file);
			try {
				byte[] bytes = new byte[8192];
				int len;
				int curLen = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
					curLen += len;
					listener.onUploadProcess(curLen);
				}
			} finally {
				is.close();
			}
			// The CRLF ends the file bytes, and --boundary-- closes the body.
			dos.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END)
					.getBytes("UTF-8"));
			dos.flush();
			dos.close();

			int res = conn.getResponseCode();
			// Measured from before connecting and truncated, so 2.9 s records 2.
			requestTime = (int) ((System.currentTimeMillis() - requestStart) / 1000);
			if (res != HttpURLConnection.HTTP_OK) {
				message = "上传失败：code=" + res;
			} else {
				String result = readAll(conn.getInputStream());
				Log.e(TAG, "result : " + result);
				Map<String, Object> map = Utils.parseJsonStr(result);
				// A missing msg or status key makes toString throw here, which the catch turns
				// into code 3.
				message = map.get("msg").toString();
				if (map.get("status").toString().equals("1")) {
					code = UPLOAD_SUCCESS_CODE;
				}
			}
		} catch (Exception e) {
			// Any exception, from connecting to parsing, is reported with code 3 and its message.
			requestTime = (int) ((System.currentTimeMillis() - requestStart) / 1000);
			message = "上传失败：error=" + e.getMessage();
		} finally {
			// Disconnect runs on success and failure alike, and the listener is called only after
			// it.
			if (conn != null) {
				conn.disconnect();
			}
		}
		listener.onUploadDone(code, message);
	}

	private static String readAll(InputStream input) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			input.close();
		}
		// The bytes are collected first and decoded once as UTF-8, so a multibyte character split
		// across reads stays whole.
		return out.toString("UTF-8");
	}

	public interface OnUploadProcessListener {
		/** The upload ended: UPLOAD_SUCCESS_CODE, or another code with why. */
		void onUploadDone(int responseCode, String message);

		/** Bytes of the file sent so far. */
		void onUploadProcess(int uploadSize);

		/** The file's size, before it is sent. */
		void initUpload(int fileSize);
	}
}
