/*
 * Holds sample static predicates meant to be called from expressions. They compare a partition id
 * with a group id, and a current amount with rule limits chosen by a judge type.
 */
package com.ai.appframe2.express;

/**
 * 函数功能实例包
 */
public class SampleCheckFuncs {

    /**
     * 资源策略判定
     */
    public static boolean checkPP(long G_PP_PARTITION_ID, long GROUP_ID) {
        return (G_PP_PARTITION_ID == GROUP_ID);
    }

    /**
     * 计费策略判定
     * JUDGE_TYPE-1: 大于等于
     * JUDGE_TYPE-2: 小于等于
     * JUDGE_TYPE-3: 区间
     * @param G_JF_THRESHOLD - 当前限额
     * @param THRESHOLD - 规则限额
     * @param THRESHOLD_1 - 规则限额, JUDGE_TYPE-3的时候使用
     */
    public static boolean checkJF(int JUDGE_TYPE, long G_JF_THRESHOLD, long THRESHOLD, long THRESHOLD_1) throws Exception {
        if(JUDGE_TYPE == 1){
            if(G_JF_THRESHOLD >= THRESHOLD){
                return true;
            }
        }else if(JUDGE_TYPE == 2){
            if(G_JF_THRESHOLD <= THRESHOLD){
                return true;
            }
        }else if(JUDGE_TYPE == 3){
            // Type 3 is an inclusive range. With THRESHOLD 10 and THRESHOLD_1 20, both 10 and 20
            // pass and 21 fails. If THRESHOLD exceeds THRESHOLD_1, no value passes.
            if(G_JF_THRESHOLD >= THRESHOLD && G_JF_THRESHOLD <= THRESHOLD_1){
                return true;
            }
        }else{
            throw new Exception("不认识的计费判断类型:" + JUDGE_TYPE);
        }
        // Known types whose comparison fails fall through to false; only an unknown type throws.
        return false;
    }
}
