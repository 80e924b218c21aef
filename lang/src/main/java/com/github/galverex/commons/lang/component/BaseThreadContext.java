/*
 * Keeps per-thread state in static thread-local slots: the current servlet request and response, a
 * page total, an SQL interceptor flag, a tenant id, and a per-key counter of distributed-lock
 * acquisitions. The tenant id and SQL flag are inheritable, so a child thread created after they
 * are set starts with the parent's value; the other slots are seen only by the thread that set
 * them. Callers set values at the start of work on a thread, and remove the request and response
 * at the end so a reused pooled thread does not see a stale one.
 */
package com.github.galverex.commons.lang.component;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseThreadContext {

    private static ThreadLocal<Integer> pageTotal = new ThreadLocal<Integer>();
    private static InheritableThreadLocal<Boolean> sqlInterceptorFlag = new InheritableThreadLocal<Boolean>();
    private static ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
    private static ThreadLocal<HttpServletResponse> response = new ThreadLocal<HttpServletResponse>();
    private static InheritableThreadLocal<String> tenantId = new InheritableThreadLocal<String>();
    /**
     * Maps a lock key to how many times the current thread has added it without reducing it;
     * created lazily by the first add on each thread.
     */
    private static ThreadLocal<HashMap<String, Integer>> distributedLockMap = new ThreadLocal<HashMap<String, Integer>>();


    /**
     * Increments the key's count, starting from 0 when absent; three calls on "a" leave the count
     * at 3.
     */
    public static void addDistributedLock(String key) {
        HashMap<String, Integer> map = distributedLockMap.get();
        if(null == map) {
            map = new HashMap<String, Integer>();
        }

        Integer count = map.get(key);
        if(null == count) {
            count = 0;
        }

        // The new value must be put back because ++ only rebinds the local Integer, not the boxed
        // value stored in the map.
        map.put(key,++count);

        // Needed to store a map created just above; for an existing map it re-sets the same
        // instance.
        distributedLockMap.set(map);
        return;
    }


    /**
     * Decrements the key's count, doing nothing when this thread has no map, no entry or a count
     * of 0, so a count never goes below zero and a zero entry stays in the map.
     */
    public static void reduceDistributedLock(String key) {
        HashMap<String, Integer> map = distributedLockMap.get();
        if(null == map) {
            return;
        }

        Integer count = map.get(key);
        if(null == count || 0 == count) {
            return;
        }

        map.put(key,--count);
        return;
    }

    /**
     * Reports 0 rather than null when the thread has no map or no entry for the key.
     */
    public static Integer getDistributedLockCount(String key){

        HashMap<String, Integer> map = distributedLockMap.get();
        if(null == map) {
            return 0;
        }

        Integer count = map.get(key);
        if(null == count) {
            count = 0;
        }

        return count;
    }


    public static String getTenantId() {
        return tenantId.get();
    }


    public static void setTenantId(String value) {
        tenantId.set(value);
    }


    public static HttpServletResponse getResponse() {
        return response.get();
    }


    public static void setResponse(HttpServletResponse value) {
        response.set(value);
    }


    /**
     * Silently does nothing when no response is bound to this thread.
     */
    public static void setResponseStatus(int status) {
        HttpServletResponse response = getResponse();
        if (null != response) {
            response.setStatus(status);
        }
    }


    public static void removeResponse() {
        response.remove();
    }


    public static HttpServletRequest getRequest() {
        return request.get();
    }


    public static void setRequest(HttpServletRequest value) {
        request.set(value);
    }


    public static void removeRequest() {
        request.remove();
    }


    /**
     * Returns null when neither this thread nor the parent it inherited from has set the flag.
     */
    public static Boolean getSqlInterceptorFlag() {
        return sqlInterceptorFlag.get();
    }


    public static void setSqlInterceptorFlag(Boolean value) {
        sqlInterceptorFlag.set(value);
    }


    /**
     * Returns null, not 0, when this thread never set a total.
     */
    public static Integer getPageTotal() {
        return pageTotal.get();
    }


    public static void setPageTotal(int value) {
        pageTotal.set(value);
    }


    public static void main(String[] args){
        HashMap<String,Integer> map = new HashMap<String, Integer>();
        map.put("a",1);
        System.out.println(map.get("a"));
        // Incrementing the unboxed copy leaves the map unchanged, so the prints give 1, 1, then
        // null for the missing key.
        Integer value = map.get("a");
        value++;
        System.out.println(map.get("a"));
        System.out.println(map.get("b"));

        BaseThreadContext.addDistributedLock("a");
        BaseThreadContext.addDistributedLock("a");
        BaseThreadContext.addDistributedLock("a");
        System.out.println(BaseThreadContext.getDistributedLockCount("a"));
        // After three adds, five reduces print 2, 1, 0, 0: the last reduce hits the zero guard.
        BaseThreadContext.reduceDistributedLock("a");
        System.out.println(BaseThreadContext.getDistributedLockCount("a"));
        BaseThreadContext.reduceDistributedLock("a");
        System.out.println(BaseThreadContext.getDistributedLockCount("a"));
        BaseThreadContext.reduceDistributedLock("a");
        System.out.println(BaseThreadContext.getDistributedLockCount("a"));
        BaseThreadContext.reduceDistributedLock("a");
        System.out.println(BaseThreadContext.getDistributedLockCount("a"));
        BaseThreadContext.reduceDistributedLock("a");
        System.out.println(BaseThreadContext.getDistributedLockCount("a"));

    }
}
