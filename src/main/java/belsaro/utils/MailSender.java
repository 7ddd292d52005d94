/*
 * Sends one plain-text email over SMTP with username/password authentication, optional BCC
 * recipients and an optional file attachment. A caller creates it through the constructor, sets
 * subject, body, attachment, BCC addresses and port with chained setters that each return this,
 * then calls send. send builds a fresh mail Session and MimeMessage from the current field values
 * and hands the message to Transport. Problems with sender, recipient, subject, body or attachment
 * surface as the unchecked IllegalArgumentException subclasses defined at the end, so callers can
 * tell them apart from the checked MessagingException raised while sending.
 */
package belsaro.utils;

import com.google.common.base.Joiner;
import com.google.inject.Inject;

import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import belsaro.ApplicationProperties;

/**
 * Helper Class for sending mail
 * 
 */
public class MailSender {

	/**
	 * SMTP PORT
	 */
	private int smtpPort = 25;// Default Port
	/**
	 * Sender
	 */
	private String sender;
	/**
	 * Recipient
	 */
	private String recipient;
	/**
	 * Host
	 */
	private String smtpHost;
	/**
	 * User Info
	 */
	private String smtpUsername;
	private String smtpPassword;
	/**
	 * Mail Subject /Message and Attachement
	 */
	private String subject = null;
	private String message = null;
	private File attachment = null;
	/**
	 * Mail BCC recipients
	 */
	private Set<String> bccRecipients;
	/**
	 * Passed to Session.setDebug; when true, the mail library prints the SMTP dialogue.
	 */
	private boolean debugMode = false;
	/**
	 * Drives both the starttls.enable and the mail.smtp.tls properties of each session.
	 */
	private boolean useTls;
	
	@Inject
	private ApplicationProperties applicationProperties;

	/**
	 * Constructor
	 * 
	 * @param sender
	 * @param recipient
	 * @param smtpHost
	 */
	public MailSender(String sender, String recipient, String smtpHost, String smtpUsername, String smtpPassword, boolean useTls) {
		this.sender = sender;
		this.recipient = recipient;
		this.smtpHost = smtpHost;
		this.smtpUsername = smtpUsername;
		this.smtpPassword = smtpPassword;
		this.useTls = useTls;
		// BCC starts as an empty set so addBcc never needs a null check; the HashSet drops
		// duplicate addresses and keeps no order.
		this.bccRecipients = new HashSet<String>();
	}

	/**
	 * Send the Mail
	 * 
	 * @throws MessagingException
	 */
	public void send() throws MessagingException {
		// Get the Message
		MimeMessage message = constructMessage();

		// Send
		Transport.send(message);
	}

	/**
	 * Get the Message Object
	 * 
	 * @return Construct the MIME Message
	 */
	protected MimeMessage constructMessage() {
		// Per-message properties, falling back to system properties for unset keys
		Properties properties = new Properties(System.getProperties());

		// Setup mail server
		properties.put("mail.smtp.host", smtpHost); // host name
		properties.put("mail.smtp.port", smtpPort); // host port
		properties.put("mail.transport.protocol", "smtp");
		// Authentication is always requested, and the Authenticator below answers the server with
		// the constructor's username and password.
		properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.starttls.enable", String.valueOf(useTls));
		properties.put("mail.smtp.tls", String.valueOf(useTls));
		properties.put("mail.smtp.user", smtpUsername); // SMTP Email
		properties.put("mail.password", smtpPassword); // SMTP Email User Info

		// The anonymous Authenticator captures these local copies, so it keeps the credentials
		// that were current when this message was built.
		final String auth_username = smtpUsername;
		final String auth_password = smtpPassword;
		Authenticator auth = new Authenticator() {
			@Override
			public PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(auth_username, auth_password);
			}
		};

		// A new session per message, so changed credentials take effect at the next mail.
		Session session = Session.getInstance(properties, auth);
		session.setDebug(debugMode);

