package p.alerts.client_api.extension;

public interface IExtensionOperation<T> {

	/**
	 * @param result the whole current list, downloaded after the operation.
	 */
	public void operationSucceed(T[] result);

	public void operationFailed(String reason);
}
