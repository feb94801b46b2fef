/*
 * Behaves as MNSFileFormatMain190R, except that no other files are written into the packet zip.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.format.legacy.format190R.MNSPacketOut;

import java.util.zip.ZipOutputStream;

public class MNSFileFormat2NDFL190R extends MNSFileFormatMain190R {

    @Override
    protected void writeZipEntryOtherFiles(ZipOutputStream zos, MNSPacketOut packet) throws Exception{}

}
