package com.ai.appframe2.service.proxy;

/**
 * What every generated service proxy carries: its service name, the transaction and data source
 * its methods run in, and the handle that sees each call.
 */
public interface BaseProxy
{
	public String getServiceName();

	public void setServiceName(String serviceName);

	public void setTransactionName(String transactionName);

	public void setTransactionType(String transactionType);

	public void setDataSourceName(String dataSourceName);

	public ServiceManagerHandle getServiceManagerHandle();

	public void setServiceManagerHandle(ServiceManagerHandle handle);
}
