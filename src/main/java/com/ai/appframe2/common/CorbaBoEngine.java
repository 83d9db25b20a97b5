package com.ai.appframe2.common;

import java.util.HashMap;

/**
 * Base of the generated &lt;BO&gt;Engine classes that store a business object through a CORBA back
 * end (CorbaDefaultAction saves through it, CorbaDataModel reads through it). No back end is in
 * this program: a subclass supplies it.
 */
public abstract class CorbaBoEngine
{
    public abstract void save(DataContainerInterface[] dcs) throws Exception;

    public abstract Object getDcs(HashMap paraList) throws Exception;
}
