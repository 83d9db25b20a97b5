package com.ai.frame.loginmgr.local;

import com.ai.frame.loginmgr.AbstractUserInfoImpl;

/**
 * Stand-in for the sign-in service (not rebuilt): the user record of LocalUserManagerImpl.
 */
public class LocalUserInfoImpl extends AbstractUserInfoImpl {
}
