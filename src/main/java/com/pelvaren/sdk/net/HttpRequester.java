/*
 * Sends one HTTP request per call through HttpURLConnection and packs the outcome into an
 * HttpResult. send picks GET when the RequestBody has no parts and POST otherwise. Both paths open
 * the connection through createConnection and buildConnection. POST writes its body with
 * writeBody, and processResponse then reads the status and the body or error text and disconnects.
 * Instance fields carry state between calls: send sets requestBody and boundary before
 * createConnection and writeBody read them, timeouts are loaded once on first use, and
 * lastModified may be refilled from a preference cache.
 */
package com.pelvaren.sdk.net;

import android.os.Build;
import android.text.TextUtils;

import com.pelvaren.sdk.api.tools.FileTools;
import com.pelvaren.sdk.config.TimeoutConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Http请求工具类.
 */
public final class HttpRequester {

	/**
	 * Set by the first loadTimeouts call, so TimeoutConfig is read only once per instance; whether
	 * that first request is a GET or a POST decides the timeouts used by later requests of both
	 * kinds.
	 */
	boolean configLoaded = false;
	/**
	 * Milliseconds, as passed to setConnectTimeout; these defaults apply only until loadTimeouts
	 * replaces them.
	 */
	int connectTimeout = 15000;
	int readTimeout = 15000;
	/**
	 * When false, processResponse records only whether the status is 200 and reads neither the
	 * error stream nor the response body.
	 */
	public boolean readErrorStream = true;
	/**
	 * When true, a successful body has "<br/>", "<br />", CRLF and LF removed before it is stored
	 * in the result.
	 */
	public boolean stripBreaks = true;
	public boolean acceptGzip = true;
	/**
	 * When true, createConnection doubles the connect timeout and multiplies the read timeout by
	 * eight, so 15000 ms becomes 30000 and 120000.
	 */
	private boolean doubleTimeouts = false;
	/**
	 * Value 1 turns on Last-Modified caching. createConnection loads a stored value for
	 * If-Modified-Since, and processResponse saves the response header. Both use the hash of the
	 * URL's path and query as the key.
	 */
	public int cacheMode = 0;
	/**
	 * Sent as If-Modified-Since when non-empty; in cache mode 1, createConnection overwrites it on
	 * every connection.
	 */
	public String lastModified = null;
	public String authorization = null;
	/**
	 * Set by send before the connection is built and read by writeBody; it is cleared only after a
	 * POST finishes without an exception.
	 */
	RequestBody requestBody = null;
	// 当前发送数据的分隔标记
	String boundary = "";
	// HTTP通用行结束符
	String lineEnd = "\r\n";

