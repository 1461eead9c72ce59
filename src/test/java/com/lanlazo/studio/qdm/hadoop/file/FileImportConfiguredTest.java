/*
 * Runs the FileImportConfigured Hadoop job with the local runner. System properties place the DFS
 * root, node temp directory, node cache directory and node H2 database under the temporary folder.
 * Each input line is a path in the node temp directory, and the job fetches the file of the same
 * name from DFS under the user's "mds" folder and imports it. The test then reads the node
 * database and checks one detail row and one history row, a three-line cache file, the deleted
 * temp directory, and the missing _SUCCESS marker caused by the second line's absent file.
 */
package com.lanlazo.studio.qdm.hadoop.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.biz.base.JdbcUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 行情文件导入作业(Hadoop本机运行器)：节点从DFS取回行情文件，导入到节点的缓存目录和数据库。
 */
public class FileImportConfiguredTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importJobWritesCacheFilesAndRows() throws Exception {
        File root = tmp.getRoot();
        File nodeTmp = new File(root, "node/tmp");
        File nodeCache = new File(root, "node/cache");
        String db = root.getAbsolutePath() + "/db/hedge-db";
        System.setProperty("dfs.root", root.getAbsolutePath() + "/dfs");
        System.setProperty("node.tmp.dir", nodeTmp.getAbsolutePath());
        System.setProperty("node.cache.dir", nodeCache.getAbsolutePath());
        System.setProperty("node.h2.db", db);
        // jdbc.url names the same database as node.h2.db, so the test's own connections see the
        // rows the job writes.
        System.setProperty("jdbc.url", "jdbc:h2:" + db);
        // Binding port 0 picks a free port. The socket is closed so the port is free for whatever
        // listens on node.h2.port.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("node.h2.port", String.valueOf(socket.getLocalPort()));
        socket.close();

        // 节点库的缓存目录指向测试建的目录(库结构脚本已带一条默认配置，DBInitImpl.initCacheConfig不再覆盖)
        Connection con = JdbcUtil.getConnection();
        try {
            // This update sets the root on every config row.
            con.createStatement().executeUpdate("UPDATE quota_cache_config SET root='" + nodeCache.getAbsolutePath() + "'");
        } finally {
            con.close();
        }

        // DFS上的行情文件 /<user>/mds/...，作业的一行是节点临时目录下的同名路径
        String user = System.getProperty("user.name");
        // The DFS path uses the same user.name that the job is expected to look under.
        File quote = new File(root, "dfs/" + user + "/mds/IF1106.csv");
        quote.getParentFile().mkdirs();
        // Three ticks for one contract and day. The text is plain ASCII, so US-ASCII encoding is
        // enough.
        Files.write(quote.toPath(), ("20110607,IF1106,09:15:00.500,2983.40,2984.40,0.00,2984.40,2981.40,142,31527,2983.40,7,2983.60,6\r\n"
                + "20110607,IF1106,09:15:01.000,2983.60,2984.40,0.00,2984.40,2981.40,150,31530,2983.40,5,2983.80,4\r\n"
                + "20110607,IF1106,09:15:01.500,2984.00,2984.40,0.00,2984.40,2981.40,163,31533,2983.80,2,2984.00,9\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        File input = new File(root, "job/input/lines.txt");
        input.getParentFile().mkdirs();
        // 第二行的文件不在DFS上：该任务失败，作业不算成功
        Files.write(input.toPath(), (nodeTmp.getAbsolutePath() + "/IF1106.csv\n" + nodeTmp.getAbsolutePath() + "/IF1107.csv\n")
                .getBytes(StandardCharsets.UTF_8));

        FileImportConfigured tool = new FileImportConfigured();
        // The arguments are the input directory (the folder holding lines.txt) and the output
        // directory.
        tool.start(new String[] { input.getParent(), root.getAbsolutePath() + "/job/output" }, tool);

        List<String> cached = new ArrayList<String>();
        con = JdbcUtil.getConnection();
        try {
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("SELECT contract, dateYmd, filePath FROM quota_cache_detail_file");
            while (rs.next()) {
                // Every detail row must be IF1106 on 20110607.
                assertEquals("IF1106", rs.getString(1));
                assertEquals(20110607, rs.getInt(2));
                cached.add(rs.getString(3));
            }
            rs = st.executeQuery("SELECT COUNT(*) FROM quota_import_history_file");
            rs.next();
            // Only the line whose file existed is recorded as imported.
            assertEquals(1, rs.getInt(1));
        } finally {
            con.close();
        }
        assertEquals(1, cached.size());
        File cacheFile = new File(cached.get(0));
        assertTrue(cacheFile.getPath(), cacheFile.getPath().startsWith(nodeCache.getAbsolutePath() + "/file/"));
        // One cache line for each of the three ticks.
        assertEquals(3, Files.readAllLines(cacheFile.toPath()).size());
        // 导入后整个节点临时目录被删除
        assertFalse(nodeTmp.exists());
        // The job ran but is not counted as successful, so no _SUCCESS marker was written.
        assertFalse(new File(root, "job/output/_SUCCESS").exists());
    }
}
