/*
 * Uses the main 190R packet format, except that writeZipEntryOtherFiles does nothing, so no
 * additional zip entries are written.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.format.legacy.format190R.MNSPacketOut;

import java.util.zip.ZipOutputStream;

public class MNSFileFormatMNSQreION190R extends MNSFileFormatMain190R {

    @Override
    protected void writeZipEntryOtherFiles(ZipOutputStream zos, MNSPacketOut mnsPacketOut) throws Exception {
    }
}