	/**
	 * 处理网络请求结果内容
	 */
	private int processResponse(final HttpResult result, final Object connection) {
		// Stays -1 on every early exit and exception path; the status reported to callers is the
		// one in result.httpCode.
		int httpCode = -1;
		// 710 means there is no connection or no active network. success keeps its prior value,
		// which is false from the HttpResult constructor.
		if (connection == null || !NetworkUtils.isNetworkAvailable()) {
			// 连接为空或网络不可用
			result.httpCode = 710;
			return httpCode;
		}
		// A String here is an exception message passed by handleException instead of a connection,
		// and it becomes the error text.
		if (connection.getClass() == String.class) {
			result.success = false;
			result.errorMessage = connection.toString();
			return httpCode;
		}
		HttpURLConnection uc = null;
		InputStream is = null;
		try {
			uc = (HttpURLConnection) connection;
			httpCode = uc.getResponseCode();
			result.httpCode = httpCode;
			// Status-only mode: nothing is read from the connection beyond the response code.
			if (!this.readErrorStream) {
				if (httpCode == HttpURLConnection.HTTP_OK) {
					result.httpCode = HttpURLConnection.HTTP_OK;
					result.success = true;
				} else {
					result.success = false;
				}
				return httpCode;
			}
			result.success = false;
			is = uc.getErrorStream();
			// An error stream or any status other than 200 counts as failure. For example, a 404
			// without an error stream yields "Http Error Code is :404". A 200 that still has an
			// error stream takes this path too.
			if (is != null || httpCode != HttpURLConnection.HTTP_OK) {
				if (is == null) {
					result.errorMessage = "Http Error Code is :" + result.httpCode;
				} else {
					result.errorMessage = FileTools.readFileToString(is);
					try {
						is.close();
						is = null;
					} catch (IOException e) {
					}
				}
				return httpCode;
			}
			is = openStream(uc);
			// openStream unwraps gzip or deflate bodies, so the text read below is already
			// decoded.
			if (is == null) {
				result.success = false;
				result.errorMessage = "Request Entity is empty!";
				return httpCode;
			}
			// Only a 200 without an error stream reaches this point, so the code is restated
			// rather than re-read.
			result.httpCode = HttpURLConnection.HTTP_OK;
			result.body = FileTools.readFileToString(is);
			if (result.body != null && this.stripBreaks) {
				String body = result.body;
				if (body.indexOf("<br/>") >= 0) {
					body = body.replaceAll("<br/>", "");
				}
				if (body.indexOf("<br />") >= 0) {
					body = body.replaceAll("<br />", "");
				}
				body = body.replace("\r\n", "");
				body = body.replace("\n", "");
				result.body = body;
			}
			result.lastModified = getLastModified(uc);
			// The saved key is the decimal hashCode of getFile(), which is the path plus query,
			// and it matches the key createConnection reads.
			if (this.cacheMode == 1) {
				result.url = uc.getURL();
				if (result.url != null) {
					HttpUtils.putString("ULink_net_cache", String.valueOf(result.url.getFile().hashCode()),
							result.lastModified);
				}
			}
			try {
				is.close();
				is = null;
			} catch (IOException e) {
			}
			// Success is set only after the body has been read and stored.
			result.success = true;
			return httpCode;
		} catch (java.net.UnknownHostException uhe) {
			fillError(uhe, result);
			return -1;
		} catch (Exception e) {
			fillError(e, result);
			return -1;
		} finally {
			// Runs on every path after the cast, including the early returns, so the connection is
			// released whatever the outcome.
			if (uc != null) {
				try {
					uc.disconnect();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * 写入发送的数据内容
	 * 
	 * @param connection
	 *            http连接流
	 * @return 写入的字节数
	 */
	private int writeBody(final OutputStream connection) throws IOException {
		// The stream is always closed, even on error; a failure is thrown to the caller.
		OutputStream os = null;
		// Counts every byte written, including multipart headers, file content and line ends; send
		// does not use the returned total.
		int position = 0;
		try {
			os = connection;
			if (this.requestBody == null) {
				return position;
			}
			// bodyType 1 selects multipart; otherwise parts are form-encoded pairs, or a JSON part
			// is written as it stands.
			boolean mBodyType1 = false;
			if (this.requestBody != null && this.requestBody.bodyType == 1) {
				mBodyType1 = true;
			}
			File file = null;
			StringBuilder m_packet = new StringBuilder();
			final Iterator iterator = this.requestBody.getParts().iterator();
			while (iterator.hasNext()) {
				final RequestPart part = (RequestPart) iterator.next();
				if (part == null) {
					continue;
				}
				// Each multipart part gets the boundary line and its Content-Disposition header
				// inserted at the front after the rest of the part has been built.
				if (mBodyType1) {
					file = null;
					final StringBuilder partPacket = new StringBuilder();
					// A file part's value is a path resolved by FileTools.getFile; when that
					// returns null, the part is skipped entirely.
					if (part.valueType == 1) {
						file = FileTools.getFile(part.value.toString());
						if (file == null) {
							continue;
						}
						partPacket.append("; filename=\"").append(file.getName()).append("\"").append(this.lineEnd);
						partPacket.append("Content-Type: application/octet-stream").append(this.lineEnd)
								.append(this.lineEnd);
					} else {
						partPacket.append(this.lineEnd).append(this.lineEnd);
						partPacket.append(part.value.toString()).append(this.lineEnd);
					}
					partPacket.insert(0, "--" + this.boundary + this.lineEnd
							+ "Content-Disposition: form-data; name=\"" + part.name + "\"");
					// File parts are written to the stream at once, while text parts are buffered
					// in m_packet and written after the loop. As a result, all file parts reach
					// the server before all text parts, whatever their order in the list.
					if (part.valueType == 1) {
						byte[] bs = partPacket.toString().getBytes("UTF-8");
						position += bs.length;
						os.write(bs);
						bs = null;
						byte[] buf = new byte[2048];
						RandomAccessFile dataIs = new RandomAccessFile(file, "r");
						try {
							int i = -1;
							// 只发送文件末尾offset长度的内容
							if (part.offset > 0 && dataIs.length() > part.offset) {
								dataIs.seek(dataIs.length() - part.offset);
							}
							while ((i = dataIs.read(buf, 0, 2048)) > 0) {
								position += i;
								os.write(buf, 0, i);
							}
						} finally {
							dataIs.close();
						}
						dataIs = null;
						bs = this.lineEnd.getBytes();
						position += bs.length;
						os.write(bs);
					} else {
						m_packet.append(partPacket.toString());
					}
					partPacket.setLength(0);
					continue;
				}
				// Form encoding URL-encodes only the value, as UTF-8, and ends every pair with
				// '&'. Parts a=1 and b=2 give "a=1&b=2&", and a null value gives "a=&". Type 1
				// parts are ignored here.
				switch (part.valueType) {
				case 0:
					m_packet.append(part.name).append("=");
					if (part.value != null) {
						m_packet.append(URLEncoder.encode(part.value.toString(), "UTF-8"));
					}
					m_packet.append("&");
					break;
				case 2:
					m_packet.append(part.value);
					break;
				default:
					break;
				}
				// JSON数据只发送第一项
				if (part.valueType == 2) {
					break;
				}
			} // end while

			if (mBodyType1) {
				// The closing "--boundary--" line follows the buffered text parts, which are
				// written together with it below.
				m_packet.append("--").append(this.boundary).append("--").append(this.lineEnd);
			}
			if (m_packet.length() > 0) {
				byte[] bs = m_packet.toString().getBytes("UTF-8");
				position += bs.length;
				os.write(bs);
				bs = null;
				m_packet.setLength(0);
			}
			m_packet = null;
		} finally {
			// Closing here also closes the connection's request stream, so the request is complete
			// once writeBody returns.
			if (os != null) {
				try {
					os.close();
				} catch (final IOException e) {
				}
				os = null;
			}
		}
		return position;
	}

	/**
	 * 获得资源的最后修改时间
	 * 
	 * @return Last-Modified
	 */
	private static String getLastModified(final HttpURLConnection connection) {
		// Null when the header is absent or reading it throws.
		String lastModified = null;
		try {
			lastModified = connection.getHeaderField("Last-Modified");
		} catch (Exception e) {
		}
		return lastModified;
	}

	/**
	 * 创建连接
	 * 
	 * @param url
	 *            连接地址
	 * @param bodyType
	 *            数据类型
	 * @param isPost
	 *            是否POST请求
	 * @return HttpURLConnection
	 */
	private HttpURLConnection createConnection(final String url, final int bodyType, final boolean isPost) {
		HttpURLConnection connection = null;
		// Local copies, so that doubling the timeouts never changes the instance fields.
		int connectionTimeout = this.connectTimeout;
		int readTimeout = this.readTimeout;
		String mPostBoundary = null;
		try {
			if (isPost) {
				// The boundary is passed only for POST, and buildConnection uses it only for
				// bodyType 1.
				mPostBoundary = this.boundary;
			}
			if (this.doubleTimeouts) {
				connectionTimeout *= 2;
				readTimeout = this.readTimeout * 8;
			}
			connection = buildConnection(url, bodyType, isPost, mPostBoundary);
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(readTimeout);
			if (connection == null) {
				return connection;
			}
			if (this.acceptGzip) {
				connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			}
			if (!TextUtils.isEmpty(this.authorization)) {
				connection.setRequestProperty("Authorization", this.authorization);
			}
			// In cache mode the field is replaced on every call; with no stored value it becomes
			// null and no If-Modified-Since header is sent.
			if (this.cacheMode == 1) {
				final URL u = connection.getURL();
				final String cacheKey = String.valueOf(u == null ? 0 : u.getFile().hashCode());
				this.lastModified = u == null ? null
						: HttpUtils.getString("ULink_net_cache", cacheKey, null);
			}
			// Outside cache mode, a lastModified set by the caller is sent on every request made
			// by this instance.
			if (this.lastModified != null && !"".equals(this.lastModified)) {
				connection.setRequestProperty("If-Modified-Since", this.lastModified);
			}
			return connection;
		} catch (final Exception e) {
		}
		// Reached only after an exception. The connection is dropped and null is returned, which
		// processResponse reports as 710.
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (final Exception e) {
			}
			connection = null;
		}
		return connection;
	}

	/**
	 * 创建和配置连接对象
	 * 
	 * @param url
	 *            请求地址
	 * @param bodyType
	 *            请求数据类型
	 * @param isPost
	 *            是否POST请求
	 * @param postBoundary
	 *            POST请求时使用的数据分界标记
	 * @return HttpURLConnection
	 */
	private static HttpURLConnection buildConnection(final String url, final int bodyType, final boolean isPost,
			final String postBoundary) {
		try {
			// Build.VERSION.SDK is the API level as a string. On levels up to 8, keep-alive is
			// switched off through a system property that applies to the whole process.
			final int sdk = Integer.parseInt(Build.VERSION.SDK);
			if (sdk <= 8) {
				System.setProperty("http.keepAlive", "false");
			}
		} catch (final Exception e) {
		}
		HttpURLConnection connection = null;
		try {
			URL serverUrl = null;
			serverUrl = new URL(url);

			if (NetworkUtils.is2G()) {
				// 2G网络经代理网关连接, 原主机通过X-Online-Host传递
				final String req = NetworkUtils.getProxyUrl() + serverUrl.getFile();
				connection = (HttpURLConnection) new URL(req).openConnection();
				connection.setRequestProperty("X-Online-Host", serverUrl.getHost());
				connection.setRequestProperty("Accept", "*/*");
				connection.setRequestProperty("Cache-Control", "no-cache");
			} else {
				connection = (HttpURLConnection) serverUrl.openConnection();
			}
			connection.setDoInput(true);
			connection.setInstanceFollowRedirects(true);
			try {
				connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; OS/" + Build.VERSION.SDK_INT
						+ "; Version/1.0.5; Branchs " + Build.MODEL + ") ");
			} catch (final Exception e) {
			}
			connection.setRequestProperty("Connection", "Close");
			connection.setRequestProperty("Charset", "UTF-8");
			// POST sets Content-Type by bodyType: 0 form, 1 multipart with the boundary, 2 JSON.
			// Any other value sends no Content-Type.
			if (isPost) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				switch (bodyType) {
				case 0:
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					break;
				case 1:
					connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + postBoundary);
					break;
				case 2:
					connection.setRequestProperty("Content-Type", "application/json");
					break;
				default:
					break;
				}
			} else {
				connection.setRequestMethod("GET");
				connection.setUseCaches(true);
			}
		} catch (final Exception e) {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (final Exception e2) {
				}
				connection = null;
			}
		}

