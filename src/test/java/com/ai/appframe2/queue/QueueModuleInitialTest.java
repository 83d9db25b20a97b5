/*
 * Starts the queue modules once and drives the queues they create through the platform MBean
 * server. The first test checks that the MARK and MARK_BATCH queues drain their seeded tasks under
 * their own schedule server ids. The second changes attributes, restarts a schedule, and creates a
 * queue and saves it to queue-config.xml. Both tests share the static server and the live module
 * state, so the Order annotations matter: the second test changes eachFetchNum and replaces MARK's
 * server id, which the first test's checks depend on. queueName is the lookup both tests use to
 * reach a queue's MBean.
 */
package com.ai.appframe2.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.stat.StatManagerFactory;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;
import com.ai.appframe2.util.XmlUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The queue module as the program starts it (queue.module, queue-config.xml), then driven over JMX. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QueueModuleInitialTest {
	/**
	 * Set once in start and read by both tests; it is static because BeforeAll runs before any
	 * test instance exists.
	 */
	static MBeanServer server;

	@BeforeAll
	static void start() throws Exception {
		// Starts the modules first, so the manager and queue MBeans the tests look up are
		// registered on the server fetched next.
		QueueDb.startModules();
		server = MBeanManager.getMBeanServer();
	}

	/**
	 * Scans the started queues in order and turns the bean name of the first one with a matching
	 * task type into an ObjectName. An unknown type fails the test with AssertionError instead of
	 * returning null.
	 */
	static ObjectName queueName(String taskType) throws Exception {
		IQueue[] queues = QueueModuleInitial.getQueues();
		for (int i = 0; i < queues.length; i++) {
			if (taskType.equals(queues[i].getTaskTypeName())) {
				return new ObjectName(queues[i].getBeanName());
			}
		}
		throw new AssertionError("no queue " + taskType);
	}

	/** Job 1: started queues write their server row, take the queues and mark every task done. */
	@Test
	@Order(1)
	void startedQueuesRunTheirTasks() throws Exception {
		// The manager MBean must be registered under QueueModuleInitial.name before any queue
		// attribute is read.
		assertTrue(server.isRegistered(new ObjectName(QueueModuleInitial.name)));
		ObjectName single = queueName("MARK");
		ObjectName batch = queueName("MARK_BATCH");
		// Both queues must have nothing waiting before the ownership and done-by checks below mean
		// anything.
		assertTrue(QueueDb.await(20, () -> QueueDb.waiting("MARK") == 0 && QueueDb.waiting("MARK_BATCH") == 0));

		String serverId = (String) server.getAttribute(single, "scheduleServerId");
		assertEquals("启动", server.getAttribute(single, "scheduleState"));
		assertEquals("MARK", QueueDb.query("SELECT TASK_TYPE FROM QUEUE_SCHEDULE_SERVER WHERE SERVER_ID = ?", serverId));
		// Every MARK row of the schedule list must be held by this server id. The IS NULL branch
		// is needed because in SQL a NULL CURRENT_SERVER never satisfies <> alone, so unheld rows
		// would otherwise go uncounted.
		assertEquals(0, QueueDb.count("SELECT COUNT(*) FROM QUEUE_SCHEDULE_LIST WHERE TASK_TYPE = 'MARK' AND (\"CURRENT_SERVER\" IS NULL OR \"CURRENT_SERVER\" <> ?)", serverId));
		// Each MARK task must be marked done with the prefix QS[serverId], which is the same
		// prefix the schedule's worker threads carry in QueueScheduleTest.
		assertEquals(0, QueueDb.count("SELECT COUNT(*) FROM QUEUE_SAMPLE_TASK WHERE TASK_TYPE = 'MARK' AND DONE_BY NOT LIKE ?", "QS[" + serverId + "]%"));
		// MARK_BATCH runs under a schedule server of its own, so its id is read separately.
		String batchServerId = (String) server.getAttribute(batch, "scheduleServerId");
		assertEquals(0, QueueDb.count("SELECT COUNT(*) FROM QUEUE_SAMPLE_TASK WHERE TASK_TYPE = 'MARK_BATCH' AND DONE_BY NOT LIKE ?", "QS[" + batchServerId + "]%"));

		// A started schedule is expected to have a trace manager and a stat name keyed by its
		// server id.
		assertNotNull(TraceManagerFactory.getTraceManager(serverId));
		assertTrue(Arrays.asList(StatManagerFactory.getInstance().getStatNames()).contains(serverId));
		String info = (String) server.getAttribute(single, "scheduleInfo");
		// The whole info text is passed as the failure message, so a wrong success count shows
		// what the schedule did report.
		assertTrue(info.contains("SUCESSNUM=40"), info);
	}

	/** Job 2: attributes read and changed, the schedule stopped and started, a new queue created and saved. */
	@Test
	@Order(2)
	void queuesAreManagedOverJmx() throws Exception {
		ObjectName single = queueName("MARK");
		// Attributes come back boxed, so the expected value is an Integer rather than an int.
		assertEquals(Integer.valueOf(3), server.getAttribute(single, "dealThreadNum"));
		// The fetch size of 50 is checked again after save2ConfigFile, as the fetchnum attribute
		// of the MARK element.
		server.setAttribute(single, new Attribute("eachFetchNum", Integer.valueOf(50)));
		assertEquals(Integer.valueOf(50), server.getAttribute(single, "eachFetchNum"));

		String oldServerId = (String) server.getAttribute(single, "scheduleServerId");
		// Null parameter and signature arrays invoke a no-argument operation. After a stop, the
		// server id reads as an empty string, and a restart must produce a fresh id rather than
		// reuse the old one.
		server.invoke(single, "stopSchedule", null, null);
		assertEquals("停止", server.getAttribute(single, "scheduleState"));
		assertEquals("", server.getAttribute(single, "scheduleServerId"));
		server.invoke(single, "startSchedule", null, null);
		String newServerId = (String) server.getAttribute(single, "scheduleServerId");
		assertTrue(newServerId.length() > 0 && !newServerId.equals(oldServerId));

		ObjectName manager = new ObjectName(QueueModuleInitial.name);
		// Seeds NEWQ tasks before the queue exists, so its schedule has work as soon as it is
		// started below.
		QueueDb.seed("NEWQ", 2, 1001, 15);
		// The returned message must end with the new queue's ObjectName text, which is checked
		// against the name resolved through queueName.
		String created = (String) server.invoke(manager, "createNewQueue", new Object[] { "NEWQ", "" }, new String[] { "java.lang.String", "java.lang.String" });
		ObjectName newQueue = queueName("NEWQ");
		assertTrue(created.endsWith(newQueue.toString()), created);
		// The implementation class and properties are set before startSchedule. The NEWQ value
		// given here reappears as the first property value in the saved file.
		server.setAttribute(newQueue, new Attribute("implmentClassName", "example.queue.MarkDoneTask$Single"));
		server.setAttribute(newQueue, new Attribute("properties", "taskType,String,NEWQ;"));
		server.invoke(newQueue, "startSchedule", null, null);
		assertTrue(QueueDb.await(20, () -> QueueDb.waiting("NEWQ") == 0));

		// new File(URI) accepts only file URIs, so queue-config.xml must sit in a classpath
		// directory, not inside a jar.
		File file = new File(Thread.currentThread().getContextClassLoader().getResource("queue-config.xml").toURI());
		// Keeps the original bytes so the finally block can put them back; otherwise the saved
		// changes would carry into later runs.
		byte[] original = Files.readAllBytes(file.toPath());
		try {
			String saved = (String) server.invoke(manager, "save2ConfigFile", null, null);
			assertTrue(saved.contains(file.getName()), saved);
			Element root = XmlUtil.parseXml(new java.io.FileInputStream(file));
			Element mark = null;
			Element newq = null;
			// elements returns a raw list, hence the cast. If a task type is missing from the
			// file, mark or newq stays null and the asserts below throw NullPointerException.
			for (Object o : root.elements("queue")) {
				Element e = (Element) o;
				if ("MARK".equals(e.attributeValue("tasktype"))) mark = e;
				if ("NEWQ".equals(e.attributeValue("tasktype"))) newq = e;
			}
			assertEquals("50", mark.attributeValue("fetchnum"));
			assertEquals("example.queue.MarkDoneTask$Single", newq.attributeValue("class"));
			assertEquals("NEWQ", ((Element) newq.elements("property").get(0)).attributeValue("value"));
		} finally {
			// Runs even when an assertion above fails, so the config file is always restored.
			Files.write(file.toPath(), original);
		}
	}
}
