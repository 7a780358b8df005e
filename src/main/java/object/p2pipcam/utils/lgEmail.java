/*
 * Builds one SMTP message for a fixed recipient taken from string resources: a text part giving
 * the subject and file count, then one attachment part for each path. Transport.send() blocks for
 * the connection and transfer, bounded by the 10-second connect and read timeouts. Any Exception,
 * including an unreadable attachment, is logged and reported as false; a callback, if given, is
 * called once after the attempt on the calling thread.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.util.Log;

import com.aldevex.p2pclient.R;

import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends files by e-mail to the support address (blocking; call it off the UI thread).
 */
public class lgEmail {
    private static final String TAG = "lgEmail";

    public interface Callback {
        void onSendEailCbk(boolean success);
    }

    public void lgSendEmail(Context context, String subject, List<String> attachments, Callback callback) {
        boolean ok = false;
        try {
            Properties props = new Properties();
            // A JVM system property, when set, overrides the host and port from the resources.
            props.put("mail.smtp.host", System.getProperty("mail.smtp.host", context.getString(R.string.mail_smtp_host)));
            props.put("mail.smtp.port", System.getProperty("mail.smtp.port", context.getString(R.string.mail_smtp_port)));
            props.put("mail.smtp.connectiontimeout", "10000");
            props.put("mail.smtp.timeout", "10000");
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(context.getString(R.string.mail_from)));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(context.getString(R.string.mail_to)));
            message.setSubject(subject, "UTF-8");
            Multipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            // For example, the subject "Logs" with two paths gives the body "Logs: 2 file(s)".
            text.setText(subject + ": " + attachments.size() + " file(s)", "UTF-8");
            multipart.addBodyPart(text);
            for (String path : attachments) {
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new DataHandler(new FileDataSource(path)));
                // Only the name after the last separator is sent as the attachment's file name.
                part.setFileName(new File(path).getName());
                multipart.addBodyPart(part);
            }
            message.setContent(multipart);
            Transport.send(message);
            ok = true;
        } catch (Exception e) {
            Log.e(TAG, "send failed: " + e);
        }
        if (callback != null) {
            callback.onSendEailCbk(ok);
        }
    }
}
