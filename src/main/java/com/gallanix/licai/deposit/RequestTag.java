package com.gallanix.licai.deposit;

/**
 * 回款列表请求的标签，不随 Fragment 停止取消，在其 onDestroy 时取消
 */
class RequestTag {
}
