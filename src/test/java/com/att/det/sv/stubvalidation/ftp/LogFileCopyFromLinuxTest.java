package com.att.det.sv.stubvalidation.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 8: the OLAM log and its rolled-over .1 file come over SFTP from [FTPProcess] hostname
 * (localhost, port 22 as the code fixes it) into work/VServices_Validation/FELog; the .2 file is
 * missing on the server, and the session still ends. The host key is trusted through a known_hosts
 * file under a temporary user.home.
 */
class LogFileCopyFromLinuxTest {

	@TempDir
	Path tmp;

	@Test
	void copiesOlamLogsOverSftpIntoFELogAndEndsTheSessionWhenOneIsMissing() throws Exception {
		List<String> names = List.of("olamlog4j.log", "olamlog4j.log.1");
		Path remote = Files.createDirectories(tmp.resolve("remote-root/work/remote"));
		Path feLog = Files.createDirectories(Paths.get("work/VServices_Validation/FELog"));
		for (String name : names) {
			Files.writeString(remote.resolve(name), "log " + name);
			Files.deleteIfExists(feLog.resolve(name));
		}
		Files.deleteIfExists(feLog.resolve("olamlog4j.log.2"));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(256);
		KeyPair hostKey = generator.generateKeyPair();
		Path sshDir = Files.createDirectories(tmp.resolve("home/.ssh"));
		Files.writeString(sshDir.resolve("known_hosts"), "localhost " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n");

		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(22);
		server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
		server.setPasswordAuthenticator((user, password, session) -> "stub".equals(user) && "stub".equals(password));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(tmp.resolve("remote-root")));
		String userHome = System.getProperty("user.home");
		server.start();
		try {
			System.setProperty("user.home", tmp.resolve("home").toString());
			LogFileCopyFromLinux.main(new String[0]);
			// a session left open keeps its thread, and with it the program, alive
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().startsWith("Connect thread")) {
					t.join(5000);
					assertFalse(t.isAlive());
				}
			}
		} finally {
			System.setProperty("user.home", userHome);
			server.stop(true);
		}
		for (String name : names) {
			assertEquals("log " + name, Files.readString(feLog.resolve(name)));
			Files.delete(feLog.resolve(name));
		}
	}
}
