/*
 * Task that asks the server for a route and receives the reply as the HttpRequest listener. run
 * builds a GET URL from routeType, the route points and, when reuseFirst is set, the owner's
 * cached points, then queues it with the Dispatcher. The callbacks store the parsed MapData, or
 * null, in the owner and report it to the controller. The status is 0 on success, 2 on errors or
 * bad data, and 3 from onDone.
 */
package unnamed;

class RouteRequest implements LoadCallback, Task {
  private final RoutePlanner owner;

  public PositionHolder routes[];
  public HttpRequest connection;

  RouteRequest(RoutePlanner owner) {
    this.owner = owner;
    this.connection = null;
  }

  // 用来生成请求数据的 URL
  String buildUrl(String baseUrl, LruCache points, PositionHolder[] route) {
    // The result looks like base?type=1&T=route&V=enc,w,h,ts|...&P=enc|enc&B=1&tts=0; V is left
    // out when there are no points, while P is always present, even when empty.
    StringBuffer buffer = new StringBuffer();

    // 基本地址
    buffer.append(baseUrl).append("?type=1&T=").append(AppState.routeType);

    // 附加已记录的点
    if (points != null && points.size() > 0) {
      buffer.append("&V=");

      for (int i = 0; i < points.size(); i++) {
        if (i > 0) {
          // 隔离符
          buffer.append("|");
        }

        EventWrapper cellData = (EventWrapper) points.get(i);
        buffer.append(Codec.encode(cellData.data.x, cellData.data.y)).append(",");
        buffer.append(cellData.width).append(",");
        buffer.append(cellData.height).append(",");
        buffer.append(cellData.timestamp);
      }
    }

    buffer.append("&P=");

    if (route != null) {
      for (int i = 0; i < route.length; i++) {
        if (i > 0) {
          // 隔离符
          buffer.append("|");
        }

        buffer.append(Codec.encode(route[i].location.x, route[i].location.y));
      }
    }

    buffer.append("&B=1&tts=0");

    return buffer.toString();
  }

  public void run() {
    String baseUrl = this.owner.host.serverUrl;

    String url;

    if (this.owner.reuseFirst) {
      url = buildUrl(baseUrl, this.owner.cache, this.routes);
    } else {
      url = buildUrl(baseUrl, null, this.routes);
    }

    this.connection = new HttpRequest(url, this.owner.host.host, this.owner.host.port, "GET");
    this.connection.setListener(this);
    this.connection.setPriority((byte) 10);
    Dispatcher.getInstance().send(this.connection, false);
  }

  public HttpRequest getConnection() {
    return this.connection;
  }

  public void onDone() {
    this.owner.content = null;
    this.owner.controller.onResult(this.owner.content, 3);
  }

  public void onError(int status, String statusText) {
    this.owner.content = null;
    this.owner.controller.onResult(this.owner.content, 2);
  }

  public void onResponse(byte[] data, String reason) {
    // 转换服务器返回数据
    try {
      this.owner.content = null;
      // The data is XOR-decoded in place before parsing, so the caller's array is changed.
      StreamUtil.xorTransform(data, 0, data.length);
      this.owner.content = MapData.parse(data);
    } catch (Exception e) {
      this.owner.controller.onResult(this.owner.content, 2);
      return;
    }

    try {
      // If the controller throws while handling the result, onError reports status 2 as well, so
      // the controller can get two calls for one reply.
      this.owner.controller.onResult(this.owner.content, 0);
    } catch (Exception e) {
      // 分发失败时按错误处理
      onError(-1, null);
    }
  }

}
