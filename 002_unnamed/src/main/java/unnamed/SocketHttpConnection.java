/*
 * Sends HTTP/1.1 requests over a raw socket connection and reads the replies on one worker thread
 * that stays alive between requests. startRequest encodes the callback's parameters, then either
 * starts the worker on first use or wakes it later through lock and needsRequest, and finally
 * calls execute. Each pass of run connects if needed, writes the header and body through
 * writeBytes, reads the headers, then reads a Content-Length or chunked body, and reports through
 * callback state and responseCode. The socket and streams persist across requests. closeStreams
 * drops them so the next write or pass reopens them, and stop ends the loop.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public class SocketHttpConnection extends ConnectionBase { 
	
	/**
	 * socket 连接。
	 */
	private SocketConnection socket = null;  
	
	/**
	 * socket 接收缓存区的大小。
	 */
	private int receiveBufferSize = 1024; 
	
	/**
	 * socket 发送缓存区的大小。
	 */
	private int sendBufferSize = 512;
	
	/**
	 * socket 上次活动时间。
	 */
	private long lastActivityTime = System.currentTimeMillis();
	
	/**
	 * 缓存发送 socket 的数据流。
	 */
	private byte[] requestBytes = null;
	
	/**
	 * 返回数据的头信息分析。
	 */
	private HttpHeaders responseParser = null;
	
	/**
	 * 服务器地址。
     */
    private String host = null; 			
    
    /**
	 * 端口。
     */
	private String port = null; 
	
	/**
	 * 输出流。
     */
    private OutputStream outputStream = null;
    
    /**
	 * 输入流。
     */
    private InputStream inputStream = null;
	
	/**
     * 发送请求标识。
     */	
	private boolean needsRequest = false;
	
	/**
     * 同步锁。
     */	
	private Object lock = new Object();

	/**
     * 请求串。
     */	
	private StringBuffer requestBuilder = new StringBuffer(256);
	
	/**
     * 请求参数串。
     */	
	private String requestBody = null;
		
	/**
     * 为 true 时工作线程持续运行。
     */	
	private boolean running = true;
	 
	
	
	/**
	 * 构建并且初始化 SocketHttpConnection 类的新实例。
	 * @param host 服务器地址。
	 * @param port 端口。
	 */
	public SocketHttpConnection(String host, String port) {
		this.host = host;
		this.port = port;
	}
	
	/**
	 * 开始执行请求。
	 */
	protected void startRequest() {
		// 准备Params
		this.requestBody = super.encodeParams(this.callback.getParams());
		
		// Counts the bytes of getBytes() in the default encoding, the same bytes sendRequest
		// writes, so a multi-byte character adds more than one.
		if ("POST".equalsIgnoreCase(this.callback.getMethod()) && this.requestBody != null) {
			this.callback.addHeader("Content-Length", String.valueOf(this.requestBody.getBytes().length));
		}
		/*
		 * 第一次执行线程处理请求，以后只通知线程重新处理即可。
		 */
		if(this.worker == null) { 
			// 第一次
			this.worker = new Thread(this);
			// Only the first request creates and starts the worker, and its run loop then serves
			// all later requests too.
			this.worker.start();
		}
		else {
			// 通知线程reconnecting并且发送请求
			synchronized (lock) {
				// Setting the flag under the lock keeps a signal from being lost when the worker
				// is still busy. Its wait loop checks needsRequest first and does not wait while
				// the flag is true.
				needsRequest = true;
				lock.notify();
			}
		}
		
		try {
			// Security, connection-not-found and IO exceptions from execute are dropped here. Any
			// other exception is rethrown to the caller.
			super.execute();
		} 
		catch(SecurityException se) {
		} 
		catch(ConnectionNotFoundException cnf) {
		} 
		catch(IOException ie) {
		} 
		catch(Exception ie) {
            throw ie;
		}		
	}
	
	/**
	 * 生成 url 地址。
	 * @return return url。
	 */	    
	protected String buildUrl() {
		StringBuffer urlBuf = new StringBuffer(16);
		urlBuf.append("socket://");
		urlBuf.append(this.host);
		urlBuf.append(":");
		urlBuf.append(this.port);
		return urlBuf.toString();
	}
	
	/**
     * 首先检查连接。
     */
	protected boolean ensureConnected() {
		// Returns false without touching the socket once the callback is cancelled. An existing
		// socket is reused as is. Only a null socket triggers openSocket, and a failed open clears
		// every stream so the next attempt starts fresh.
		if (callback.isCancelled()) return false;
		// 首先检查连接。
		if (this.socket == null && !this.openSocket(this.buildUrl())) {
			this.closeStreams();
			return false;
		}
		return true;
	}
	
	/**
     * 打开连接。
     */
    private boolean openSocket(String url) {
    	try {
            // Opens with timeouts requested. Keepalive is set with the same 23000 used by the idle
            // check in writeBytes. Any exception, including one from the option calls, makes this
            // return false.
            this.socket = (SocketConnection)Connector.open(url, Connector.READ_WRITE, true);
            lastActivityTime = System.currentTimeMillis();
            this.socket.setSocketOption(SocketConnection.KEEPALIVE, 23000);
            this.socket.setSocketOption(SocketConnection.RCVBUF, receiveBufferSize);
            this.socket.setSocketOption(SocketConnection.SNDBUF, sendBufferSize);
            return true;
        } catch (Exception emc) {
            return false;
        }
    }

	/** 
	 * 关闭 socket 连接。
	 */
	private void closeSocket() {
    	// Close errors are ignored, and the field is nulled either way so ensureConnected opens a
    	// new socket next time.
    	if(this.socket != null) {
    		try { 
    			this.socket.close(); 
    		} catch (Exception ce) {}
            this.socket = null;
        }
    }

    /**
     * 打开输出流。
     */	    	
	private boolean openOutputStream() {
		// Needs a non-null socket, which ensureConnected provides. An existing stream is kept, so
		// one output stream serves every request on the same socket.
		if (callback.isCancelled()) return false;
		// 打开输出流。
        if (this.outputStream == null) {
    		try {
                this.outputStream = this.socket.openOutputStream();
                return true;
            } catch (Exception ex) {
                return false;
            }
		}
		return true;
	}    

	/** 
	 * 关闭输出流。
	 */
    private void closeOutputStream() {
    	if(outputStream != null) {
    		try { outputStream.close(); } catch (Exception e) {}
            outputStream = null;
        }
	}
    
    /**
     * 打开输入流。
     */	    	
	private boolean openInputStream() {
		// Opens a data input stream only when none exists, so successive responses on a kept-alive
		// socket are read from the same stream.
		if (callback.isCancelled()) return false;
		// 打开输入流。
        if (this.inputStream == null) {
    		try {
                this.inputStream = this.socket.openDataInputStream();
                return true;
            } catch (Exception ex) {
                return false;
            }
		}
		return true;
	}    

	/** 
	 * 关闭输入流。
	 */
    private void closeInputStream() {
    	if(inputStream != null) {
    		try { inputStream.close(); } catch (Exception e) {}
            inputStream = null;
        }
	}
    
    /**
     * 关闭流。
     */
	protected void closeStreams() {
		// Closes input, then output, then the socket. Each helper nulls its field so the open
		// methods recreate them.
		if (this.inputStream != null) {
			this.closeInputStream();
		} 
		if (this.outputStream != null) { 
            this.closeOutputStream();
		} 
		if (this.socket != null) {
			this.closeSocket();
		}
	}
	
	/**
     * 生成 HTTP 请求串。
     */	
	private void buildRequestHeaders() {
		// The shared builder still holds the previous request's text, so it is emptied first.
		requestBuilder.delete(0, requestBuilder.length());

		// 第一行
		requestBuilder.append(this.callback.getMethod())
						.append(" ")
						.append(this.callback.getUrl());
		// GET 方式时将 Params 加入到 Path 后面
		if("GET".equalsIgnoreCase(this.callback.getMethod()) && this.requestBody != null) {
			// For GET, the encoded parameters are appended right after the path with no separator
			// added here, and sendRequest then sends no body.
			requestBuilder.append(this.requestBody);
		}
		requestBuilder.append(" HTTP/1.1\r\n");
		// 第二行
		requestBuilder.append("Host: ")
						.append(this.host)
						.append(":")
						.append(this.port)
						.append("\r\n");
		
		// 第三行开始的 Header
		String[] tempHeader = null;
		// Each header is a two-element String array written as name:value with no space added.
		for(int i=0; i<this.callback.getHeaders().size(); ++i) {
			tempHeader = (String[])this.callback.getHeaders().elementAt(i);
			requestBuilder.append(tempHeader[0])
							.append(":")
							.append(tempHeader[1])
							.append("\r\n");
		}
		
		// 结束符。
		requestBuilder.append("\r\n");
		// 友好一点的 GC
		this.requestBytes = null;
		
		// The bytes are kept in requestBytes so writeBytes can resend the header on a new
		// connection.
		this.requestBytes = requestBuilder.toString().getBytes();
	}
	
	/**
	 * 发送请求消息。
	 * @throws IOException 发生 IO 错误。
	 */
    private void sendRequest() throws IOException {
		// The header is written first and the POST body in a second write. A POST body of empty
		// string reaches writeBytes as zero bytes and raises its IllegalArgumentException.
		if (this.requestBytes != null) {
            this.writeBytes(this.requestBytes);
        }

		// 如果是 POST 方式就将 Params 发送过去。
		if ("POST".equalsIgnoreCase(this.callback.getMethod()) && this.requestBody != null) {
			this.writeBytes(this.requestBody.getBytes());
		}
	}

	/**
	 * 将 byte[] 内容发送到服务器上 。
	 * @param data 需要发送的 byte[] 内容，不允许空或 null。
	 * @throws IOException 发生 IO 错误。
	 */
    private void writeBytes(byte[] data) throws IOException {
    	// IllegalArgumentException is not an IOException, so it skips the retry below and reaches
    	// the final catch in run, which sets responseCode 19999.
    	try {
            if (null == data || data.length < 1) {
            	throw new IllegalArgumentException("request parameter is not set");
            }
    		
    		// 距上次活动超过 23 秒则执行 reconnect 尝试重连
            if ((System.currentTimeMillis() - this.lastActivityTime) >= 23000) {
            	this.reconnect();
            }

            this.outputStream.write(data);
            this.outputStream.flush();
            this.lastActivityTime = System.currentTimeMillis();
        }
    	catch (IOException ioe) {
    		// Retries only once. A second IOException propagates out. When the request is
    		// cancelled, the failure is swallowed and nothing is written.
    		if (!callback.isCancelled()) {
                // 捕捉到 socket 可能已经关闭，需要先重新连接并且发送（发送的是请求体时，新连接上先重发请求头）
                if (!this.reconnect()) {
                	throw ioe;
                }
                // The check compares references, not contents.
                if (data != this.requestBytes) {
                	this.outputStream.write(this.requestBytes);
                }
                this.outputStream.write(data);
                this.outputStream.flush();
                this.lastActivityTime = System.currentTimeMillis();
    		}
        }
	}

	/**
	 * 读取返回的http响应头。
	 * @throws IOException 输入输出流读取错误。
	 */
    private void readResponseHeaders() throws IOException {
    	// HttpHeaders reads the header block from inputStream and stores the status line under the
    	// key code.
    	this.responseParser = null;
		this.responseParser = new HttpHeaders();
		this.responseParser.parse(this.inputStream, "utf-8");
        callback.appendToProgress("处理返回数据...", 10);
        
		// 分析第一行 code，例如：HTTP/1.1 200 OK
    	String firstLine = this.responseParser.getHeader("code");
    	if(null == firstLine || "".equals(firstLine)) {
    		if (!callback.isCancelled()) {
				this.closeStreams();  
				callback.setState((byte) 2);
    		}
		} 
    	else {
			// Takes the text between the first and second space. For HTTP/1.1 200 OK, pos1 is 9
			// and pos2 is 12, giving 200. A status line with no second space makes substring
			// throw, and run's final catch handles it.
			int pos1 = firstLine.indexOf(" ") + 1;
			int pos2 = firstLine.indexOf(" ", pos1);
			String code = firstLine.substring(pos1, pos2);
			try { 
				this.responseCode = Integer.parseInt(code);
				// Only 408 is handled here. Other non-200 codes go to run, which does not read the
				// body.
				if (this.responseCode == 408 && !callback.isCancelled()) {
	                this.closeStreams();
	                callback.setState((byte) 2);
				}
			} 
			catch (NumberFormatException e) {
	    		if (!callback.isCancelled()) {
					this.closeStreams();  
					callback.setState((byte) 2);
	    		}
			}
    	}
		// Recorded for every response that gets this far, whatever its status.
		this.lastModified = this.responseParser.getHeader("Last-Modified");
	}

    /**
     * 读取返回的响应体。
     * @throws IOException 输入输出流读取错误。
     */
    private void readResponseBody() throws IOException {
    	// len starts at 0 so the read loops are entered, and a -1 from read or skip ends them.
    	int contentLength = -1, len = 0, bytesRead = 0;
    	byte[] imgBuf = null;
		String sContentLength = this.responseParser.getHeader("Content-Length");

    	// 如果服务器直接指定了 Content-Length，直接读取。
    	if(sContentLength != null) {
    		// A non-numeric Content-Length drops the connection, sets state 2 when not cancelled,
    		// and stores no result.
    		try {
    			contentLength = Integer.parseInt(sContentLength);
           	} catch (NumberFormatException nfe) {
    			// 如果请求被取消那么直接退出。
    			if (!callback.isCancelled()) {
            		this.closeStreams();
					callback.setState((byte) 2);
    			}
				return;
           	}

			// 响应码不是 200 时跳过响应体，并置为错误状态。
			if (this.responseCode != HttpConnection.HTTP_OK) {
				bytesRead = 0;
    			while(bytesRead != contentLength && len >= 0) {
    				// skip may skip fewer bytes than asked, so it repeats until the whole body is
    				// drained and the next response on this socket starts at its status line.
    				len = (int)this.inputStream.skip(contentLength - bytesRead);
    				bytesRead += len;
    			}
    			if (!this.callback.isCancelled()) {
    	            this.callback.setState((byte) 2);
    			}
    			return;
    		}
    		// The buffer is sized exactly from Content-Length. A length of 0 gives an empty array,
    		// the loop does not run, and state 1 is set.
    		imgBuf = new byte[contentLength];
    		bytesRead = 0;
			// 共读取 contentLength 次，如果 len < 0 视为读取错误。
			while (bytesRead != contentLength && len >= 0) {
				// 如果请求被取消那么需要把要读的流跳过去，顺便控制一下流不受影响。
				if (callback.isCancelled()) {
					len = (int)this.inputStream.skip(contentLength - bytesRead);
					bytesRead += len;
				} 
				else {
					len = this.inputStream.read(imgBuf, bytesRead, contentLength - bytesRead);
					bytesRead += len;
				}
			}
			if (!callback.isCancelled()) {
				// len < 0：读完 Content-Length 之前连接已关闭，视为读取错误。
				if (len < 0) {
					this.closeStreams();
					callback.setState((byte) 2);
				} else {
					callback.setState((byte) 1);
				}
			}
    	} 
    	else if("chunked".equals(this.responseParser.getHeader("Transfer-Encoding"))) { 
    		// ByteArrayOutputStream 使用动态的 byte[] 缓存输出流的数据。
    		ByteArrayOutputStream chunkedBuf = new ByteArrayOutputStream();
    		int totalRead = 0;
    		do {
    			// 第一行找出 chunked 长度。
    			totalRead = 0;
    			// The size line is parsed as plain hexadecimal, so 1a gives 26. A line carrying
    			// chunk extensions fails parseLong and ends in run's final catch. The zero-size
    			// last chunk breaks the loop.
    			contentLength = (int)Long.parseLong(new HttpHeaders().readLine(this.inputStream, "utf-8"), 16);

    			// contentLengt <= 0 表示读取完毕，<= 0 判断是为了安全控制。
    			if (contentLength <= 0) {
    				break;
    			}

    			// 创建chunked数组，将流里面的数据读入到 byte 数组中。
    			byte[] chunkBuf = new byte[contentLength];
    			while (totalRead != contentLength && len >= 0) {
					// 如果请求被取消那么需要把要读的流跳过去，顺便控制一下流不受影响。
    				if (callback.isCancelled()) {
    					len = (int)this.inputStream.skip(contentLength - totalRead);
    					totalRead += len;
    	                System.out.println("SocketHttpConnection -> fetchResponse: " + (contentLength - totalRead) + "  bytes skiped" + this);
    				} else {
    					len = this.inputStream.read(chunkBuf, totalRead, contentLength - totalRead);
    					totalRead += len;
    				}
    			}

    			// chunked 结束后会有 CRLF(\r\n)，这里要过滤掉，否则返回的数据就有多余的两个字节了。
    			long skiped = this.inputStream.skip(2);

    			// 将读取到的 chunked 字节数据写入到缓存数组中。
    			chunkedBuf.write(chunkBuf);
    			chunkBuf = null;
    		} 
    		while(true);

    		// 读取结束，需要再过滤掉 CRLF(\r\n)。
    		long skiped = this.inputStream.skip(2); 
    		// Chunks are joined in the order read into one array that becomes the result.
    		imgBuf = chunkedBuf.toByteArray();
    		chunkedBuf.close();
    		chunkedBuf = null;
			if (!callback.isCancelled()) {
	            callback.setState((byte) 1);
			}
    	} 
    	// 否则，只要关闭流就行了。
    	else {
    		// With neither Content-Length nor chunked encoding the body length is unknown, so the
    		// connection cannot be reused for the next response.
    		if (!callback.isCancelled()) {
        		this.closeStreams();
				callback.setState((byte) 2);
    		}
    	}
    	
    	// imgBuf stays null on the fallback branch, so result type 1 then receives null. The early
    	// returns above never reach setResult.
    	if(this.callback.getResultType() == 1) {
    		this.callback.setResult(imgBuf);
    	}
	}
	
	/**
	 * 设置发送请求标识。
	 */
	public void markNeedsRequest() {
		// Sets the flag without notify. A worker already waiting on lock stays asleep until it is
		// notified or interrupted.
		needsRequest = true;
	}
	
	/**
	 * 服务器返回数据执行线程。
	 */
	public void run() {
		// Each pass serves one request, then blocks until the next one is signalled.
		while (this.running) {
			try {
				// 建立连接。
				if (this.ensureConnected()) {
					// 建立发送流并发送请求。
					if (this.openOutputStream()) {
						this.buildRequestHeaders();
						this.sendRequest();
					} else {
						// 如果请求被取消则不需要做任何处理。
						if (!callback.isCancelled()) {
				            callback.setState((byte) 2);
							this.responseCode = 10001;
						}
					}

					// 建立返回数据流并且读取数据。
					if (this.openInputStream()) {
			    		// 读取响应头。
						this.readResponseHeaders();
			    		// 如果返回成功则读取响应体。
						if(this.responseCode == HttpConnection.HTTP_OK) {
							this.readResponseBody();
						}
						else {
							// 响应体没有读：除非没有响应体（Content-Length 为 0），关闭连接，下次请求重新连接。
							if (!"0".equals(this.responseParser.getHeader("Content-Length"))) {
								this.closeStreams();
							}
							// 如果请求被取消则不需要做任何处理。
							if (!callback.isCancelled()) {
					            callback.setState((byte) 2);
							}
						}
					} else {
						// 如果请求被取消则不需要做任何处理。
						if (!callback.isCancelled()) {
				            callback.setState((byte) 2);
							this.responseCode = 10002;
						}
					}
				} else {
					// 如果请求被取消则不需要做任何处理。
					if (!callback.isCancelled()) {
			            callback.setState((byte) 2);
		                this.responseCode = 10000;
					}
	            }
	        } catch (IOException ioe) {
        		// lastError keeps the exception. responseCode gets a distinct number per failure
        		// kind, set only when the request is not cancelled.
        		this.lastError = ioe;
				// 如果请求被取消则不需要做任何处理。
				if (!callback.isCancelled()) {
		            callback.setState((byte) 2);
	                this.responseCode = 10003;
				}
	        } catch (SecurityException se) {
        		this.lastError = se;
				// 如果请求被取消则不需要做任何处理。
				if (!callback.isCancelled()) {
		            callback.setState((byte) 2);
	                this.responseCode = 10000;
				}
	        } catch (Exception e) {
        		this.lastError = e;
				// 如果请求被取消则不需要做任何处理。
				if (!callback.isCancelled()) {
		            callback.setState((byte) 2);
	                this.responseCode = 19999;
				}
	        }
	        
    		// done is set and this object's monitor notified after every pass, success or failure,
    		// so a thread waiting on this can resume.
    		synchronized(this) {
    			done = true;
    			notify();
    		}
 	        
 	        synchronized (lock) {
 	           	// An interrupt from stop throws out of wait into the empty catch. The flag is then
 	           	// cleared, and the loop ends because running is false.
 	           	try { while (!needsRequest) lock.wait(); } catch(Exception e) { }
 	           	needsRequest = false;
 	        }
		}
	}
	
    /**
     * 重新连接。
     * @return 如果重新成功，返回 true，否则，返回 false
     */
    protected boolean reconnect() {
    	// Drops input, output and socket, then reopens only the socket and output stream. The
    	// input stream is reopened by run at its next read step.
    	this.closeStreams();
        if (this.ensureConnected() && this.openOutputStream()) {
            return true;
        }
        return false;
    }
    
    /**
     * 判断是否使用了 gzip 压缩。
     * @return 判断表示。
     */
    protected boolean isGzipEncoded() {
		// Uses a substring match, so any Content-Encoding value containing gzip counts.
		// responseParser is only set by readResponseHeaders, so this must come after a response
		// has been read.
		String encodeType = this.responseParser.getHeader("Content-Encoding");
    	// 判断是否使用了 gzip 压缩。
		if (encodeType != null && encodeType.indexOf("gzip") > -1) {
            return true;
		}
		return false;
	}

	/**
	 * 停止运行和关闭连接。
	 */
	public void stop() {
		// running is cleared before the worker is woken so its loop ends instead of serving
		// another pass. worker is dereferenced here, so startRequest must have run first.
		this.running = false;
		this.markNeedsRequest();
		this.closeStreams();
        if (this.worker.isAlive()) {
    		this.worker.interrupt();
        }
        this.worker = null;
	}
}
