/*
 * Describes one HTTP call for the dispatcher: url, host and port, method, headers, optional body
 * and extra name/value pairs, plus the listener, image target and progress bar that receive its
 * outcome. The constructors chain down to the five-argument one, which fills in defaults from
 * AppState and adds the standard headers. A byte state starts at -1, and markDone sets it to 3.
 * AppState.connectionMode 1 changes both the headers sent and the method reported.
 */
package unnamed;

import java.util.Vector;

public class HttpRequest {
	private byte state = -1;
	/**
	 * Each element is a two-element String array of name and value, filled first by
	 * addDefaultHeaders.
	 */
	private Vector headers = new Vector(10);
	private byte[] body = null;
	private String host = null;
	private String port = null;
	/**
	 * Created on the first addExtraHeader call, so it and getParams stay null until then.
	 */
	private Vector extraHeaders = null;
	private String url = null;
	private String method;
	private LoadCallback listener = null;
	private ProgressBar progress = null;
	private boolean cancelled = false;
	private byte[] result = null;
	private LoadCallback target = null;

	/**
	 * Defaults to 5; the splash screen lowers its own requests to 0.
	 */
	private byte priority = 5;

	private int retries = -1;

	public byte getPriority() {
		return priority;
	}

	public void setPriority(byte v) {
		priority = v;
	}

	public HttpRequest(String url) {
		this(url, AppState.host, AppState.port);
	}

	public HttpRequest(String url, String host, String port) {
		this(url, host, port, (String) null);
	}

	public HttpRequest(String url, String host, String port, String method) {
		this(url, host, port, method, (ProgressBar) null);
	}

	public HttpRequest(String url, String host, String port, String method,
			ProgressBar progress) {
		this.url = url;
		this.method = method;
		this.host = host;
		this.port = port;
		// Runs after host and port are assigned because the X-Online-Host header is built from
		// them.
		this.addDefaultHeaders();
		// A null method becomes POST, though getMethod may still report GET.
		if (method == null)
			this.method = "POST";
		else
			this.method = method;
		// Without a caller's bar a private one with max 0 is made, so appendToProgress then
		// changes only its label.
		if (progress == null) {
			this.progress = new ProgressBar();
			this.progress.setMax(0);
			this.progress.setLabel("发起请求...");
		} else
			this.progress = progress;
	}

	public String getHost() {
		return this.host;
	}

	public String getPort() {
		return this.port;
	}

	public void addExtraHeader(String name, String value) {
		if (this.extraHeaders == null)
			this.extraHeaders = new Vector(10);
		String[] header = { name, value };
		this.extraHeaders.addElement(header);
	}

	public byte getState() {
		return this.state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public void setListener(LoadCallback listener) {
		this.listener = listener;
	}

	public LoadCallback getListener() {
		return this.listener;
	}

	public void addHeader(String name, String value) {
		String[] header = { name, value };
		if (!this.headers.contains(header))
			this.headers.addElement(header);
	}

	private void addDefaultHeaders() {
		this.addHeader("User-Agent", "EasyToGo1.0.4");
		this.addHeader("Accept", "*/*");
		this.addHeader("Content-type", "application/x-www-form-urlencoded");
		this.addHeader("Accept-Encoding", "gzip,deflate");
		this.addHeader("Connection", "Keep-Alive");
		if (AppState.connectionMode == 1)
			this.addHeader("X-Online-Host", this.host + ":" + this.port);
	}

	public Vector getHeaders() {
		return this.headers;
	}

	public byte[] getBody() {
		return this.body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public String getMethod() {
		// In connection mode 1 every request reports GET, whatever method was stored.
		if (AppState.connectionMode == 1)
			return "GET";
		else
			return this.method;
	}

	public boolean isFinished() {
		// States 3 and 4 count as finished.
		return (this.state == 3 || this.state == 4);
	}

	public void markDone() {
		this.state = 3;
	}

	public void appendToProgress(String id, int value) {
		this.progress.setLabel(id);

		// Values add up only when the bar has a maximum: with max 100 and value 40, appending 10
		// gives 50.
		if (this.progress.getMax() > 0) {
			int progressValue = value + this.progress.getValue();
			this.progress.setValue(progressValue);
		}

		this.progress.repaint();
	}

	public ProgressBar getProgress() {
		return this.progress;
	}

	String joinExtraHeaders() {
		StringBuffer buf = new StringBuffer(16);
		// Name and value are appended with no separator: pairs (a,1) and (b,2) give a1b2.
		for (int i = 0; i < this.extraHeaders.size(); i++) {
			String[] header = (String[]) this.extraHeaders
					.elementAt(i);
			buf.append(header[0]);
			buf.append(header[1]);
		}
		return buf.toString();
	}

	public boolean isCancelled() {
		// A request marked done with markDone also reports cancelled.
		return this.cancelled || this.state == 3;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String getUrl() {
		return this.url;
	}

	public Vector getParams() {
		return this.extraHeaders;
	}

	/// 1: the transport keeps the body of the answer (setResult).
	public int getResultType() {
		return 1;
	}

	public byte[] getResult() {
		return this.result;
	}

	public void setResult(byte[] result) {
		this.result = result;
	}

	/// A page item that shows the downloaded image; it gets the answer as a LoadCallback.
	public LoadCallback getTarget() {
		return this.target;
	}

	public void setTarget(LoadCallback target) {
		this.target = target;
	}
}
