/*
 * Builds one shared, pooled Apache HttpClient on first use and offers static helpers that all go
 * through it. get fetches a URL and returns the body as text. post sends a map as a form and
 * returns the body as text. download streams a video into a ".tmp" file on external storage,
 * resuming with a Range header when a partial file exists, and reports progress through
 * DownLoadTaskCallBack. The proxy, pool and retry settings chosen on the first getHttpClient call
 * are kept for every later request. Each helper aborts its request in finally so the pooled
 * connection is given back.
 */
package com.lanbetro.tv.Carcam.framework.net.http;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 自定义的Http请求客户端，包括获取HttpClient实例、请求Get、请求Post等功能
 */
public class CustomerHttpClient {

    /**
     * Null until the first getHttpClient call, then reused by get, post and download.
     */
    public static DefaultHttpClient customerHttpClient = null;

    public static int iscmwap = -1;
    private static final String TAG = "CustomerHttpClient";
    private static final String CHARSET = "UTF-8";

    /**
     * Size of each read in download, so progress is recomputed at most once per 1024 bytes.
     */
    private static final int BUFFER_SIZE = 1024;

    // Http重试处理控制
    private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
        // 自定义的恢复策略
        @Override
        public boolean retryRequest(IOException exception, int executionCount,
                HttpContext context) {
            // 设置恢复策略，发生异常时最多执行3次
            if (executionCount >= 3) {
                // 如果超过最大重试次数,那么就不要继续了
                return false;
            }
            // This check runs after the count check, so a dropped connection is also retried only
            // while executionCount is below 3.
            if (exception instanceof NoHttpResponseException) {
                // 如果服务器丢掉了连接，那么就重试
                return true;
            }
            if (exception instanceof SSLHandshakeException) {
                // 不要重试SSL握手异常
                return false;
            }
            // Any other IOException is retried only for requests without a body, such as the
            // HttpGet used by get and download; HttpPost carries an entity, so post is not resent
            // this way.
            HttpRequest request = (HttpRequest) context
                    .getAttribute(ExecutionContext.HTTP_REQUEST);
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                // 如果请求被认为是幂等的，那么就重试
                return true;
            }
            return false;
        }
    };

    /**
     * Only static members are used, so no instance is needed.
     */
    private CustomerHttpClient() {
    }

    // 单例创建一个线程安全的Http连接池实例
    public static synchronized HttpClient getHttpClient(Context context) {
        // The method is synchronized, so concurrent first callers build only one client; later
        // calls return it without reading their context.
        if (null == customerHttpClient) {
            // 使用BasicHttpParams来设置HttpClient运行时参数
            HttpParams params = new BasicHttpParams();

            // --------------- 设置连接参数 ---------------
            // 首先判断wifi是否可用,如果可用则不需要从系统中取出proxy
            if (!((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                    .isWifiEnabled()) {
                // With Wi-Fi disabled, the system default proxy is used if one is set; a null host
                // means no proxy route is added.
                String proxyHost = Proxy.getDefaultHost();
                if (null != proxyHost) {
                    HttpHost proxy = new HttpHost(proxyHost, Proxy.getDefaultPort());
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }
            // 设置http协议
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, CHARSET);
            // Asks for 100-continue before sending a request body, which affects post.
            HttpProtocolParams.setUseExpectContinue(params, true);
            String useragent = "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1";
            HttpProtocolParams.setUserAgent(params, useragent);

            // 设置连接池参数
            ConnManagerParams.setTimeout(params, 50 * 1000);
            // Waits up to 50 s for a pooled connection, 30 s to connect and 5 minutes between
            // reads, with at most 30 connections per host and 200 in all.
            HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
            HttpConnectionParams.setSoTimeout(params, 5 * 60 * 1000);
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(30));
            ConnManagerParams.setMaxTotalConnections(params, 200);
            HttpProtocolParams.setUseExpectContinue(params, true);

            // 初始化SchemeRegistry对象,只支持http协议
            SchemeRegistry schReg = new SchemeRegistry();
            // Only the plain http scheme on port 80 is registered with the pool.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            // 使用SchemeRegistry对象和BasicHttpParams对象来创建ClientConnectionManager实例
            ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schReg);

            // 创建DefaultHttpClient实例
            customerHttpClient = new DefaultHttpClient(conMgr, params);

            // 设置请求重试处理对象
            customerHttpClient.setHttpRequestRetryHandler(requestRetryHandler);
        }
        return customerHttpClient;
    }

    // 请求url，返回响应消息
    public static String get(Context context, String url) {
        // Returns the body of a 200 answer with every line, the last one included, ending in
        // "\r\n"; any other status or any exception gives null.
        HttpGet httpRequest = new HttpGet(url);
        httpRequest.setHeader("Content-Type", "text/xml");
        httpRequest.setHeader("Accept-Encoding","gzip");//设置接受gzip的响应体
        httpRequest.setHeader("X-Android-mk-version", "2.0");
        try {
            HttpClient httpClient = getHttpClient(context);
            // The timeout is written into the shared client's params, so 20 s then applies to
            // every later request, including post and download.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                
            	InputStream instream = httpResponse.getEntity().getContent();
            	//判断返回内容是否压缩！是则使用gzip解压
            	BufferedInputStream bufInStream=new BufferedInputStream(instream);
            	// mark(2) and reset let the first two bytes be peeked and then read again by
            	// whichever stream is chosen below.
            	bufInStream.mark(2);
            	byte[] buffer=new byte[2];
				// A gzip body starts with 0x1f 0x8b, which getShort turns into 0x1f8b; an empty
				// body gives -1 and a one-byte body leaves buffer[1] at 0, so neither matches.
				int len=bufInStream.read(buffer);
				bufInStream.reset();
				int allValue=getShort(buffer);//得到响应流前两字节组成的值

            	InputStream inStreamTemp=null;
            	if (len!=-1&&allValue==0x1f8b) {//判断流是压缩流“0x1f8b(gzip包)”
            		Log.e(TAG, " use GZIPInputStream  " );
            		inStreamTemp=new GZIPInputStream(bufInStream);
				}else {
					inStreamTemp=bufInStream;
				}
            	
                // No charset is passed, so the platform default decoding applies.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                		inStreamTemp));
                StringBuffer sb = new StringBuffer("");
                String line="";
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\r\n");
                }
                inStreamTemp.close();
                reader.close();
                Log.e(TAG, "get url response success");
                return sb.toString();
            } else {
                return null;
            }
        } catch (ClientProtocolException e) {
        	Log.e(TAG, "clientProtocolException:"+e.toString());
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
        	Log.e(TAG, "HttpHostConnectException:"+e.toString());
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both success and failure, so the connection goes back to the pool
            // whatever happened.
            httpRequest.abort();
        }
        return null;
    }

    // 用post方式请求url，返回响应消息
    public static String post(Context context, String url, Map<String, String> params) {
        // Declared outside the try so the finally block can abort it even when building it fails.
        HttpPost httpRequest = null;
        try {
            httpRequest = new HttpPost(url);
            httpRequest.setHeader("X-Android-mk-version", "2.0");
           
            // With a null map no entity is set and the POST goes without a body.
            if (null != params) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                Iterator<String> it = params.keySet().iterator();
                while (it.hasNext()) {
                	String key=it.next();
                	Log.e(TAG, "----->" +key + ": "+params.get(key));
                    param.add(new BasicNameValuePair(key, params.get(key)));
                }
                // Form values are encoded as GBK, while the reply is decoded with the platform
                // default charset.
                HttpEntity entity = new UrlEncodedFormEntity(param,"GBK");
                httpRequest.setEntity(entity);		
            }
            HttpResponse httpResponse = getHttpClient(context).execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\r\n");
                }
                reader.close();
                return sb.toString();
            }else {
            	// Non-200 answers are only logged; the method then falls through to return null.
            	Log.e(TAG, "code--->" +httpResponse.getStatusLine().getStatusCode());
			}
        } catch (HttpHostConnectException e) {
        	e.printStackTrace();
        } catch (UnknownHostException e) {
        	e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Aborting in finally releases the pooled connection on every path, including non-200
            // answers and failed reads.
            if (httpRequest != null) {
                httpRequest.abort();
            }
        }
        return null;
    }

    /**
     * Joins two bytes big-endian: for 0x1f and 0x8b, (0x1f << 8) | (0x8b & 0xFF) = 0x1f8b; the
     * mask stops the signed second byte from spreading ones into the high bits.
     */
    private static int getShort(byte[] bytes){  
        return (bytes[0] << 8) | bytes[1] & 0xFF;  
    } 

    //参数编译
	public static String format(final List<? extends NameValuePair> parameters) {
		// Joins pairs as name=value separated by "&" without URL encoding; an empty list gives ""
		// and a null value appears as "null".
		final StringBuilder result = new StringBuilder();
		for (final NameValuePair parameter : parameters) {
			final String name = parameter.getName();
			final String value = parameter.getValue();
			if (result.length() > 0)
				result.append(PARAMETER_SEPARATOR);
			result.append(name);
			result.append(NAME_VALUE_SEPARATOR);
			result.append(value);
		}
		return result.toString();
	}
	
	private static final String PARAMETER_SEPARATOR = "&";
	private static final String NAME_VALUE_SEPARATOR = "=";

	/**
	 * download's callback: onProgressUpdate gets whole percentages and onFailNoSpace fires when an
	 * exception message contains "ENOSPC".
	 */
	public interface DownLoadTaskCallBack {
		void onProgressUpdate(Integer percent);

		void onFailNoSpace();

	}
    
    
    
	/**
	 * 视频下载任务
	 */
	public static void download(Context context, VideoInfo videoInfo,
			DownLoadTaskCallBack downLoadTaskCallBack) {
		// Downloads into external storage under common/video as the last URL segment plus ".tmp";
		// the bytes already on disk are read from the file named by getFileShortName.
		RandomAccessFile fd = null;
		File fullFile = null;
		long total = 0;
		byte[] buf = new byte[BUFFER_SIZE];
		long size = 0;
		BufferedInputStream bis = null;
		InputStream is = null;
		HttpGet httpGet = null;
		File rootPath = Environment.getExternalStorageDirectory();
		File dir = new File(rootPath, "common/video");
		// mkdir makes only the last folder, so it needs the storage root to exist already.
		dir.mkdir();
		String urlString = videoInfo.getfilename();
		String fileName = urlString
				.substring(urlString.lastIndexOf("/") + 1);
		String fullName = dir + "/" + fileName + ".tmp";
		fullFile = new File(fullName);

		try {
			HttpClient client = CustomerHttpClient.getHttpClient(context);
			Log.e(TAG, "down  url---->" + urlString);
			httpGet = new HttpGet(urlString);
			HttpResponse response = null;
			long fileSize = 0;
			fileSize = FileUtils.getFileSize(Environment
					.getExternalStorageDirectory().getPath()
					+ File.separator
					+ "common/video"
					+ File.separator + videoInfo.getFileShortName() + ".tmp");
			Log.e(TAG, "fileSize--->" + fileSize);
			if (fileSize > 0) {
				long videoSize = videoInfo.getSize();
				// Resuming asks for the rest: 400 bytes on disk and a video size of 1000 sends
				// "bytes=400-1000", and size is set so the length step below is skipped.
				httpGet.setHeader("Range", "bytes=" + fileSize + "-" + videoSize);
				size = videoSize;
			} else {
				fileSize = 0;
			}
			
			response = client.execute(httpGet);
			
			int statusCode = response.getStatusLine().getStatusCode();
			// Only 200 and 206 are written; any other status just falls to the finally block
			// without a callback.
			if (statusCode == HttpStatus.SC_OK
					|| statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
				if (size == 0) {
					// When not resuming, size comes from the response length minus one, e.g. a
					// 1000-byte body gives 999; a body of unknown length uses the video's size.
					long length = response.getEntity().getContentLength();
					size = (length < 0 ? videoInfo.getSize() : length) - 1;
				}
				is = response.getEntity().getContent();
				bis = new BufferedInputStream(is);
				
				// 首先判断返回内容是否压缩！是则使用gzip解压
				bis.mark(2);
				byte[] buffer = new byte[2];
				int len = bis.read(buffer);
				bis.reset();
				int allValue = getShort(buffer);// 得到响应流前两字节组成的值

				if (len != -1 && allValue == 0x1f8b) {// 判断流是压缩流“0x1f8b(gzip包)”
					 Log.e(TAG,
					 " use GZIPInputStream  " );
					is = new GZIPInputStream(bis);
				} else {
					is = bis;
				}

				// 判断文件是否存在 不存在创建
				if (!fullFile.exists()) {
					// 创建临时文件夹
					String urlTmp = fullFile.getPath();
					// Parent folder of the temp file, cut at its last "/".
					String filePath = urlTmp.substring(0,
							urlTmp.lastIndexOf("/") + 1);
					File file = new File(filePath);
					// 判断这个文件夹是否存在
					File fileCommon = new File(context.getApplicationContext().getFilesDir().getAbsolutePath()+ File.separator);
					if (!fileCommon.exists()) {
						fileCommon.mkdir();
					}
					if (!file.exists()) {
						file.mkdirs();
					}
					fullFile.createNewFile();
				}
				// "rw" opens the file without truncating it, so earlier bytes stay in place.
				fd = new RandomAccessFile(fullFile, "rw");
				// Writes continue after the existing bytes; on a fresh download fileSize is 0, and a
				// 200 answer carries the whole video, so writing starts at the beginning.
				if (statusCode == HttpStatus.SC_OK) {
					fileSize = 0;
				}
				// For a 206 answer after 400 stored bytes, writing starts at byte 400.
				fd.seek(fileSize);
				// Wraps the chosen stream, gzip or plain, in the buffer the loop reads and the
				// finally block closes.
				bis = new BufferedInputStream(is);

				int read = 0;
				int previousPercent = 0;

				// 更改文件权限
				try {
					// Sets read permissions through a shell command; a failure is only logged and
					// the download goes on.
					String command = "chmod 644 "+ fullFile.getAbsolutePath();
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(command);

				} catch (IOException e) {
					e.printStackTrace();
				}
				while (-1 != (read = bis.read(buf, 0, BUFFER_SIZE))) {

					// Clearing isRunning pauses: the state becomes "pause", streams are closed on
					// another thread and the method returns, which also runs the finally block
					// below; the partial file stays for a later resume.
					if (!videoInfo.isRunning) {
						videoInfo.setstate("pause");
						
						final RandomAccessFile fileFinal=fd;
						final HttpGet httpGetFinal=httpGet;
						final BufferedInputStream bisFinal=bis;
						final InputStream isFinal=is;
						new Thread() {
							@Override
							public void run() {
								try {
									if (bisFinal != null) {
										bisFinal.close();
									}
									if (fileFinal != null) {
										fileFinal.close();
									}
									if (httpGetFinal != null)
										httpGetFinal.abort();
									if (isFinal!=null)
										isFinal.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
						return;
					}

					fd.write(buf, 0, read);
					// total counts bytes written in this run; once it passes size, the chunk is
					// trimmed so the count ends one past size.
					long written = read;
					total += written;
					if (total > size) {
						written = written - (total - size) + 1;
					}
					fileSize += written;
					// Example: size 999, fileSize 0, a 1024-byte read gives total 1024, written
					// 1024 - 25 + 1 = 1000 and percent 100000 / 999 = 100; a percent over 100 is
					// reported as 99 and ends the loop.
					int percent = (int) ((fileSize * 100) / size);
					if (percent > previousPercent) {
						if (percent > 100) {
							downLoadTaskCallBack.onProgressUpdate(99);
							break;
						}else {
							downLoadTaskCallBack.onProgressUpdate(percent);
						}
					}
					// Tracks the last percent so each value is reported once, only when it rises.
					previousPercent = percent;
				}
				is.close();
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Only an exception whose message mentions ENOSPC reaches the callback; other failures
			// are only logged.
			if (e.getMessage()!=null && e.getMessage().contains("ENOSPC")) {
				if (downLoadTaskCallBack!=null) {
					downLoadTaskCallBack.onFailNoSpace();
				}
			}
			e.printStackTrace();
		} finally {
			// Closes whatever was opened and aborts the request so the connection goes back to the
			// pool.
			try {
				if (bis != null) {
					bis.close();
				}
				if (fd != null) {
					fd.close();
				}
				if (httpGet != null)
					httpGet.abort();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
