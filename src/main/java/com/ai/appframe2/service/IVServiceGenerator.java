package com.ai.appframe2.service;

/**
 * Builds the definition of a virtual service (one no module file names) from its id.
 */
public interface IVServiceGenerator
{
	public String getServiceType(String serviceId);

	public String getTransactionType(String serviceId);

	public String getVInterfaceName(String serviceId);

	public String getVImplClassName(String serviceId);

	public String getVEjbRemoteHome(String serviceId);

	public String getVEjbJndi(String serviceId);
}
