/*
 * Evaluates infix expression strings in three stages: parse splits the text into tokens,
 * getOpObjectList turns each token into a literal, parameter, attribute, class or operator item,
 * and getCResult reorders those items into postfix order using the operator manager's comparison.
 * executeByCResult then runs that postfix list on a value stack. It creates an Operator for each
 * operator item through the OperatorManager and passes this object to it. Class names in
 * expressions are resolved through the per-instance import list. parseForDatabase is a separate
 * tokenizer whose results are cached in a map that all instances share.
 */
package com.ai.appframe2.express;

import com.ai.appframe2.common.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 表达式计算，继承此表达式的子类，可以实现多种不同形式的计算 这样设计，可以提高重用性，同时还是对一个接口标准定义，但所有的逻辑处理在此类中实现。
 * 缺点：就是在程序总的使用时总是要创建一个对象 提高效率：可使用对象池的方法来进行创建对象，前提是对象释放时，要释放所有的数据
 * 表达式中能够实现的功能：
 * 数字、字符串相加，相减，相乘，相除，字符串的长度 注意：表达式本身没有明确的字符串、数字类型的数据指定，在表达式计算时，完全是动态类型，逻辑上存在一定的风险 与 java
 * 不同，表达式执行时，有自动类型检测功能。
 */
public class Operation {
    // 操作符管理器
    protected OperatorManager m_operatorManager;

    // 操作数接口
    protected OperationDataInterface m_dataInterface;

    // 需要引入的类
    protected OperationImport m_import = new OperationImport();

    /**
     * 构造函数，使用默认的操作符
     */
    public Operation() {
        // Without a data interface, the parameter and attribute accessors below throw unless a
        // subclass overrides them; the OperatorManager-only constructor leaves it null as well.
        m_operatorManager = OperatorManager.getDefaultOperatorManager();
    }

    /**
     * 构造函数，指定操作符
     */
    public Operation(OperatorManager opManager) {
        m_operatorManager = opManager;
    }

    /**
     * 构造函数，指定操作数接口
     */
    public Operation(OperationDataInterface dataInterface) {
        m_operatorManager = OperatorManager.getDefaultOperatorManager();
        m_dataInterface = dataInterface;
    }

    /**
     * <p>
     * 返回此表达式计算器中操作符的定义文件。
     * </p>
     */
    public OperatorManager getOperatorManager() {
        return m_operatorManager;
    }

    /**
     * <p>
     * 返回参数表达式变量的值，在表达式中参数名称以:作为前缀
     * </p>
     */
    public Object getParameterValue(String name) throws Exception {
        // Delegates to the data interface; a subclass without one must override this method,
        // otherwise every parameter lookup fails with an exception.
        if (m_dataInterface == null)
            throw new Exception("方法 getParameterValue 需要在子类中实现");
        return this.m_dataInterface.getParameterValue(name);
    }

    /**
     * <p>
     * 设置参数表达式变量的值。
     * </p>
     */
    public void setParameterValue(String name, Object object) throws Exception {
        if (m_dataInterface == null)
            throw new Exception("方法  setParameterValue 需要在子类中实现");
        this.m_dataInterface.setParameterValue(name, object);
    }

    /**
     * <p>
     * 返回属性表达式变量的值
     * </p>
     */
    public Object getAttrValue(String name) throws Exception {
        if (m_dataInterface == null)
            throw new Exception("方法  getAttrValue 需要在子类中实现");
        return this.m_dataInterface.getAttrValue(name);
    }

    /**
     * <p>
     * 返回属性表达式变量的变量类型。
     * </p>
     */
    public Class getAttrValueClassType(String name) throws Exception {
        // Goes through getAttrValue so an override applies; without one and without a data
        // interface, getAttrValue throws. The type comes from the current value,
        // so a null value gives null rather than a declared type.
        Object obj = this.getAttrValue(name);
        if (obj == null)
            return null;
        else
            return obj.getClass();
    }

