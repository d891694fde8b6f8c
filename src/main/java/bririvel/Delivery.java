package bririvel;

/**
 * Transmits responses back to the delivery. 将请求响应分发返回前台
 */
public interface Delivery {

    /**
     * Parses a response from the network or cache and delivers it.
     */
    public void postResponse(Request<?> request, Response<?> response, boolean isFromCache);

    /**
     * Parses a response from the network or cache and delivers it. The provided
     * Runnable will be executed after delivery.
     */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable, boolean isFromCache);

    /**
     * Posts an error for the given request.
     */
    public void postError(Request<?> request, BririvelError error, boolean isFromCache);

    /**
     * 开始准备
     */
    public void postPreExecute(Request<?> request);

    /**
     * 访问网络
     */
    public void postNetworking(Request<?> request, boolean honorSoftTtl);

    /**
     * 使用缓存
     */
    public void postUsedCache(Request<?> request);

    /**
     * 结束
     */
    public void postFinish(Request<?> request);

    /**
     * 取消
     */
    public void postCancel(Request<?> request);

    /**
     * 重试
     */
    public void postRetry(Request<?> request);

    /**
     * 进度
     */
    public void postDownloadProgress(Request<?> request, long fileSize, long downloadedSize);
}