		MimeMessage message = new MimeMessage(session);
		try {
			message.setFrom(new InternetAddress(sender));
		} catch(MessagingException e) {
			throw new InvalidSenderException(e);
		}

		try {
			// A null recipient is caught along with a malformed one, so both reach the caller as
			// InvalidRecipientException with the address in the text.
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
		} catch(MessagingException | NullPointerException e) {
			throw new InvalidRecipientException("Recipient (" + recipient + ") is not a valid email address", e);
		}

		try {
			// With no BCC addresses the joined string is empty, InternetAddress.parse returns no
			// addresses, and no BCC header is added.
			final String csBccAddresses = Joiner.on(",").join(bccRecipients);
			message.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(csBccAddresses));
		} catch(MessagingException e) {
			throw new InvalidRecipientException("One or more BCC recipients are not valid email addresses", e);
		}

		try {
			message.setSubject(this.subject);
		} catch(MessagingException e) {
			throw new SubjectMalformedException(e);
		}

		// The body is always multipart; with neither text nor attachment, an empty multipart is
		// set as the content.
		Multipart multipart = new MimeMultipart();

		if(this.message != null) {
			try {
				MimeBodyPart messageBodyPart = new MimeBodyPart();
				messageBodyPart.setText(this.message);
				multipart.addBodyPart(messageBodyPart);
			} catch(MessagingException e) {
				throw new MessageMalformedException(e);
			}
		}

		if(attachment != null) {
			try {
				MimeBodyPart attachmentBodyPart = new MimeBodyPart();
				// FileDataSource reads the file only when the message is written, so a missing or
				// unreadable file shows up during send rather than here. setFileName uses the bare
				// name without its directory.
				DataSource source = new FileDataSource(attachment.getAbsolutePath());
				attachmentBodyPart.setDataHandler(new DataHandler(source));
				attachmentBodyPart.setFileName(attachment.getName());
				multipart.addBodyPart(attachmentBodyPart);
			} catch(MessagingException e) {
				throw new AttachmentException(e);
			}
		}

		try {
			message.setContent(multipart);
			return message;
		} catch(MessagingException e) {
			// Any other MessagingException raised while setting the content is rethrown unchecked.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Set the SMTP port
	 * 
	 * @param value
	 */
	public MailSender setSmtpPort(int value) {
		// Replaces the default port 25 for messages built afterwards.
		this.smtpPort = value;
		return this;
	}

	public MailSender setSubject(String value) {
		this.subject = value;
		return this;
	}

	public MailSender setMessage(String value) {
		this.message = value;
		return this;
	}

	public MailSender setAttachment(File value) {
		this.attachment = value;
		return this;
	}

	/**
	 * Add a BCC (Blind Carbon Copy) recipient
	 * 
	 * @param addresses
	 */
	public MailSender addBcc(String... addresses) {
		// Repeated addresses collapse into one entry in the set.
		for(String address : addresses) {
			this.bccRecipients.add(address);
		}

		return this;
	}

	/**
	 * Enable or disable debug mode
	 * 
	 * @param value
	 */
	public MailSender setDebugMode(boolean value) {
		this.debugMode = value;
		return this;
	}

	/*
	 * Exceptions
	 */
	public static class InvalidSenderException extends IllegalArgumentException {

		public InvalidSenderException(Throwable cause) {
			super(cause);
		}

	}

	public static class InvalidRecipientException extends IllegalArgumentException {

		public InvalidRecipientException(Throwable cause) {
			super(cause);
		}

		public InvalidRecipientException(String msg, Throwable cause) {
			super(msg, cause);
		}

	}

	public static class SubjectMalformedException extends IllegalArgumentException {

		public SubjectMalformedException(Throwable cause) {
			super(cause);
		}

	}

	public static class MessageMalformedException extends IllegalArgumentException {

		public MessageMalformedException(Throwable cause) {
			super(cause);
		}

	}

	public static class AttachmentException extends IllegalArgumentException {

		public AttachmentException(Throwable cause) {
			super(cause);
		}

	}


	public static void sendErrorMail(String message) {
	}

}