    /**
     * <p>
     * 设置属性表达式变量的值
     * </p>
     */
    public void setAttrValue(String name, Object object) throws Exception {
        if (m_dataInterface == null)
            throw new Exception("方法 setAttrValue  需要在子类中实现");
        this.m_dataInterface.setAttrValue(name, object);
    }

    /**
     * <p>
     * 把一个表达式字符串分割为计算机能够识别的逆波兰表达式。
     * </p>
     */
    public Object[] getOpObjectList(String condition) throws Exception {
        // 首先把字符串分割
        String[] tmpList = parse(condition);
        List list = new ArrayList();
        // 把所有的元素都分类
        for (int i = 0; i < tmpList.length; i++) {
            String name = tmpList[i];
            // 'new' is tested before every other rule, so it becomes a constructor item instead of
            // being taken for an attribute name.
            if (name.equals("new"))
                list.add(new OperatorItemNew());
            else if (tmpList[i].equals(".")) {
                // Looks two tokens ahead: '.name(' becomes a method item and '.name' alone becomes
                // a field item. For example, '.', 'size', '(' gives a method item for size. The
                // ';' that parse appends gives a trailing '.name' a token to look at.
                if (tmpList[i + 2].equals("("))
                    list.add(new OperatorItemMethod("method", tmpList[i + 1]));
                else
                    list.add(new OperatorItemField("field", tmpList[i + 1]));
                // 跳过名称，加上循环末尾的 i++ 共前进两位
                i += 1;
            } else {
                // Any token the operator manager recognises becomes an operator item; this check
                // comes before the literal and name rules below.
                if (m_operatorManager.isOperator(name)) {
                    list.add(new OperatorItem(name));
                } else {
                    if (name.charAt(0) == ':') {// 参数变量
                        // ':name' is a parameter reference; the prefix is dropped, so the stored
                        // name is 'name'.
                        list.add(new ConditionParameter(name.substring(1)));
                    } else if (name.charAt(0) == '\'' || name.charAt(0) == '"') {
                        // 为一个字符串数据
                        list.add(new ConditionData(name.substring(1, name
                                .length() - 1), String.class));// 首先去除两边的引号
                    } else if ((name.charAt(0) >= '0' && name.charAt(0) <= '9')
                            || name.charAt(0) == '.') {
                        // 为一个数字数据
                        if (name.endsWith("L") || name.endsWith("l")) {
                            // A trailing L or l makes a Long: '12L' gives Long 12 with type
                            // long.class.
                            list.add(new ConditionData(new Long(name.substring(
                                    0, name.length() - 1)), long.class));
                        } else {
                            // Without the suffix, any '.' in the token means Double and otherwise
                            // Integer: '1.5' gives Double 1.5 and '7' gives Integer 7. A token
                            // that does not fit the chosen type makes the constructor throw
                            // NumberFormatException.
                            boolean isFind = false;
                            for (int k = 0; k < name.length(); k++) {
                                if (name.charAt(k) == '.') {
                                    list.add(new ConditionData(new Double(name),
                                            double.class));
                                    isFind = true;
                                    break;
                                }
                            }
                            if (!isFind)
                                list.add(new ConditionData(new Integer(name),
                                        int.class));
                        }
                    } else if (name.toLowerCase().equals("true")) {
                        // Matching is case-insensitive, so 'TRUE' and 'False' are booleans too.
                        list.add(new ConditionData(new Boolean(true), boolean.class));
                    } else if (name.toLowerCase().equals("false")) {
                        list.add(new ConditionData(new Boolean(false), boolean.class));
                    } else {
                        // 判断当前的操作数是否为类的全称，首先得去判断前面的部分是否为一个类，如果不是一个类，才作为一个变量来操作
                        boolean isClass = false;
                        Class tmpClass = null;
                        String tmpStr = "";
                        // Builds dotted prefixes from the name tokens at i, i+2 and so on, and
                        // stops at the first prefix the import list resolves to a class. For
                        // 'java.lang.Math.PI' it tries 'java', then 'java.lang', then
                        // 'java.lang.Math'; if that resolves, i is left on the '.' before PI. If
                        // no prefix resolves, i is unchanged and the single token becomes an
                        // attribute.
                        for (int m = i; m < tmpList.length; m += 2) {
                            tmpStr += tmpList[m];
                            tmpClass = m_import.getClass(tmpStr);
                            if (tmpClass != null) {
                                i = m + 1;
                                isClass = true;
                                break;
                            }
                            if (m < tmpList.length - 1
                                    && tmpList[m + 1].equals("."))
                                tmpStr += tmpList[m + 1];
                            else
                                break;
                        }
                        // A class name standing alone inside parentheses is a cast: '(String)x'
                        // replaces the '(' item with the class followed by a 'cast' operator, so
                        // the items read as String cast x.
                        if (isClass) {
                            // 如果前后的括号是为了进行强制类型转换，则重写
                            if (list.size() > 0
                                    && i < tmpList.length
                                    && (list.get(list.size() - 1) instanceof OperatorItem)
                                    && ((OperatorItem) list.get(list.size() - 1)).name
                                            .equals("(")
                                    && tmpList[i].equals(")")) {
                                list.remove(list.size() - 1);
                                list.add(new ConditionClass(tmpStr, tmpClass));
                                list.add(new OperatorItem("cast"));
                                // 右括号由循环末尾的 i++ 跳过
                            } else {
                                list.add(new ConditionClass(tmpStr, tmpClass));
                                // 抵消循环末尾的 i++，下一次从类名之后的元素开始
                                i--;
                            }
                        }
                        else
                        // 确认为属性名称
                            list.add(new ConditionAttr(name));
                    }
                }
            }
        }
        // 根据优先级顺序重新排列
        Object[] result = getCResult(list.toArray());
        return result;
    }

