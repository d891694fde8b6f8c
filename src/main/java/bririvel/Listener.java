package bririvel;

/**
 * Only onSuccess must be implemented; every other callback does nothing by default, so subclasses
 * override just the stages they need.
 */
public abstract class Listener<T> {

	/** Called just before the request runs. */
	public void onPreExecute() {
	}
	
	/** Called just finish the request runs. */
	public void onFinish() {
	}

	/** Called when error. */
	public void onError(BririvelError e, boolean isFromCache) {
	}

	/** Callback method that an request has been cancelled. */
	public void onCancel() {
	}

	//When the request by the network to load data,it called. 
	public void onNetworking(boolean isOnLoading) {
	}
	
	//When the request to get content from the cache, it called.
	public void onUsedCache(){
	}
	
	//When the request to access the network again,it called. 
	public void onRetry(){
	} 
	
	/** Called when the download progress changes. */
	public void onProgressChange(long fileSize, long downloadedSize) {
	};
	
	/** Get the results */
	public abstract void onSuccess(T response, boolean isFromCache);
	
}
