/*
 * Wraps a Curator ZooKeeper client built from a ZookeeperClientFactory.Builder. The constructor
 * copies the builder's settings into fields, builds a CuratorFramework with exponential-backoff
 * retry and starts it. Every operation except getStat first calls startQuietly, then issues one
 * Curator fluent call. Any failure is logged and rethrown as a ZookeeperClientException whose
 * message names the namespace and path.
 */
package com.github.galverex.commons.lang.component;

import com.github.galverex.commons.lang.exception.ZookeeperClientException;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.transaction.CuratorTransaction;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.curator.utils.CloseableUtils;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates fluent accessors named after each field, with setters returning this. Changing
 * a field after construction does not reconfigure the already built client; namespace is then used
 * only in error messages.
 */
@Getter @Setter @Accessors(fluent = true)
public class ZookeeperClient implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(ZookeeperClient.class);
    private static final long serialVersionUID = 1L;

    /**
     * 以","分隔的Zookeeper地址列表
     * "192.168.0.22:2181,192.168.0.23:2181"
     */
    private String connectString;

    /**
     * Session超时时间
     * 默认:30s
     */
    private int sessionTimeoutMs = 1000*30;

    /**
     * Zookeeper连接超时时间
     * 默认: 30S
     */
    private int connectionTimeoutMs = 1000*30;

    /**
     * 命名空间,为当前Client内的操作配置命名工作空间
     * 相对于命名空间,CuratorFramework实例将所有操作相对于节点/命名空间
     * 默认值：无命名空间
     */
    private String namespace;

    /**
     * 初始sleep时间
     * 默认：1000ms
     */
    private int baseSleepTimeMs = 1000;

    /**
     * 设置CuratorFrameworkFactory重试的最大尝试次数
     */
    private int maxRetries = 20;

    /**
     * 默认值为null,但您可以将其更改为非空
     */
    private byte[] defaultData = null;

    /**
     * 如果为true，则只读zookeeper服务器有效
     * 默认false
     */
    private boolean canBeReadOnly = false;

    /* Zookeeper Client*/
    private CuratorFramework client;

    /**
     * Reads settings through the builder's fluent getters, so any field the caller did not set
     * keeps the builder's default.
     */
    public ZookeeperClient(ZookeeperClientFactory.Builder builder) {

        this.connectString = builder.connectString();
        this.sessionTimeoutMs = builder.sessionTimeoutMs();
        this.connectionTimeoutMs = builder.connectionTimeoutMs();
        this.namespace = builder.namespace();
        this.baseSleepTimeMs = builder.baseSleepTimeMs();
        this.maxRetries = builder.maxRetries();
        this.defaultData = builder.defaultData();
        this.canBeReadOnly = builder.canBeReadOnly();

        // Retry sleeps grow exponentially from baseSleepTimeMs (1000 ms by default) for up to
        // maxRetries attempts (20 by default); namespace and defaultData are passed straight
        // through.
        this.client = CuratorFrameworkFactory.builder()
                .connectString(this.connectString)
                .sessionTimeoutMs(this.sessionTimeoutMs)
                .connectionTimeoutMs(this.connectionTimeoutMs)
                .namespace(this.namespace)
                .retryPolicy(new ExponentialBackoffRetry(this.baseSleepTimeMs, this.maxRetries))
                .defaultData(this.defaultData)
                .canBeReadOnly(this.canBeReadOnly)
                .build();

        // Curator's start begins connecting in the background and does not wait for the connection
        // to be established.
        this.client.start();
    }

    /**
     * 启动事务操作
     * @return
     */
    public CuratorTransaction CuratorTransaction(){
        startQuietly();
        // inTransaction returns a builder; the operations added to it are applied only when the
        // caller commits the chain.
        return this.client.inTransaction();
    }

    /**
     * Calls start only when the client's state is anything other than STARTED.
     */
    public void startQuietly() {
        if (!this.client.getState().equals(CuratorFrameworkState.STARTED)) {
            this.client.start();
        }
    }

    /**
     * Skips clients already STOPPED; CloseableUtils.closeQuietly suppresses any IOException raised
     * while closing.
     */
    public void closeQuietly() {
        if (!this.client.getState().equals(CuratorFrameworkState.STOPPED)) {
            CloseableUtils.closeQuietly(this.client);
        }
    }

    /**
     * 创建ZK节点
     * @param path 路径
     * @param value 值
     * @param createMode 创建模式
     * @param withProtection 为解决幂性问题
     * @return
     */
    public String create(String path, byte[] value, CreateMode createMode, boolean withProtection){
        startQuietly();
        if(null == value) value = new byte[0];
        // A null mode means EPHEMERAL here, so the node disappears when this client's session
        // ends; the String overload defaults to PERSISTENT instead.
        if(null == createMode) createMode = CreateMode.EPHEMERAL;
        try {

            if(withProtection){
                // creatingParentsIfNeeded creates missing ancestors. withProtection makes Curator
                // add a unique prefix to the node name, so the returned path can differ from the
                // requested one, as it also does for sequential modes.
                return client.create().creatingParentsIfNeeded().withProtection().withMode(createMode).forPath(path,value);
            }else{
                return client.create().creatingParentsIfNeeded().withMode(createMode).forPath(path,value);
            }

        }catch (Exception e){
            String error = String.format("Create path failed, zkClient.namespace is %s, path is %s, value is %s", this.namespace, path, value.toString());
            log.error(error, e);
            throw new ZookeeperClientException(error, e);
        }
    }

    /**
     * 创建zk节点
     * @param path 路径
     * @param value 值
     * @param createMode 创建模式
     * @param withProtection 防止幂等性异常
     * @return
     */
    public String create(String path, String value, CreateMode createMode, boolean withProtection){
        startQuietly();
        if(null == value) value = "";
        // Unlike the byte[] overload, a null mode defaults to a persistent node.
        if(null == createMode) createMode = CreateMode.PERSISTENT;
        try {

            if(withProtection){
                // getBytes encodes with the platform default charset.
                return client.create().creatingParentsIfNeeded().withProtection().withMode(createMode).forPath(path,value.getBytes());
            }else{
                return client.create().creatingParentsIfNeeded().withMode(createMode).forPath(path,value.getBytes());
            }

        }catch (Exception e){
            String error = String.format("Create path failed, zkClient.namespace is %s, path is %s, value is %s", this.namespace, path, value);
            log.error(error, e);
            throw new ZookeeperClientException(error, e);
        }
    }

    /**
     * Picks one of four Curator chains from the two flags. For example, ifGuaranteed=false with
     * ifDeleteChildren=true removes the whole subtree once. Guaranteed keeps retrying the delete
     * in the background after connection failures. Deleting a missing node, or a node with
     * children without ifDeleteChildren, throws and is wrapped.
     */
    public void delete(String path, boolean ifGuaranteed, boolean ifDeleteChildren) {
        startQuietly();
        try {
            if (ifGuaranteed && ifDeleteChildren) {
                client.delete().guaranteed().deletingChildrenIfNeeded().forPath(path);
            } else if (!ifGuaranteed && ifDeleteChildren) {
                client.delete().deletingChildrenIfNeeded().forPath(path);
            } else if (ifGuaranteed && !ifDeleteChildren) {
                client.delete().guaranteed().forPath(path);
            } else {
                client.delete().forPath(path);
            }
        }catch (Exception e) {
            String error = String.format("Delete path failed, zkClient.namespace is %s, path is %s .", this.namespace, path);
            log.error(error, e);
            throw new ZookeeperClientException(error, e);
        }
    }

    /**
     * 取节点数据
     * @param path
     * @return
     */
    public byte[] getData(String path) {
        startQuietly();
        try {
            // Fails, with the error wrapped, when the node does not exist.
            return client.getData().forPath(path);
        }catch (Exception e){
            String error = String.format("Get data from path failed, zkClient.namespace is %s, path is %s .", this.namespace, path);
            log.error(error, e);
            throw new ZookeeperClientException(error, e);
        }
    }

    /**
     * 设置节点内容
     * @param path
     * @param value
     * @return
     */
    public Stat setData(String path,byte[] value){
        startQuietly();
        try {
            // Overwrites regardless of the node's current version; the returned Stat carries the
            // new version.
            return client.setData().forPath(path, value);
        }catch (Exception e){
            String error = String.format("Set data for path failed, zkClient.namespace is %s, path is %s .", this.namespace, path);
            log.error(error, e);
            throw new ZookeeperClientException(error, e);
        }
    }

    /**
     * 检查节点是否存在
     * @param path
     * @return
     */
    public Stat getStat(String path) {
        // Does not call startQuietly, and returns null for a missing node rather than throwing.
        try {
            return client.checkExists().forPath(path);
        } catch (Exception e) {
            String error = String.format("Get stat failed, zkClient.namespace is %s, path is %s .", this.namespace, path);
            log.error(error, e);
            throw new ZookeeperClientException(error, e);
        }
    }

    /**
     * 判断节点是否存在
     * @param path
     * @return true-存在  :  false-不存在
     */
    public boolean checkExists(String path) {
        startQuietly();
        try {
            // Curator returns a null Stat for a missing node, which maps to false.
            Stat stat = client.checkExists().forPath(path);
            if(null != stat) {
                return true;
            } else{
                return false;
            }
        }catch (Exception e) {
            String error = String.format("Check path failed, zkClient.namespace is %s, path is %s .", this.namespace, path);
            log.error(error, e);
            throw new ZookeeperClientException(error, e);
        }
    }
}
