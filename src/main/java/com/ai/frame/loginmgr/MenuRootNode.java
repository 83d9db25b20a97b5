/*
 * Supplies the synthetic root of the menu tree: ID ROOT_FUNC_ID, parent 0, order 0, no image, URL
 * or args, and a caption taken from configuration.
 */
package com.ai.frame.loginmgr;

import com.ai.appframe2.common.AIConfigManager;

class MenuRootNode implements MenuNodeInterface {

    private String menuCaption = null;

    private static String MENU_CAPTION = "MENU_CAPTION";

    public MenuRootNode() {
        super();
    }

    public long getId() {
        return FuncNode.ROOT_FUNC_ID;
    }

    public String getCaption() {
        // The caption is looked up once and cached; a MENU_CAPTION config item that is missing,
        // empty or fails to load falls back to the built-in default text.
        if (menuCaption == null) {
            String str = null;
            try {
                str = AIConfigManager.getConfigItem(MENU_CAPTION);
            } catch (Exception ex) {

            }
            if (str == null || str.equals("")) {
                menuCaption = "天衡固网运营支撑系统";
            } else {
                menuCaption = str;
            }
        }
        return menuCaption;
    }

    public String getImg() {
        return "";
    }

    public String getUrl() {
        return "";
    }

    public String getArgs() {
        return null;
    }

    public int getOrderSeq() {
        return 0;
    }

    public long getParentId() {
        return 0;
    }

}
