package com.evlavel.ant;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import com.evlavel.LVersion;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Ant tasks. GetUploadVersion talks through FTPUtil to ftp.builds.example on the FTP port (21): the test
 * runs Apache FtpServer there on the loopback address, and the pom resolves that host name to 127.0.0.1
 * through the hosts file in the test resources (jdk.net.hosts.file).
 */
public class AntTasksTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The task needs a project before execute, and the returned project is where the test reads
     * the property back.
     */
    static Project run(Task task) {
        Project p = new Project();
        task.setProject(p);
        task.execute();
        return p;
    }

    @Test public void versionAndTimeBombTasksSetTheirProperty() throws Exception {
        LVersionTask v = new LVersionTask();
        v.setProperty("build.version");
        assertEquals(LVersion.getTimestamp(), run(v).getProperty("build.version"));

        TimeBomb tb = new TimeBomb();
        tb.setProperty("bomb");
        tb.setDate("12/31/2099");
        long before = System.currentTimeMillis();
        String check = run(tb).getProperty("bomb");
        long expiry = new SimpleDateFormat("MM/dd/yyyy").parse("12/31/2099").getTime();
        // The expiry is the date parsed as MM/dd/yyyy in the default time zone, in milliseconds,
        // embedded in the generated check.
        assertTrue(check, check.contains("|| System.currentTimeMillis() > " + expiry + ".)\r\n         System.exit(1);"));
        // Pulls out the number after "currentTimeMillis() < ". It must be the build time, taken
        // between the start of the run and now.
        long built = Long.parseLong(check.replaceAll("(?s).*currentTimeMillis\\(\\) < (\\d+)\\..*", "$1"));
        assertTrue(built >= before && built <= System.currentTimeMillis());

        TimeBomb noDate = new TimeBomb();
        noDate.setProperty("bomb");
        // Each task without its property, and TimeBomb without a date, must fail with a
        // BuildException.
        for (Task t : Arrays.asList(new LVersionTask(), new TimeBomb(), noDate, new GetUploadVersion())) {
            try {
                run(t);
                fail(t.getClass().getName());
            } catch (BuildException expected) {
            }
        }
    }

    @Test public void getUploadVersionCreatesTheNextVersionDirectory() throws Exception {
        // Precondition: the hosts file in the test resources must map this name to the loopback
        // address.
        assertTrue(InetAddress.getByName("ftp.builds.example").isLoopbackAddress());
        File home = tmp.getRoot();
        // The highest numbered directory is 000042. "notes" is not a number, and 000099 is a file,
        // so neither counts and the next version is 000043.
        for (String d : new String[] {"000041", "000042", "notes"}) {
            new File(home, d).mkdir();
        }
        new File(home, "000099").createNewFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("versions");
        user.setPassword("FTP_PASSWORD_PLACEHOLDER");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        try {
            server.start();
        } catch (Exception e) {
            // Binding port 21 often needs privileges, so the test is skipped rather than failed
            // where it cannot start the server.
            Assume.assumeNoException("the FTP port 21 cannot be bound here", e);
        }
        GetUploadVersion task = new GetUploadVersion();
        task.setProperty("upload.version");
        try {
            assertEquals("000043", run(task).getProperty("upload.version"));
            assertTrue(new File(home, "000043").isDirectory());
            // With false the next number is only reported, and no directory is made.
            assertEquals("000044", FTPUtil.getNextVersion(false));
            assertFalse(new File(home, "000044").exists());
            // the next directory cannot be made, the login fails, the root holds no numbered directory
            new File(home, "000044").createNewFile();
            // Each entry gives a home directory and a password; the server user is changed to each
            // before the call.
            String[][] logins = {{home.getPath(), user.getPassword()}, {home.getPath(), "wrong"}, {tmp.newFolder("empty").getPath(), user.getPassword()}};
            for (String[] login : logins) {
                user.setHomeDirectory(login[0]);
                user.setPassword(login[1]);
                factory.getUserManager().save(user);
                try {
                    fail(FTPUtil.getNextVersion(true));
                } catch (IOException expected) {
                }
            }
        } finally {
            server.stop();
        }
        // With the server stopped, the task surfaces the FTP IOException as the cause of its
        // BuildException.
        try {
            run(task);
            fail();
        } catch (BuildException expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
    }
}
