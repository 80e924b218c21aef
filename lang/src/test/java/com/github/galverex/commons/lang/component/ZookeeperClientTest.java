/*
 * Exercises ZookeeperClient against an in-process Curator TestingServer started once for the
 * class. The client is rooted in the namespace test and retries up to three times from a 100 ms
 * base sleep. The tests cover nodes created with string and byte data, protected and ephemeral
 * modes, reads of data and stats, updates, recursive deletion, failures on missing or duplicate
 * nodes, and a committed transaction. The tests share the server and client, so each uses its own
 * paths.
 */
package com.github.galverex.commons.lang.component;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.galverex.commons.lang.exception.ZookeeperClientException;

import org.apache.curator.test.TestingServer;
import org.apache.zookeeper.CreateMode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ZookeeperClientTest {

    private static TestingServer server;
    private static ZookeeperClient client;

    @BeforeAll
    static void start() throws Exception {
        // Passing true starts the server at once, so its connect string is usable on the next
        // line.
        server = new TestingServer(true);
        client = ZookeeperClientFactory.builder().connectString(server.getConnectString()).namespace("test")
                .baseSleepTimeMs(100).maxRetries(3).build();
    }

    @AfterAll
    static void stop() throws Exception {
        // Closes the client before the server it is connected to.
        client.closeQuietly();
        server.close();
    }

    @Test
    void createsReadsSetsAndDeletesNodes() {
        // The string form with a null mode and no protection returns the path as given. The node
        // is persistent, as its zero ephemeral owner below shows.
        assertEquals("/app/a", client.create("/app/a", "v1", null, false));
        assertArrayEquals("v1".getBytes(), client.getData("/app/a"));
        client.setData("/app/a", "v2".getBytes());
        assertArrayEquals("v2".getBytes(), client.getData("/app/a"));
        // One setData after creation raises the version from 0 to 1.
        assertEquals(1, client.getStat("/app/a").getVersion());
        assertEquals(0, client.getStat("/app/a").getEphemeralOwner());

        // with protection the node name gets a protection id, and the real path is returned
        String protectedPath = client.create("/app/b", new byte[] {1, 2}, CreateMode.PERSISTENT, true);
        assertTrue(protectedPath.startsWith("/app/_c_") && protectedPath.endsWith("-b"), protectedPath);
        assertArrayEquals(new byte[] {1, 2}, client.getData(protectedPath));

        // the byte[] form defaults to an ephemeral node with empty data
        client.create("/app/e", (byte[]) null, null, false);
        // A non-zero ephemeral owner means the node is tied to the client's session and is
        // ephemeral.
        assertNotEquals(0, client.getStat("/app/e").getEphemeralOwner());
        assertEquals(0, client.getData("/app/e").length);

        // With both flags false, deleting /app fails while it still has children; with both true,
        // the whole subtree is removed.
        assertThrows(ZookeeperClientException.class, () -> client.delete("/app", false, false));
        client.delete("/app", true, true);
        assertFalse(client.checkExists("/app"));
        // For a missing node getStat gives null, whereas getData and setData throw.
        assertNull(client.getStat("/app/a"));
    }

    @Test
    void missingNodeFails() {
        assertThrows(ZookeeperClientException.class, () -> client.getData("/missing"));
        assertThrows(ZookeeperClientException.class, () -> client.setData("/missing", new byte[0]));
        client.create("/dup", "x", null, false);
        // Creating a path that already exists throws rather than returning the path.
        assertThrows(ZookeeperClientException.class, () -> client.create("/dup", "x", null, false));
    }

    @Test
    void commitsTransaction() throws Exception {
        // Both creates commit together; /tx2 is created without data.
        client.CuratorTransaction().create().forPath("/tx1", "1".getBytes()).and()
                .create().forPath("/tx2").and().commit();
        assertTrue(client.checkExists("/tx1"));
        assertTrue(client.checkExists("/tx2"));
    }
}