    /**
     * 把分类后的表达式元素按优先级转换为计算机能够执行的逆波兰表达式。
     */
    protected Object[] getCResult(Object[] list) throws Exception {
        if (list == null)
            return null;
        // Operands go straight to the output, while operators wait on sop. sOpDataNumber holds one
        // argument counter per '(' that is seen. The ';' pushed first sits at the bottom of sop
        // for the incoming ';' to be compared against.
        Stack sop = new Stack();
        Stack sdata = new Stack();
        Stack sOpDataNumber = new Stack();
        ArrayList result = new ArrayList();
        sop.push(new OperatorItem(";"));
        // i only advances when an item is consumed. Case 1 leaves i in place, so the same incoming
        // operator is compared again with the new top of sop.
        for (int i = 0; i < list.length;) {
            if (list[i] instanceof ConditionData) {
                result.add(list[i]);
                sdata.push(list[i]);
                i++;
            } else if (list[i] instanceof ConditionParameter) {
                result.add(list[i]);
                sdata.push(list[i]);
                i++;
            } else if (list[i] instanceof ConditionAttr) {
                result.add(list[i]);
                sdata.push(list[i]);
                i++;
            } else if (list[i] instanceof OperatorItem) {
                OperatorItem op1 = (OperatorItem) sop.peek();
                OperatorItem op2 = (OperatorItem) list[i];
                // The switch acts on compareOp's answer for the top and incoming operators: 0
                // pushes the incoming one, 1 pops the top and emits it, 2 closes a parenthesis
                // pair, and 3 returns the output built so far.
                int op = m_operatorManager.compareOp(op1.name, op2.name);
                // 如果是 ( 记录下来，用于记录多参数函数的参数数量
                if (op2.name.equals("("))
                    sOpDataNumber.push(new Integer(1));
                switch (op) {
                case 0:
                    sop.push(list[i]);
                    i++;
                    break;
                case 1:
                    sop.pop();
                    // 当在一个表达式计算中碰到 , 符号时
                    // 首先把出栈堆里面的东西放到Result里面，如果碰到 ( 则结束，如果结束时，总数据为0
                    // 则为无参数，如果参数个数为1，则说明只有一个参数，如果大于1则在 ) 处统计
                    if (op1.name.equals(",")) {
                        // 堆栈参数加1
                        int TmpInt = ((Integer) sOpDataNumber.pop())
                                .intValue();
                        // The counter starts at 1 when '(' is seen and gains one per comma, so
                        // 'f(a,b,c)' reaches 3; the comma itself is never emitted.
                        TmpInt++;
                        sOpDataNumber.push(new Integer(TmpInt));
                    } else
                        result.add(op1);
                    break;
                // The ')' is neither pushed nor emitted. The top of sop is popped, and the
                // innermost counter is stored on the operator now on top. Method and new items get
                // one extra operand for their target, so 'x.f(a,b)' records 3. For 'f()' the count
                // starts at 1 and the empty-parentheses check below lowers it to 0. With plain
                // grouping the count lands on whatever operator lies beneath, and executeByCResult
                // only reads it when the manager's own count is negative.
                case 2: {
                    // 当函数计算中碰到右括号时，可以得到一个函数的操作数为多少
                    sop.pop();
                    // 当堆栈熟数为方法类填写对象个数，对象为命名类对象个数
                    if ((sop.peek() instanceof OperatorItemMethod)
                            || (sop.peek() instanceof OperatorItemNew)) {
                        ((OperatorItem) sop.peek()).opDataNumber = 1
                                + ((Integer) sOpDataNumber.pop()).intValue();
                    } else {
                        ((OperatorItem) sop.peek()).opDataNumber = ((Integer) sOpDataNumber
                                .pop()).intValue();
                    }
                    // 如果这个方法一个属性也没有，就要把这个方法的属性减掉
                    if ((list[i - 1] instanceof OperatorItem)
                            && ((OperatorItem) list[i - 1]).name.equals("("))
                        ((OperatorItem) sop.peek()).opDataNumber = ((OperatorItem) sop
                                .peek()).opDataNumber - 1;
                    i++;
                    break;
                }
                case 3: {
                    return result.toArray();// 返回
                }
                }// end switch(op)

            }// end else (list[i] instanceof OperatorItem
        }// end for
        // Running out of items without a case-3 answer gives null, which executeByCResult returns
        // as null.
        return null;
    }

