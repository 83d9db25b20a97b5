package example.queue;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.queue.QueueTask;
import com.ai.appframe2.queue.QueueTaskMulti;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the application's task class: the framework runs task classes that the
 * application using it supplies, and none is in the tree. It works on the table QUEUE_SAMPLE_TASK:
 * queryTaskList fetches the waiting rows (STATE 'W') of its task type whose MOD(TASK_ID, queue
 * count) is one of this server's queues; execute marks each row done (STATE 'D') with the worker
 * thread's name, which holds the schedule server id. This class runs batches (QueueTaskMulti);
 * MarkDoneTask$Single runs one id at a time (QueueTask). The queue's properties set taskType and
 * dataSource (blank: the default data source).
 */
public class MarkDoneTask implements QueueTaskMulti {
	private String taskType;
	private String dataSource;

	/**
	 * The same task, one id at a time.
	 */
	public static class Single extends MarkDoneTask implements QueueTask {
	}

	public void setTaskType(String aTaskType) {
		taskType = aTaskType;
	}

	public void setDataSource(String aDataSource) {
		dataSource = aDataSource;
	}

	public List queryTaskList(int queueCount, List myTaskIds, int fetchNum) throws Exception {
		StringBuffer sql = new StringBuffer("SELECT TASK_ID FROM QUEUE_SAMPLE_TASK WHERE TASK_TYPE = ? AND STATE = 'W' AND MOD(TASK_ID, ?) IN (");
		for (int i = 0; i < myTaskIds.size(); i++) {
			sql.append(i > 0 ? ",?" : "?");
		}
		sql.append(") ORDER BY TASK_ID");
		List result = new ArrayList();
		ServiceManager.getSession().startTransaction();
		try {
			Connection conn = ServiceManager.getSession().getConnection(blankToNull(dataSource));
			PreparedStatement stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, taskType);
			stmt.setInt(2, queueCount);
			for (int i = 0; i < myTaskIds.size(); i++) {
				stmt.setInt(i + 3, Integer.parseInt(myTaskIds.get(i).toString()));
			}
			stmt.setMaxRows(fetchNum);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(Long.valueOf(rs.getLong(1)));
			}
			rs.close();
			stmt.close();
		} finally {
			ServiceManager.getSession().rollbackTransaction();
		}
		return result;
	}

	public boolean execute(Object task) throws Exception {
		return execute(new Object[] { task });
	}

	public boolean execute(Object[] tasks) throws Exception {
		boolean done = true;
		ServiceManager.getSession().startTransaction();
		try {
			Connection conn = ServiceManager.getSession().getConnection(blankToNull(dataSource));
			PreparedStatement stmt = conn.prepareStatement("UPDATE QUEUE_SAMPLE_TASK SET STATE = 'D', DONE_BY = ?, DONE_DATE = SYSDATE WHERE TASK_ID = ? AND STATE = 'W'");
			for (int i = 0; i < tasks.length; i++) {
				stmt.setString(1, Thread.currentThread().getName());
				stmt.setLong(2, ((Number) tasks[i]).longValue());
				done &= stmt.executeUpdate() == 1;
			}
			stmt.close();
			ServiceManager.getSession().commitTransaction();
		} catch (Exception ex) {
			ServiceManager.getSession().rollbackTransaction();
			throw ex;
		}
		return done;
	}

	private static String blankToNull(String s) {
		return s == null || s.trim().length() == 0 ? null : s;
	}
}
