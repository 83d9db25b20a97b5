package com.ai.appframe2.bo.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of one batched statement, in placeholder order: name, type and value.
 */
public class BatchPstmtParaList {
  private List m_names = new ArrayList();
  private List m_types = new ArrayList();
  private List m_values = new ArrayList();

  public void add(String name, String type, Object value) {
    m_names.add(name);
    m_types.add(type);
    m_values.add(value);
  }

  public List getTypes() {
    return m_types;
  }

  public List getValues() {
    return m_values;
  }

  public String toString() {
    return m_names + "=" + m_values;
  }
}
