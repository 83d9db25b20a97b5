/*
 * Writes each statistics call container as one tab-separated text line to the logger, with no
 * database involved. save walks every item and every container in its calls and builds the same
 * fields the database insert stores, except ID and the two hash codes.
 */
package com.ai.monitor.stat;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.monitor.stat.IStatPersistent;
import com.ai.appframe2.monitor.stat.StatItem;
import com.ai.appframe2.monitor.stat.StatItemContainter;

import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatPersistentLog4jImpl implements IStatPersistent{

	private static transient Log log = LogFactory.getLog(StatPersistentLog4jImpl.class);
	
	public void save(StatItem[] items) {
		
        StatItem item = null;
        for (int i = 0; i < items.length; i++) {
            
            item = items[i];

            StatItemContainter[] cs = item.getCalls();
            for (int point = 0; point < cs.length; point++) {
                // The server id comes from the root configuration of this process, not from the
                // item, and each line ends with a trailing tab.
                StringBuffer buffer = new StringBuffer();
                buffer.append(AIRootConfig.getInstance().getUniqueServerId()).append("\t");
                buffer.append(item.getType()).append("\t");
                buffer.append(item.getName()).append("\t");
                buffer.append(new Timestamp(item.getStartTime())).append("\t");
                buffer.append(new Timestamp(item.getEndTime())).append("\t");

                buffer.append(cs[point].getParent()).append("\t");
                buffer.append(cs[point].getFetNum()).append("\t");
                buffer.append(cs[point].getSucessNum()).append("\t");
                buffer.append(cs[point].getFailNum()).append("\t");
                buffer.append(cs[point].getSpendTime()).append("\t");
                buffer.append(cs[point].getBeyondNum()).append("\t");
                buffer.append(cs[point].getMinTime()).append("\t");
                buffer.append(cs[point].getMaxTime()).append("\t");
                // Lines are written at error level, so they appear whenever error logging is on,
                // whatever the info setting used below.
                log.error(buffer.toString());
            }
        }
        // This runs for an empty array too and then logs a count of zero.
        if(log.isInfoEnabled()){
        	log.info("持久化统计数据记录数：" + items.length);
        }
	}

}
