package com.ai.appframe2.web.OpExecuteStyleXml;

/**
 * One &lt;Op RowSetName="" Name=""/&gt; of an OPBaseServer request.
 */
public interface OpInterface
{
    public String getRowSetName();

    public String getName();
}