    /**
     * <p>
     * 根据表达式执行表达式的计算结果
     * </p>
     */
    public Object execute(String condition) throws Exception {
        // 首先把表达式分割为逆波兰表达式
        Object[] rList = getOpObjectList(condition);
        // 根据此逆波兰表达式计算结果
        return executeByCResult(rList);
    }

    /**
     * <p>
     * 执行由正常表达式生成的逆波兰表达式
     * </p>
     */
    public Object executeByCResult(Object[] list) throws Exception {
        if (list == null)
            return null;
        // Postfix evaluation: operands are pushed, and each operator pops its operands and pushes
        // its result; the value left on top is the answer.
        Stack sdata = new Stack();
        // 开始计算结果
        for (int i = 0; i < list.length;) {
            if (list[i] instanceof ConditionData) {
                sdata.push(list[i]);
                i++;
            } else if (list[i] instanceof OperatorItem) {
                // 操作表达式
                OperatorItem opItem = (OperatorItem) list[i];
                Operator op = m_operatorManager.newInstance(opItem);
                // The manager's operand count for the operator name is used unless it is negative;
                // only then does the count recorded by getCResult on the item apply.
                int opDataNumber = m_operatorManager.getDataMember(op.getName());
                if (opDataNumber < 0) {
                    opDataNumber = opItem.opDataNumber;
                }
                ConditionData[] parameterList = null;// 声明变量
                // With zero operands, parameterList stays null and is passed to the operator as
                // null.
                if (opDataNumber > 0)
                    parameterList = new ConditionData[opDataNumber];

                // 从最后一个数开始填写
                for (int index = opDataNumber - 1; index >= 0; index--) {
                    // Pops in reverse order, so index 0 holds the leftmost operand; for postfix 'a
                    // b -', b goes to [1] and a to [0]. If the stack holds fewer items than the
                    // count, pop throws EmptyStackException.
                    parameterList[index] = (ConditionData) sdata.pop();
                }

                ConditionData TmpResult = op.execute(this, parameterList);
                sdata.push(TmpResult);
                i++;

            }// end else
        }// end for
        // An empty postfix list leaves the stack empty, and this pop throws EmptyStackException.
        ConditionData result = (ConditionData) sdata.pop();
        // 返回运行的结果
        return result.getObject(this);
    }

