package com.evreren.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The application's Sender bean (applicationContext.xml) sending to a GreenMail SMTP server on the
 * port of the setting mail.port.
 */
public class SenderTest {

	private static GreenMail smtp;
	private static FileSystemXmlApplicationContext context;
	private static Sender sender;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		System.setProperty("mail.port", String.valueOf(port));
		context = new FileSystemXmlApplicationContext("src/main/webapp/WEB-INF/applicationContext.xml");
		sender = (Sender) context.getBean("Sender");
	}

	@AfterClass
	public static void stop() {
		smtp.stop();
		context.close();
	}

	@Test
	public void sendsToEveryRecipientUntilTheServerIsGone() throws Exception {
		File file = File.createTempFile("report", ".txt");
		Files.write(file.toPath(), "report body".getBytes(StandardCharsets.UTF_8));
		assertTrue(sender.sendEmails("app@example.com", new String[] { "to1@example.com, to2@example.com" },
				new String[] { "cc@example.com" }, new String[] { "bcc@example.com" }, "Report été",
				"<html><body>See <b>it</b></body></html>", new String[] { file.getPath() }));
		assertTrue(sender.sendEmails("app@example.com", new String[] { "plain@example.com" }, null, "Plain", "just text", null));

		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(5, received.length); // one copy a recipient, bcc included
		MimeMessage html = received[0];
		assertEquals("Report été", html.getSubject());
		assertEquals(2, html.getRecipients(Message.RecipientType.TO).length);
		assertEquals("cc@example.com", html.getRecipients(Message.RecipientType.CC)[0].toString());
		assertNull(html.getRecipients(Message.RecipientType.BCC));
		MimeMultipart parts = (MimeMultipart) html.getContent();
		assertTrue(parts.getBodyPart(0).getContentType().startsWith("text/html"));
		assertEquals(file.getName(), parts.getBodyPart(1).getFileName());
		assertEquals("report body", parts.getBodyPart(1).getContent());
		MimeMultipart plain = (MimeMultipart) received[4].getContent();
		assertTrue(plain.getBodyPart(0).getContentType().startsWith("text/plain"));
		assertEquals("just text", plain.getBodyPart(0).getContent());

		smtp.stop();
		assertFalse(sender.sendEmails("app@example.com", new String[] { "to1@example.com" }, null, "None", "text", null));
	}
}
