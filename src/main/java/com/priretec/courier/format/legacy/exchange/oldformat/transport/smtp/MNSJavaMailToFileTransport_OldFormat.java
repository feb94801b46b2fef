/*
 * Stores each outgoing message as an .eml file instead of handing it to the mail transport; the
 * Transport argument is not used. Headers are set the same way as in the parent class. The file
 * goes under exchangePoint/<local org system name>/<receiver system name>, so setExchangePoint
 * must be called before sending.
 */
package com.priretec.courier.format.legacy.exchange.oldformat.transport.smtp;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.mail.Message;
import javax.mail.Transport;

public class MNSJavaMailToFileTransport_OldFormat extends MNSJavaMailTransportPriretecReport_OldFormat {
    private File exchangePoint;
    private static final String EML_FILE_EXTENSION = ".eml";

    @Override
    public void sendMessage(Message msg, Org to, Transport mnsTranport, File fileOut, LocalOrg localOrg) throws Exception {
        msg.saveChanges();
        setHeadersOldFormat(msg, fileOut);
        // The local organisation serves as the sender when the route directory is built.
        File senddir = getRouteDirForExchange(localOrg, to);
        // The name is the send time in milliseconds; if that name is already taken on this route,
        // the next free millisecond value is used.
        long time = System.currentTimeMillis();
        File file = new File(senddir, time + EML_FILE_EXTENSION);
        while (!file.createNewFile()) {
            file = new File(senddir, ++time + EML_FILE_EXTENSION);
        }
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            msg.writeTo(fos);
        } finally {
            fos.close();
        }
    }

    public void setExchangePoint(File exchangePoint) {
        this.exchangePoint = exchangePoint;
    }

    protected File getRouteDirForExchange(Org from, Org to) {
        // With exchangePoint still null, java.io.File treats the sender name as a path relative to
        // the working directory.
        File dir = new File(exchangePoint, from.getSystemName());
        File result = new File(dir, to.getSystemName());
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }
}
