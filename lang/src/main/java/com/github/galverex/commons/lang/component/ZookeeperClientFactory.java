/*
 * Supplies a fluent builder holding Curator client settings with defaults: 30 s session and
 * connection timeouts, a 1000 ms base retry sleep, 20 retries, no namespace, null default data and
 * read-only servers disallowed. Callers chain setters, then build passes the builder to the
 * ZookeeperClient constructor. That constructor reads the settings back through Lombok's fluent
 * getters, which share each field's name and overload its setter.
 */
package com.github.galverex.commons.lang.component;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

public class ZookeeperClientFactory {

    /**
     * Each call returns a fresh builder whose fields start at the defaults.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The all-arguments constructor takes the eight fields in declaration order, so reordering the
     * fields changes its parameter order. The no-arguments constructor keeps the field
     * initializers.
     */
    @NoArgsConstructor @AllArgsConstructor @Getter @Accessors(fluent = true)
    public static class Builder {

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

        /**
         * Each call constructs and starts a separate client; the builder itself is not consumed
         * and can build again.
         */
        public ZookeeperClient build() {
            return new ZookeeperClient(this);
        }

        public Builder connectString(String connectString) {
            this.connectString = connectString;
            return this;
        }

        public Builder sessionTimeoutMs(int sessionTimeoutMs) {
            this.sessionTimeoutMs = sessionTimeoutMs;
            return this;
        }

        public Builder connectionTimeoutMs(int connectionTimeoutMs) {
            this.connectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder baseSleepTimeMs(int baseSleepTimeMs) {
            this.baseSleepTimeMs = baseSleepTimeMs;
            return this;
        }

        public Builder maxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        /**
         * Stores the caller's array reference, not a copy, and the client built from it holds the
         * same reference.
         */
        public Builder defaultData(byte[] defaultData) {
            this.defaultData = defaultData;
            return this;
        }

        public Builder canBeReadOnly(boolean canBeReadOnly) {
            this.canBeReadOnly = canBeReadOnly;
            return this;
        }
    }
}
