/*
 * Wraps one list data source from a set definition and renders its select HTML through the list
 * source factory. toString picks a path by the source's dynamic flag. A dynamic source passes its
 * parameters as ListSourcePara objects and gets dynamic output. A static source passes its
 * parameters as a name-to-value map, fetches the data object, keeps a CashedObject of it in
 * m_object and renders static output. On both paths, a parameter typed "Gobal" has its value
 * evaluated with Operation first.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.common.ListDataSourceInterface;
import com.ai.appframe2.common.ListSourcePara;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.express.Operation;
import com.ai.appframe2.listdatasource.CashedObject;
import com.ai.appframe2.listdatasource.CashedObjectFactory;

import java.util.HashMap;

/**
 * <p>Title: 下拉项封装类</p>
 * <p>Description: 每一个下拉项对应的封装类，对应的是set.xml文件中的ListDataSource属性</p>
 */

public class ListDataSourceField
{

    /**
     * 下拉项在表单html中的名字.相同的下拉项在不同的html页面中可能有不同的id
     */
    private String selectName;
    /**
     * 框架中ListDataSourceDB这个接口类型对象
     */
    private ListDataSourceDB lsSource;
    
    /**
     * Set only by the static branch of toString, so it stays null until toString has run on a
     * non-dynamic source.
     */
    public CashedObject m_object;

    public ListDataSourceField(ListDataSourceDB alsSource)
    {
        lsSource = alsSource;
        // The select name starts out as the source's own name; setSelName can change it later.
        selectName = alsSource == null ? "" : alsSource.getName();
    }

    /**
     * @return 下拉select中的id的值
     */
    public String getSelName()
    {
        return selectName;
    }

    public ListDataSourceDB getLsSource()
    {
        return lsSource;
    }

    /**
     * 设置下拉项在select标签中的id的值
     * @param aName 下拉的id的值
     */
    public void setSelName(String aName)
    {
        selectName = aName;
    }

    /**
     * 根据ListDataSourceField类型生成html代码
     * @return 下来列表html中select中的内容
     */
    public String toString()
    {
        StringBuffer sRe = new StringBuffer();
        if (lsSource.getIsDynamic())
        {
            /*动态的则生成相关的javascript代码*/
            ListSourcePara[] paraLists = null;

            // With no parameters, paraLists stays null and is passed to the factory as null.
            if (lsSource.getParaCount() > 0)
            {
                paraLists = new ListSourcePara[lsSource.getParaCount()];

                for (int i = 0; i < lsSource.getParaCount(); i++)
                {
                    String tmpStr = lsSource.getParaValue(i);
                    String tmpType = lsSource.getParaType(i);

                    // The value is evaluated as an expression and its type is rewritten to
                    // "Const", so the factory receives the computed value as a constant.
                    if (tmpType.equalsIgnoreCase("Gobal"))
                    {
                        tmpType = "Const";
                        try {
                            tmpStr = new Operation().execute(tmpStr).
                                toString();
                                
                        } catch (Exception e) {
                                // This evaluation sits outside the try below, so a failure escapes
                                // toString as a RuntimeException instead of being printed.
                                throw new RuntimeException(e);
                        }
                    }
                    paraLists[i] = new ListSourcePara(lsSource.getParaName(i),
                        tmpType, tmpStr);
                }
            }
            try
            {
            	// The shorter overload is used when no null option is wanted; in the else branch
            	// the flag is always "Y", with the configured null ID.
            	if(!lsSource.hasNull()){
                sRe.append(SessionManager.getListSrcFactory().getDynamicOutput(lsSource.getName(), getSelName(), "", paraLists));
                }
                else{
                sRe.append(SessionManager.getListSrcFactory().getDynamicOutput(lsSource.getName(), lsSource.hasNull()?"Y":"N",lsSource.getNullID(),getSelName(), "", paraLists));
                }
            }
            catch (Exception e)
            {
                // After a factory failure the error is printed and toString returns whatever was
                // appended, usually an empty string.
                System.out.println("下拉数据源--" + lsSource.getName() +"---出错。错误原因：1.数据源未找到，请检查set文件2.数据源配置文件有问题，检查ds文件");
                e.printStackTrace();
            }
        }
        else
        {

            // Keyed by parameter name, so a repeated name keeps its last value.
            HashMap paralist = new HashMap();
            for (int i = 0; i < lsSource.getParaCount(); i++)
            {
                String tmpStr = lsSource.getParaValue(i);
                if (lsSource.getParaType(i).equalsIgnoreCase("Gobal"))
                {
                    try {
                        tmpStr = new Operation().execute(tmpStr).
                                toString();
                    }
                    catch (Exception e) {
                        // Like the dynamic branch, this throw comes before the try, so an
                        // evaluation failure leaves toString unchecked.
                        throw new RuntimeException(e);
                    }
                }
                paralist.put(lsSource.getParaName(i), tmpStr);
            }

            try
            {
                ListDataSourceInterface list=SessionManager.getListSrcFactory().getListDataSource(lsSource.getName());
                Object obj = SessionManager.getListSrcFactory().getDataSourceObject(lsSource.getName(), paralist);
                String textattr="";
                // The first text attribute is used for display, or "" when the source defines
                // none.
                if(list.getTextAttrLength()>0)
                	textattr=list.getTextAttr(0);
                m_object=CashedObjectFactory.getInstance(obj, list.getValueAttr(), textattr);
                
                if(!lsSource.hasNull()){        	
                sRe.append(SessionManager.getListSrcFactory().getStaticOutputByObj(lsSource.getName(), getSelName(), "", obj, false,"",""));
                }else{
                	String strNullID="";
                	// A null ID is passed as "" so the factory never receives null.
                	if(lsSource.getNullID()!=null) strNullID=lsSource.getNullID();
                	sRe.append(SessionManager.getListSrcFactory().getStaticOutputByObj(lsSource.getName(), getSelName(), "", obj, true,strNullID,""));
                }
            }
            catch (Exception e)
            {
                System.out.println("下拉数据源--" + lsSource.getName() +"---出错。错误原因：1.数据源未找到，请检查set文件2.数据源配置文件有问题，检查ds文件");
                e.printStackTrace();
            }
        }
        return sRe.toString();
    }


}
