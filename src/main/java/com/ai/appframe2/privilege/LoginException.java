/*
 * Exception that carries a numeric login result code, and whose getErrorInfo returns either the
 * plain message or a fixed Chinese text chosen by that code. The codes 1 to 15 are public
 * constants, and -1 means that no code was set. Callers can build the exception from a code and
 * show getErrorInfo to the user, or call the static getUserLoginChnInfo to get the text for a code
 * without throwing anything.
 */
package com.ai.appframe2.privilege;

/**
 * <p>Description: LoginException的定义</p>
 */
public class LoginException extends Exception
{
	//用户登录成功
	public final static int USER_LOGIN_SUCC = 1;
	//用户不存在
    public final static int USER_LOGIN_USERNOTFOUND = 2;
	//用户密码输入错误
    public final static int USER_LOGIN_PWDERROR = 3;
	//不允许其他地方登录
    public final static int USER_LOGIN_NOTMULTI = 4;
	//用户登录超时，未连接
    public final static int USER_LOGIN_TIMEOUT = 5;
    //未知原因
    public final static int USER_LOGIN_UNREPORTERROR = 6;
	//用户被锁定	
    public final static int USER_LOGIN_LOCKED = 7;
    //注销成功失败
    public final static int USER_LOGINOUT_SUCC = 8;
    /**
     * Logout failure, the counterpart of USER_LOGINOUT_SUCC; both share the comment above.
     */
    public final static int USER_LOGINOUT_FAULT = 9;  
    //未生效
    public final static int USER_LOGIN_EFFECTDATEERROR = 10;    
    //过期
    public final static int USER_LOGIN_EXPIREDATEERROR = 11;
    //修改密码成功
    public final static int USER_CHPASSWORD_SUCC = 12;
    /**
     * Password change failure, the counterpart of USER_CHPASSWORD_SUCC.
     */
    public final static int USER_CHPASSWORD_FAIL = 13;    
    //获取用户资料出错
    public final static int USER_LOGIN_GETUSERFROMDBERROR = 14;
	
	//验证码校验出错
    public final static int USER_LOGIN_VERTIFYCODEERROR = 15;
    
    /**登录异常时的错误代码*/
    private int errorKey = -1;

    /**
     * Leaves errorKey at -1 and the message null, so getErrorInfo returns null.
     */
    public LoginException()
    {
    }

    public LoginException(String errorMsg)
    {
		super(errorMsg);
        errorKey = -1;
    }

    /**
     * No message is passed to the superclass, so getMessage stays null and getErrorInfo relies on
     * the code; for example, code 3 gives the wrong-password text.
     */
    public LoginException(int pErrorKey)
    {
		setErrorKey(pErrorKey);
    }

    public void setErrorKey(int pErrorKey)
    {
		errorKey = pErrorKey;
    }

    public int getErrorKey()
    {
        return errorKey;
    }

    public String getErrorInfo()
    {
		// -1 is the marker for "no code", set by the field default and the message constructor.
		if (errorKey == -1)
		    return super.getMessage();
		else
		    return getUserLoginChnInfo(errorKey);
    }

    /**
     * 用户登录错误提醒
     */
    public static String getUserLoginChnInfo(int errorKey)
    {
        // Any code outside 1 to 15, such as 0 or 99, falls to the default branch, which gives the
        // same text as USER_LOGIN_UNREPORTERROR.
        StringBuffer sRe = new StringBuffer();
        switch (errorKey){
		    case LoginException.USER_LOGIN_SUCC: //登录成功
		        sRe.append("登录成功");
		        break;
		    case LoginException.USER_LOGIN_USERNOTFOUND: //用户名不存在
		        sRe.append("员工不存在!");
		        break;
		    case LoginException.USER_LOGIN_PWDERROR: //口令错误
		    	sRe.append("密码不正确!");
		        break;
		    case LoginException.USER_LOGIN_NOTMULTI:
		        sRe.append("该用户已经登录!");
		        break;
		    case LoginException.USER_LOGIN_TIMEOUT:
		        sRe.append("连接超时!");
		        break;
		    case LoginException.USER_LOGIN_UNREPORTERROR:
		        sRe.append("未知错误,请检查\n1.您的网络连接是否正常;\n2.WEB服务器或者数据库是否运行正常");
		        break;
		    case LoginException.USER_LOGIN_LOCKED:
		        sRe.append("用户被锁定，请与管理员联系!");
		        break;
		    case LoginException.USER_LOGINOUT_SUCC:
		        sRe.append("注销成功");
		        break;
		    case LoginException.USER_LOGINOUT_FAULT:
		        sRe.append("注销失败,请检查\n1.您的网络连接是否正常?;\n2.WEB服务器或者数据库是否运行正常");
		        break;
		    case LoginException.USER_LOGIN_EFFECTDATEERROR:
		    	sRe.append("该用户ID尚未生效，请与管理员联系!");
		    	break;
		    case LoginException.USER_LOGIN_EXPIREDATEERROR:
		    	sRe.append("该用户ID已经失效，请与管理员联系！");
		    	break;
		    case LoginException.USER_CHPASSWORD_SUCC:
		    	sRe.append("修改密码成功");
		    	break;
		    case LoginException.USER_CHPASSWORD_FAIL:
		    	sRe.append("修改密码失败");
		    	break;			    	
		    case LoginException.USER_LOGIN_GETUSERFROMDBERROR:
		    	sRe.append("在向数据库中获取用户信息出错。请检查:\n您的网络连接或者数据库服务器是否正常");
		    	break;
		    case LoginException.USER_LOGIN_VERTIFYCODEERROR:
		    	sRe.append("验证码校验出错。请检查:\n您是否填写验证码；\n验证码是否与图片显示值相同");
		    	break;		    	
	        default:
                sRe.append("未知错误,请检查\n1.您的网络连接是否正常;\n2.WEB服务器或者数据库是否运行正常");
                break;
		}

        return sRe.toString();
    }
}
