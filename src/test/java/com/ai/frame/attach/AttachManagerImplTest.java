/*
 * Drives the attachment manager against an in-memory FTP server. start brings the server up,
 * writes a replacement AttachConfig.xml into a temp folder, puts that folder in front of the
 * thread's context class loader, and clears the manager's initialised flag so that its next call
 * rereads the configuration. stop restores the loader, clears the flag again and stops the server.
 * The test saves, moves, downloads and deletes one file, checking each step directly in the fake
 * file system.
 */
package com.ai.frame.attach;

import static org.junit.jupiter.api.Assertions.*;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.fileupload.AttachManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * Save type FTP: AttachManagerImpl, reached by its service id, stores through FTPAgent on a served
 * FTP server on a free loopback port. The test's AttachConfig.xml (FTP, that port) is put before
 * the shipped one on the context class path and read afresh.
 */
class AttachManagerImplTest {

	static FakeFtpServer server;
	static FileSystem fs;
	/**
	 * Kept so that stop can put back the context class loader the test runner had set.
	 */
	static ClassLoader oldLoader;

	@BeforeAll
	static void start() throws Exception {
		fs = new UnixFakeFileSystem();
		server = startFtp(fs);
		Path dir = Files.createTempDirectory("attachconf");
		// The port is only known once the server has bound port 0, so the server is started before
		// this file is written.
		Files.writeString(dir.resolve("AttachConfig.xml"), "<AttachConfig>"
				+ "<item name=\"SYS_ATTACH_SAVE_TYPE\">FTP</item>"
				+ "<item name=\"SYS_ATTACH_SAVE_PATH\">/attach</item>"
				+ "<item name=\"SYS_ATTACH_FTP_IP\">127.0.0.1</item>"
				+ "<item name=\"SYS_ATTACH_FTP_PORT\">" + server.getServerControlPort() + "</item>"
				+ "<item name=\"SYS_ATTACH_FTP_USERNAME\">ftpuser</item>"
				+ "<item name=\"SYS_ATTACH_FTP_PSW\">0704001613121E</item></AttachConfig>");
		oldLoader = Thread.currentThread().getContextClassLoader();
		// getResource looks in this loader's own folder before asking the parent, the reverse of
		// the usual order, so the test's AttachConfig.xml wins over the shipped one.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toUri().toURL() }, oldLoader) {
			public URL getResource(String name) {
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		});
		// Without this, the manager would keep any configuration it had already read earlier.
		rereadConfig();
	}

	/** A served FTP server on a free loopback port, user ftpuser/ftppass, files in fs. */
	static FakeFtpServer startFtp(FileSystem fs) throws Exception {
		// The root entry is added first because it is the home directory of the account created
		// below.
		fs.add(new DirectoryEntry("/"));
		FakeFtpServer ftp = new FakeFtpServer() {
			{
				// The instance initializer swaps in a socket factory that listens on the loopback
				// address only.
				serverSocketFactory = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			}
		};
		// Port 0 lets the system pick a free port; getServerControlPort afterwards returns the
		// port actually bound.
		ftp.setServerControlPort(0);
		ftp.addUserAccount(new UserAccount("ftpuser", "ftppass", "/"));
		ftp.setFileSystem(fs);
		ftp.start();
		// Polls every 10 ms until isStarted reports true, so callers never get a server that is
		// not yet listening.
		while (!ftp.isStarted()) {
			Thread.sleep(10);
		}
		return ftp;
	}

	@AfterAll
	static void stop() throws Exception {
		// The loader is restored and the flag cleared again, so later users of the manager read
		// the shipped configuration.
		Thread.currentThread().setContextClassLoader(oldLoader);
		rereadConfig();
		server.stop();
	}

	/** Makes AttachManagerImpl read AttachConfig.xml again on its next call. */
	static void rereadConfig() throws Exception {
		// bInitial is static, hence null as the target object for setBoolean.
		Field f = AttachManagerImpl.class.getDeclaredField("bInitial");
		f.setAccessible(true);
		f.setBoolean(null, false);
	}

	static AttachManager manager() throws Exception {
		return (AttachManager) ServiceFactory.getService("com.ai.appframe.service.AttachManager");
	}

	static String read(InputStream in) throws Exception {
		try (InputStream i = in) {
			return new String(i.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void ftpSaveMoveDownloadDelete() throws Exception {
		AttachManager m = manager();
		FileItem item = new DiskFileItemFactory().createItem("file", "text/plain", false, "a.txt");
		try (OutputStream out = item.getOutputStream()) {
			out.write("hello ftp".getBytes(StandardCharsets.UTF_8));
		}
		// AttachAction's names: the temp folder "/tmpUpload/", the business folder + "/" + name
		m.saveFile(item, "/tmpUpload/a(1).txt", null);
		// The configured save path /attach is put in front of each name the manager is given.
		assertTrue(fs.exists("/attach/tmpUpload/a(1).txt"));

		// The doubled slash in busi//a(1).txt ends up as a single directory level, as the check on
		// /attach/busi/a(1).txt shows.
		m.moveFile("/tmpUpload/a(1).txt", "busi/" + "/" + "a(1).txt");
		assertFalse(fs.exists("/attach/tmpUpload/a(1).txt"));
		assertTrue(fs.exists("/attach/busi/a(1).txt"));

		assertEquals("hello ftp", read(m.downLoadFile("busi//a(1).txt")));
		// A file that does not exist yields null rather than an exception.
		assertNull(m.downLoadFile("busi//missing.txt"));

		assertTrue(m.deleteFile("busi//a(1).txt"));
		assertFalse(fs.exists("/attach/busi/a(1).txt"));
	}
}