    /**
     * 进行表达式的分解，把表达式分割为各个具体的可以能够识别的表达式
     */
    private void splitOperator(String opStr, ArrayList ObjList) {
        // 首先检测表达式的字符串部分是否包含操作符，并且进行分割
        while (opStr.length() > 0) {
            boolean isFind = false;
            // Greedy longest match: tries the whole remaining string and then ever shorter
            // prefixes, cutting off the first one that is an operator. If no prefix matches, one
            // character is dropped, so characters such as spaces that form no operator vanish. For
            // example, '>=(' yields '>=' and then '(' when both are operators.
            for (int i = opStr.length(); i > 0; i--) {
                if (m_operatorManager.isOperator(opStr.substring(0, i))) {
                    ObjList.add(opStr.substring(0, i));
                    opStr = opStr.substring(i);
                    isFind = true;
                    break;
                }
            }
            if (!isFind)
                opStr = opStr.substring(1);
        }

    }

    /**
     * 判断一个表达式是否为一个数字
     */
    public boolean isNumber(String str) {
        // Only the first character is checked: '12' and '1abc' count as numbers, while 'a1', an
        // empty string and null do not. parse uses this check to let a '.' continue a numeric
        // word.
        if (str == null || str.length() == 0)
            return false;
        char c = str.charAt(0);
        if (c >= '0' && c <= '9')
            return true;
        else
            return false;
    }

    /**
     * <p>
     * 把一个表达式的字符串进行分割为计算机能够进行处理的字符串
     * </p>
     */
    public String[] parse(String str) throws Exception {
        // A null expression gives an empty token array.
        if (str == null)
            return new String[0];
        // Appends a ';' terminator when one is missing, so the final token can meet the ';' that
        // getCResult places at the bottom of its operator stack.
        if (!str.endsWith(";"))
            str += ";";
        String tmpWord = "";
        String tmpOpStr = ""; // 操作符号
        boolean isOptart = false;
        ArrayList list = new ArrayList();
        // Quoted literals are copied whole. Word characters (letters, digits, $, :, _ and anything
        // above 127) build tmpWord, and every other character collects in tmpOpStr. A word is
        // flushed when an operator character arrives, and pending operator characters are split
        // when the next word or literal starts, so tokens keep the order of the text.
        for (int i = 0; i < str.length();)// 取出每一个字符串
        {
            char c = str.charAt(i);
            if ((c == '"' || c == '\'')) {
                // The literal runs to the next identical quote with no escape handling, and the
                // token keeps its quotes for getOpObjectList to strip. An unclosed quote throws.
                int index = str.indexOf(c, i + 1);
                if (index < 0)
                    throw new Exception("字符串没有关闭！");
                // 首先检测 tmpOpStr 存在操作符
                splitOperator(tmpOpStr, list);
                tmpOpStr = "";
                // 先把前面的操作数追加上
                if (tmpWord.length() > 0) {
                    list.add(tmpWord);
                    tmpWord = "";
                }
                list.add(str.substring(i, index + 1));
                i = index + 1;
            }// end if
            else if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')
                    || (c >= 'A' && c <= 'Z') || c == '\'' || c == '$'
                    || c == ':' || c == '_' || c > 127) {
                tmpWord += c;
                i++;
                // 首先检测 tmpOpStr 存在操作符
                splitOperator(tmpOpStr, list);
                tmpOpStr = "";
            }// end else
            else if (c == '.' && this.isNumber(tmpWord)) {
                // 为了适应数字小数点的连接
                tmpWord += c;
                i++;
                // 首先检测 tmpOpStr 存在操作符
                splitOperator(tmpOpStr, list);
                tmpOpStr = "";
            }// end else
            else {
                tmpOpStr += c;
                i++;
                if (tmpWord.length() > 0) {
                    list.add(tmpWord);
                    tmpWord = "";
                }
            }// end else
        }// end for
        // 是否要在最后添加一个属性
        if (tmpWord.length() > 0) {
            list.add(tmpWord);
            tmpWord = "";
        }
        // 首先检测 tmpOpStr 存在操作符
        splitOperator(tmpOpStr, list);
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * <p>
     * 针对生成oracle的sql来进行的分割
     * </p>
     */
    protected static Map m_cacheOracleParseString = ServiceManager
            .getCacheManager().getMap(
                    Operation.class.getName() + ".cacheOracleParseString");

