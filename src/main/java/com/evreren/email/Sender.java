/*
 * Sends one email through JavaMail, taking transport settings from the session properties of the
 * injected Spring JavaMailSenderImpl and copying them into a new Session with a derived port and
 * TLS or SSL settings. sendEmails builds the message (constructBodyPart, then
 * appendPathAttachments), then connects and sends through an SMTPTransport. The fields
 * TRANS_PROTOCOL, username and password are written both by sendEmails and by SMTPAuthenticator,
 * so they carry values from one send to the next on the same instance. setMailSender must be
 * called before sending. Failures are logged and reported as a false return.
 */
package com.evreren.email;

import com.sun.mail.smtp.SMTPTransport;

import java.net.URL;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.util.StringUtils;

import evreren.util.FileUtil;
import evreren.util.logging.Log;

/**
 * The Class Sender
 */
public class Sender {

	/** The mail sender. */
	private JavaMailSenderImpl mailSender;

	/** The username. */
	private String username;

	/** The password. */
	private String password;

	/**
	 * Assigned at the start of each send and read later by SMTPAuthenticator to build its
	 * "mail.<protocol>.user" key, so it holds the protocol of the most recent send.
	 */
	private String TRANS_PROTOCOL;

	/** The log. */
	protected static Log log = Log.getInstance();

	/**
	 * Method sendEmails
	 * 
	 * @param from
	 * @param to
	 * @param bcc
	 * @param subject
	 * @param message
	 * @param attachments
	 */
	public boolean sendEmails(String from, String[] to, String[] bcc, String subject, String message, String[] attachments) {
		// Passes a null cc array, which constructBodyPart skips.
		return sendEmails(from, to, null, bcc, subject, message, attachments);
	}

