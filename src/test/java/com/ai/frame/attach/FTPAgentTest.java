package com.ai.frame.attach;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * FTPAgent's main, run as its own program against a served FTP server on a free loopback port:
 * it makes the folder /zzz_tmp and ends with status 0.
 */
class FTPAgentTest {

	@Test
	void mainMakesFolder() throws Exception {
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		FakeFtpServer server = AttachManagerImplTest.startFtp(fs);
		try {
			Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-cp", System.getProperty("java.class.path"), FTPAgent.class.getName(), "127.0.0.1",
					String.valueOf(server.getServerControlPort()), "ftpuser", "ftppass").inheritIO().start();
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
			assertTrue(fs.isDirectory("/zzz_tmp"));
		} finally {
			server.stop();
		}
	}
}
