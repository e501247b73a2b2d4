package com.bytedance.adsdk.expression;

public class ExpressionProblemException extends RuntimeException {

    /**
     * 创建表达式问题异常对象
     *
     * @param detail      详细描述
     * @param problemArea 出现问题的表达式原始字符串里的区域
     */
    public ExpressionProblemException(String detail, String problemArea) {
        // The message is the detail, then ",problem area:" and the area, so a caller can pass only
        // a fragment of the expression.
        super(detail + ",problem area:" + problemArea);
    }
}
