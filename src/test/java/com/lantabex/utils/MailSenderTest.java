/*
 * Sends mail through MailSender to an in-process GreenMail SMTP server and inspects what arrives:
 * recipients, subject, body type and charset. Each test starts a new server on a free port and
 * stops it afterwards, and the sender logs in with an account registered on that server. send
 * returns true when the mail goes out, and false, with nothing delivered, when the sender or every
 * recipient is missing.
 */
package com.lantabex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailSenderTest {
    private GreenMail greenMail;
    private MailSender sender;

    @Before
    public void start() throws Exception {
        // Binding port 0 lets the system choose a free port, and closing the socket at once frees
        // that port for GreenMail to bind.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.setUser("from@cms.test", "from@cms.test", "secret");
        greenMail.setUser("sender@mail.example", "sender@mail.example", "<password>");
        greenMail.start();
        // Host, login, password and port match the server and the first user registered above, and
        // From is set separately on the next line.
        sender = new MailSender("127.0.0.1", "from@cms.test", "secret", port);
        sender.setFrom("from@cms.test");
    }

    @After
    public void stop() {
        greenMail.stop();
    }

    /** The first text part of the message, whose charset must be the sender's encoding. */
    private static Part text(Part part, String charset) throws Exception {
        // Descends through the first body part of each nested multipart until it reaches a part
        // that is not multipart, so the check works however deeply the body is wrapped.
        while (part.getContent() instanceof Multipart) {
            part = ((Multipart) part.getContent()).getBodyPart(0);
        }
        // The content type is compared upper-cased, so charset=gbk and CHARSET=GBK both pass.
        assertTrue(part.getContentType(), part.getContentType().toUpperCase().contains("CHARSET=" + charset));
        return part;
    }

    @Test
    public void arrayFormSendsToEveryRecipientInItsEncoding() throws Exception {
        assertTrue(sender.send(new String[]{"a@cms.test", "b@cms.test"}, new String[]{"c@cms.test"},
                new String[]{"d@cms.test"}, "\u5076\u4e5f", "<b>\u597d\u70ed</b>", true));
        MimeMessage[] received = greenMail.getReceivedMessages();
        // GreenMail keeps one copy per recipient, so two To, one Cc and one Bcc address make 4
        // messages.
        assertEquals(4, received.length);
        MimeMessage message = received[0];
        assertEquals("\u5076\u4e5f", message.getSubject());
        assertArrayEquals(new Address[]{new InternetAddress("from@cms.test")}, message.getFrom());
        assertArrayEquals(new Address[]{new InternetAddress("a@cms.test"), new InternetAddress("b@cms.test")},
                message.getRecipients(Message.RecipientType.TO));
        assertArrayEquals(new Address[]{new InternetAddress("c@cms.test")}, message.getRecipients(Message.RecipientType.CC));
        // The Bcc address receives a copy but never appears in the headers.
        assertEquals(null, message.getRecipients(Message.RecipientType.BCC));
        // With no encoding set, the text goes out in GBK, and the final true argument makes it
        // text/html.
        Part body = text(message, "GBK");
        assertTrue(body.isMimeType("text/html"));
        assertEquals("<b>\u597d\u70ed</b>", body.getContent());
    }

    @Test
    public void stringAndSetterFormsSendPlainText() throws Exception {
        // From here on, sends use UTF-8.
        sender.setEncoding("UTF-8");
        // A null Bcc is accepted, and one To plus one Cc give 2 deliveries.
        assertTrue(sender.send("a@cms.test", "c@cms.test", null, "s1", "plain one", false));
        // The setter form keeps To, Bcc and subject on the sender, and send(content, html) uses
        // them. Its 2 copies bring the total to 4, so received[3] is a copy of the second message.
        sender.setTo("b@cms.test");
        sender.setBcc("d@cms.test");
        sender.setSubject("s2");
        assertTrue(sender.send("plain two", false));
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(4, received.length);
        assertEquals("s1", received[0].getSubject());
        assertEquals("plain one", text(received[0], "UTF-8").getContent());
        assertEquals("s2", received[3].getSubject());
        Part second = text(received[3], "UTF-8");
        assertTrue(second.isMimeType("text/plain"));
        assertEquals("plain two", second.getContent());
    }

    @Test
    public void mainSendsToMailHostAndPort() throws Exception {
        // main takes its host and port from these system properties, and the finally block clears
        // them so later tests see no leftover values.
        System.setProperty("mail.host", "127.0.0.1");
        System.setProperty("mail.port", String.valueOf(greenMail.getSmtp().getPort()));
        try {
            MailSender.main(new String[0]);
        } finally {
            System.clearProperty("mail.host");
            System.clearProperty("mail.port");
        }
        // Only the subject of the first message that arrives is checked.
        assertEquals("\u5076\u4e5f", greenMail.getReceivedMessages()[0].getSubject());
    }

    @Test
    public void nothingIsSentWithoutSenderOrRecipients() {
        // An empty To array, a null To string and a setter-form send with no To set each return
        // false.
        assertFalse(sender.send(new String[0], null, null, "s", "c", false));
        assertFalse(sender.send((String) null, null, null, "s", "c", false));
        assertFalse(sender.send("c", false));
        // Once From is cleared, valid recipients are refused too, in all three forms.
        sender.setFrom(null);
        assertFalse(sender.send(new String[]{"a@cms.test"}, null, null, "s", "c", false));
        assertFalse(sender.send("a@cms.test", null, null, "s", "c", false));
        sender.setTo("a@cms.test");
        assertFalse(sender.send("c", false));
        // None of the refused sends reached the server.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
