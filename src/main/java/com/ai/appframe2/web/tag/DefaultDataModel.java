package com.ai.appframe2.web.tag;

/**
 * The grid's default set-based data model; every data method is AbstractDataModel's.
 */
public class DefaultDataModel extends AbstractDataModel {
}
