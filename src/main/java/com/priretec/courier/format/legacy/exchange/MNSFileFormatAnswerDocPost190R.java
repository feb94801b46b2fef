/*
 * Post variant of the answer-document format that adds nothing to a packet. It names outgoing zip
 * files from this organisation's ID, the recipient, a fresh UUID and three two-digit type codes.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.format190R.MNSPacketOut;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.text.DecimalFormat;

public class MNSFileFormatAnswerDocPost190R extends MNSFileFormatAnswerDoc190R {

    @Override
    protected void addDocs2Packet(Doc doc, MNSPacketOut packet) throws Exception {
    }

    @Override
    public String getUUIDFileName(File dir, Doc doc) throws Exception {
        final String delim = "_";
        String uuid = MNSUUIDFactory.getID();

        doc.getOrgOwned().getSystemName();
        String toOrg;

        // For the main organisation the recipient comes from the directory name, with a leading
        // SOS dropped, so SOS123 gives 123. Otherwise the recipient is taken from
        // ExchangeUtil.getCommunicationStatement.
        if (ExchangeUtil.isMainOrg()) {
            if (dir.getName().startsWith("SOS")) {
                toOrg = dir.getName().substring("SOS".length());
            } else {
                toOrg = dir.getName();
            }
        } else {
            toOrg = ExchangeUtil.getCommunicationStatement();
        }

        MNSDocumentProperty docProp = getMNSDocumentPropertyForgetUUIDFileName(doc);

        // The 00 pattern pads each code to two digits, so an exchange type of 3 is written as 03.
        // The parts are joined with underscores after the FNS prefix, and the name ends in .zip.
        DecimalFormat df = new DecimalFormat("00");
        return ("FNS" + delim + MNSUtils.getOrgID() + delim + toOrg + delim + uuid + delim + df.format(getExchangeTypeID(docProp)) +
                delim + df.format(getTransactionTypeID(docProp)) + delim + df.format(getDocumentTypeID(docProp)) + ".zip");
    }
}