		return connection;
	}

	/**
	 * 处理异常信息
	 * 
	 * @param e
	 *            异常对象
	 * @param temp
	 *            结果对象
	 */
	private static void fillError(final Exception e, final HttpResult temp) {
		// Any exception gives 500. Only an exception whose class is exactly SocketTimeoutException
		// gives 504, since subclasses do not match the class equality test.
		temp.httpCode = 500;
		temp.success = false;
		temp.errorMessage = e.getMessage();
		if (e.getClass().equals(SocketTimeoutException.class)) {
			temp.httpCode = 504;
			if (temp.errorMessage == null) {
				temp.errorMessage = "timer out";
			}
		} else if (temp.errorMessage == null) {
			temp.errorMessage = "unknow error";
		}
	}

	/**
	 * 按异常进行处理
	 * 
	 * @param connection
	 *            HttpURLConnection
	 * @param result
	 *            结果对象
	 * @param e
	 *            异常信息
	 */
	private void handleException(final HttpURLConnection connection, final HttpResult result, final Exception e) {
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (final Exception e2) {
			}
		}
		// The exception message takes the place of the connection. A null message instead makes
		// processResponse report 710, and so does a missing network, whatever the message.
		this.processResponse(result, e.getMessage());
	}

	/**
	 * 打开数据链路输入流
	 * 
	 * @param connection
	 *            HttpURLConnection
	 * @return InputStream
	 */
	private static InputStream openStream(final HttpURLConnection connection) throws IOException {
		// Only the exact lowercase values "gzip" and "deflate" are decoded. A failure is thrown to
		// the caller.
		InputStream is = null;
		String contentEncoding = connection.getContentEncoding();
		if (contentEncoding != null && "gzip".equals(contentEncoding)) {
			is = new GZIPInputStream(connection.getInputStream());
		} else if (contentEncoding != null && "deflate".equals(contentEncoding)) {
			is = new InflaterInputStream(connection.getInputStream());
		} else {
			is = connection.getInputStream();
		}
		return is;
	}

	/**
	 * 加载Timeout设置
	 * 
	 * @param isGet
	 *            boolean
	 */
	private void loadTimeouts(final boolean isGet) {
		// The connect and read timeouts both get the same TimeoutConfig value; isGet picks the GET
		// or POST setting.
		final int connTimeout = TimeoutConfig.getTimeout(isGet);
		final int readTimeout = TimeoutConfig.getTimeout(isGet);
		this.connectTimeout = connTimeout;
		this.readTimeout = readTimeout;
		this.configLoaded = true;
	}

	/**
	 * GET请求方式
	 * 
	 * @param url
	 *            String
	 * @return HttpResult
	 */
	private HttpResult doGet(final String url) {
		final HttpResult result = new HttpResult();
		try {
			if (!this.configLoaded) {
				this.loadTimeouts(true);
			}
			HttpURLConnection connection = this.createConnection(url, 0, false);
			// On 2G, getHeaderField sends the request. A WML or WMLC content type triggers one
			// retry on a fresh connection, and the second reply is used whatever its type.
			if (connection != null && NetworkUtils.is2G()) {
				final String cType = connection.getHeaderField("Content-Type");
				if (cType != null
						&& (cType.indexOf("text/vnd.wap.wml") != -1 || cType.indexOf("application/vnd.wap.wmlc") != -1)) {
					connection.disconnect();
					connection = this.createConnection(url, 0, false);
				}
			}
			this.processResponse(result, connection);
		} catch (Exception e) {
			// Catches exceptions raised outside processResponse, which handles its own.
			fillError(e, result);
		}
		return result;
	}

	/**
	 * 发送数据请求
	 * 
	 * @param url
	 *            String
	 * @param params
	 *            RequestBody
	 * @return HttpResult
	 */
	public final HttpResult send(final String url, final RequestBody params) {
		HttpResult result;
		// params must not be null. With zero parts the request is a GET, and params, including its
		// bodyType, is otherwise unused.
		if (params.getPartCount() <= 0) {
			result = doGet(url);
		} else {
			// 数据项大于0则发送POST请求
			this.requestBody = params;
			// Built from the current time in milliseconds, so each POST gets a new boundary before
			// createConnection puts it in the Content-Type header.
			this.boundary = "------" + new Date().getTime();
			if (!this.configLoaded) {
				this.loadTimeouts(false);
			}
			result = new HttpResult();
			HttpURLConnection connection = this.createConnection(url, params.bodyType, true);
			try {
				if (connection != null) {
					// writeBody closes the request stream; the response is read later by
					// processResponse.
					this.writeBody(connection.getOutputStream());
					// Same 2G check as doGet, except that the body is written again on the fresh
					// connection.
					if (NetworkUtils.is2G()) {
						final String cType = connection.getHeaderField("Content-Type");
						if (cType != null && (cType.indexOf("text/vnd.wap.wml") != -1
								|| cType.indexOf("application/vnd.wap.wmlc") != -1)) {
							connection.disconnect();
							connection = this.createConnection(url, params.bodyType, true);
							if (connection != null) {
								this.writeBody(connection.getOutputStream());
							}
						}
					}
				}
				this.processResponse(result, connection);
				this.requestBody = null;
			} catch (java.net.UnknownHostException uhe) {
				this.handleException(connection, result, uhe);
			} catch (final Exception e) {
				this.handleException(connection, result, e);
			}
		}
		return result;
	}

}
