/*
 * Returns every system id generator bean by delegating straight to the static
 * SysIdGeneratorEngine. The main method looks the service up through ServiceFactory by its
 * interface name and prints how many beans came back.
 */
package com.ai.appframe2.bo.idgenerator.impl;

import com.ai.appframe2.bo.SysIdGeneratorBean;
import com.ai.appframe2.bo.SysIdGeneratorEngine;
import com.ai.appframe2.bo.idgenerator.interfaces.ISysIdGeneratorSV;
import com.ai.appframe2.service.ServiceFactory;

public class SysIdGeneratorSVImpl implements ISysIdGeneratorSV{
    public SysIdGeneratorBean[] getAllSysIdGeneratorBeans() throws Exception {
        return SysIdGeneratorEngine.getBeans();
    }
    
    public static void main(String[] args) {
        try {
        	ISysIdGeneratorSV sv = (ISysIdGeneratorSV) ServiceFactory.getService("com.ai.appframe2.bo.idgenerator.ISysIdGeneratorSV");
            
            // A null service or a failed fetch throws here and is only printed by the catch below.
            SysIdGeneratorBean[] beans = sv.getAllSysIdGeneratorBeans();
            System.out.println(beans.length);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
