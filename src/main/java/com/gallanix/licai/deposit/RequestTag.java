package com.gallanix.licai.deposit;

/**
 * 回款列表请求的标签，不随 Fragment 一起取消
 */
class RequestTag {
}
