/*
 * Builds, with javassist, an interface named proxyName that redeclares each public method of
 * interfaceClass for remote calls, writes its class file under the temp directory and returns its
 * bytecode. Each method gains a leading SrvEjbObject srvParam parameter, has its own parameters
 * renamed var0 upward, and always declares RemoteException.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.AIClassLoader;
import com.ai.appframe2.common.AIClassPool;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.common.DataType;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javassist.CtClass;
import javassist.CtMethod;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SRVInterfaceCreate
{
    private static transient Log log = LogFactory.getLog(SRVInterfaceCreate.class);
    
    public  byte[] createInterface(String proxyName, Class interfaceClass)
            throws Exception {
        AIClassPool pool = AIClassLoader.getInstance().getAIClassPool();
        CtClass ctProxyClass = pool.makeInterface(proxyName);
        
        addInterfaceClass(ctProxyClass, interfaceClass);
        // This keeps javassist from pruning the class when writeFile freezes it, so toBytecode can
        // still be called afterwards.
        ctProxyClass.stopPruning(true);
        
        // The class file is written under tmpDir, where the compiler of the stub
        // proxies that name this interface finds it.
        ctProxyClass.writeFile(ClassLoaderUtil.getTmpDirFile().getPath());

        return ctProxyClass.toBytecode();
    }
    
    public void addInterfaceClass(CtClass ctProxyClass,Class interfaceClass) throws Exception{
        createMethods(ctProxyClass, interfaceClass);
    }
    
    private static void createMethods(CtClass ctProxyClass,Class clazz) throws Exception{
        // getMethods includes public methods inherited from superinterfaces, so those are
        // redeclared too.
        Method[] methods=clazz.getMethods();
        for(int i=0;i<methods.length;i++){
            StringBuffer sb=new StringBuffer();
            sb.append(DataType.getModifyName(methods[i].getModifiers())+" ");
            sb.append(DataType.getClassName(methods[i].getReturnType())+" ");
            sb.append(methods[i].getName()+"(");
            // 参数
            Class[] parameterClazz = methods[i].getParameterTypes();
            
            // srvParam comes first, so a method with no arguments still gets one parameter, and
            // each ",varN" appended after it always follows a parameter.
            sb.append(SrvEjbObject.class.getName()).append(" srvParam");
            
            for (int j = 0; j < parameterClazz.length; j++) {
                sb.append(",").append(DataType.getClassName(parameterClazz[j]) + " var" + j); 
            }
            
            sb.append(")");
            Class[] exceptionClazz = methods[i].getExceptionTypes(); 
            //ejb的接口生成的java文件，无论原来是否有异常，都添加RemoteException异常
            sb.append("throws ").append(RemoteException.class.getName());
            if(exceptionClazz!=null&&exceptionClazz.length!=0){
                // Any exception whose class name ends in RemoteException is skipped, including
                // such names outside java.rmi, because RemoteException is already declared.
                for (int j = 0; j < exceptionClazz.length; j++){
                	//继续不导入RemoteException，不然会重复抛出RemoteException异常,编译的时候会出错
                	if(!exceptionClazz[j].getName().endsWith("RemoteException")){
                		sb.append(",").append(exceptionClazz[j].getName());
                	}                    
                }
            }
            sb.append(";\n\n");
            // CtMethod.make compiles the declaration text, so a type that the class pool cannot
            // resolve makes createInterface fail here with an exception.
            CtMethod ctMethod = CtMethod.make(sb.toString(),ctProxyClass);
            ctProxyClass.addMethod(ctMethod); 
        }
        
    }

    
}
