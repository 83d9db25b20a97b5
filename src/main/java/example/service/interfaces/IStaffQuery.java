package example.service.interfaces;

import com.ai.appframe2.bo.DataContainer;

import java.util.Map;

/**
 * The staff of the README's example page, as its grid calls them (MethodModelForService).
 */
public interface IStaffQuery {
	/** Rows startRowIndex to endRowIndex (from 1), or all with -1. */
	public DataContainer[] query(Map params, int startRowIndex, int endRowIndex) throws Exception;

	public int count(Map params) throws Exception;
}
