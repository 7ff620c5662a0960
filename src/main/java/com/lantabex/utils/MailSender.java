/*
 * Sends mail through Spring's JavaMailSender, which is either given by setter or built by a
 * constructor from a host and credentials with SMTP authentication on. Three send overloads build
 * the same multipart MimeMessage in the field encoding. Two of them take recipients as arguments,
 * while send(String, boolean) reads to, cc, bcc and subject from fields set beforehand. Every
 * overload needs from to be set first and returns false when the sender is missing or a
 * MessagingException occurs.
 */
package com.lantabex.utils;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class MailSender {
	private String encoding = "GBK";

	private String from;

	private String to;

	private String cc;

	private String bcc;

	private String subject;


	/**
	 * Stays null after the no-argument constructor until setJavaMailSender is called; until then
	 * send fails at createMimeMessage.
	 */
	private JavaMailSender javaMailSender;
	
	public MailSender(){
	}

	public MailSender(String host,String username,String password,int port){
		JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
		mailSender.setHost(host);
		mailSender.setUsername(username);
		mailSender.setPassword(password);
		mailSender.setPort(port);
		Properties property = new Properties();
		property.put("mail.smtp.auth", "true");
		// 60*1000*10 milliseconds is ten minutes, used for both the read and connect timeouts; the
		// values are stored as Integer objects, not strings.
		property.put("mail.smtp.timeout", 60*1000*10);
		property.put("mail.smtp.connectiontimeout", 60*1000*10);
		mailSender.setJavaMailProperties(property);
		Session sendMailSession = Session.getInstance(property);
		sendMailSession.setDebug(true);
		this.javaMailSender = mailSender;
	}
	
	/**
	 * Same as the constructor above but without a port, so the sender's default port applies, and
	 * with 1000*10 ms (ten seconds) for each timeout.
	 */
	public MailSender(String host,String username,String password){
		JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
		mailSender.setHost(host);
		mailSender.setUsername(username);
		mailSender.setPassword(password);
		Properties property = new Properties();
		property.put("mail.smtp.auth", "true");
		property.put("mail.smtp.timeout", 1000*10);
		property.put("mail.smtp.connectiontimeout", 1000*10);
		mailSender.setJavaMailProperties(property);
		this.javaMailSender = mailSender;
	}
	
	public boolean send(String[] to,String[] cc ,String[] bcc ,String subject ,String content ,boolean htmlContent)
	{
		// An empty to array or an unset from returns false before any message is built; a null cc
		// or bcc is simply skipped.
		if(to==null || to.length == 0||from==null){
			return false;
		}
		MimeMessage mimeMessage = this.javaMailSender.createMimeMessage();
		try {
			// The true flag makes the message multipart, and encoding applies to both headers and
			// text.
			MimeMessageHelper helper = new MimeMessageHelper(mimeMessage,true,encoding);
			helper.setFrom(from);
			helper.setTo(to);
			if(cc != null){
				helper.setCc(cc);
			}
			if(bcc!= null){
				helper.setBcc(bcc);
			}
			helper.setSubject(subject);
			helper.setText(content, htmlContent);
			this.javaMailSender.send(mimeMessage);
			return true;
		} catch (MessagingException e1) {
			e1.printStackTrace();
			return false;
		}
	}
	
	public boolean send(String to,String cc ,String bcc ,String subject ,String content ,boolean htmlContent)
	{
		// The single-address form checks only for null, so an empty to string goes on to the
		// helper.
		if(to==null ||from==null){
			return false;
		}
		MimeMessage mimeMessage = this.javaMailSender.createMimeMessage();
		try {
			MimeMessageHelper helper = new MimeMessageHelper(mimeMessage,true,encoding);
			helper.setFrom(from);
			helper.setTo(to);
			if(cc != null){
				helper.setCc(cc);
			}
			if(bcc!= null){
				helper.setBcc(bcc);
			}
			helper.setSubject(subject);
			helper.setText(content, htmlContent);
			this.javaMailSender.send(mimeMessage);
			return true;
		} catch (MessagingException e1) {
			e1.printStackTrace();
			return false;
		}
	}
	
	public boolean send(String content, boolean htmlContent) {
		// Recipient and sender are rejected when null or blank after trimming; cc, bcc and subject
		// may stay unset.
		if (to == null || to.trim().equals("") || from == null
				|| from.trim().equals("")) {
			return false;
		}

		MimeMessage mimeMessage = this.javaMailSender.createMimeMessage();
		try {
			MimeMessageHelper helper = new MimeMessageHelper(mimeMessage, true,
					encoding);
			helper.setFrom(from);
			helper.setTo(to);
			if (cc != null) {
				helper.setCc(cc);
			}
			if (bcc != null) {
				helper.setBcc(bcc);
			}
			helper.setSubject(subject);
			helper.setText(content, htmlContent);
			this.javaMailSender.send(mimeMessage);
			return true;
		} catch (MessagingException e1) {
			e1.printStackTrace();
			return false;
		}
	}
	
	public void setJavaMailSender(JavaMailSender javaMailSender) {
		this.javaMailSender = javaMailSender;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Sends one plain-text test message to the system properties mail.host and mail.port, by
	 * default port 25.
	 */
	public static void main(String[] args) {
		MailSender mailSender = new MailSender(System.getProperty("mail.host", "mail.example"),"sender@mail.example","<password>",Integer.getInteger("mail.port", 25));
		mailSender.setFrom("sender@mail.example");
		// Sends from and to the same address as plain text, with no cc or bcc.
		mailSender.send("sender@mail.example", null,null, "偶也", "好热", false);
	}
}