	public boolean sendEmails(String from, String[] to, String[] cc, String[] bcc, String subject, String message, String[] attachments) {
		log.info("\n\n------sendEmails------");
		// Reset on every call so a protocol from an earlier send does not linger. For example,
		// with mail.transport.protocol=smtps every later key becomes mail.smtps.host,
		// mail.smtps.port and so on.
		TRANS_PROTOCOL = "smtp";
		if (mailSender.getSession().getProperties().getProperty("mail.transport.protocol") != null) {
			TRANS_PROTOCOL = mailSender.getSession().getProperties().getProperty("mail.transport.protocol");
		}
		String smtpSsl = null;// true/false
		if (mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".ssl") != null) {
			smtpSsl = mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".ssl");
		}
		log.info("--smtpSsl=" + smtpSsl);
		String smtpTls = null;// true/false
		if (mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".tls") != null) {
			smtpTls = mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".tls");
		}
		log.info("--smtpTls=" + smtpTls);

		// With no auth property, authentication defaults to on.
		String authProp = "true";
		if (mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".auth") != null) {
			authProp = mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".auth");
		}
		log.info("--authProp=" + authProp);
		// An empty host is written into the new session when none is configured.
		String hostName = "";
		if (mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".host") != null) {
			hostName = mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".host");
		}
		log.info("--hostName=" + hostName);
		String storeProtocol = "imap";
		if (mailSender.getSession().getProperties().getProperty("mail.store.protocol") != null) {
			storeProtocol = mailSender.getSession().getProperties().getProperty("mail.store.protocol");
		}
		log.info("--storeProtocol=" + storeProtocol);

		// Runs only when auth is "true", the mailSender has no password, and wsadmin.properties is
		// not on the system class path. The password field is then handed to the mailSender,
		// whether or not the session supplied a new value, so a value left from an earlier call
		// may be used.
		if (authProp != null && authProp.equals("true") && (mailSender.getPassword() == null) && (!checkIBMServer())) {
			if (mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".password") != null) {
				password = mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".password");
			}
			mailSender.setPassword(password);
		}

		log.info("--TRANS_PROTOCOL=" + TRANS_PROTOCOL);

		// The first matching case wins: ssl "true" gives 465 and tls "true" gives 25, even when a
		// port is configured. A configured port comes next, then 587 when auth is "true", else 25.
		// Example: ssl absent, tls "true", port 587 configured, so 25 is used.
		String smtpPort = null;
		if (smtpSsl != null && smtpSsl.equals("true")) {
			smtpPort = "465";
		} else if (smtpTls != null && smtpTls.equals("true")) {
			smtpPort = "25";
		} else if (mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".port") != null) {
			smtpPort = mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".port");
		} else if (authProp.equals("true")) {
			smtpPort = "587";
		} else {
			smtpPort = "25";
		}
		log.info("--smtpPort=" + smtpPort);

		boolean isMailSent = false;
		try {

			// A fresh Properties object, so only the keys set below reach the new session; other
			// mailSender session properties are not carried over.
			Properties props = new Properties();

			props.setProperty("mail.transport.protocol", TRANS_PROTOCOL);// "smtp"
			props.setProperty("mail.from", from);
			props.setProperty("mail." + TRANS_PROTOCOL + ".port", smtpPort);
			props.setProperty("mail.store.protocol", storeProtocol);// imap
			// Keeps the socket factory port equal to the chosen port, which matters when the SSL
			// socket factory below is set.
			props.put("mail." + TRANS_PROTOCOL + ".socketFactory.port", smtpPort);
			props.setProperty("mail." + TRANS_PROTOCOL + ".host", hostName);
			props.setProperty("mail." + TRANS_PROTOCOL + ".auth", authProp);
			if (smtpTls != null && smtpTls.equals("true")) {
				props.put("mail." + TRANS_PROTOCOL + ".starttls.enable", "true");
			}
			if (smtpSsl != null && smtpSsl.equals("true")) {
				props.put("mail." + TRANS_PROTOCOL + ".socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.put("mail." + TRANS_PROTOCOL + ".socketFactory.fallback", "false");
			}
			Authenticator auth = new SMTPAuthenticator();

			log.info("--------before mail session access--------");
			Session session = Session.getInstance(props, auth);

			log.info("--------session available--------");

			session.setDebug(false);
			Message msg = new MimeMessage(session);

			// -- Set the FROM and TO fields --

			Multipart mp = new MimeMultipart();

			// The text part is added first, so attachments follow it in the multipart.
			constructBodyPart(from, to, cc, bcc, subject, message, msg, mp);
			if (attachments != null) {
				appendPathAttachments(attachments, mp);
			}

			msg.setContent(mp);

			// -- Send message --
			SMTPTransport t = (SMTPTransport) session.getTransport(TRANS_PROTOCOL);

			try {
				// new Boolean(...) is true only for a case-insensitive "true". connect uses the
				// username and password fields as they stand now. username is assigned only inside
				// SMTPAuthenticator, so before that has run it may still be null.
				if (new Boolean(authProp).booleanValue()) {
					t.connect(hostName, username, password);
				} else {
					t.connect();
				}
				t.sendMessage(msg, msg.getAllRecipients());
				isMailSent = true;
				log.info(">>>>>>>>>>>>>> isMailSent  true");

			} catch (Exception e) {
				log.error(e, "[com.evreren.email.Sender] Error caught in SMTPTransport connection");
			} finally {
				// Closes the transport even after a failed connect or send; an exception thrown by
				// close reaches the outer catch.
				t.close();
			}
		} catch (Exception ex) {
			log.error(ex, "[com.evreren.email.Sender] Error caught in method sendEmails");
		}
		// True only when sendMessage returned without throwing.
		return isMailSent;
	}

	/**
	 * The Class SMTPAuthenticator
	 */
	private class SMTPAuthenticator extends Authenticator {

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.mail.Authenticator#getPasswordAuthentication()
		 */
		public PasswordAuthentication getPasswordAuthentication() {

			// Writes the outer username and password fields, so the credentials found here stay on
			// the instance and are used by later connect calls. The username defaults to
			// "registration" when no user property exists.
			username = "registration";
			if (mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".user") != null) {
				username = mailSender.getSession().getProperties().getProperty("mail." + TRANS_PROTOCOL + ".user");
			}
			log.info("--SMTPAuthenticator--username=" + username);
			password = "PASSWORD_PLACEHOLDER";
			if (mailSender.getPassword() != null) {
				password = mailSender.getPassword();
			}
			log.info("--SMTPAuthenticator--password=****");
			return new PasswordAuthentication(username, password);
		}
	}

	/**
	 * Check if the server is ibm.
	 * 
	 * @return the boolean value
	 */
	private boolean checkIBMServer() {
		boolean check = false;
		// Only the system class loader is searched; finding the resource is the whole test.
		URL wsadminProperties = ClassLoader.getSystemClassLoader().getResource("wsadmin.properties");
		if (wsadminProperties != null)
			check = true;
		return check;
	}

	/**
	 * Method constructBodyPart
	 * 
	 * @param from
	 * @param to
	 * @param cc
	 * @param bcc
	 * @param subject
	 * @param message
	 * @param msg
	 * @param mp
	 * @throws AddressException
	 * @throws MessagingException
	 */
	private void constructBodyPart(String from, String[] to, String[] cc, String[] bcc, String subject, String message, Message msg, Multipart mp) throws AddressException, MessagingException {
		Address[] aFrom = javax.mail.internet.InternetAddress.parse(StringUtils.trimAllWhitespace(from), false);
		if (aFrom.length != 0) {
			msg.setFrom(aFrom[0]);
		} else {
			// No sender address parsed, fall back to the session default.
			msg.setFrom();
		}

		// to must not be null. Each entry may hold a comma-separated list of addresses, because
		// parse returns every address in the string.
		for (int i = 0; i < to.length; i++) {
			msg.addRecipients(Message.RecipientType.TO, javax.mail.internet.InternetAddress.parse(StringUtils.trimAllWhitespace(to[i]), false));
		}

		if (cc != null)
			for (int i = 0; i < cc.length; i++) {
				msg.addRecipients(Message.RecipientType.CC, javax.mail.internet.InternetAddress.parse(StringUtils.trimAllWhitespace(cc[i]), false));
			}

		if (bcc != null)
			for (int j = 0; j < bcc.length; j++) {
				msg.addRecipients(Message.RecipientType.BCC, javax.mail.internet.InternetAddress.parse(StringUtils.trimAllWhitespace(bcc[j]), false));
			}

		try {
			// If encoding fails, the error is logged and the message is sent without a subject.
			msg.setSubject(MimeUtility.encodeText(subject, "UTF-8", null));
		} catch (Exception e) {
			log.error(e, "[com.evreren.email.Sender] Error in Encoding the Subject");
		}
		msg.setSentDate(new Date());

		MimeBodyPart mbp = new MimeBodyPart();
		// The check is a case-sensitive substring match, so a body containing "<HTML>" is sent as
		// plain text.
		if (message.indexOf("<html>") > -1) {
			mbp.setContent(message, "text/html;charset=UTF-8");
		} else {
			mbp.setContent(message, "text/plain;charset=UTF-8");
		}

		mp.addBodyPart(mbp);

	}

	/**
	 * Attaches the files at the given paths to the multipart.
	 * 
	 * @param attachments
	 * @param mp
	 * @throws MessagingException
	 */
	private static void appendPathAttachments(String[] attachments, Multipart mp) throws MessagingException {
		for (int i = 0; i < attachments.length; i++) {
			MimeBodyPart mbp_att = new MimeBodyPart();
			// The file part takes its name from the FileDataSource, which is based on the path
			// returned by FileUtil.escapePathTraversalNoRepo.
			FileDataSource fds = new FileDataSource(FileUtil.escapePathTraversalNoRepo(attachments[i]));
			mbp_att.setDataHandler(new DataHandler(fds));
			try {
				// If the name cannot be encoded, the part is still attached, without a file name.
				mbp_att.setFileName(MimeUtility.encodeText(StringUtils.trimAllWhitespace(fds.getName()), "UTF-8", null));
			} catch (Exception e) {
				log.error(e, "[com.evreren.email.Sender] Error in Encoding the attachement File Name");
			}
			mp.addBodyPart(mbp_att);
		}
	}

	/**
	 * @return the mailSender
	 */
	public JavaMailSenderImpl getMailSender() {
		return mailSender;
	}

	/**
	 * @param mailSender
	 *            the mailSender to set
	 */
	public void setMailSender(JavaMailSenderImpl mailSender) {
		this.mailSender = mailSender;
	}
}
