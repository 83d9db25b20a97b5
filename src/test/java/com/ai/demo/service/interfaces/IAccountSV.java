package com.ai.demo.service.interfaces;

/**
 * A demo service for the service tests: it echoes, adds, and writes rows of SVC_DEMO_ROW.
 */
public interface IAccountSV {
  /** The text after the configured prefix; null fails. */
  String echo(String s);

  long add(long a, int b);

  /** Inserts a row, then fails. */
  void insertAndFail(long id) throws Exception;

  /** Inserts a row, then calls insertAndFail(id + 1) of the service named, ignoring its failure. */
  void insertThenCall(long id, String innerServiceId) throws Exception;

  /** One entry: the prefix and the key, as the data of a service cache. */
  java.util.Map settings(String prefix, long key);

  /** Whether a transaction runs, and the default data source of the running one. */
  String where() throws Exception;
}
