package com.bytedance.adsdk.expression;

public class ExpressionParseException extends RuntimeException {

    /**
     * 创建表达式解析异常实例
     *
     * @param expression 出现异常的表达式原始字符串
     * @param cause      引起解析失败的异常
     */
    public ExpressionParseException(String expression, Throwable cause) {
        // The message is the fixed prefix followed directly by the expression with no separator,
        // and the original failure is kept as the cause.
        super("Unable to parse expression:" + expression, cause);
    }
}
