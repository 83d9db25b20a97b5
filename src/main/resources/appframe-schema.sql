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

-- ---- attach: business types of attachments ----

-- The folder, below AttachConfig.xml's SYS_ATTACH_SAVE_PATH, that keeps the attachments of each
-- business type (AttachAction.getSavePathByBusiCode). The sys_attach and desktop tables are in
-- the bo block.
CREATE TABLE IF NOT EXISTS SYS_BUSI_TYPE (
  BUSI_TYPE_CODE VARCHAR2(64) NOT NULL PRIMARY KEY,
  SAVE_PATH VARCHAR2(255)
);
MERGE INTO SYS_BUSI_TYPE KEY (BUSI_TYPE_CODE) VALUES ('DEMO', 'demo');
