/*
 * Declares the single hook that an owner of network requests implements.
 */
package core.network.intf;

/**
 * 请求的所有者：页面暂停时取消它发起的请求。
 */
public interface RequestController {

    void onContextPause();
}
