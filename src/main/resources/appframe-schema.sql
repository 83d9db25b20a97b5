-- Schema of the in-JVM H2 database (MODE=Oracle) that stands in for Oracle.
-- Every data source in aisystem.ini runs this script through INIT=RUNSCRIPT on each new
-- connection, so every statement here must be repeatable: CREATE ... IF NOT EXISTS, and
-- MERGE INTO ... KEY(...) for rows. Each area appends its own block at the end, headed by a
-- comment naming the area.

-- ---- trans: transactions and data sources ----

-- Done codes (ServiceManager.getDoneCode).
CREATE SEQUENCE IF NOT EXISTS SEQ_DONE_CODE START WITH 1 INCREMENT BY 1;

-- Data-source accounts read by DBDataSourceImpl (a data-source list with db="true").
CREATE TABLE IF NOT EXISTS SYS_DB_ACCT (
  DB_ACCT_CODE VARCHAR2(50) NOT NULL PRIMARY KEY,
  HOST VARCHAR2(100),
  PORT VARCHAR2(10),
  SID VARCHAR2(50),
  ADVANCE_URL VARCHAR2(1000),
  USERNAME VARCHAR2(50),
  PASSWORD VARCHAR2(100),
  DEFAULT_CONN_MIN NUMBER(6),
  DEFAULT_CONN_MAX NUMBER(6),
  STATE CHAR(1)
);

-- The same accounts as DBDataSource4HNImpl reads them, and its per-server URLs.
CREATE TABLE IF NOT EXISTS CFG_DB_ACCT (
  DB_ACCT_CODE VARCHAR2(50) NOT NULL PRIMARY KEY,
  HOST VARCHAR2(100),
  PORT VARCHAR2(10),
  SID VARCHAR2(50),
  USERNAME VARCHAR2(50),
  PASSWORD VARCHAR2(100),
  DEFAULT_CONN_MIN NUMBER(6),
  DEFAULT_CONN_MAX NUMBER(6),
  STATE CHAR(1)
);

CREATE TABLE IF NOT EXISTS CFG_DB_URL (
  NAME VARCHAR2(50) NOT NULL PRIMARY KEY,
  URL VARCHAR2(1000),
  STATE CHAR(1)
);

CREATE TABLE IF NOT EXISTS CFG_DB_RELAT (
  URL_NAME VARCHAR2(50) NOT NULL,
  DB_ACCT_CODE VARCHAR2(50) NOT NULL,
  SERVER_NAME VARCHAR2(50) NOT NULL,
  STATE CHAR(1),
  PRIMARY KEY (DB_ACCT_CODE, SERVER_NAME)
);

-- Accounts of the shipped data sources, as a data-source list with db="true" reads them. The
-- URLs name Oracle hosts; against H2 a DataSrc's propString url overrides them.
MERGE INTO SYS_DB_ACCT KEY (DB_ACCT_CODE) VALUES
  ('DEFAULT', 'db1', '1521', 'orcl', NULL, 'SA', '{O}h2demo', 1, 5, 'U'),
  ('MONITOR', 'db1', '1521', 'orcl', 'db2:1522:mon', 'SA', '{O}h2demo', 1, 5, 'U');
MERGE INTO CFG_DB_ACCT KEY (DB_ACCT_CODE) VALUES
  ('DEFAULT', 'db1', '1521', 'orcl', 'SA', '094214031F0E', 1, 5, 'U'),
  ('MONITOR', 'db1', '1521', 'orcl', 'SA', '094214031F0E', 1, 5, 'U');
MERGE INTO CFG_DB_URL KEY (NAME) VALUES ('URL_APP1', 'db3:1523:app1', 'U');
MERGE INTO CFG_DB_RELAT KEY (DB_ACCT_CODE, SERVER_NAME) VALUES ('URL_APP1', 'MONITOR', 'app1', 'U');

-- ---- queue: task queue schedule ----

-- Schedule servers: one row per started queue schedule (QueueManager), refreshed every minute.
CREATE TABLE IF NOT EXISTS QUEUE_SCHEDULE_SERVER (
  SERVER_ID VARCHAR2(100) NOT NULL PRIMARY KEY,
  SERVER_IP VARCHAR2(50),
  TASK_TYPE VARCHAR2(100) NOT NULL,
  THREAD_NUM NUMBER(6),
  CREATE_DATE TIMESTAMP,
  LAST_MODIFY_DATE DATE
);

-- The queues (TASK_IDs) of each task type, and the server that holds or is to take each.
CREATE TABLE IF NOT EXISTS QUEUE_SCHEDULE_LIST (
  TASK_ID VARCHAR2(50) NOT NULL,
  TASK_TYPE VARCHAR2(100) NOT NULL,
  "CURRENT_SERVER" VARCHAR2(100),
  REQUEST_SERVER VARCHAR2(100),
  PRIMARY KEY (TASK_ID, TASK_TYPE)
);

-- Tasks of the stand-in task example.queue.MarkDoneTask: STATE W waiting, D done (DONE_BY is
-- the worker thread, which names the schedule server). Queue of a task: MOD(TASK_ID, queues).
CREATE TABLE IF NOT EXISTS QUEUE_SAMPLE_TASK (
  TASK_ID NUMBER(12) NOT NULL PRIMARY KEY,
  TASK_TYPE VARCHAR2(100) NOT NULL,
  STATE CHAR(1) DEFAULT 'W' NOT NULL,
  DONE_BY VARCHAR2(300),
  DONE_DATE DATE
);

-- The task types of queue-config.xml: MARK with 4 queues and 40 tasks, MARK_BATCH with 2
-- queues and 40 tasks (only the key columns are merged, so a rerun keeps their state).
MERGE INTO QUEUE_SCHEDULE_LIST (TASK_ID, TASK_TYPE) KEY (TASK_ID, TASK_TYPE) VALUES
  ('0', 'MARK'), ('1', 'MARK'), ('2', 'MARK'), ('3', 'MARK'), ('0', 'MARK_BATCH'), ('1', 'MARK_BATCH');
MERGE INTO QUEUE_SAMPLE_TASK (TASK_ID, TASK_TYPE) KEY (TASK_ID)
  SELECT X, 'MARK' FROM SYSTEM_RANGE(1, 40);
MERGE INTO QUEUE_SAMPLE_TASK (TASK_ID, TASK_TYPE) KEY (TASK_ID)
  SELECT X, 'MARK_BATCH' FROM SYSTEM_RANGE(101, 140);