    /**
     * Tokenizes like parse, with three differences: no ';' is appended, '.' is always a word
     * character so a qualified name such as 't.col' stays one token, and results are cached by
     * input text in a map shared by all instances.
     */
    public String[] parseForDatabase(String str) throws Exception {
        if (str == null)
            return new String[0];
        String[] result = (String[]) m_cacheOracleParseString.get(str);
        if (result != null)
            return result;
        // Once the cache holds more than 1000 entries, it is emptied entirely before the new
        // result is computed and added.
        if (m_cacheOracleParseString.size() > 1000) {
            m_cacheOracleParseString.clear();
            System.out.println("parseForDatabase：超过阀值，清除所有的缓存数据。。。");
        }

        String tmpWord = "";
        String tmpOpStr = ""; // 操作符号
        boolean isOptart = false;
        ArrayList list = new ArrayList();
        for (int i = 0; i < str.length();)// 取出每一个字符串
        {
            char c = str.charAt(i);
            if ((c == '"' || c == '\'')) {
                int index = str.indexOf(c, i + 1);
                if (index < 0)
                    throw new Exception("字符串没有关闭！");
                // 首先检测 tmpOpStr 存在操作符
                splitOperator(tmpOpStr, list);
                tmpOpStr = "";
                // 先把前面的操作数追加上
                if (tmpWord.length() > 0) {
                    list.add(tmpWord);
                    tmpWord = "";
                }
                list.add(str.substring(i, index + 1));
                i = index + 1;
            }// end if
            else if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')
                    || (c >= 'A' && c <= 'Z') || c == '\'' || c == '$'
                    || c == ':' || c == '_' || c == '.' || c > 127) {
                tmpWord += c;
                i++;
                // 首先检测 tmpOpStr 存在操作符
                splitOperator(tmpOpStr, list);
                tmpOpStr = "";
            }// end else
            else {
                tmpOpStr += c;
                i++;
                if (tmpWord.length() > 0) {
                    list.add(tmpWord);
                    tmpWord = "";
                }
            }// end else
        }// end for
        // 是否要在最后添加一个属性
        if (tmpWord.length() > 0) {
            list.add(tmpWord);
            tmpWord = "";
        }
        // 首先检测 tmpOpStr 存在操作符
        splitOperator(tmpOpStr, list);
        result = (String[]) list.toArray(new String[0]);
        // 进行缓存
        m_cacheOracleParseString.put(str, result);
        return result;
    }

    /**
     * <p>
     * 增加需要引入的包名称，形式为package.* 结构 如：com.ai.appframe.*
     * </p>
     */
    public void addPackage(String aPackageName) {
        // Changes the import list that getOpObjectList consults through m_import.getClass when it
        // tries to resolve dotted names as classes.
        m_import.addPackage(aPackageName);
    }

    /**
     * <p>
     * 移去已经引入的包名称，形式为package.* 结构 如：com.ai.appframe.*
     * </p>
     */
    public void removePackage(String aPackageName) {
        m_import.removePackage(aPackageName);
    }

    /**
     * <p>
     * 把所有引入的包名都清空掉
     * </p>
     */
    public void resetPackages() {
        m_import.resetPackages();
    }
}
