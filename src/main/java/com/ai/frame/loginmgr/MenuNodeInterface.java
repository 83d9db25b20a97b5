/*
 * Read-only view of one menu entry: the fields FuncNode needs to place it in the tree, order it
 * among its siblings and render it.
 */
package com.ai.frame.loginmgr;

public interface MenuNodeInterface {
    public long getId();

    public String getCaption();

    public String getImg();

    public String getUrl();

    public String getArgs();

    public int getOrderSeq();

    public long getParentId();
}
